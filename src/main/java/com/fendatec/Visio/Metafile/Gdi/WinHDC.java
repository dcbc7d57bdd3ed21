/*
 * Holds the drawing state of a Windows GDI-style device context: mapping mode, window and viewport
 * rectangles, world transform, pen, brush, font, palette, text settings, clip area and a path
 * being built. Coordinates go through transCoords and its overloads, which apply the world
 * transform first and then map logical to device units by the mapping mode and the window and
 * viewport rectangles; the point, size and rectangle helpers build on them. Clip operations
 * combine Areas into clipArea, where null means no clip, and getClip hands out transformed copies.
 * beginPath must come before pathMoveto, pathLineto, closePath or appendPath, because those use
 * the path directly; endPath and abortPath change pathState, which getCurrentPosition checks.
 * clone copies every field so a saved state can be changed on its own.
 */
package com.fendatec.Visio.Metafile.Gdi;

import com.fendatec.Visio.Util.Util;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class WinHDC
    implements Cloneable
{

    /**
     * Mapping modes used by transCoords: MM_TEXT only shifts origins, MM_LOMETRIC to MM_TWIPS
     * scale by a fixed factor divided by dpi, and the isotropic and anisotropic modes both scale
     * by the viewport-to-window extent ratio.
     */
    private static final int MM_TEXT = 1;
    private static final int MM_LOMETRIC = 2;
    private static final int MM_HIMETRIC = 3;
    private static final int MM_LOENGLISH = 4;
    private static final int MM_HIENGLISH = 5;
    private static final int MM_TWIPS = 6;
    private static final int MM_ISOTROPIC = 7;
    private static final int MM_ANISOTROPIC = 8;
    /**
     * Background modes; the constructor starts in OPAQUE.
     */
    protected static final int TRANSPARENT = 1;
    protected static final int OPAQUE = 2;
    /**
     * Values of pathState: no path, a path being recorded after beginPath, and a finished path
     * after endPath.
     */
    public static final int PATH_EMPATH = 1;
    public static final int PATH_OPENED = 2;
    public static final int PATH_CLOSED = 3;
    /**
     * Stock object identifiers; HOLLOW_BRUSH has the same value as NULL_BRUSH, so the two cannot
     * be told apart.
     */
    public static final int WHITE_BRUSH = 0;
    public static final int LTGRAY_BRUSH = 1;
    public static final int GRAY_BRUSH = 2;
    public static final int DKGRAY_BRUSH = 3;
    public static final int BLACK_BRUSH = 4;
    public static final int NULL_BRUSH = 5;
    public static final int HOLLOW_BRUSH = 5;
    public static final int WHITE_PEN = 6;
    public static final int BLACK_PEN = 7;
    public static final int NULL_PEN = 8;
    public static final int OEM_FIXED_FONT = 10;
    public static final int ANSI_FIXED_FONT = 11;
    public static final int ANSI_VAR_FONT = 12;
    public static final int SYSTEM_FONT = 13;
    public static final int DEVICE_DEFAULT_FONT = 14;
    public static final int DEFAULT_PALETTE = 15;
    public static final int SYSTEM_FIXED_FONT = 16;
    /**
     * Region combine modes taken by selectClipRegion(int, Area); RGN_MIN and RGN_MAX equal the
     * first and last of them.
     */
    public static final int RGN_AND = 1;
    public static final int RGN_OR = 2;
    public static final int RGN_XOR = 3;
    public static final int RGN_DIFF = 4;
    public static final int RGN_COPY = 5;
    public static final int RGN_MIN = 1;
    public static final int RGN_MAX = 5;
    private int mappingMode;
    private Rectangle windowRect;
    private Rectangle viewportRect;
    private Color bkColor;
    private int textColor;
    /**
     * Saved clip Areas that selectClipRegion(int) copies from by index.
     */
    private Vector clipRegions;
    /**
     * Current clip; when null, getClip returns null, while an empty Area is a clip that covers
     * nothing.
     */
    private Area clipArea;
    private WinPalette palette;
    private WinPen pen;
    private WinBrush brush;
    protected WinFont font;
    private Rectangle bounds;
    private int bkMode;
    private int drawMode;
    private int polyFillMode;
    private int stretchMode;
    private int charExtra;
    private int breakExtra;
    private int breakCount;
    private int textAlign;
    private Point2D.Float currentPosition;
    private int dpi;
    private int icmMode;
    /**
     * Applied to logical coordinates before the window-to-viewport mapping.
     */
    private AffineTransform worldTransform;
    /**
     * Path built between beginPath and endPath; null until beginPath and again after abortPath.
     */
    private GeneralPath path;
    private int pathState;
    private float miterLimit;

    public WinHDC()
    {
        mappingMode = MM_TEXT;
        // A unit window and viewport at the origin give a 1:1 mapping until origins or extents are
        // set.
        windowRect = new Rectangle(0, 0, 1, 1);
        viewportRect = new Rectangle(0, 0, 1, 1);
        bkColor = Color.white;
        clipArea = null;
        pen = null;
        brush = null;
        path = null;
        clipRegions = new Vector();
        bkMode = OPAQUE;
        drawMode = 13;
        polyFillMode = WinShape.ALTERNATE;
        // This replaces the MM_TEXT set above, so anisotropic is the starting mode.
        mappingMode = MM_ANISOTROPIC;
        currentPosition = new Point2D.Float(0.0F, 0.0F);
        dpi = 72;
        worldTransform = new AffineTransform();
        pathState = PATH_EMPATH;
        miterLimit = 10F;
    }

    /**
     * Same defaults, but with the resolution that the fixed metric and English mapping modes
     * divide by.
     */
    public WinHDC(int dpi)
    {
        this();
        this.dpi = dpi;
    }

    /**
     * Widens count shorts starting at offset to floats and maps them; coords must hold at least
     * offset + count values.
     */
    public float[] transCoords(short coords[], boolean xFirst, int offset, int count)
    {
        float values[] = new float[count];
        for(int i = 0; i < count; i++)
            values[i] = coords[i + offset];

        return transCoords(values, xFirst, count);
    }

    // Applies the world transform, then maps logical to device coordinates
    // according to the current mapping mode.
    public float[] transCoords(float coords[], boolean xFirst, int count)
    {
        // Null or empty input yields null, not an empty array; count is the number of values, so
        // count / 2 points go through the world transform.
        if(coords == null || coords.length == 0)
            return null;
        float worldCoords[] = new float[count];
        float deviceCoords[] = new float[count];
        worldTransform.transform(coords, 0, worldCoords, 0, count / 2);
        // Each value is then mapped on its own axis; xFirst selects whether even or odd positions
        // use the x origin and extent.
        for(int i = 0; i < count; i++)
        {
            float value = worldCoords[i];
            int viewportOrg;
            int viewportExt;
            int windowOrg;
            int windowExt;
            if((xFirst && i % 2 == 0) || (!xFirst && i % 2 == 1))
            {
                viewportOrg = viewportRect.x;
                viewportExt = viewportRect.width;
                windowOrg = windowRect.x;
                windowExt = windowRect.width;
            } else
            {
                viewportOrg = viewportRect.y;
                viewportExt = viewportRect.height;
                windowOrg = windowRect.y;
                windowExt = windowRect.height;
            }
            // Example in anisotropic mode with window x 0 and width 100 and viewport x 10 and
            // width 200: a world x of 50 becomes 10 + 50 * 200 / 100 = 110. A mode not listed
            // leaves the world-transformed value as it is.
            switch(mappingMode)
            {
            case MM_TEXT:
                value = viewportOrg + (value - windowOrg);
                break;

            case MM_LOMETRIC:
                // Fixed modes ignore the extents and scale by their factor over dpi; at dpi 254, a
                // distance of 100 from the window origin stays 100.
                value = viewportOrg + (254F * (value - windowOrg)) / dpi;
                break;

            case MM_HIMETRIC:
                value = viewportOrg + (2540F * (value - windowOrg)) / dpi;
                break;

            case MM_LOENGLISH:
                value = viewportOrg + (100F * (value - windowOrg)) / dpi;
                break;

            case MM_HIENGLISH:
                value = viewportOrg + (1000F * (value - windowOrg)) / dpi;
                break;

            case MM_TWIPS:
                value = viewportOrg + (1440F * (value - windowOrg)) / dpi;
                break;

            case MM_ISOTROPIC:
            case MM_ANISOTROPIC:
                value = viewportOrg + ((value - windowOrg) * viewportExt) / windowExt;
                break;
            }
            deviceCoords[i] = value;
        }

        return deviceCoords;
    }

    /**
     * Maps every value from offset to the end of the array.
     */
    public float[] transCoords(short coords[], boolean xFirst, int offset)
    {
        return transCoords(coords, xFirst, offset, coords.length - offset);
    }

    public float[] transCoords(short coords[], boolean xFirst)
    {
        return transCoords(coords, xFirst, 0, coords.length);
    }

    /**
     * pointCount counts x,y pairs read x first, so 2 * pointCount values are used.
     */
    public float[] transCoords(short coords[], int offset, int pointCount)
    {
        return transCoords(coords, true, offset, pointCount * 2);
    }

    public float[] transCoords(short coords[], int pointCount)
    {
        return transCoords(coords, 0, pointCount);
    }

    /**
     * Same as the short overload: pointCount pairs from offset, read x first.
     */
    public float[] transCoords(int coords[], int offset, int pointCount)
    {
        int count = pointCount * 2;
        float values[] = new float[count];
        for(int i = 0; i < count; i++)
            values[i] = coords[offset + i];

        return transCoords(values, true, count);
    }

    public float[] transCoords(int coords[], int pointCount)
    {
        return transCoords(coords, 0, pointCount);
    }

    /**
     * Maps one point, x first, through the world transform and the mapping mode.
     */
    public Point2D.Float transPoint(Point point)
    {
        float coords[] = new float[2];
        coords[0] = point.x;
        coords[1] = point.y;
        float deviceCoords[] = transCoords(coords, true, 2);
        return new Point2D.Float(deviceCoords[0], deviceCoords[1]);
    }

    /**
     * Maps a width and height as a vector: a copy of the world transform is passed to
     * Util.setTransformUntranslated before use, so the stored transform is left as it is, and the
     * result is scaled only by the viewport-to-window extent ratios, ignoring origins and the
     * mapping mode. With an identity transform, viewport width 200 and window width 100, a width
     * of 10 gives 20.
     */
    public Point2D.Float transSize(int width, int height)
    {
        Point size = new Point(width, height);
        Point2D.Float worldSize = new Point2D.Float();
        AffineTransform transform = (AffineTransform)worldTransform.clone();
        Util.setTransformUntranslated(transform);
        transform.transform(size, worldSize);
        float deviceWidth = (worldSize.x * viewportRect.width) / windowRect.width;
        float deviceHeight = (worldSize.y * viewportRect.height) / windowRect.height;
        return new Point2D.Float(deviceWidth, deviceHeight);
    }

    /**
     * Reads four values as y, x, y, x: x comes from entries 1 and 3 and y from entries 0 and 2,
     * which matches the axis scaling transCoords applies when xFirst is false. The size is the
     * absolute corner difference minus one, so mapped corners 10, 80, 50, 20 give x 20, y 10,
     * width 59 and height 39.
     */
    public Rectangle2D.Float transRectIndirect(short coords[], int offset, boolean xFirst)
    {
        float corners[] = transCoords(coords, xFirst, offset, 4);
        float x = Math.min(corners[3], corners[1]);
        float y = Math.min(corners[0], corners[2]);
        float width = (Math.abs(corners[3] - corners[1]) - 1.0F);
        float height = (Math.abs(corners[2] - corners[0]) - 1.0F);
        return new Rectangle2D.Float(x, y, width, height);
    }

    /**
     * The origin comes from the two values at offset + 2, the size from the first two, each
     * increased by one before mapping; with xFirst the first value is the width, otherwise the
     * height.
     */
    public Rectangle2D.Float transRectDirect(short coords[], int offset, boolean xFirst)
    {
        Point2D.Float origin = transPoint(coords, offset + 2, xFirst);
        Point2D.Float size;
        if(xFirst)
            size = transSize(coords[offset] + 1, coords[offset + 1] + 1);
        else
            size = transSize(coords[offset + 1] + 1, coords[offset] + 1);
        return new Rectangle2D.Float(origin.x, origin.y, size.x, size.y);
    }

    /**
     * Maps two values and returns them as (x, y), swapping them when the input stores y first.
     */
    public Point2D.Float transPoint(short coords[], int offset, boolean xFirst)
    {
        float deviceCoords[] = transCoords(coords, xFirst, offset, 2);
        Point2D.Float point;
        if(xFirst)
            point = new Point2D.Float(deviceCoords[0], deviceCoords[1]);
        else
            point = new Point2D.Float(deviceCoords[1], deviceCoords[0]);
        return point;
    }

    /**
     * Stores the caller's point object itself, so later changes to it move the current position.
     */
    public void moveTo(Point2D.Float point)
    {
        currentPosition = point;
    }

    /**
     * While a path is open the position is the path's current point, or the origin if nothing has
     * been added yet; otherwise it is the stored position.
     */
    public Point2D.Float getCurrentPosition()
    {
        if(getPathState() == PATH_EMPATH || getPathState() == PATH_CLOSED)
            return currentPosition;
        Point2D point2d = path.getCurrentPoint();
        if(point2d == null)
            return new Point2D.Float(0.0F, 0.0F);
        else
            return new Point2D.Float((float)point2d.getX(), (float)point2d.getY());
    }

    public void setMappingMode(int mappingMode)
    {
        this.mappingMode = mappingMode;
    }

    public void setBkColor(Color bkColor)
    {
        this.bkColor = bkColor;
    }

    public Color getBkColor()
    {
        return bkColor;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    /**
     * The stored int is read as 0xRRGGBB with its top byte ignored, giving an opaque color.
     */
    public Color getTextColor()
    {
        return new Color(textColor);
    }

    public void setBkMode(int bkMode)
    {
        this.bkMode = bkMode;
    }

    public int getBkMode()
    {
        return bkMode;
    }

    public void setDrawMode(int drawMode)
    {
        this.drawMode = drawMode;
    }

    public int getDrawMode()
    {
        return drawMode;
    }

    public void setPolyFillMode(int polyFillMode)
    {
        this.polyFillMode = polyFillMode;
    }

    // Returns the matching GeneralPath winding rule: alternate gives even-odd.
    public int getPolyFillMode()
    {
        // Any mode other than ALTERNATE maps to the non-zero rule.
        return polyFillMode != WinShape.ALTERNATE ? GeneralPath.WIND_NON_ZERO : GeneralPath.WIND_EVEN_ODD;
    }

    public void setStretchMode(int stretchMode)
    {
        this.stretchMode = stretchMode;
    }

    public int getStretchMode()
    {
        return stretchMode;
    }

    public void setCharExtra(int charExtra)
    {
        this.charExtra = charExtra;
    }

    public int getCharExtra()
    {
        return charExtra;
    }

    public void setBreakExtra(int breakExtra)
    {
        this.breakExtra = breakExtra;
    }

    public int getBreakExtra()
    {
        return breakExtra;
    }

    public void setBreakCount(int breakCount)
    {
        this.breakCount = breakCount;
    }

    public int getBreakCount()
    {
        return breakCount;
    }

    public void setTextAlign(int textAlign)
    {
        this.textAlign = textAlign;
    }

    public int getTextAlign()
    {
        return textAlign;
    }

    public void setPen(WinPen pen)
    {
        this.pen = pen;
    }

    public WinPen getPen()
    {
        return pen;
    }

    /**
     * Requires a selected pen; unlike getLineColor, it does not check for null.
     */
    public int getPenStyle()
    {
        return pen.getStyle();
    }

    public void setBrush(WinBrush brush)
    {
        this.brush = brush;
    }

    public WinBrush getBrush()
    {
        return brush;
    }

    public void setFont(WinFont font)
    {
        this.font = font;
    }

    public void setPalette(WinPalette palette)
    {
        this.palette = palette;
    }

    public WinPalette getPalette()
    {
        return palette;
    }

    public Color getLineColor()
    {
        if(pen == null)
            return null;
        else
            return pen.getColor();
    }

    public void setICMMode(int icmMode)
    {
        this.icmMode = icmMode;
    }

    public int getICMMode()
    {
        return icmMode;
    }

    public void setMiterLimit(float miterLimit)
    {
        this.miterLimit = miterLimit;
    }

    public float getMiterLimit()
    {
        return miterLimit;
    }

    public void setWorldTransform(AffineTransform worldTransform)
    {
        this.worldTransform = worldTransform;
    }

    public AffineTransform getWorldTransform()
    {
        return worldTransform;
    }

    /**
     * Null when no pen is selected; otherwise the pen builds the stroke and is given this context.
     */
    public Stroke getStroke(AffineTransform affinetransform)
    {
        if(pen == null)
            return null;
        else
            return pen.getStroke(affinetransform, this);
    }

    public Paint getPaint()
    {
        if(brush == null)
            return null;
        else
            return brush.getPaint(this);
    }

    /**
     * With no brush this returns fully transparent black rather than null.
     */
    public Color getBrushColor()
    {
        if(brush == null)
            return new Color(0, true);
        else
            return brush.getBrushColor();
    }

    public void setWindowOrg(Point point)
    {
        if(point == null)
        {
            return;
        } else
        {
            windowRect.x = point.x;
            windowRect.y = point.y;
            return;
        }
    }

    /**
     * Zero components are skipped and keep the old extent, so this method never sets a zero
     * divisor for transCoords.
     */
    public void setWindowExt(Point point)
    {
        if(point == null)
            return;
        if(point.x != 0)
            windowRect.width = point.x;
        if(point.y != 0)
            windowRect.height = point.y;
    }

    /**
     * Copies the rectangle, so the caller's object is not shared.
     */
    public void setWindow(Rectangle rectangle)
    {
        windowRect = (Rectangle)rectangle.clone();
    }

    public void offsetWindowOrg(Point point)
    {
        if(point == null)
        {
            return;
        } else
        {
            windowRect.x += point.x;
            windowRect.y += point.y;
            return;
        }
    }

    /**
     * Integer arithmetic truncates: a width of 100 scaled by 2/3 becomes 66; a zero denominator
     * leaves that axis unchanged.
     */
    public void scaleWindowExt(int xNum, int xDenom, int yNum, int yDenom)
    {
        if(xDenom != 0)
            windowRect.width = (windowRect.width * xNum) / xDenom;
        if(yDenom != 0)
            windowRect.height = (windowRect.height * yNum) / yDenom;
    }

    public void setViewportOrg(Point point)
    {
        if(point == null)
        {
            return;
        } else
        {
            viewportRect.x = point.x;
            viewportRect.y = point.y;
            return;
        }
    }

    public void setViewportExt(Point point)
    {
        if(point == null)
            return;
        if(point.x != 0)
            viewportRect.width = point.x;
        if(point.y != 0)
            viewportRect.height = point.y;
    }

    /**
     * Null is ignored; otherwise a copy replaces the viewport.
     */
    public void setViewport(Rectangle rectangle)
    {
        if(rectangle == null)
        {
            return;
        } else
        {
            viewportRect = (Rectangle)rectangle.clone();
            return;
        }
    }

    public void offsetViewportOrg(Point point)
    {
        if(point == null)
        {
            return;
        } else
        {
            viewportRect.x += point.x;
            viewportRect.y += point.y;
            return;
        }
    }

    public void scaleViewportExt(int xNum, int xDenom, int yNum, int yDenom)
    {
        if(xDenom != 0)
            viewportRect.width = (viewportRect.width * xNum) / xDenom;
        if(yDenom != 0)
            viewportRect.height = (viewportRect.height * yNum) / yDenom;
    }

    /**
     * Returns the live rectangle, so changes made to it alter the mapping directly.
     */
    public Rectangle getViewport()
    {
        return viewportRect;
    }

    public Rectangle2D.Float getViewport2D()
    {
        return new Rectangle2D.Float(viewportRect.x, viewportRect.y, viewportRect.width, viewportRect.height);
    }

    /**
     * An out-of-range index clears the clip; a valid one copies the saved Area, so later clip
     * edits leave the saved region intact.
     */
    public void selectClipRegion(int index)
    {
        if(index < 0 || index >= clipRegions.size())
            clipArea = null;
        else
            clipArea = new Area((Area)clipRegions.get(index));
    }

    /**
     * Combines area into the current clip by mode. When no clip is set, AND, OR and COPY adopt the
     * caller's Area object itself, so later clip edits change that object, while XOR and DIFF
     * start from the viewport rectangle. An unknown mode changes nothing.
     */
    public void selectClipRegion(int mode, Area area)
    {
        switch(mode)
        {
        case RGN_AND:
            if(clipArea == null)
                clipArea = area;
            else
                clipArea.intersect(area);
            break;

        case RGN_OR:
            if(clipArea == null)
                clipArea = area;
            else
                clipArea.add(area);
            break;

        case RGN_XOR:
            if(clipArea == null)
            {
                clipArea = new Area(viewportRect);
                clipArea.subtract(area);
            } else
            {
                // XOR is the union minus the overlap, so the overlap is taken from a copy before
                // the union changes clipArea.
                Area common = (Area)clipArea.clone();
                common.intersect(area);
                clipArea.add(area);
                clipArea.subtract(common);
            }
            break;

        case RGN_DIFF:
            if(clipArea == null)
            {
                // With neither a clip nor an area, DIFF yields an empty clip.
                if(area == null)
                {
                    clipArea = new Area();
                } else
                {
                    clipArea = new Area(viewportRect);
                    clipArea.subtract(area);
                }
            } else
            {
                clipArea.subtract(area);
            }
            break;

        case RGN_COPY:
            // A null area clears the clip.
            clipArea = area;
            break;
        }
    }

    /**
     * With no clip set, the rectangle is cut out of the whole viewport.
     */
    public void excludeClipRec(Rectangle2D.Float rect)
    {
        if(rect == null)
            return;
        if(clipArea == null)
            clipArea = new Area(viewportRect);
        Area area = new Area(rect);
        clipArea.subtract(area);
    }

    public void intersectClipRec(Rectangle2D.Float rect)
    {
        if(rect == null)
            return;
        Area area = new Area(rect);
        if(clipArea == null)
            clipArea = area;
        else
            clipArea.intersect(area);
        // A result with no width or height becomes an empty Area; for example, intersecting
        // 0,0,10,10 with 10,0,5,5 leaves nothing.
        if(clipArea.getBounds().getWidth() <= 0.0D || clipArea.getBounds().getHeight() <= 0.0D)
            clipArea = new Area();
    }

    /**
     * Translates the clip in place; with no clip there is nothing to move.
     */
    public void offsetClipRgn(Point2D.Float offset)
    {
        if(clipArea == null)
        {
            return;
        } else
        {
            AffineTransform affinetransform = new AffineTransform();
            affinetransform.setToTranslation(offset.x, offset.y);
            clipArea.transform(affinetransform);
            return;
        }
    }

    /**
     * Returns a transformed copy so the stored clip keeps its coordinates; null means no clip.
     */
    public Shape getClip(AffineTransform affinetransform)
    {
        if(clipArea == null)
        {
            return null;
        } else
        {
            Area area = (Area)clipArea.clone();
            area.transform(affinetransform);
            return area;
        }
    }

    /**
     * The viewport rectangle, transformed, as the largest possible clip.
     */
    public Shape getMaxClip(AffineTransform affinetransform)
    {
        Area area = new Area(viewportRect);
        area.transform(affinetransform);
        return area;
    }

    /**
     * Discards any earlier path and starts recording.
     */
    public void beginPath()
    {
        path = new GeneralPath();
        pathState = PATH_OPENED;
    }

    /**
     * The fill rule is taken from the poly fill mode at this moment, and only when the path has at
     * least one point.
     */
    public void endPath()
    {
        pathState = PATH_CLOSED;
        if(path != null && path.getCurrentPoint() != null)
            path.setWindingRule(getPolyFillMode());
    }

    /**
     * Needs a path from beginPath; an empty path is left alone because there is nothing to close.
     */
    public void closePath()
    {
        if(path.getCurrentPoint() != null)
            path.closePath();
    }

    public GeneralPath getPath()
    {
        return path;
    }

    public int getPathState()
    {
        return pathState;
    }

    public void abortPath()
    {
        path = null;
        pathState = PATH_EMPATH;
    }

    /**
     * Like the other path calls, this requires beginPath first.
     */
    public void pathMoveto(Point2D.Float point)
    {
        path.moveTo(point.x, point.y);
    }

    /**
     * A line into an empty path becomes a moveTo, because GeneralPath rejects lineTo before a
     * first point.
     */
    public void pathLineto(Point2D.Float point)
    {
        if(path.getCurrentPoint() == null)
            path.moveTo(point.x, point.y);
        else
            path.lineTo(point.x, point.y);
    }

    /**
     * A null iterator is ignored; connect joins the appended segments to the current point.
     */
    public void appendPath(PathIterator pathiterator, boolean connect)
    {
        if(pathiterator != null)
            path.append(pathiterator, connect);
    }

    /**
     * Starts from the defaults and copies every field. Rectangles, clip, colors, palette, pen,
     * brush, font, transform and path are duplicated, while currentPosition is shared and the clip
     * region list is a shallow copy whose Areas are shared.
     */
    public Object clone()
    {
        WinHDC winhdc = new WinHDC();
        winhdc.mappingMode = mappingMode;
        if(windowRect != null)
            winhdc.windowRect = (Rectangle)windowRect.clone();
        if(viewportRect != null)
            winhdc.viewportRect = (Rectangle)viewportRect.clone();
        if(clipRegions != null)
            winhdc.clipRegions = (Vector)clipRegions.clone();
        if(clipArea != null)
            winhdc.clipArea = (Area)clipArea.clone();
        if(bkColor != null)
            winhdc.bkColor = new Color(bkColor.getRGB());
        winhdc.textColor = textColor;
        if(bounds != null)
            winhdc.bounds = (Rectangle)bounds.clone();
        winhdc.bkMode = bkMode;
        winhdc.drawMode = drawMode;
        winhdc.polyFillMode = polyFillMode;
        winhdc.stretchMode = stretchMode;
        winhdc.charExtra = charExtra;
        winhdc.breakExtra = breakExtra;
        winhdc.breakCount = breakCount;
        winhdc.textAlign = textAlign;
        if(palette != null)
            winhdc.palette = (WinPalette)palette.clone();
        if(pen != null)
            winhdc.pen = (WinPen)pen.clone();
        if(brush != null)
            winhdc.brush = (WinBrush)brush.clone();
        if(font != null)
            winhdc.font = (WinFont)font.clone();
        winhdc.currentPosition = currentPosition;
        winhdc.dpi = dpi;
        winhdc.icmMode = icmMode;
        winhdc.worldTransform = (AffineTransform)worldTransform.clone();
        if(path != null)
            winhdc.path = new GeneralPath(path);
        winhdc.pathState = pathState;
        winhdc.miterLimit = miterLimit;
        return winhdc;
    }
}
