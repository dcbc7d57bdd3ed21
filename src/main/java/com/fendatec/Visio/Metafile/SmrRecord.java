/*
 * Decodes one metafile record from a stream and gives subclasses typed views of its parameter
 * words. read fills the function code and the parameter words, which must happen before any other
 * call. Every getter then reads the shared rdParm array at fixed word or byte offsets, turning
 * words into points, rectangles, colors, pens, brushes, fonts, regions, shapes and text. Most
 * getters that take a WinHDC let it map logical coordinates to drawing space. Bounds checks mostly
 * answer null or -1, though the byte and int-array helpers index rdParm without such a check. draw
 * does nothing here and is left for subclasses to override.
 */
package com.fendatec.Visio.Metafile;

import com.fendatec.Visio.Metafile.Gdi.WinBrush;
import com.fendatec.Visio.Metafile.Gdi.WinFont;
import com.fendatec.Visio.Metafile.Gdi.WinHDC;
import com.fendatec.Visio.Metafile.Gdi.WinPalette;
import com.fendatec.Visio.Metafile.Gdi.WinPen;
import com.fendatec.Visio.Metafile.Gdi.WinRgn;
import com.fendatec.Visio.Metafile.Gdi.WinShape;
import com.fendatec.Visio.Metafile.Gdi.WinText;
import com.fendatec.Visio.Util.Util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.util.Arrays;

/**
 * Metafile record holding the function code and its parameter words.
 * Subclasses override the draw method.
 */

class SmrRecord {

    public static final short META_SETBKCOLOR = 0x0201;
    public static final short META_SETBKMODE = 0x0102;
    public static final short META_SETMAPMODE = 0x0103;
    public static final short META_SETROP2 = 0x0104;
    public static final short META_SETRELABS = 0x0105;
    public static final short META_SETPOLYFILLMODE = 0x0106;
    public static final short META_SETSTRETCHBLTMODE = 0x0107;
    public static final short META_SETTEXTCHAREXTRA = 0x0108;
    public static final short META_SETTEXTCOLOR = 0x0209;
    public static final short META_SETTEXTJUSTIFICATION = 0x020A;

    public static final short META_SETWINDOWORG = 0x020B;
    public static final short META_SETWINDOWEXT = 0x020C;
    public static final short META_SETVIEWPORTORG = 0x020D;
    public static final short META_SETVIEWPORTEXT = 0x020E;
    public static final short META_OFFSETWINDOWORG = 0x020F;
    public static final short META_SCALEWINDOWEXT = 0x0410;
    public static final short META_OFFSETVIEWPORTORG = 0x0211;
    public static final short META_SCALEVIEWPORTEXT = 0x0412;

    public static final short META_LINETO = 0x0213;
    public static final short META_MOVETO = 0x0214;
    public static final short META_EXCLUDECLIPRECT = 0x0415;
    public static final short META_INTERSECTCLIPRECT = 0x0416;
    public static final short META_ARC = 0x0817;
    public static final short META_ELLIPSE = 0X0418;
    public static final short META_FLOODFILL = 0x0419;
    public static final short META_PIE = 0x081A;
    public static final short META_RECTANGLE = 0x041B;
    public static final short META_ROUNDRECT = 0x061C;
    public static final short META_PATBLT = 0x061D;
    public static final short META_SAVEDC = 0x001E;
    public static final short META_SETPIXEL = 0x041F;
    public static final short META_OFFSETCLIPRGN = 0x0220;
    public static final short META_TEXTOUT = 0x0521;
    public static final short META_BITBLT = 0x0922;
    public static final short META_STRETCHBLT = 0x0B23;
    public static final short META_POLYGON = 0x0324;
    public static final short META_POLYLINE = 0x0325;
    public static final short META_ESCAPE = 0x0626;
    public static final short META_RESTOREDC = 0x0127;
    public static final short META_FILLREGION = 0x0228;
    public static final short META_FRAMEREGION = 0x0429;
    public static final short META_INVERTREGION = 0x012A;
    public static final short META_PAINTREGION = 0x012B;
    public static final short META_SELECTCLIPREGION = 0x012C;
    public static final short META_SELECTOBJECT = 0x012D;
    public static final short META_SETTEXTALIGN = 0x012E;
    public static final short META_CHORD = 0x0830;
    public static final short META_SETMAPPERFLAGS = 0x0231;
    public static final short META_EXTTEXTOUT = 0x0A32;
    public static final short META_SETDIBTODEV = 0x0D33;

    public static final short META_SELECTPALETTE = 0x0234;
    public static final short META_REALIZEPALETTE = 0x0035;
    public static final short META_ANIMATEPALETTE = 0x0436;
    public static final short META_SETPALENTRIES = 0x0037;
    public static final short META_POLYPOLYGON = 0x0538;
    public static final short META_RESIZEPALETTE = 0x0139;

    public static final short META_DIBBITBLT = 0x0940;
    public static final short META_DIBSTRETCHBLT = 0x0B41;
    public static final short META_DIBCREATEPATTERNBRUSH = 0x0142;
    public static final short META_STRETCHDIB = 0x0F43;

    public static final short META_EXTFLOODFILL = 0x0548;

    public static final short META_DELETEOBJECT = 0x01F0;
    public static final short META_CREATEPALETTE = 0x00F7;
    public static final short META_CREATEPATTERNBRUSH = 0x01F9;
    public static final short META_CREATEPENINDIRECT = 0x02FA;
    public static final short META_CREATEFONTINDIRECT = 0x02FB;
    public static final short META_CREATEBRUSHINDIRECT = 0x02FC;
    public static final short META_CREATEREGION = 0x06FF;

    /**
     * Size of the whole record in 16-bit words, including the two size words and the one function
     * word.
     */
    private int recordSize;
    protected short rdFunction;
    short rdParm[] = null;

    public SmrRecord() {
    }

    public boolean read(DataInputStream in) {
        byte lo, hi;
        try {
            // The size and each word are built by Util.transInteger and Util.transShort, and each
            // word is read low byte first.
            recordSize = in.readInt();
            recordSize = Util.transInteger(recordSize);
            lo = in.readByte();
            hi = in.readByte();
            rdFunction = Util.transShort(lo, hi);
            // The parameter count excludes the three header words, so a recordSize of 5 gives two
            // parameters; if it is zero or less, rdParm stays null and the loop below does not
            // run.
            int count = recordSize - 3;
            if (count > 0) {
                // The first allocation is capped at 4096 words, and the array grows only as words
                // actually arrive, so a corrupt size cannot force a huge allocation before the
                // stream runs out.
                rdParm = new short[Math.min(count, 4096)];
            }
            for (int i = 0; i < count; i++) {
                lo = in.readByte();
                hi = in.readByte();
                if (i == rdParm.length) {
                    // Doubles the capacity, but never past count; a count of 10000 grows the array
                    // 4096, then 8192, then 10000.
                    rdParm = Arrays.copyOf(rdParm, (int) Math.min((long) count, rdParm.length * 2L));
                }
                rdParm[i] = Util.transShort(lo, hi);
            }
        } catch (Exception e) {
            // A short or failing stream lands here, and the fields read so far are kept.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Out-of-range indexes give -1, the same value a stored 0xFFFF word gives.
     */
    public short getParm(int index) {
        if (index < 0 || rdParm == null || index >= rdParm.length)
            return -1;
        return rdParm[index];
    }

    public Point getPoint(int index) {
        if (index < 0 || rdParm == null || (index * 2 + 1) >= rdParm.length)
            return null;
        // Each point takes two words with y first, so index 1 reads x from word 3 and y from word
        // 2.
        return new Point(rdParm[index*2+1],rdParm[index*2]);
    }

    public Point2D.Float getTransPoint(int index, WinHDC hdc) {
        if (index < 0 || rdParm == null || (index * 2 + 1) >= rdParm.length)
            return null;
        return hdc.transPoint(rdParm, index * 2, false);
    }

    public WinPen getPen(WinHDC hdc) {
        Point2D.Float ptSize;

        // The color is the dword in words 3 and 4. Words 0 and 1 go through the HDC size
        // transform, and word 0 is also passed to WinPen as given.
        int clr = getRGB(3, hdc);

        ptSize = hdc.transSize(getParm(0), getParm(1));

        return new WinPen(getParm(0), ptSize, clr);
    }

    public WinBrush getBrush(WinHDC hdc) {
        WinBrush brush = null;

        // The color comes from words 1 and 2; if getRGB answers -1, the method returns null rather
        // than a brush.
        int clr = getRGB(1, hdc);
        if (clr != -1)
            brush = new WinBrush(getParm(0), clr, getParm(3));

        return brush;
    }

    public WinBrush getDibPatternBrush() {
        WinBrush brush = null;
        Image img;

        if (rdParm == null)
            return null;
        // The byte offset of the bitmap comes from words 0 and 1, less one; word1 0 and word0 1
        // give offset 0, which is raised to 2.
        int offset = (getParm(1) << 16) | (getParm(0) - 1);
        if (offset < 4)
            offset = offset + 2;
        img = Util.bitmapToImage(getBytesArray(offset), Util.BMP_INOBJECT);
        // Drawing the decoded image into a TYPE_INT_RGB buffer gives the brush an opaque RGB copy
        // of the pattern.
        BufferedImage buffImg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D bufImgGraphic = buffImg.createGraphics();
        bufImgGraphic.drawImage(img, 0, 0, null);
        brush = new WinBrush(buffImg);

        return brush;
    }

    public WinBrush getPatternBrush() {
        WinBrush brush = null;
        Image img;

        if (rdParm == null)
            return null;

        // Same decoding as getDibPatternBrush, but a small offset is not adjusted.
        img = Util.bitmapToImage(getBytesArray((getParm(1) << 16) | (getParm(0)-1)), Util.BMP_INOBJECT);
        BufferedImage buffImg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D bufImgGraphic = buffImg.createGraphics();
        bufImgGraphic.drawImage(img, 0, 0, null);
        brush = new WinBrush(buffImg);

        return brush;
    }

    public WinFont getFont(WinHDC hdc) {
        byte [] tmpFaceName;
        int faceLength;

        if (rdParm == null || rdParm.length < 10)
            return null;

        // A negative height is made positive in rdParm itself, so later reads of word 0 also see
        // the positive value.
        if (rdParm[0]<0)
            rdParm[0]=(short)(rdParm[0] * -1);

        // Word 1 goes in as the width and word 0 as the height, and size.y is passed to WinFont as
        // the height.
        Point2D.Float size = hdc.transSize(rdParm[1], rdParm[0]);
        // The bytes start at word 5: the first eight are passed on one by one, and the face name
        // begins at byte 8.
        tmpFaceName = getBytesArray(10);
        faceLength = 0;
        // The name ends at the first zero byte or at the end of the data, so the bytes "Arial"
        // followed by a zero give a length of 5.
        while (faceLength < tmpFaceName.length-8 && tmpFaceName[faceLength+8] != 0) {
            faceLength++;
        }
        // The name is decoded with the platform default charset.
        String faceName = new String(tmpFaceName, 8, faceLength);

        return new WinFont(size.y, size.x, rdParm[2], rdParm[3], rdParm[4],
                tmpFaceName[0], tmpFaceName[1], tmpFaceName[2], tmpFaceName[3],
                tmpFaceName[4], tmpFaceName[5], tmpFaceName[6], tmpFaceName[7], faceName);
    }

    public WinRgn getRgn(WinHDC hdc) {
        if (rdParm == null || rdParm.length < 10)
            return null;

        // Word 5 holds the rectangle count, word 1 the stride in words between rectangle entries,
        // and words from 7 onward the bounding rectangle.
        short rectCount = rdParm[5];
        short rectSize = rdParm[1];
        short tmp[] = new short[4];

        Rectangle2D.Float bound = hdc.transRectIndirect(rdParm,7, true);
        WinRgn rgn = new WinRgn(rectCount,0,rectSize, bound);
        for (int i = 0; i < rectCount; i++) {
            // Entries start at word 12; with a stride of 6, entry 1 reads words 18 to 21. The loop
            // stops at the first entry that does not fit, even if rectCount promised more.
            long base = (long) i * rectSize + 12;
            if (base < 0 || base + 3 >= rdParm.length)
                break;
            // The four entry words are reordered as words 2, 0, 3, 1 into the layout that
            // transRectIndirect reads.
            tmp[0] = rdParm[i * rectSize + 12 + 2];
            tmp[1] = rdParm[i * rectSize + 12 + 0];
            tmp[2] = rdParm[i * rectSize + 12 + 3];
            tmp[3] = rdParm[i * rectSize + 12 + 1];
            rgn.addRect(hdc.transRectIndirect(tmp, 0, true), i);
        }

        return rgn;
    }

    public WinPalette getPalette() {
        int clr[];

        // Pairs of words become the palette's int entries, starting at word 0.
        clr = getIntArray();
        return new WinPalette(clr, 0);
    }

    public int getInt(int index) {
        // Word index is the low half and word index+1 the high half; -1 for a missing pair matches
        // a stored 0xFFFFFFFF.
        if (rdParm == null || rdParm.length <= (index + 1)) //index from 0
            return -1;

        int high, low;
        high = rdParm[index+1];
        // Adding 65536 treats each word as unsigned, so words 0x00FF and -1 give 0xFFFF00FF.
        if (high < 0)
            high += 65536;
        low = rdParm[index];
        if (low < 0)
            low += 65536;

        return high<<16|low;
    }

    public int[] getIntArray() {       //Convert word to dword
        int clr[];
        // An odd trailing word is dropped; five words give two ints.
        int count = rdParm.length/2;

        clr = new int[count];
        for (int i = 0; i < count; i++) {
            clr[i] = getInt(i*2);
        }

        return clr;
    }

    public Rectangle2D.Float getRect(int index, WinHDC hdc) {
        if (rdParm == null || rdParm.length <= index + 3)
            return null;
        Rectangle2D.Float rect = hdc.transRectDirect(rdParm, index, false);
        // A negative extent is flipped so the origin becomes the smaller corner; x 10 with width
        // -4 becomes x 6 with width 4.
        if (rect.width < 0) {
            rect.width = rect.width * -1;
            rect.x = rect.x - rect.width;
        }
        if (rect.height < 0) {
            rect.height = rect.height * -1;
            rect.y = rect.y - rect.height;
        }
        return rect;
    }

    public Rectangle getRectDirect(int index) {
        if (rdParm == null || rdParm.length <= index + 3)
            return null;
        // Untransformed and read in reverse: x is word 3, y word 2, width word 1 and height word
        // 0.
        return new Rectangle(rdParm[index+3],rdParm[index+2],rdParm[index+1],rdParm[index]);
    }

    public Rectangle2D.Float getRect2D(int index, WinHDC hdc) {
        if (rdParm==null || rdParm.length <= index+3)
            return null;
        return hdc.transRectIndirect(rdParm, index, false);
    }

    public Rectangle2D.Float getRect2D(WinHDC hdc) {
        return getRect2D(0, hdc);
    }

    public Rectangle2D.Float getClipRect(WinHDC hdc) {
        if (rdParm==null || rdParm.length <= 3)
            return null;
        Rectangle2D.Float rect = hdc.transRectIndirect(rdParm, 0, false);

        // Width and height each grow by one after the transform, so a width of 10 becomes 11.
        return new Rectangle2D.Float(rect.x, rect.y, rect.width+1, rect.height+1);
    }

    public void getBytesArray(int[] b) {
        short sh = 0;

        // Fills the caller's array with unsigned bytes, low byte first; word 0x1234 gives 0x34
        // then 0x12, and positions past the data become 0.
        for (int i = 0; i < b.length; i++) {
            if (rdParm != null && i/2 < rdParm.length) {
                // An even position always comes before its odd partner, so sh already holds the
                // word whose high byte is taken.
                if (i%2 == 0) {
                    sh = rdParm[i/2];
                    b[i] = (sh&0xFF);
                }
                else
                    b[i] = ((sh&0xFF00)>>8);
            }
            else
                b[i] =0;
        }
    }

    public byte[] getBytesArray(int offset) {
        // The offset is in bytes. Loading the word first lets an odd offset start with a high
        // byte: offset 3 gives the high byte of word 1, then the low byte of word 2.
        short sh = rdParm[offset/2];
        // The array runs from the offset to the last parameter byte.
        byte[] b = new byte[rdParm.length * 2 - (offset)];

        for (int i = 0; i < b.length; i++) {
            if (rdParm != null && (offset+i)/2 < rdParm.length) {
                if ((i+offset)%2 == 0) {
                    sh = rdParm[(i+offset)/2];
                    b[i] = (byte)(sh&0xFF);
                }
                else
                    b[i] = (byte)((sh&0xFF00)>>8);
            }
            else
                b[i] =0;
        }

        return b;
    }

    public Color getColor(int index, WinHDC hdc) {
        int rgb;
        Color rgbColor = null;

        // Needs two words at index. new Color(int) ignores the top byte of the value.
        if (rdParm == null || rdParm.length < (index+2))
            return rgbColor;
        rgb = getRGB(index, hdc);
        rgbColor = new Color(rgb);

        return rgbColor;
    }

    public int getRGB(int index, WinHDC hdc) {
        int color;

        if (rdParm == null || rdParm.length < (index+2))
            return  -1;

        color = getInt(index);

        // The raw dword is turned into an RGB value by EnhMetaFile.getRGB together with the HDC.
        return EnhMetaFile.getRGB(color,hdc);
    }

    public void draw(Graphics2D g2d, AffineTransform matrix) {
    }

    public WinShape getPolygon(WinHDC hdc, boolean close) {
        if (rdParm == null)
            return null;
        WinShape polygon = new WinShape();
        // The whole word array goes to polyLine; the winding rule follows the HDC's polygon fill
        // mode.
        polygon.polyLine(rdParm, hdc);
        polygon.setWindingRule(hdc.getPolyFillMode());
        if (close)
            polygon.closePath();
        return polygon;
    }
    public WinShape getPolyPolygon(WinHDC hdc, boolean close) {
        if (rdParm == null)
            return null;
        short polyCount;
        int[] ptCount;
        int index;

        // Word 0 is the polygon count and the next words are point counts; the points begin after
        // them.
        polyCount = getParm(0);
        ptCount = new int [polyCount];
        for (int i = 0; i < polyCount; i++) {
            ptCount[i] = getParm(i + 1);
        }
        index = polyCount + 1;
        WinShape polyshape = new WinShape();
        for (int i = 0; i < polyCount; i++) {
            polyshape.polyLine(rdParm, index, ptCount[i], hdc);
            // Each point takes two words, so with counts 3 and 4 the first polygon starts at word
            // 3 and the second at word 9.
            index = index + ptCount[i] * 2;
        }
        polyshape.setWindingRule(hdc.getPolyFillMode());
        if (close)
            polyshape.closePath();
        return polyshape;
    }
    /**
     * Like getRectangle, getRoundRect and getPie, hands all parameter words to a WinShape builder.
     */
    public WinShape getEllipse(WinHDC hdc) {
        if (rdParm == null)
            return null;
        WinShape ellipse = new WinShape();
        ellipse.ellipse(rdParm, hdc);
        return ellipse;
    }
    public WinShape getRectangle(WinHDC hdc) {
        if (rdParm == null)
            return null;
        WinShape rect = new WinShape();
        rect.rectangle(rdParm, hdc);
        return rect;
    }
    public WinShape getRoundRect(WinHDC hdc) {
        if (rdParm == null)
            return null;
        WinShape roundrect = new WinShape();
        roundrect.roundRect(rdParm, hdc);
        return roundrect;
    }
    public WinShape getPie(int arcType, WinHDC hdc) {
        if (rdParm == null)
            return null;
        WinShape pie = new WinShape();
        pie.pie(arcType, rdParm, hdc);
        return pie;
    }

    /**
     * The offset is in bytes from the start of the parameters.
     */
    public Image getBitmap(int offset) {
        Image bitmapImage;

        if (rdParm == null)
            return null;
        bitmapImage = Util.bitmapToImage(getBytesArray(offset), Util.BMP_INOBJECT);
        return bitmapImage;
    }

    public WinText getText(WinHDC hdc) {
        if (rdParm == null)
            return null;
        // Word 0 is the string length in bytes, and the string starts at byte 2.
        short cbData = getParm(0);
        if (cbData <= 0)
            return null;
        byte[] tmp = getBytesArray(2);
        String data = new String(tmp, 0, cbData);
        // The string is padded to whole words, so 5 bytes round up to 3 words and the position is
        // read from word 4.
        int ptCount = Math.round(cbData/2.0f);
        Point2D.Float ptPos = hdc.transPoint(rdParm, ptCount+1, false);
        WinText text = new WinText(ptPos.x, ptPos.y, 0, cbData, data, null);
        return text;
    }

    public WinText getExtText(WinHDC hdc) {
        if (rdParm == null)
            return null;
        WinText text;
        // The position is in words 0 and 1, the byte count in word 2 and the options in word 3.
        Point2D.Float ptPos = hdc.transPoint(rdParm, 0, false);
        short cbData = getParm(2);
        if (cbData <= 0) {
            return null;
        }
        short extOption = getParm(3);
        byte[] tmp;
        String data = null;
        int ptfPos = 0;
        Rectangle2D.Float bound = null;
        if (extOption != 0) {
            // A nonzero option word means words 4 to 7 hold a rectangle, which pushes the string
            // from byte 8 to byte 16.
            float[] boundPos = hdc.transCoords(rdParm, true, 4, 4);
            bound = new Rectangle2D.Float(boundPos[0], boundPos[1], boundPos[2] - boundPos[0], boundPos[3] - boundPos[1]);
            tmp = getBytesArray(16);
            // The spacing dwords follow the string; with no options and 4 bytes, ptfPos is 6, and
            // they are read from words 6 and 7, then 8 and 9.
            ptfPos = 8 + cbData/2;
        } else {
            tmp = getBytesArray(8);
            ptfPos = 4 + cbData/2;
        }
        data = new String(tmp, 0, cbData);
        int[] ptf = new int[cbData/2];
        for (int i = 0; i < cbData/2; i++)
            ptf[i] = getInt(i * 2 + ptfPos);
        if (extOption != 0)
            text = new WinText(ptPos.x, ptPos.y, extOption, bound, cbData, data, ptf);
        else
            text = new WinText(ptPos.x, ptPos.y, extOption, cbData, data, ptf);
        return text;
    }
}
