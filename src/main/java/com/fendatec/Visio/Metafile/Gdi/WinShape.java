/*
 * Builds up a Java2D GeneralPath from GDI drawing records and renders it with the state of a
 * WinHDC. The short[] overloads turn record values into device coordinates through the WinHDC
 * before adding lines, ellipses, rectangles, rounded rectangles or arcs. drawShape strokes with
 * the context's pen, fillShape fills with its brush, and both go through setPaintMode, which sets
 * the color or paint and either plain painting or a WinROP2 composite for the context's draw mode.
 * setPixel switches the shape to a mode where fillShape uses the stored color directly.
 */
package com.fendatec.Visio.Metafile.Gdi;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class WinShape {
    private static final int FILL_KIND_COMMON =0x01;
    private static final int FILL_KIND_PIXEL =0x02;
    private static final int SRCCOPY =0xcc0020;
    private static final int SRCPAINT =0xee0086;
    private static final int SRCAND =0x8800c6;
    private static final int SRCINVERT =0x660046;
    private static final int SRCERASE =0x440328;
    private static final int NOTSRCCOPY =0x330008;
    private static final int NOTSRCERASE =0x1100a6;
    private static final int MERGECOPY =0xc000ca;
    private static final int MERGEPAINT =0xbb0226;
    private static final int PATCOPY =0xf00021;
    private static final int PATPAINT =0xfb0a09;
    private static final int PATINVERT =0x5a0049;
    private static final int DSTINVERT =0x550009;

    private static final int BLACKNESS =0x42;
    private static final int WHITENESS =0xff0062;

  
   
    
    public static final int ALTERNATE = 0x1;
    public static final int WINDING = 0x2;
    

    protected GeneralPath path;
    /**
     * FILL_KIND_PIXEL is set only by setPixel and makes fillShape skip the context's brush and
     * raster mode.
     */
    private int fillKind;
    private Color pixelColor;


    public WinShape(){
        path = new GeneralPath();
        fillKind = FILL_KIND_COMMON;

    }

    public WinShape(GeneralPath path) {
        this.path = path;
        fillKind = FILL_KIND_COMMON;
    }

    public boolean contains(double x, double y) {
        return path.contains(x, y);
    }

    public void closePath() {
        // GeneralPath.closePath on a path with no current point is avoided here, so closing an
        // empty path is a no-op.
        if(path.getCurrentPoint() != null ){
            path.closePath();
        }
    }

    public void append(WinShape shape, boolean connect) {
        path.append(shape.path, connect);
    }

    public void append(Shape shape, boolean connect){
        path.append(shape.getPathIterator(null), connect);
    }

    public void moveTo( float x, float y){
        path.moveTo(x,y);
    }

    public void lineTo( float x, float y){
        path.lineTo(x,y);
    }

    /**
     * Values are read as x, y pairs: the first pair starts a new subpath and the rest extend it; a
     * trailing odd value is ignored.
     */
    public void polyLine(float[] points){

        int count = points.length /2;
        for( int i=0;i<count;i++){
            if(i == 0){
                path.moveTo(points[i*2], points[i*2+1]);
            }
            else{
                path.lineTo(points[i*2], points[i*2+1]);
            }
        }
    }

    public void polyLine(short[] points,WinHDC hdc){
        
    	// The first element holds the point count; transCoords is called with 1 and its result is
    	// read as that many x, y pairs.
    	short count = points[0];
        float[] pts = hdc.transCoords(points, true,1);
        for( int i=0;i<count;i++){
            if(i == 0){
                path.moveTo(pts[i*2], pts[i*2+1]);
            }
            else{
                path.lineTo(pts[i*2], pts[i*2+1]);
            }
        }
    }
    public void polyLine(short[] points, int offset, int count, WinHDC hdc)
    {
         float[] pts = hdc.transCoords(points, true, offset, count*2);
        for( int i=0;i<count;i++)
        {
            if(i == 0)
            {
                path.moveTo(pts[i*2], pts[i*2+1]);
            }
            else{
                path.lineTo(pts[i*2], pts[i*2+1]);
            }
        }

    }

    public void ellipse( Rectangle2D.Float bounds){
        Ellipse2D.Float ellipse = new Ellipse2D.Float(bounds.x, bounds.y, bounds.width, bounds.height);
        path.append(ellipse, false);
    }

    public void ellipse(short[] points,WinHDC hdc){
        Rectangle2D.Float bounds = getRectangle(points,0,hdc);

        Ellipse2D.Float ellipse = new Ellipse2D.Float(bounds.x, bounds.y, bounds.width, bounds.height);
        path.append(ellipse,false);
    }

    public void rectangle(short[] points, WinHDC hdc){
        Rectangle2D.Float bounds = getRectangle(points,0,hdc);
        path.append(bounds,false);
    }

    public void rectangle(Rectangle2D.Float bounds){
        path.append(bounds,false);
    }

    /**
     * Returns null when fewer than four values exist from start onward; callers such as roundRect
     * and pie pass that result on without checking.
     */
    public Rectangle2D.Float getRectangle(short[] points, int start, WinHDC hdc){
        if(points==null||points.length<(start+4))
        {
            return null;
        }
        Rectangle2D.Float result=hdc.transRectIndirect(points,start,false);

        return result;
    }

    public void roundRect(short[] points,WinHDC hdc){
        Rectangle2D.Float rect = getRectangle(points, 2, hdc);
        // The corner size is read from the first two values in reverse order, and the rectangle
        // from index 2 on.
        Point2D.Float pt = hdc.transSize(points[1], points[0]);
        RoundRectangle2D.Float roundRect = new RoundRectangle2D.Float(rect.x, rect.y, rect.width, rect.height, pt.x, pt.y);
        path.append(roundRect, false);
    }

    public void pie(int arcType, short[] points, WinHDC hdc){
        Arc2D.Float arc = new Arc2D.Float(arcType);
        arc.setFrame(getRectangle(points, 4, hdc));
        float[] pt =  hdc.transCoords(points, false, 0, 4);
        // Arc2D.setAngles takes a start point then an end point, so the start comes from
        // transformed values 3 and 2 and the end from 1 and 0, while the frame comes from index 4
        // on.
        arc.setAngles(pt[3], pt[2], pt[1], pt[0]);
        path.append(arc, false);
    }

    public void pie(int arcType, Rectangle2D.Float rect, Point2D.Float beginPt, Point2D.Float endPt){
        Arc2D.Float arc = new Arc2D.Float(arcType);
        arc.setFrame(rect);
        arc.setAngles(beginPt, endPt);
        path.append(arc, false);
    }

    public void setPixel( WinHDC hdc, Point2D.Float point, Color color){
        // A pixel is a 1 by 1 square that is filled, not stroked.
        Rectangle2D.Float dot = new Rectangle2D.Float(point.x, point.y, 1.0f, 1.0f);
        path.append(dot, false);
        pixelColor = color;
        fillKind = FILL_KIND_PIXEL;
    }
    
    public GeneralPath getPath()
    {
        return path;
    }

    public void drawShape(Graphics2D graphics, AffineTransform transform, WinHDC hdc,int styleMark){
        
    	// An empty path or a context with no pen color draws nothing; setPaintMode has already set
    	// the color and composite when it returns true.
    	if(path.getCurrentPoint()==null)
    		return;
    	else if(!setPaintMode(graphics, hdc, true))
    		 return;
    	
    	Stroke stroke = hdc.getStroke(transform);
        // A non-zero styleMark draws an XOR outline in magenta, falling back to the context's
        // largest clip when it has none.
        if(styleMark == 0){
            // A null stroke means a PS_NULL pen, so nothing is drawn.
            if(stroke!=null){
                Shape sp = path.createTransformedShape(transform);
                graphics.setClip(hdc.getClip(transform));
                graphics.setStroke(stroke);

                // opaque background mode: fill the gaps of styled pens with the background color
                if( hdc.getBkMode() == WinHDC.OPAQUE && hdc.getPenStyle() != WinPen.PS_SOLID && hdc.getPenStyle() != WinPen.PS_NULL && hdc.getPenStyle()!= WinPen.PS_INSIDEFRAME)
                {
                    Color old = graphics.getColor();
                    graphics.setColor(hdc.getBkColor());
                    BasicStroke bs = (BasicStroke)stroke;
                    // The solid stroke in the background color goes down first, then the dashed
                    // stroke on top, so the gaps show the background.
                    graphics.setStroke(new BasicStroke(bs.getLineWidth(), bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit()));
                    graphics.draw(sp);
                    graphics.setStroke(stroke);
                    graphics.setColor(old);
                }
                graphics.draw(sp);
            }
            
        }
        else{
            Shape sp = path.createTransformedShape(transform);
            Shape clip = hdc.getClip(transform);
            if(clip != null){
                graphics.setClip(clip);
            }else{
                graphics.setClip(hdc.getMaxClip(transform));
            }
            graphics.setXORMode(Color.MAGENTA);
            graphics.draw(sp);
        }
    }

    public void fillShape(Graphics2D graphics, AffineTransform transform,WinHDC hdc, int styleMark){
        // Outline-only drawing (non-zero styleMark) never fills.
        if(styleMark != 0)
            return;
        if(path.getCurrentPoint()==null)
            return ;
        if(fillKind == FILL_KIND_PIXEL){
            graphics.setPaint(pixelColor);
            Shape sp = path.createTransformedShape(transform);
            graphics.setClip(hdc.getClip(transform));
            graphics.fill(sp);
        }
        else{
        	 if(setPaintMode(graphics, hdc, false)){
                 Shape sp = path.createTransformedShape(transform);
                 graphics.setClip(hdc.getClip(transform));
                 graphics.fill(sp);

             }
        }
        
    }

    /**
     * Sets the pen's line color when isSetPen is true, otherwise the brush's paint; false means
     * there is nothing to draw with. The composite chosen here stays on graphics for later calls.
     */
    public static boolean setPaintMode(Graphics2D graphics, WinHDC hdc, boolean isSetPen){
        if(isSetPen){
            Color color = hdc.getLineColor();
            if(color == null){
                return false;
            }
            else{
                graphics.setColor(color);
            }
        }
        else{
            Paint paint = hdc.getPaint();
            if(paint == null){
                return false;
            }
            else{
            	graphics.setPaint(paint);
            }
        }
        // 0 and 13 (R2_COPYPEN) draw in plain paint mode
        if(hdc.getDrawMode()==0|| hdc.getDrawMode() == 13)
            graphics.setPaintMode();
        else{
            graphics.setComposite(new WinROP2(hdc.getDrawMode()));
        }
        return true;
    }

    // takes a GeneralPath winding rule, as WinHDC.getPolyFillMode gives it
    public void setWindingRule(int rule) {
        path.setWindingRule(rule);
    }
    
    /**
     * Replaces any earlier content of transform with a pure positive scale: scaleX 200 over a
     * 100-wide rect gives 2; a zero width or height yields an infinite factor.
     */
    public static void resetTransform(AffineTransform transform, Rectangle rect, float scaleX, float scaleY) {
        transform.setToIdentity();
        transform.scale(Math.abs(scaleX / rect.width),
                Math.abs(scaleY / rect.height));
    }
}
