/*
 * Parses a metafile header record from a stream into protected fields, passing every int and short
 * through the Util conversions before storing it. A fixed 60-byte block is read first and its
 * signature checked; then the optional trailing fields are read one group at a time, stopping once
 * the running byte count reaches the record size nSize. On success the stream is left at the
 * header's declared end; on failure read returns false and fields keep whatever was already set.
 */
package com.fendatec.Visio.Metafile;

import com.fendatec.Visio.Util.Util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.DataInputStream;

class EmrHeader {
    /**
     * Compared with the converted signature field; any other value makes read return false.
     */
    private static final int SIGNATURE = 0x464d4520;
    protected int iType;
    protected int nSize;
    protected Rectangle rclBounds;
    protected Rectangle rclFrame;
    protected int dSignature;
    protected int nVersion;
    protected int nBytes;
    protected int nRecords;
    protected short nHandles;
    protected short sReserved;
    protected int nDescription;
    protected int offDescription;
    protected int nPalEntries;
    protected Dimension szlDevice;
    protected Dimension szlMillimeters;
    protected int cbPixelFormat;
    protected int offPixelFormat;
    protected int bOpenGL;

    public EmrHeader(){

    }

    public boolean read(DataInputStream ifp) {
        // Counts the bytes of the record consumed so far, used to decide which optional fields
        // nSize still covers.
        int readSize = 0;
        int x = 0;
        int y = 0;
        int right = 0;
        int bottom = 0;
        try {
            // Fails without consuming anything when fewer than 22 bytes are available; a stream
            // that runs out later throws EOFException from readInt, which is caught below.
            if (ifp.available() < 22) {//doesn't have enough bytes to read!
                return false;
            }
            iType = ifp.readInt();
            iType = Util.transInteger(iType);
            nSize = ifp.readInt();
            nSize = Util.transInteger(nSize);
            x = ifp.readInt();
            x = Util.transInteger(x);
            y = ifp.readInt();
            y = Util.transInteger(y);
            right = ifp.readInt();
            right = Util.transInteger(right);
            bottom = ifp.readInt();
            bottom = Util.transInteger(bottom);
            // Bounds and frame arrive as left, top, right, bottom and become x, y, width, height:
            // left 10 and right 110 give width 100.
            rclBounds = new Rectangle(x, y, right - x, bottom - y);
            x = ifp.readInt();
            x = Util.transInteger(x);
            y = ifp.readInt();
            y = Util.transInteger(y);
            right = ifp.readInt();
            right = Util.transInteger(right);
            bottom = ifp.readInt();
            bottom = Util.transInteger(bottom);
            rclFrame = new Rectangle(x, y, right - x, bottom - y);
            dSignature = ifp.readInt();
            dSignature = Util.transInteger(dSignature);
            if (dSignature != SIGNATURE) {
                return false;
            }
            nVersion = ifp.readInt();
            nVersion = Util.transInteger(nVersion);
            nBytes = ifp.readInt();
            nBytes = Util.transInteger(nBytes);
            nRecords = ifp.readInt();
            nRecords = Util.transInteger(nRecords);
            nHandles = Util.transShort(ifp.readByte(), ifp.readByte());
            sReserved = Util.transShort(ifp.readByte(), ifp.readByte());
            // Two size ints, two 16-byte rectangles, signature, version, byte count, record count
            // and two shorts total 60 bytes.
            readSize = 60;
            nDescription = ifp.readInt();
            nDescription = Util.transInteger(nDescription);
            // nDescription is read before the first size check, so at least 64 bytes are consumed
            // once the signature matches, even if nSize is smaller.
            readSize += 4;
            if (readSize >= nSize) {
                return true;
            }
            offDescription = ifp.readInt();
            offDescription = Util.transInteger(offDescription);
            readSize += 4;
            if (readSize >= nSize) {
                return true;
            }
            nPalEntries = ifp.readInt();
            nPalEntries = Util.transInteger(nPalEntries);
            readSize += 4;
            if (readSize >= nSize) {
                return true;
            }
            x = ifp.readInt();
            x = Util.transInteger(x);
            y = ifp.readInt();
            y = Util.transInteger(y);
            szlDevice = new Dimension(x, y);
            readSize += 8;
            // With nSize 88, read returns here after szlMillimeters, leaving both pixel format
            // fields and bOpenGL at zero.
            if (readSize >= nSize) {
                return true;
            }
            x = ifp.readInt();
            x = Util.transInteger(x);
            y = ifp.readInt();
            y = Util.transInteger(y);
            szlMillimeters = new Dimension(x, y);
            readSize += 8;
            if (readSize >= nSize) {
                return true;
            }
            cbPixelFormat = ifp.readInt();
            cbPixelFormat = Util.transInteger(cbPixelFormat);
            offPixelFormat = ifp.readInt();
            offPixelFormat = Util.transInteger(offPixelFormat);
            readSize += 8;
            if (readSize >= nSize) {
                return true;
            }
            bOpenGL = ifp.readInt();
            bOpenGL = Util.transInteger(bOpenGL);
            readSize += 4;
            // After every optional field readSize is 100; a larger record skips the rest, so nSize
            // 108 skips 8 bytes and the stream ends at the record's declared end.
            ifp.skipBytes(nSize-readSize);
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
