/*
 * Models a brush as a style, a colour, a hatch index or a pattern image, and turns it into a
 * java.awt.Paint when a shape is filled. getPaint reads the device context only for hatched
 * brushes. Their 16 by 16 tile takes the background colour when the background mode is OPAQUE and
 * is transparent otherwise. A null Paint stands for a hollow brush.
 */
package com.fendatec.Visio.Metafile.Gdi;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class WinBrush extends WinHDCObject implements Cloneable {

    public static final int BS_SOLID = 0;

    public static final int BS_NULL = 1;

    /**
     * Same value as BS_NULL, so hollow and null brushes behave alike everywhere.
     */
    public static final int BS_HOLLOW = 1; 

    public static final int BS_HATCHED = 2;

    public static final int BS_PATTERN = 3;

    public static final int BS_INDEXED = 4;

    public static final int BS_DIBPATTERN = 5;

    public static final int BS_DIBPATTERNPT = 6;

    public static final int BS_PATTERN8X8 = 7;

    public static final int BS_DIBPATTERN8X8 = 8;

    public static final int BS_MONOPATTERN = 9;

    public static final int HS_HORIZONTAL = 0;

    public static final int HS_VERTICAL = 1;

    public static final int HS_FDIAGONAL = 2;

    public static final int HS_BDIAGONAL = 3;

    public static final int HS_CROSS = 4;

    public static final int HS_DIAGCROSS = 5;

    private int style;

    /**
     * RGB value passed to new Color(int), so any alpha bits are ignored and the colour is opaque.
     */
    private int color;

    private int hatch;

    private BufferedImage image;

    private float originX = 0;

    private float originY = 0;

    /**
     * The default is a solid white brush.
     */
    public WinBrush() {
        style = BS_SOLID;
        color = 0xffffff;
        hatch = HS_HORIZONTAL;
    }

    public WinBrush(int style, int color, int hatch) {
        this.style = style;
        this.color = color;
        this.hatch = hatch;
    }

    /**
     * Image brush; the same image object is kept and later tiled by getPaint.
     */
    public WinBrush(BufferedImage image) {
        this.image = image;
        this.style = BS_DIBPATTERN;
    }

    /**
     * Records the brush origin from p, narrowed to float.
     */
    public void setBrushOrgEx(Point2D p) {
        this.originX = (float) p.getX();
        this.originY = (float) p.getY();
    }

    /**
     * Returns null for BS_NULL, a texture for image and hatched styles, and an opaque Color for
     * solid and any other style. Texture tiles are anchored at user-space 0,0, so a pattern lines
     * up across separately filled shapes.
     */
    public Paint getPaint(WinHDC hdc) {
        Paint paint = null;
        // Cosine of 45 degrees; t * 100 rounds to 71, the leg length of each diagonal, long enough
        // to cross the whole 16 pixel tile.
        float t = (float) Math.sqrt(2) / 2;
        int size = 16;
        Rectangle rect = null;
        switch (this.style) {
            case WinBrush.BS_DIBPATTERN:
                rect = new Rectangle(0, 0, image.getWidth(), image.getHeight());
                paint = new TexturePaint(image, rect);
                break;
            case WinBrush.BS_SOLID:
                paint = new Color(color);
                break;
            case WinBrush.BS_HATCHED:
                rect = new Rectangle(0, 0, size, size);
                BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_4BYTE_ABGR);
                Graphics2D graphics = im.createGraphics();

                if (hdc.getBkMode() == WinHDC.OPAQUE) {
                    graphics.setColor(hdc.getBkColor());
                } else {
                    graphics.setColor(new Color(0, true));
                }
                graphics.fillRect(0, 0, im.getWidth(), im.getHeight());

                graphics.setColor(new Color(this.color));
                switch (hatch) {
                    case WinBrush.HS_CROSS:
                        // Starts at 4 and steps by 8, so lines fall at 4 and 12; the next value,
                        // 20, ends the loop.
                        for (int i = size / 4; i < 17; i = i + size / 2) {
                            graphics.drawLine(0, i, size, i);
                            graphics.drawLine(i, 0, i, size);
                        }
                        break;
                    case WinBrush.HS_BDIAGONAL:
                        // i takes 2, 10, 18 and 26; each line runs down-left from (i, 0) to (i -
                        // 71, 71), and parts outside the tile are clipped by the image.
                        for (int i = size / 8; i < 32; i = i + size / 2) {
                            graphics.drawLine(i, 0, Math.round(i - t * 100), Math.round(t * 100));
                        }
                        break;
                    case WinBrush.HS_DIAGCROSS:
                        for (int i = size / 8; i < 32; i = i + size / 2) {
                            graphics.drawLine(i, 0, Math.round(i - t * 100), Math.round(t * 100));
                        }
                        // i takes -14, -6, 2, 10, 18 and 26; each line runs down-right from (i, 0)
                        // to (i + 71, 71), and starting left of the tile covers its left corner as
                        // well.
                        for (int i = -7 * size / 8; i < 32; i = i + size / 2) {
                            graphics.drawLine(i, 0, Math.round(i + t * 100), Math.round(t * 100));
                        }
                        break;
                    case WinBrush.HS_FDIAGONAL:
                        for (int i = -7 * size / 8; i < 32; i = i + size / 2) {
                            graphics.drawLine(i, 0, Math.round(i + t * 100), Math.round(t * 100));
                        }
                        break;
                    case WinBrush.HS_HORIZONTAL:
                        graphics.drawLine(0, 4, size, 4);
                        graphics.drawLine(0, 12, size, 12);
                        break;
                    case WinBrush.HS_VERTICAL:
                        graphics.drawLine(4, 0, 4, size);
                        graphics.drawLine(12, 0, 12, size);
                        break;
                    default:
                        break;
                }

                paint = new TexturePaint(im, rect);
                break;
            case WinBrush.BS_NULL:
                paint = null;
                break;
            default:
                paint = new Color(this.color);
                break;
        }
        return paint;
    }

    /**
     * Null brushes report transparent black; all other styles report an opaque colour.
     */
    public Color getBrushColor() {
        if (this.style != BS_NULL) {
            return new Color(this.color);
        } else {
            return new Color(0, true);
        }
    }

    /**
     * Builds a new brush rather than copying fields. Image brushes share the same image object.
     * The brush origin is not carried over, so the clone starts at 0,0. An image-style brush with
     * no image is rebuilt from style, colour and hatch.
     */
    public Object clone() {
        WinBrush brush = null;
        if (this.style == WinBrush.BS_DIBPATTERN && image != null) {
            brush = new WinBrush(this.image);
        } else {
            brush = new WinBrush(this.style, this.color, this.hatch);
        }
        return brush;
    }
}
