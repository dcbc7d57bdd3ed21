/*
 * Fills a set of rectangles or triangles, each with a two-point linear gradient built from
 * per-vertex colors. Callers add vertices with addTrivertex, which numbers them in call order, and
 * meshes with addMesh, which stores vertex indexes at a given position. fillShape then walks every
 * mesh position, builds a path for it in the inherited path field, transforms it, and fills it
 * with a GradientPaint whose direction depends on the gradient mode. Rectangles use two vertices
 * as opposite corners. A triangle is shaded from its first vertex toward the average color of the
 * other two. drawShape does nothing, so the shape only ever fills.
 */
package com.fendatec.Visio.Metafile;

import com.fendatec.Visio.Metafile.Gdi.WinHDC;
import com.fendatec.Visio.Metafile.Gdi.WinROP2;
import com.fendatec.Visio.Metafile.Gdi.WinShape;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

class WinGradientFillShape extends WinShape
{
    public static final int GRADIENT_FILL_RECT_H = 0x00000000;
    public static final int GRADIENT_FILL_RECT_V = 0x00000001;
    public static final int GRADIENT_FILL_TRIANGLE = 0x00000002;
    public static final int GRADIENT_FILL_OP_FLAG = 0x000000FF;

    private Rectangle2D.Float bounds;
    private int trivertexCapacity;
    private int meshCapacity;
    private int gradientMode;
    private TRIVERTEX vertices[];
    int Mesh[][];
    private int vertexCount;

    public WinGradientFillShape( Rectangle2D.Float bounds, int trivertexCapacity, int meshCapacity, int gradientMode)
    {
        // The bounds are cloned, so later changes to the caller's rectangle do not reach this
        // shape.
        this.bounds = (Rectangle2D.Float)bounds.clone();
        this.trivertexCapacity = trivertexCapacity;
        this.meshCapacity = meshCapacity;
        this.gradientMode = gradientMode;
        vertices = new TRIVERTEX[this.trivertexCapacity];
        // Mesh positions never set by addMesh stay {0, 0, 0}, yet fillShape still visits them,
        // giving a zero-size path at vertex 0.
        Mesh = new int [this.meshCapacity][3];
        this.vertexCount = 0;

    }

    public void addTrivertex( float x, float y, short Red, short Green, short Blue, short Alpha)
    {
        // Vertices past the capacity are dropped without notice, and the call order fixes each
        // vertex's index.
        if ( vertexCount >= trivertexCapacity )
            return;
        vertices[vertexCount] = new TRIVERTEX( x, y, Red, Green, Blue, Alpha);
        vertexCount++;
    }

    public void addMesh( int vertex1, int vertex2, int vertex3, int triOrder)
    {
        // Positions past the capacity are ignored, and setting a position again overwrites it.
        if ( triOrder >= meshCapacity )
            return;
        Mesh[triOrder][0] = vertex1;
        Mesh[triOrder][1] = vertex2;
        Mesh[triOrder][2] = vertex3;
    }

    private void buildMeshPath( int triOrder)
    {
        int v1, v2, v3;
        v1 = Mesh[triOrder][0];
        v2 = Mesh[triOrder][1];
        v3 = Mesh[triOrder][2];

        switch (gradientMode)
        {
            case GRADIENT_FILL_RECT_H:
            case GRADIENT_FILL_RECT_V:
                // Rectangle modes use v1 and v2 as opposite corners and ignore v3; (0,0) and
                // (10,5) trace (0,0), (0,5), (10,5), (10,0) and back.
                path.moveTo( vertices[v1].x, vertices[v1].y);
                path.lineTo( vertices[v1].x, vertices[v2].y);
                path.lineTo( vertices[v2].x, vertices[v2].y);
                path.lineTo( vertices[v2].x, vertices[v1].y);
                path.lineTo( vertices[v1].x, vertices[v1].y);
                break;
            case GRADIENT_FILL_TRIANGLE:
                path.moveTo( vertices[v1].x, vertices[v1].y);
                path.lineTo( vertices[v2].x, vertices[v2].y);
                path.lineTo( vertices[v3].x, vertices[v3].y);
                path.lineTo( vertices[v1].x, vertices[v1].y);
                break;
        }

    }

    public void drawShape(Graphics2D g2d, AffineTransform hdcTransForm, WinHDC hdc, int recordType)
    {
    }

    public void fillShape(Graphics2D g2d, AffineTransform hdcTransForm, WinHDC hdc, int recordType)
    {
        GradientPaint fillPaint = null;
        Point2D.Float linePoint1;
        Point2D.Float linePoint2;
        int v1, v2, v3;
        Shape shape;

        // Only a recordType of 0 is painted.
        if ( recordType != 0 )
            return;

        // Modes 0 and 13 use plain paint mode, and every other mode goes through the WinROP2
        // composite.
        if( hdc.getDrawMode() != 0 && hdc.getDrawMode() != 13)
            g2d.setComposite( new WinROP2( hdc.getDrawMode() ));
        else
            g2d.setPaintMode();

        g2d.setClip(hdc.getClip(hdcTransForm));

        for ( int i = 0; i < meshCapacity; i++ )
        {
            v1 = Mesh[i][0];
            v2 = Mesh[i][1];
            v3 = Mesh[i][2];

            linePoint1= new Point2D.Float();
            linePoint2 = new Point2D.Float();
            // Each mesh gets a fresh path, because buildMeshPath only appends to the inherited
            // path.
            path = new GeneralPath();

            buildMeshPath( i);
            // The path is built in logical units and then moved into device space by hdcTransForm.
            shape = path.createTransformedShape( hdcTransForm);
             
            switch (gradientMode)
            {
                case GRADIENT_FILL_RECT_H:
                    Point2D.Float ptLeft = vertices[v1].getPoint();
                    Point2D.Float ptRight = vertices[v2].getPoint();
                    Color clrLeft = vertices[v1].getColor();
                    Color clrRight = vertices[v2].getColor();
                    // The gradient runs horizontally through the rectangle's vertical middle, so
                    // corners (0,0) and (10,4) give a line from (0,2) to (10,2).
                    Point2D.Float linePt1 = new Point2D.Float( ptLeft.x, (ptLeft.y + ptRight.y) / 2);
                    Point2D.Float linePt2 = new Point2D.Float( ptRight.x, (ptLeft.y + ptRight.y) / 2);
                    // The gradient end points go through the same transform as the shape, so the
                    // colors match its device position.
                    hdcTransForm.transform(linePt1, linePoint1);
                    hdcTransForm.transform(linePt2, linePoint2);
                    fillPaint = new GradientPaint( linePoint1, clrLeft, linePoint2, clrRight, false);
                    break;
                case GRADIENT_FILL_RECT_V:
                    Point2D.Float ptTop = vertices[v1].getPoint();
                    Point2D.Float ptDown = vertices[v2].getPoint();
                    Color clrUp = vertices[v1].getColor();
                    Color clrDown = vertices[v2].getColor();
                    // Same as the horizontal case, but on a vertical line through the horizontal
                    // middle.
                    linePt1 = new Point2D.Float( (ptTop.x + ptDown.x)/2, ptTop.y);
                    linePt2 = new Point2D.Float( (ptTop.x + ptDown.x)/2, ptDown.y);
                    hdcTransForm.transform( linePt1, linePoint1);
                    hdcTransForm.transform( linePt2, linePoint2);
                    fillPaint = new GradientPaint( linePoint1, clrUp, linePoint2, clrDown, false);
                    break;
                case GRADIENT_FILL_TRIANGLE:
                    Point2D.Float pt1 = vertices[v1].getPoint();
                    Point2D.Float pt2 = vertices[v2].getPoint();
                    Point2D.Float pt3 = vertices[v3].getPoint();
                    Color vertexClr1 = vertices[v1].getColor();
                    Color vertexClr2 = vertices[v2].getColor();
                    Color vertexClr3 = vertices[v3].getColor();
                    // The end color averages vertices 2 and 3 channel by channel, so red 255 and 0
                    // give 127. This three-argument Color is opaque, so alpha is dropped.
                    Color avgclr = new Color( (vertexClr2.getRed() + vertexClr3.getRed()) / 2,
                            (vertexClr2.getGreen() + vertexClr3.getGreen()) / 2,
                            (vertexClr2.getBlue() + vertexClr3.getBlue()) / 2);
                    linePt1   = new Point2D.Float( pt1.x, pt1.y);
                    // The gradient runs from vertex 1 to the midpoint of the opposite edge.
                    linePt2   = new Point2D.Float( (pt2.x+pt3.x)/2, (pt2.y+pt3.y)/2);
                    hdcTransForm.transform( linePt1, linePoint1);
                    hdcTransForm.transform( linePt2, linePoint2);
                    fillPaint = new GradientPaint( linePoint1, vertexClr1, linePoint2, avgclr, false);
                    break;
            }

            // For any other gradient mode no GradientPaint is made, so the shape fills with the
            // paint already set on g2d.
            if ( fillPaint != null )
                g2d.setPaint( fillPaint);
            g2d.fill( shape);
        }
    }
}
