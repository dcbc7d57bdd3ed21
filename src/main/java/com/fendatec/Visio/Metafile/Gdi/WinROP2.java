/*
 * Carries a ROP2 mode and a transparent RGB value into each WinROP2Context that Java2D asks for
 * when this composite is set on a Graphics2D.
 */
package com.fendatec.Visio.Metafile.Gdi;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

// the raster operation (ROP2 mode) of the device context, composed by WinROP2Context
public class WinROP2 implements Composite
{
    private int rop2Mode;
    /**
     * Stays zero unless the two-argument constructor sets it; createContext passes it to every
     * context.
     */
    private int transRgb = 0;

    public WinROP2(int mode) {
        rop2Mode = mode;
    }

    public WinROP2(int mode, int transparentRgb) {
        rop2Mode = mode;
        transRgb = transparentRgb;
    }

    public CompositeContext createContext(ColorModel srcModel, ColorModel dstModel, RenderingHints hints) {
        WinROP2Context context = new WinROP2Context(srcModel, dstModel, hints, rop2Mode);
        context.setTransRGB(transRgb);
        return context;
    }
}
