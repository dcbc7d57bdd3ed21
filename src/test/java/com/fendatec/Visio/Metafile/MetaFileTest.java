package com.fendatec.Visio.Metafile;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

// Draws a small EMF and WMF, each with a palette-coloured rectangle, a blue ellipse and a line of text.
public class MetaFileTest {

    static final int GREEN = 0x00C800;
    static final int BLUE = 0x0000FF;

    static class LE extends ByteArrayOutputStream {
        LE s(int v) { write(v & 0xff); write((v >> 8) & 0xff); return this; }
        LE i(int v) { s(v); s(v >> 16); return this; }
        LE b(int... v) { for (int x : v) write(x); return this; }
    }

    static byte[] emr(int type, int... params) {
        LE r = new LE().i(type).i(8 + params.length * 4);
        for (int p : params) r.i(p);
        return r.toByteArray();
    }

    // records of the given type and parameters, one after another
    static LE records(int[][] recs) {
        LE body = new LE();
        for (int[] r : recs) {
            int[] p = new int[r.length - 1];
            System.arraycopy(r, 1, p, 0, p.length);
            body.writeBytes(emr(r[0], p));
        }
        return body;
    }

    // the EMF header of a 100 x 100 picture before its records
    static byte[] emf(LE body, int records) {
        LE head = new LE().i(1).i(88).i(0).i(0).i(100).i(100).i(0).i(0).i(2540).i(2540)
            .i(0x464d4520).i(0x10000).i(88 + body.size()).i(records + 1).s(5).s(0)
            .i(0).i(0).i(0).i(1024).i(768).i(320).i(240);
        head.writeBytes(body.toByteArray());
        return head.toByteArray();
    }

    static byte[] emf(int[][] recs) {
        return emf(records(recs), recs.length);
    }

    public static byte[] emf() {
        int[][] recs = {
            {49, 1, 0x300 | (1 << 16), 0x0000FF},      // CREATEPALETTE: red entry
            {48, 1},                                     // SELECTPALETTE
            {50, 1, 0, 1, GREEN & 0xff00},               // SETPALETTEENTRIES: entry 0 becomes green
            {39, 2, 0, 0x01000000, 0},                   // CREATEBRUSHINDIRECT: palette index 0
            {37, 2}, {37, 0x80000008},                   // SELECTOBJECT brush, null pen
            {43, 10, 10, 50, 50},                        // RECTANGLE
            {39, 3, 0, 0x00FF0000, 0}, {37, 3},          // blue brush
            {42, 60, 10, 90, 50},                        // ELLIPSE
            {24, 0}, {18, 1},                            // SETTEXTCOLOR black, SETBKMODE transparent
        };
        LE body = records(recs);
        // EXTCREATEFONTINDIRECTW: height -20, weight 700, face "Dialog"
        LE font = new LE().i(82).i(104).i(4).i(-20).i(0).i(0).i(0).i(700).b(0, 0, 0, 0, 0, 0, 0, 0);
        String face = "Dialog";
        for (int k = 0; k < 32; k++) font.s(k < face.length() ? face.charAt(k) : 0);
        body.writeBytes(font.toByteArray());
        body.writeBytes(emr(37, 4));
        // EXTTEXTOUTW "AB" at (10, 60)
        LE text = new LE().i(84).i(88).i(0).i(0).i(100).i(100).i(1).i(0).i(0)
            .i(10).i(60).i(2).i(76).i(0).i(0).i(0).i(100).i(100).i(80).s('A').s('B').i(12).i(12);
        body.writeBytes(text.toByteArray());
        body.writeBytes(emr(14, 0, 16, 20));
        return emf(body, recs.length + 4);
    }

    static void wmr(LE out, int function, int... params) {
        out.i(3 + params.length).s(function);
        for (int p : params) out.s(p);
    }

    public static byte[] wmf() {
        LE body = new LE();
        wmr(body, 0x020B, 0, 0);                         // SETWINDOWORG
        wmr(body, 0x020C, 100, 100);                     // SETWINDOWEXT
        wmr(body, 0x00F7, 0x300, 1, 0x00FF, 0);          // CREATEPALETTE: red entry (object 0)
        wmr(body, 0x0234, 0);                            // SELECTPALETTE
        wmr(body, 0x0037, 0, 1, GREEN & 0xffff, 0);      // SETPALENTRIES: entry 0 becomes green
        wmr(body, 0x02FC, 0, 0, 0x0100, 0);              // CREATEBRUSHINDIRECT: palette index 0 (object 1)
        wmr(body, 0x012D, 1);
        wmr(body, 0x02FA, 5, 0, 0, 0, 0);                // CREATEPENINDIRECT: null pen (object 2)
        wmr(body, 0x012D, 2);
        wmr(body, 0x041B, 50, 50, 10, 10);               // RECTANGLE
        wmr(body, 0x02FC, 0, 0, 0x00FF, 0);              // blue brush (object 3)
        wmr(body, 0x012D, 3);
        wmr(body, 0x0418, 50, 90, 10, 60);               // ELLIPSE
        int[] font = new int[5 + 4 + 16];
        font[0] = -20; font[4] = 700;
        String face = "Dialog";
        for (int k = 0; k < face.length(); k += 2)
            font[9 + k / 2] = face.charAt(k) | (face.charAt(k + 1) << 8);
        wmr(body, 0x02FB, font);                         // CREATEFONTINDIRECT (object 4)
        wmr(body, 0x012D, 4);
        wmr(body, 0x0209, 0, 0);                         // SETTEXTCOLOR black
        wmr(body, 0x0102, 1);                            // SETBKMODE transparent
        wmr(body, 0x0521, 2, 'A' | ('B' << 8), 60, 10);  // TEXTOUT "AB" at (10, 60)
        wmr(body, 0);
        return wmf(body);
    }

    // the WMF header before its records
    static byte[] wmf(LE body) {
        LE head = new LE().s(1).s(9).s(0x300).i((18 + body.size()) / 2).s(5).i(45).s(0);
        head.writeBytes(body.toByteArray());
        return head.toByteArray();
    }

    static BufferedImage draw(MetaFile mf) {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 100);
        mf.draw(g, new AffineTransform(), 100, 100, 0);
        g.dispose();
        return img;
    }

    static void checkPicture(MetaFile mf) {
        mf.setImageBound(new Rectangle2D.Float(0, 0, 100, 100));
        BufferedImage first = draw(mf);
        assertEquals(GREEN, first.getRGB(30, 30) & 0xffffff, "rectangle in the palette colour set by the entries record");
        assertEquals(BLUE, first.getRGB(75, 30) & 0xffffff, "ellipse in its brush colour");
        assertEquals(0xffffff, first.getRGB(5, 5) & 0xffffff, "outside the shapes");
        int dark = 0;
        for (int x = 10; x < 50; x++)
            for (int y = 60; y < 90; y++)
                if ((first.getRGB(x, y) & 0xff) < 128) dark++;
        assertTrue(dark > 20, "text drawn below its reference point");

        // each repaint from the cached picture draws the same, not a darker one
        BufferedImage again = draw(mf);
        BufferedImage third = draw(mf);
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                assertEquals(again.getRGB(x, y), third.getRGB(x, y), "pixel " + x + "," + y);
    }

    @Test
    public void drawsEnhancedMetafile() {
        checkPicture(new EnhMetaFile(emf()));
    }

    @Test
    public void drawsPastRecordsItCannotUseWithWorldTransformsAndSavedStates() {
        int one = Float.floatToIntBits(1);
        int[] shear = {one, 0, one, one, 0, 0};         // x' = x + y, y' = y
        EnhMetaFile mf = new EnhMetaFile(emf(new int[][] {
            {50, 9, 0, 1, 0},                            // SETPALETTEENTRIES of a palette never created
            {67, 5},                                     // SELECTCLIPPATH with no path
            {74, 0, 0, 0, 0, 32, 32, 1, 0, 0, 0, 0, 0, 0}, // PAINTRGN of no rectangles
            {39, 1, 0, 0x00FF0000, 0}, {37, 1}, {37, 0x80000008},
            {33},                                        // SAVEDC
            {35, shear[0], shear[1], shear[2], shear[3], shear[4], shear[5]},
            {43, 10, 10, 30, 20},                        // at x 20..50, y 10..20 when sheared
            {34, 1},                                     // RESTOREDC to the saved state
            {36, shear[0], shear[1], shear[2], shear[3], shear[4], shear[5], 2},
            {43, 10, 50, 20, 70},                        // at x 60..90, y 50..70 when sheared once
            {14, 0, 16, 20}}));
        mf.setImageBound(new Rectangle2D.Float(0, 0, 100, 100));
        BufferedImage img = draw(mf);
        assertEquals(BLUE, img.getRGB(35, 15) & 0xffffff, "set world transform shears the rectangle along x");
        assertEquals(BLUE, img.getRGB(75, 60) & 0xffffff, "restored, then modified by the same shear, once");
    }

    @Test
    public void fillsAGradientRectangleFromFullIntensityColours() {
        EnhMetaFile mf = new EnhMetaFile(emf(new int[][] {
            // GRADIENTFILL of one rectangle, left to right: red 0xFFFF to blue 0xFFFF
            {118, 0, 0, 100, 100, 2, 1, 0, 10, 10, 0xFFFF, 0, 90, 30, 0, 0xFFFF, 0, 1},
            {14, 0, 16, 20}}));
        mf.setImageBound(new Rectangle2D.Float(0, 0, 100, 100));
        BufferedImage img = draw(mf);
        int left = img.getRGB(12, 20) & 0xffffff, right = img.getRGB(88, 20) & 0xffffff;
        assertTrue(left >> 16 > 200 && (left & 0xff) < 60, "red on the left: " + Integer.toHexString(left));
        assertTrue((right & 0xff) > 200 && right >> 16 < 60 && (right >> 8 & 0xff) < 60, "blue on the right: " + Integer.toHexString(right));
    }

    @Test
    public void drawsPensClipsPalettesAndMappingAsTheirRecordsSay() {
        EnhMetaFile mf = new EnhMetaFile(emf(new int[][] {
            {49, 3, 0x300}, {48, 3}, {52},               // an empty palette, selected and realized
            {39, 1, 0, 0x02FF0000, 0}, {37, 1},          // blue brush, relative to the palette
            {38, 2, 0x00010005, 8, 0, 0x000000FF}, {37, 2}, // a null pen with the geometric flag, red
            {43, 10, 10, 50, 50},                        // a blue square without outline
            {17, 1}, {10, -50, 0},                       // MM_TEXT, window origin at x -50
            {43, 10, 60, 20, 70},                        // at x 60..70
            {30, 60, 60, 90, 90}, {30, 0, 0, 20, 20},    // INTERSECTCLIPRECT twice, leaving nothing
            {43, 60, 60, 90, 90},
            {14, 0, 16, 20}}));
        mf.setImageBound(new Rectangle2D.Float(0, 0, 100, 100));
        BufferedImage img = draw(mf);
        assertEquals(BLUE, img.getRGB(10, 30) & 0xffffff, "a null pen draws no outline");
        assertEquals(BLUE, img.getRGB(65, 65) & 0xffffff, "MM_TEXT moves by the window origin");
        assertEquals(0xffffff, img.getRGB(15, 65) & 0xffffff, "and does not draw at the logical place");
        assertEquals(0xffffff, img.getRGB(75, 75) & 0xffffff, "an empty clip draws nothing");
    }

    @Test
    public void fillsOverlappingPolygonsByThePolyFillMode() {
        for (int mode = 1; mode <= 2; mode++) {
            EnhMetaFile mf = new EnhMetaFile(emf(new int[][] {
                {19, mode},                              // SETPOLYFILLMODE: alternate, then winding
                {39, 1, 0, 0x00FF0000, 0}, {37, 1}, {37, 0x80000008},
                // POLYPOLYGON: a square inside another, both drawn the same way round
                {8, 0, 0, 100, 100, 2, 8, 4, 4, 10, 10, 90, 10, 90, 90, 10, 90, 30, 30, 70, 30, 70, 70, 30, 70},
                {14, 0, 16, 20}}));
            mf.setImageBound(new Rectangle2D.Float(0, 0, 100, 100));
            BufferedImage img = draw(mf);
            assertEquals(BLUE, img.getRGB(20, 50) & 0xffffff, "between the squares, mode " + mode);
            assertEquals(mode == 2 ? BLUE : 0xffffff, img.getRGB(50, 50) & 0xffffff, "inside the inner square, mode " + mode);
        }
    }

    @Test
    public void standardMetafileDrawsPastABitmapItCannotRead() {
        LE body = new LE();
        wmr(body, 0x020B, 0, 0);
        wmr(body, 0x020C, 100, 100);
        int[] blit = new int[42];
        blit[7] = 1;                                     // a DIBBITBLT whose bitmap header is empty
        wmr(body, 0x0940, blit);
        wmr(body, 0x02FC, 0, 0, 0x00FF, 0);              // blue brush
        wmr(body, 0x012D, 0);
        wmr(body, 0x041B, 50, 50, 10, 10);               // RECTANGLE
        wmr(body, 0);
        StdMetaFile mf = new StdMetaFile(wmf(body));
        mf.setImageBound(new Rectangle2D.Float(0, 0, 100, 100));
        assertEquals(BLUE, draw(mf).getRGB(30, 30) & 0xffffff);
    }

    @Test
    public void drawsStandardMetafile() {
        checkPicture(new StdMetaFile(wmf()));
    }
}
