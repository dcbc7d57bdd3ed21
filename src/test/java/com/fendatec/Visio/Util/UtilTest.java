/*
 * Checks that Util.bitmapToImage decodes packed DIBs built by hand. dib writes the header fields
 * and leaves the buffer just past the header; each case then writes its masks and a single pixel
 * value up to the buffer's end. assertAll decodes the whole array and requires every pixel of the
 * 16-row picture to be the one expected colour.
 */
package com.fendatec.Visio.Util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

// Embedded bitmaps as a drawing holds them: packed DIBs of 16 rows, each pixel the same colour.
public class UtilTest {

    /**
     * The header fields go in order: header size, width, a height of 16, 1 plane, bit count and
     * compression; the rest of a longer header stays zero. The buffer is sized exactly, so the
     * callers' hasRemaining loops fill all pixel rows and stop.
     */
    static ByteBuffer dib(int headLen, int width, int bitcount, int compression, int dataLen) {
        ByteBuffer b = ByteBuffer.allocate(headLen + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(headLen).putInt(width).putInt(16).putShort((short) 1).putShort((short) bitcount).putInt(compression);
        b.position(headLen);
        return b;
    }

    /**
     * The decoded image is drawn into a width×16 RGB picture and compared pixel by pixel as hex
     * strings without alpha, so a failure names the colour and position.
     */
    static void assertAll(int rgb, ByteBuffer b, int width, String what) {
        Image img = Util.bitmapToImage(b.array(), Util.BMP_INOBJECT);
        assertNotNull(img, what);
        BufferedImage bi = new BufferedImage(width, 16, BufferedImage.TYPE_INT_RGB);
        bi.getGraphics().drawImage(img, 0, 0, null);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < 16; y++)
                assertEquals(Integer.toHexString(rgb), Integer.toHexString(bi.getRGB(x, y) & 0xffffff), what + " at " + x + "," + y);
    }

    @Test
    public void decodesBitfieldAndLongHeaderBitmaps() {
        // 16 bits 5:6:5, the masks after the header: full green
        ByteBuffer b = dib(40, 2, 16, 3, 12 + 16 * 4);
        // 12 + 16 * 4 means three 4-byte masks, then 16 rows of two 2-byte pixels. With all six
        // green bits set, 0x3F scaled to eight bits gives 0xFC, so the expected colour is
        // 0x00FC00.
        b.putInt(0xF800).putInt(0x07E0).putInt(0x001F);
        while (b.hasRemaining()) b.putShort((short) 0x07E0);
        assertAll(0x00FC00, b, 2, "5:6:5 green");

        // 32 bits with bitfield masks: opaque red
        b = dib(40, 1, 32, 3, 12 + 16 * 4);
        // Each row holds one 4-byte pixel; its top byte lies outside all three masks.
        b.putInt(0xFF0000).putInt(0xFF00).putInt(0xFF);
        while (b.hasRemaining()) b.putInt(0xFFFF0000);
        assertAll(0xFF0000, b, 1, "32 bits after the masks");

        // 24 bits behind a 124-byte header: blue
        b = dib(124, 1, 24, 0, 16 * 4);
        while (b.hasRemaining()) b.putInt(0x000000FF);
        // A 24-bit pixel takes 3 bytes padded to a 4-byte row; little-endian order writes 0xFF as
        // the first, blue, byte. Compression 0 means no masks sit between header and pixels.
        assertAll(0x0000FF, b, 1, "24 bits after a long header");
    }
}
