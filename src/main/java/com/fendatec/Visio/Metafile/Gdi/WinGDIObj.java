/*
 * Pairs one recorded drawing object with the device-context state it was recorded under, and draws
 * it in a requested stage. drawObj casts the stored object by type to WinShape, WinText or
 * WinBlock and passes along the same transform and context.
 */
package com.fendatec.Visio.Metafile.Gdi;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class WinGDIObj {

    public static final int GDI_SHAPE = 1;

    public static final int GDI_TEXT = 2;

    public static final int GDI_BLOCK = 3;

    public static final int SHAPE_DRAW = 1;

    public static final int SHAPE_FILL = 2;

    public static final int SHAPE_BOTH = 3;

    private int type;

    private int mode = 3;

    private Object object;

    private WinHDC hdc;

    /**
     * hdc is cast to WinHDC, so a non-null context of another class throws ClassCastException;
     * mode stays SHAPE_BOTH.
     */
    public WinGDIObj(Object shape, Object hdc, int type) {
        object = shape;
        this.hdc = (WinHDC) hdc;
        this.type = type;
    }

    public WinGDIObj(Object shape, Object hdc, int type, int mode) {
        object = shape;
        this.hdc = (WinHDC) hdc;
        this.type = type;
        this.mode = mode;
    }

    public void drawObj(Graphics2D g, AffineTransform af, final int stage) {
        // fills, texts and blocks are only drawn in stage 0
        switch (type) {
            case GDI_SHAPE:
                WinShape shape = (WinShape) object;
                if ((mode == SHAPE_FILL || mode == SHAPE_BOTH) && stage == 0) {
                    shape.fillShape(g, af, hdc, stage);
                }
                // In any stage other than 0 the outline pass runs even for a fill-only shape.
                if ((mode == SHAPE_DRAW || mode == SHAPE_BOTH)
                        || stage != 0) {
                    shape.drawShape(g, af, hdc, stage);
                }
                break;
            case GDI_TEXT:
                if (stage != 0) {
                    return;
                }
                ((WinText) object).drawText(g, af, hdc);
                break;
            case GDI_BLOCK:
                if (stage != 0) {
                    return;
                }
                ((WinBlock) object).drawShape(g, af, hdc);
                break;
            default:
                break;
        }

    }

    /**
     * Null when the object was recorded without a device context.
     */
    public Color getBkColor() {
        if (hdc == null) {
            return null;
        }
        return hdc.getBkColor();
    }

    public int getType() {
        return type;
    }

}
