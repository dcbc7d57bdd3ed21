/*
 * Renders one recorded block-transfer record (pattern fill, bit copy, stretched copy, alpha blend
 * or transparent copy) onto a Graphics2D. The constructors capture four things: the destination
 * rectangle in untransformed coordinates, an optional source rectangle, an optional image, and the
 * raster-operation code. drawShape later dispatches on type to one of the private renderers. Each
 * renderer maps the raster-operation code to a WinROP2, an AlphaComposite or paint mode, draws
 * through the caller's AffineTransform, and restores the composite it replaced. Paint or colour
 * set on the Graphics2D may be left changed, so later drawing must set its own.
 */
package com.fendatec.Visio.Metafile.Gdi;

import com.fendatec.Visio.Util.Util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class WinBlock {

    public static final int PATBLT = 1;

    public static final int BITBLT = 2;

    public static final int STRETCHBLT = 3;

    public static final int ALPHABLEND = 4;

    public static final int TRANSPARENTBLT = 5;

    private static final int SRCCOPY = 0xcc0020;

    private static final int SRCPAINT = 0xee0086;

    private static final int SRCAND = 0x8800c6;

    private static final int SRCINVERT = 0x660046;

    private static final int SRCERASE = 0x440328;

    private static final int NOTSRCCOPY = 0x330008;

    private static final int NOTSRCERASE = 0x1100a6;

    private static final int MERGECOPY = 0xc000ca;

    private static final int MERGEPAINT = 0xbb0226;

    private static final int PATCOPY = 0xf00021;

    private static final int PATPAINT = 0xfb0a09;

    private static final int PATINVERT = 0x5a0049;

    private static final int DSTINVERT = 0x550009;

    private static final int BLACKNESS = 0x000042;

    private static final int WHITENESS = 0xff0062;

    private static final int MASKPAT = 0xa000c9;

    private static final int NOOP = 0xaa0029;

    private static final int CAPTUREBLT = 0x40000000;

    private static final int NOMIRRORBITMAP = 0x80000000;

    /**
     * Selects the renderer in drawShape; values outside PATBLT through TRANSPARENTBLT make
     * drawShape draw nothing.
     */
    private int type;

    /**
     * Raster-operation code compared against the constants above; for ALPHABLEND its bits 16 to 23
     * also carry the constant alpha, and for TRANSPARENTBLT the whole value is handed to WinROP2.
     */
    private int rop;

    /**
     * Source rectangle in image pixels; stays null for the destination-only constructor, which
     * suits PATBLT and BITBLT because their renderers never read it.
     */
    private Rectangle srcRect;

    /**
     * Destination before transformation; every renderer maps it through the caller's transform
     * before drawing.
     */
    private Rectangle2D.Float destRect;

    private Image image;

    /**
     * When true, drawStretchBlt clips to the device-context clip region instead of to the
     * transformed destination rectangle.
     */
    private boolean stretchBlt;

    /**
     * Colour filled under alpha and transparent blocks, and also passed to drawImage as the
     * background for transparent image pixels.
     */
    private int color;

    public WinBlock(int type, int rop, Rectangle2D.Float destRect) {
        this.type = type;
        this.rop = rop;
        this.destRect = destRect;
    }

    public WinBlock(int type, int rop, Rectangle srcRect, Rectangle2D.Float destRect) {
        this.type = type;
        this.rop = rop;
        this.srcRect = srcRect;
        this.destRect = destRect;
    }

    public WinBlock(int type, int rop, Rectangle srcRect, Rectangle2D.Float destRect, Image image) {
        this.type = type;
        this.rop = rop;
        this.srcRect = srcRect;
        this.destRect = destRect;
        this.image = image;
    }

    public WinBlock(int type, int rop, int color, Rectangle srcRect, Rectangle2D.Float destRect,
                    Image image) {
        this(type, rop, srcRect, destRect, image);
        this.color = color;
    }

    /**
     * Derives the source size from the destination rounded to whole pixels, e.g. a destination
     * 10.6 by 4.4 gives an 11 by 4 source at srcOrg.
     */
    public WinBlock(int type, int rop, Point srcOrg, Rectangle2D.Float destRect) {
        this(type, rop, new Rectangle(srcOrg.x, srcOrg.y, Math.round(destRect.width),
                Math.round(destRect.height)), destRect);

    }

    /**
     * Source size is the full image size, so image must be non-null here because its width and
     * height are read.
     */
    public WinBlock(int type, int rop, Point srcOrg, Rectangle2D.Float destRect, Image image) {
        this(type, rop, (Rectangle) null, destRect, image);
        this.srcRect = new Rectangle(srcOrg.x, srcOrg.y, image.getWidth(null), image.getHeight(null));
    }

    public void setStretchType(boolean isStretchBlt) {
        this.stretchBlt = isStretchBlt;
    }

    /**
     * Alpha and transparent types share one renderer, which picks its composite by type.
     */
    public void drawShape(Graphics2D g, AffineTransform af, WinHDC hdc) {
        switch (type) {
            case WinBlock.PATBLT:
                drawPatBlt(g, af, hdc);
                break;
            case WinBlock.BITBLT:
                drawBitBlt(g, af, hdc);
                break;
            case WinBlock.STRETCHBLT:
                drawStretchBlt(g, af, hdc);
                break;
            case WinBlock.ALPHABLEND:
                drawAlphaOrTransparentBlt(g, af, hdc);
                break;
            case WinBlock.TRANSPARENTBLT:
                drawAlphaOrTransparentBlt(g, af, hdc);
                break;
            default:
                break;
        }

    }

    /**
     * Fills the destination using only the device-context paint or a fixed colour. PATCOPY with no
     * paint draws nothing, and so do PATPAINT, NOOP and the two flag codes. PATINVERT, DSTINVERT
     * and MASKPAT fill under a WinROP2 composite that is restored afterwards. Any other code fills
     * with the current paint and composite unchanged.
     */
    private void drawPatBlt(Graphics2D g, AffineTransform af, WinHDC hdc) {
        Paint paint = hdc.getPaint();
        Shape shape = Util.transformRect2D(destRect, af);
        switch (rop) {
            case PATCOPY:
                if (paint != null) {
                    g.setPaint(paint);
                } else {
                    return;
                }
                g.fill(shape);
                break;
            case BLACKNESS:
                g.setColor(Color.black);
                g.fill(shape);
                break;
            case WHITENESS:
                g.setColor(Color.white);
                g.fill(shape);
                break;
            case PATPAINT:
            case NOOP:
            case NOMIRRORBITMAP:
            case CAPTUREBLT:
                break;
            default:
                Composite oldComposite = g.getComposite();
                switch (rop) {
                    case PATINVERT:
                        if (paint != null) {
                            g.setPaint(paint);
                        } else {
                            // Without a brush the fill falls back to transparent black instead of
                            // whatever paint was left on g.
                            g.setPaint(new Color(0, true));
                        }
                        g.setComposite(new WinROP2(7));
                        break;
                    case DSTINVERT:
                        // DSTINVERT sets no paint, so the fill uses whatever paint g already
                        // holds.
                        g.setComposite(new WinROP2(6));
                        break;
                    case MASKPAT:
                        if (paint != null) {
                            g.setPaint(paint);
                        } else {
                            g.setPaint(new Color(0, true));
                        }
                        g.setComposite(new WinROP2(9));
                        break;
                    default:
                        break;
                }
                g.fill(shape);
                g.setComposite(oldComposite);
                break;
        }
    }

    /**
     * Codes that involve a source get their composite from setRopComposite and then fill the
     * destination with the device-context paint; no image is drawn here. Pattern-only and no-op
     * codes go to drawPatBlt instead. With no paint nothing is filled, but the composite is still
     * restored.
     */
    private void drawBitBlt(Graphics2D g, AffineTransform af, WinHDC hdc) {
        Composite oldComposite = g.getComposite();
        if (!setRopComposite(g)) {
            drawPatBlt(g, af, hdc);
            g.setComposite(oldComposite);
            return;
        }

        Shape shape = Util.transformRect2D(destRect, af);
        Paint paint = hdc.getPaint();
        if (paint != null) {
            g.setPaint(paint);
            g.fill(shape);
        }
        g.setComposite(oldComposite);
    }

    /**
     * Copies srcRect of image into the transformed destination bounds under the raster-operation
     * composite. The clip is narrowed to either the transformed destination or the device-context
     * clip. Clip and composite are restored in finally, even if drawImage throws. A missing image
     * draws nothing.
     */
    private void drawStretchBlt(Graphics2D g, AffineTransform af, WinHDC hdc) {
        if (image == null) {
            return;
        }
        // Works on a copy so the translate below leaves the caller's transform as it was.
        AffineTransform af1 = (AffineTransform) af.clone();
        Shape oldClip = g.getClip();
        Composite oldComposite = g.getComposite();
        if (!setRopComposite(g)) {
            drawPatBlt(g, af1, hdc);
            g.setComposite(oldComposite);
            return;
        }

        if (!stretchBlt) {
            g.setClip(af1.createTransformedShape(destRect));
        } else {
            g.setClip(hdc.getClip(af1));
        }
        af1.translate(destRect.x, destRect.y);
        // Integer bounds of the transformed destination, since drawImage takes whole-pixel
        // corners; e.g. a transformed rectangle spanning x 2.3 to 7.8 gives bounds x 2, width 6.
        Rectangle destRect2 = Util.transformRect2D(destRect, af).getBounds();

        try {
            g.drawImage(image, destRect2.x, destRect2.y, destRect2.x + destRect2.width, destRect2.y
                    + destRect2.height, this.srcRect.x, this.srcRect.y, this.srcRect.x + this.srcRect.width,
                    this.srcRect.y + this.srcRect.height, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            g.setComposite(oldComposite);
            g.setClip(oldClip);
        }
    }

    /**
     * Blends srcRect of image into the transformed destination bounds. ALPHABLEND uses SRC_OVER
     * with the constant alpha taken from rop, while TRANSPARENTBLT hands rop to a WinROP2. The
     * bounds are first filled with color, and the image is then drawn with color as its
     * background. Composite and clip are restored in finally, but the paint stays set to color.
     */
    private void drawAlphaOrTransparentBlt(Graphics2D g, AffineTransform af, WinHDC hdc) {
        // Bits 16 to 23 of rop scaled to 0..1, e.g. rop 0x00800000 gives 128 / 255, about 0.502.
        float alpha = (float) ((this.rop & 0xff0000) >> 16) / 255;

        AffineTransform af1 = (AffineTransform) af.clone();
        Shape oldClip = g.getClip();
        Composite oldComposite = g.getComposite();

        if (this.type == ALPHABLEND) {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        } else {
            g.setComposite(new WinROP2(17, rop));
        }
        // The clip comes from the device context, not from the destination rectangle.
        g.setClip(hdc.getClip(af1));
        Rectangle destRect2 = Util.transformRect2D(destRect, af).getBounds();
        g.setPaint(new Color(this.color));
        g.fill(destRect2);
        try {
            g.drawImage(image, destRect2.x, destRect2.y, destRect2.x + destRect2.width, destRect2.y
                    + destRect2.height, this.srcRect.x - 1, this.srcRect.y - 1, this.srcRect.x
                    + this.srcRect.width - 1, this.srcRect.y + this.srcRect.height - 1,
                    new Color(this.color), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            g.setComposite(oldComposite);
            g.setClip(oldClip);
        }
    }

    /**
     * Installs on g the composite for a source-based raster operation and returns true; SRCCOPY
     * and unrecognised codes get plain paint mode. For pattern-only, constant and no-op codes it
     * returns false and leaves g unchanged, so the caller can hand them to drawPatBlt.
     */
    private boolean setRopComposite(Graphics2D g) {
        switch (rop) {
            case SRCINVERT:
                g.setComposite(new WinROP2(7));
                break;
            case SRCAND:
                g.setComposite(new WinROP2(9));
                break;
            case MERGEPAINT:
                g.setComposite(new WinROP2(12));
                break;
            case SRCCOPY:
                g.setPaintMode();
                break;
            case SRCERASE:
                g.setComposite(new WinROP2(5));
                break;
            case NOTSRCCOPY:
                g.setComposite(new WinROP2(4));
                break;
            case DSTINVERT:
            case PATINVERT:
            case MASKPAT:
            case PATCOPY:
            case PATPAINT:
            case WHITENESS:
            case BLACKNESS:
            case CAPTUREBLT:
            case NOMIRRORBITMAP:
            case NOOP:
                return false;
            case SRCPAINT:
                g.setComposite(new WinROP2(15));
                break;
            case NOTSRCERASE:
                g.setComposite(new WinROP2(2));
                break;
            default:
                g.setPaintMode();
                break;
        }
        return true;
    }
}
