/*
 * Builds a path of cubic Bézier curves and lines from flat coordinate arrays, where each point
 * takes two consecutive floats, x then y. The constructor handles plain Bézier lists and Bézier
 * lists that start at the current point. polyDraw walks a per-point type array that mixes moves,
 * lines, curves and figure closes. Both append to the path field inherited from WinShape, and both
 * read the starting point from the device context when the data does not supply one.
 */
package com.fendatec.Visio.Metafile;

import com.fendatec.Visio.Metafile.Gdi.WinHDC;
import com.fendatec.Visio.Metafile.Gdi.WinShape;
import com.fendatec.Visio.Util.Util;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;

class WinPolybezier extends WinShape {

    public WinPolybezier() {
        super();
    }

    /**
     * With isPolyLineTo the curves start at the path's current point and every three points make
     * one curve, so cnt = nPoints / 3. Otherwise the first point is the start, index 2 skips it,
     * and cnt = (nPoints - 1) / 3. For example, 7 points give two curves, taking coordinates 2 to
     * 7 and 8 to 13. Trailing points that do not fill a triple are ignored.
     */
    public WinPolybezier(int nPoints, float ptl[], WinHDC hdc, boolean isPolyLineTo) {
        this();
        int cnt;
        Point2D.Float start;
        int index;
        if (isPolyLineTo) {
            cnt = nPoints / 3;
            Point2D cp = hdc.getPath().getCurrentPoint();
            if (cp == null) {
                // Without a current point the path is left empty.
                return;
            }
            start = new Point2D.Float((float) cp.getX(), (float) cp.getY());
            index = 0;
        } else {
            cnt = (nPoints - 1) / 3;
            start = new Point2D.Float(ptl[0], ptl[1]);
            index = 2;
        }
        for (int i = 0; i < cnt; i++) {
            CubicCurve2D cubic =
                    new CubicCurve2D.Float(start.x, start.y, ptl[i * 6 + index],
                            ptl[i * 6 + index + 1], ptl[i * 6 + index + 2], ptl[i * 6 + index + 3],
                            ptl[i * 6 + index + 4], ptl[i * 6 + index + 5]);
            // Each curve's end point becomes the next curve's start.
            start =
                    new Point2D.Float(ptl[i * 6 + index + 4], ptl[i * 6 + index + 5]);
            Util.appPath(path, cubic.getPathIterator(null), false, start.x, start.y);
        }

    }

    /**
     * Appends nPoints points to path according to their types. index advances two floats per
     * point, unknown types included, so coordinates stay aligned with abTypes. Bézier points are
     * buffered in points until three have arrived. current always holds the last end point, which
     * begins the next segment.
     */
    public void polyDraw(int nPoints, float ptl[], byte abTypes[], WinHDC hdc) {
        Point2D.Float current = null;
        Point2D.Float start = null;
        Point2D.Float points[] = new Point2D.Float[3];
        int k = 0;
        int index;
        int i;

        // point types: 6 move-to, 2/3 line-to, 4/5 bezier-to; 3 and 5 also close the figure
        if (abTypes[0] != 6) {
            if (hdc.getPath() != null && hdc.getPathState() == WinHDC.PATH_OPENED) {
                Point2D cp = hdc.getPath().getCurrentPoint();
                if (cp == null) {
                    return;
                }
                current = new Point2D.Float((float) cp.getX(), (float) cp.getY());
            } else {
                // Outside an open path, the pen position of the device context is the start.
                current = hdc.getCurrentPosition();
            }
            moveTo(current.x, current.y);
            start = (Point2D.Float) current.clone();
        } else {
            // The loop's own move-to case at i = 0 issues the moveTo and records start.
            current = new Point2D.Float(ptl[0], ptl[1]);
        }

        index = 0;
        for (i = 0; i < nPoints; i++) {
            switch (abTypes[i]) {
                case 2:
                case 3:
                    current = new Point2D.Float(ptl[index], ptl[index + 1]);
                    lineTo(current.x, current.y);
                    index += 2;
                    if (abTypes[i] > 2) {
                        lineTo(start.x, start.y);
                        current = start;
                    }
                    break;
                case 4:
                case 5:
                    points[k++] = new Point2D.Float(ptl[index], ptl[index + 1]);
                    index += 2;
                    if (k == 3) {
                        CubicCurve2D cubic =
                                new CubicCurve2D.Float(current.x, current.y, points[0].x,
                                        points[0].y, points[1].x, points[1].y, points[2].x,
                                        points[2].y);
                        Util.appPath(path, cubic.getPathIterator(null), false, current.x, current.y);
                        current = (Point2D.Float) points[2].clone();
                        k = 0;
                    }
                    // A closing flag on any Bézier point closes the figure back to start, even
                    // before its three points are complete.
                    if (abTypes[i] > 4) {
                        lineTo(start.x, start.y);
                        current = start;
                    }
                    break;
                case 6:
                    current = new Point2D.Float(ptl[index], ptl[index + 1]);
                    start = (Point2D.Float) current.clone();
                    moveTo(start.x, start.y);
                    index += 2;
                    break;
                default:
                    index += 2;
                    break;
            }
        }

    }
}
