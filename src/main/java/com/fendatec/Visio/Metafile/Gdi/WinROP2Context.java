/*
 * Carries out Windows binary raster operations (ROP2) as an AWT CompositeContext. compose expands
 * the source and the existing destination into ARGB int arrays through BufferedImage.getRGB,
 * combines them pixel by pixel according to the mode given at construction, and writes the result
 * into dstOut. Mode 17 instead treats one color set through setTransRGB as transparent, so
 * setTransRGB must be called before compose for that mode to match anything but 0.
 */
package com.fendatec.Visio.Metafile.Gdi;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class WinROP2Context implements CompositeContext
{
    /**
     * Mode numbers follow the R2_* values noted on each case; 0, 13 and any number without a case
     * leave the source pixels unchanged, so the pen is copied as is.
     */
    int rop2Mode;
    private ColorModel srcModel;
    private ColorModel dstModel;
    private RenderingHints hints;

    /**
     * Compared against raw source pixels in mode 17; it defaults to 0.
     */
    private int transRgb=0;

    public WinROP2Context (ColorModel srcModel,ColorModel dstModel,RenderingHints hints,int mode)
    {
        this.srcModel = srcModel;
        this.dstModel = dstModel;
        this.hints = hints;
        this.rop2Mode = mode;

    }

    public void setTransRGB(int trans){transRgb=trans;}
    public void compose(Raster src, Raster dstIn, WritableRaster dstOut)
    {
        // The bitwise operations also touch the top byte, and ~ would clear alpha, so each result
        // is ORed with this to stay fully opaque.
        int alphaPixel=0xff<<24;

        try {
            BufferedImage srcImage = new BufferedImage(srcModel, src.createCompatibleWritableRaster(), false, null);
            srcImage.setData(src);
            // Both arrays are sized and read using dstIn's bounds, so entry i in each refers to
            // the same pixel.
            int[] srcData = new int[dstIn.getWidth() * dstIn.getHeight()];
            srcImage.getRGB(dstIn.getMinX(), dstIn.getMinY(), dstIn.getWidth(), dstIn.getHeight(), srcData, 0, dstIn.getWidth());

            BufferedImage dstInImage = new BufferedImage(dstModel, dstIn.createCompatibleWritableRaster(), false, null);
            dstInImage.setData(dstIn);
            int[] dstDataIn = new int[dstIn.getWidth() * dstIn.getHeight()];
            dstInImage.getRGB(dstIn.getMinX(), dstIn.getMinY(), dstIn.getWidth(), dstIn.getHeight(), dstDataIn, 0, dstIn.getWidth());

            // Example for R2_XORPEN (7): source 0xFF00FF00 and destination 0xFF0000FF give
            // 0x0000FFFF, which alphaPixel lifts to 0xFF00FFFF; for R2_NOT (6) a destination of
            // 0xFF123456 becomes 0xFFEDCBA9.
            switch (rop2Mode) {
                case 1: { // R2_BLACK
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = alphaPixel;
                    }
                }
                break;
                case 3: { // R2_MASKNOTPEN
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = (~srcData[i]) & dstDataIn[i]|alphaPixel;
                    }
                } break;
                case 9: { // R2_MASKPEN
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = srcData[i] & (dstDataIn[i])|alphaPixel;
                    }
                } break;
                case 5: { // R2_MASKPENNOT
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = srcData[i] & (~dstDataIn[i])|alphaPixel;
                    }
                } break;
                case 12: { // R2_MERGENOTPEN
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = (~srcData[i]) | dstDataIn[i]|alphaPixel;
                    }
                } break;
                case 15: { // R2_MERGEPEN
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = srcData[i] | dstDataIn[i]|alphaPixel;
                    }
                } break;
                case 14: { // R2_MERGEPENNOT
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = srcData[i] | (~dstDataIn[i])|alphaPixel;
                    }
                }break;
                case 11: { // R2_NOP
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = dstDataIn[i]|alphaPixel;
                    }
                } 
                break;
                case 6: { // R2_NOT
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = (~dstDataIn[i])|alphaPixel;
                    }
                } break;
                case 4: { // R2_NOTCOPYPEN
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = (~srcData[i]) | alphaPixel;
                    }
                } break;
                case 8: { // R2_NOTMASKPEN
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = ~(srcData[i] & dstDataIn[i])|alphaPixel;
                    }
                } break;
                case 2: { // R2_NOTMERGEPEN
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = ~(srcData[i] | dstDataIn[i])|alphaPixel;
                    }
                } break;
                case 10: { // R2_NOTXORPEN
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = ~(srcData[i] ^ dstDataIn[i])|alphaPixel;
                    }
                } break;
                case 16: { // R2_WHITE
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = 0xffffffff;
                    }
                } break;
                case 7: { // R2_XORPEN
                    for (int i = 0; i < srcData.length; i++) {
                        srcData[i] = (srcData[i] ^ dstDataIn[i])|alphaPixel;
                    }
                } break;

                case 17:
                {
                    // pixels in the transparent color show the destination
                    for (int i = 0; i < srcData.length; i++) {
                        // Both forms are tested so a transparent color given with or without an
                        // alpha byte matches an opaque source pixel.
                        if(srcData[i]==transRgb||srcData[i]==(transRgb|alphaPixel)) {
                            srcData[i] = (dstDataIn[i]|alphaPixel);
                        }
                    }
                }break;
            }
            // The image wraps dstOut's own raster, so setRGB writes the combined pixels straight
            // into the output.
            BufferedImage dstOutImage = new BufferedImage(dstModel, dstOut, false, null);
            dstOutImage.setRGB(dstIn.getMinX(), dstIn.getMinY(), dstIn.getWidth(), dstIn.getHeight(),srcData ,0 ,dstIn.getWidth());
            dstOutImage.copyData(dstOut);

            srcImage.flush();
            dstInImage.flush();
            dstOutImage.flush();

        } catch (Exception e) {
            // Any failure is only printed, so dstOut keeps whatever was written before the failure
            // and drawing goes on.
            e.printStackTrace();
        }

    }
    public void dispose()
    {
        
    }
}
