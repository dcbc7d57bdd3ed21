package com.fendatec.Visio.Metafile.Gdi;

public class WinPalette extends WinHDCObject
    implements Cloneable
{

    public static final int RGB = 0;
    public static final int PALETTEINDEX = 1;
    public static final int PALETTERGB = 2;
    private int version;
    private int entryCount;
    private int entries[];
    private boolean realized;

    public WinPalette()
    {
        entries = null;
        entryCount = 0;
        realized = false;
    }

    public WinPalette(int ai[], int i)
    {
        entries = null;
        realized = false;
        version = ai[i] & 0xffff;
        entryCount = (ai[i] & 0xffff0000) >> 16;
        entryCount = Math.min(entryCount, ai.length - i - 1);
        if(entryCount <= 0)
        {
            entryCount = 0;
            return;
        } else
        {
            entries = new int[entryCount];
            for(int j = 0; j < entryCount; j++)
                entries[j] = ai[j + i + 1];

            return;
        }
    }

    public void realizePalette()
    {
        realized = true;
    }

    public boolean ifRealized()
    {
        return realized;
    }

    public int paletteIndex(int i)
    {
        if(entries == null || entries.length == 0)
            return 0;
        int j = i & 0xffff;
        if(j >= entries.length)
            j = 0;
        return entries[j] & 0xffffff;
    }

    // Returns the palette entry closest to the given color, or the color itself with no entries.
    public int paletteRGB(int i)
    {
        if(entries == null || entries.length == 0)
            return i & 0xffffff;
        int j = 0xfffffff;
        int k = 0;
        int l = i & 0xff;
        if(l < 0)
            l += 256;
        int i1 = i >> 8 & 0xff;
        if(i1 < 0)
            i1 += 256;
        int j1 = i >> 16 & 0xff;
        if(j1 < 0)
            j1 += 256;
        for(int k1 = 0; k1 < entryCount; k1++)
        {
            int l1 = entries[k1] & 0xff;
            if(l1 < 0)
                l1 += 256;
            int i2 = entries[k1] >> 8 & 0xff;
            if(i2 < 0)
                i2 += 256;
            int j2 = entries[k1] >> 16 & 0xff;
            if(j2 < 0)
                j2 += 256;
            if(Math.abs(l - l1) + Math.abs(i1 - i2) + Math.abs(j1 - j2) < j)
            {
                j = Math.abs(l - l1) + Math.abs(i1 - i2) + Math.abs(j1 - j2);
                k = k1;
            }
        }

        return entries[k] & 0xffffff;
    }

    public void resize(int i)
    {
        if(i < 0 || i > 0xffff)
            return;
        int ai[] = new int[i];
        if(entries != null)
            System.arraycopy(entries, 0, ai, 0, Math.max(0, Math.min(i, Math.min(entryCount, entries.length))));
        entries = ai;
        entryCount = i;
    }

    public void setEntries(int ai[])
    {
        if(entries == null || ai.length < 3)
            return;
        int i = ai[1];
        int j = ai[2];
        if(i < 0)
            return;
        for(int k = 0; k < j && i + k < entries.length && k + 3 < ai.length; k++)
            entries[i + k] = ai[k + 3];

    }

    public void setEntries16(int ai[])
    {
        if(entries == null || ai.length < 1)
            return;
        int i = ai[0] & 0xffff;
        int j = (ai[0] & 0xffff0000) >> 16;
        for(int k = 0; k < j && i + k < entries.length && k + 1 < ai.length; k++)
            entries[i + k] = ai[k + 1];

    }

    public Object clone()
    {
        WinPalette winpalette = new WinPalette();
        winpalette.version = version;
        winpalette.entryCount = entryCount;
        winpalette.entries = new int[Math.max(0, entryCount)];
        if(entries != null)
            System.arraycopy(entries, 0, winpalette.entries, 0, Math.max(0, Math.min(entryCount, entries.length)));
        return winpalette;
    }
}
