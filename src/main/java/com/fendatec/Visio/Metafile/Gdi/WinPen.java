/*
 * Describes a GDI pen as a style bit field, a width/height size and a packed RGB color, and turns
 * it into a Java2D Stroke and Color for drawing. getStroke reads only the style bits to pick
 * dashing, takes its width from getPenThickness and takes the miter limit from the supplied
 * WinHDC. clone gives each copy its own size point.
 */
package com.fendatec.Visio.Metafile.Gdi;

import com.fendatec.Visio.Util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class WinPen extends WinHDCObject implements Cloneable
{
    /**
     * Line style occupies the low four bits; end cap, join and pen type sit in the higher nibbles
     * below, and only PS_STYLE_MASK is applied in this class.
     */
    public static final int PS_SOLID = 0;
    public static final int PS_DASH = 1;
    public static final int PS_DOT = 2;
    public static final int PS_DASHDOT = 3;
    public static final int PS_DASHDOTDOT = 4;
    public static final int PS_NULL = 5;
    public static final int PS_INSIDEFRAME = 6;
    public static final int PS_USERSTYLE = 7;
    public static final int PS_ALTERNATE = 8;
    public static final int PS_STYLE_MASK = 15;

    public static final int PS_ENDCAP_ROUND = 0;
    public static final int PS_ENDCAP_SQUARE = 256;
    public static final int PS_ENDCAP_FLAT = 512;
    public static final int PS_ENDCAP_MASK = 3840;

    public static final int PS_JOIN_ROUND = 0;
    public static final int PS_JOIN_BEVEL = 4096;
    public static final int PS_JOIN_MITER = 8192;
    public static final int PS_JOIN_MASK = 61440;

    public static final int PS_COSMETIC = 0;
    public static final int PS_GEOMETRIC = 65536;
    public static final int PS_TYPE_MASK = 983040;

    private int style;
    private Point2D.Float size;
    private int color;

    public WinPen() {
        style = PS_SOLID;
        size = new Point2D.Float(1, 1);
        color = 0;
    }

    public WinPen(int style, float x, float y, int color) {
        this.style = style;
        size = new Point2D.Float(x, y);
        this.color = color;
    }

    /**
     * Keeps the caller's Point2D as it is, so later changes to that object change this pen's
     * thickness.
     */
    public WinPen(int style, Point2D.Float size, int color) {
        this.style = style;
        this.size = size;
        this.color = color;
    }

    /**
     * Dashed styles (2 to 5 passed to Util.getDashArr) get butt caps so the dash gaps stay open;
     * PS_NULL yields null, which callers read as draw nothing. Every other style value, including
     * solid, inside-frame, user and alternate, gets a plain round-capped stroke.
     */
    public Stroke getStroke(AffineTransform transform,WinHDC hdc) {
        float width = getPenThickness(transform);
        int cap = BasicStroke.CAP_ROUND;
        int join = BasicStroke.JOIN_MITER;
        float[] dashArray = null;
        float dashPhase = 0f;
        switch(style & PS_STYLE_MASK) {
            case PS_DASH:
                dashArray = Util.getDashArr(2);
                break;
            case PS_DOT:
                dashArray = Util.getDashArr(3);
                break;
            case PS_DASHDOT:
                dashArray = Util.getDashArr(4);
                break;
            case PS_DASHDOTDOT:
                dashArray = Util.getDashArr(5);
                break;
            case PS_NULL:
                return null;
            default:
                return new BasicStroke(width, cap, join,hdc.getMiterLimit());
        }
        return new BasicStroke(width, BasicStroke.CAP_BUTT, join, hdc.getMiterLimit(),dashArray, dashPhase);
    }

    /**
     * java.awt.Color(int) reads bits 16-23 as red and forces full opacity, so the stored value
     * must be packed as 0xRRGGBB.
     */
    public Color getColor() {
        return new Color(color);
    }

    public int getStyle() {
        return style & PS_STYLE_MASK;
    }

    /**
     * Width is the larger size component times the transform scale, and a non-positive scale
     * counts as 1. The result is never thinner than one unit: size (0.5, 3) at scale 2 gives 6,
     * size (0, 0) gives 1.
     */
    public float getPenThickness(AffineTransform transform) {
        float maxSize = Math.max(size.x, size.y);
        float scale = Util.getTransformScale(transform);
        if(scale <= 0f) {
            scale = 1f;
        }
        maxSize *= scale;
        if(maxSize<1.0f)
            maxSize=1.0f;
        return maxSize;
    }
    public Object clone() {
        return new WinPen(style,new Point2D.Float(size.x,size.y),color);
    }


}
