/*
 * Holds a GDI region as a fixed number of axis-aligned rectangles plus a brush handle, and turns
 * them into WinShape paths. The rectangles come either all at once from createRgn or one by one
 * through addRect. getShape joins them into one path, and getFrameShape builds a border of the
 * width set through setStrokeSize by cutting a shrunk copy out of that path.
 */
package com.fendatec.Visio.Metafile.Gdi;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class WinRgn extends WinHDCObject implements Cloneable
{
	private int rectCount;
	private int brushHandle;
	private int extra;
	private Point2D.Float strokeSize;
	private Rectangle2D.Float bounds;
	/**
	 * Length is fixed at rectCount by the constructor; slots stay null until filled.
	 */
	private Rectangle2D.Float[] rects;
	
	public WinRgn( int rectCount, int brushHandle, int extra)
	{
		this.rectCount = rectCount;
		this.brushHandle = brushHandle;
		this.extra = extra;
		rects = new Rectangle2D.Float[rectCount];
	}

	public WinRgn( int rectCount, int brushHandle, int extra, Rectangle2D.Float bounds)
	{
		this(rectCount,brushHandle,extra);
		this.bounds = bounds;
	}

	/**
	 * Reads rectCount groups of left, top, right, bottom, so points needs at least 4 * rectCount
	 * values; {10, 20, 30, 50} becomes x 10, y 20, width 20, height 30.
	 */
	public void createRgn(float[] points )
	{
		for( int i=0; i< rectCount; i++)
		{
			rects[i] = new Rectangle2D.Float();
			rects[i].x = points[i*4];
			rects[i].y = points[i*4+1];
			rects[i].width = points[i*4+2]-points[i*4];
			rects[i].height = points[i*4+3] - points[i*4+1];
		}
	}

	/**
	 * Stores a copy, so the caller may reuse rect; index must be below rectCount.
	 */
	public void addRect( Rectangle2D.Float rect, int index)
	{
		rects[index] = (Rectangle2D.Float)rect.clone();
	}
	public WinShape getShape()
	{
		if( rectCount<=0 || rects == null)
			return null;
		WinShape shape = new WinShape();
		for( int i=0; i< rectCount; i++)
		{
			if( rects[i] != null)
				shape.rectangle(rects[i]);
		}
		return shape;
	}
	/**
	 * Shrinks the region about its bounds' center, shifted by half a unit, by (width - strokeX) /
	 * (width + 1) and likewise for height, then subtracts that from the unscaled region: for width
	 * 100 and stroke 2 the inner copy is scaled by 98/101. Returns null for a missing stroke size
	 * or a bounds box thinner than 1e-7.
	 */
	public WinShape getFrameShape()
	{
		if( rectCount<=0 || rects == null || strokeSize == null)
			return null;

		WinShape insideShape = getShape();
		WinShape outsideShape = getShape();
		Rectangle2D bounds = insideShape.getPath().getBounds2D();
		if( bounds.getWidth()<1.0e-7 || bounds.getHeight()<1.0e-7)
			return null;
		Point2D.Float center = new Point2D.Float((float )( bounds.getX() + bounds.getWidth()/2.0+0.5), (float)( bounds.getY() + bounds.getHeight()/2.0+0.5));
		AffineTransform transform = new AffineTransform();
		transform.scale((bounds.getWidth() - strokeSize.x) / (bounds.getWidth()+1), (bounds.getHeight() - strokeSize.y) / (bounds.getHeight()+1) );
		// Because scale is applied after this translate, points become scale * (p - center); the
		// second transform adds the center back.
		transform.translate(-center.x,-center.y);
		Shape scaledShape = insideShape.getPath().createTransformedShape(transform);
		transform.setToIdentity();
		transform.translate(center.x, center.y);
		Shape innerShape = transform.createTransformedShape(scaledShape);
		Area area = new Area(outsideShape.getPath());
		area.subtract(new Area(innerShape));
		return new WinShape( new GeneralPath(area));
	}
	
	public int getBrushHandle()
	{
		return brushHandle;
	}
	
	public void setStrokeSize( Point2D.Float strokeSize)
	{
		this.strokeSize = strokeSize;
	}
	
	public Point2D.Float getStrokeSize() {
        return strokeSize;
    }
	/**
	 * Copies bounds and each filled rectangle; the copy has no stroke size until setStrokeSize is
	 * called, so getFrameShape on it returns null.
	 */
	public Object clone()
	{
		WinRgn rgn = new WinRgn(rectCount,brushHandle,extra);
		if( bounds != null)
			rgn.bounds = (Rectangle2D.Float)bounds.clone();
		rgn.rects = new Rectangle2D.Float[rectCount];
		for( int i=0; i< rectCount; i++)
		{
			if( rects[i] != null)
				rgn.rects[i] = (Rectangle2D.Float)rects[i].clone();
		}
		return rgn;
	}
}
