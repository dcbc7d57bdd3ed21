/*
 * Reads a fixed 18-byte header of three shorts, an int, a short, an int and a short, each passed
 * through the Util conversions. It checks neither available bytes, a signature nor a size field.
 */
package com.fendatec.Visio.Metafile;

import com.fendatec.Visio.Util.Util;

import java.io.DataInputStream;

class SmrHeader {
    protected short mtType;
    protected short mtHeaderSize;
    protected short mtVersion;
    protected int mtSize;
    protected short mtNoObjects;
    protected int mtMaxRecord;
    protected short mtNoParameters;

    public SmrHeader() {
    }

    public boolean read(DataInputStream ifp){
        try {
            mtType = Util.transShort(ifp.readByte(), ifp.readByte());
            mtHeaderSize = Util.transShort(ifp.readByte(), ifp.readByte());
            mtVersion = Util.transShort(ifp.readByte(), ifp.readByte());
            mtSize = ifp.readInt();
            mtSize = Util.transInteger(mtSize);
            mtNoObjects = Util.transShort(ifp.readByte(), ifp.readByte());
            mtMaxRecord = ifp.readInt();
            mtMaxRecord = Util.transInteger(mtMaxRecord);
            mtNoParameters = Util.transShort(ifp.readByte(), ifp.readByte());
            return true;
        }
        catch(Exception e){ return false;}

    }

}
