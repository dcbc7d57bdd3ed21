/*
 * Keeps a palette as packed 24-bit colors with red in the low byte, built from a word array whose
 * first word holds the version in its low half and the entry count in its high half. paletteIndex
 * and paletteRGB look up colors by index or by closest match, while resize, setEntries and
 * setEntries16 change entries in place. realizePalette only sets a flag that ifRealized reports.
 */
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

    /**
     * The count is limited to the words after the header: a header of 0x00020001 gives version 1
     * and count 2, but an array of offset + 2 words keeps just one entry. A count with its top bit
     * set turns negative under the arithmetic shift and leaves the palette empty.
     */
    public WinPalette(int words[], int offset)
    {
        entries = null;
        realized = false;
        version = words[offset] & 0xffff;
        entryCount = (words[offset] & 0xffff0000) >> 16;
        entryCount = Math.min(entryCount, words.length - offset - 1);
        if(entryCount <= 0)
        {
            entryCount = 0;
            return;
        } else
        {
            entries = new int[entryCount];
            for(int i = 0; i < entryCount; i++)
                entries[i] = words[i + offset + 1];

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

    /**
     * Uses the low 16 bits as the index, falling back to entry 0 when it is out of range; an empty
     * palette gives 0.
     */
    public int paletteIndex(int color)
    {
        if(entries == null || entries.length == 0)
            return 0;
        int index = color & 0xffff;
        if(index >= entries.length)
            index = 0;
        return entries[index] & 0xffffff;
    }

    // Returns the palette entry closest to the given color, or the color itself with no entries.
    public int paletteRGB(int color)
    {
        if(entries == null || entries.length == 0)
            return color & 0xffffff;
        // Distance is the sum of absolute byte differences, and ties keep the earlier entry; for
        // example, red 16 against entries with red 0 and red 20 picks the second, at distance 4.
        int minDistance = 0xfffffff;
        int nearest = 0;
        int red = color & 0xff;
        if(red < 0)
            red += 256;
        int green = color >> 8 & 0xff;
        if(green < 0)
            green += 256;
        int blue = color >> 16 & 0xff;
        if(blue < 0)
            blue += 256;
        for(int i = 0; i < entryCount; i++)
        {
            int entryRed = entries[i] & 0xff;
            if(entryRed < 0)
                entryRed += 256;
            int entryGreen = entries[i] >> 8 & 0xff;
            if(entryGreen < 0)
                entryGreen += 256;
            int entryBlue = entries[i] >> 16 & 0xff;
            if(entryBlue < 0)
                entryBlue += 256;
            if(Math.abs(red - entryRed) + Math.abs(green - entryGreen) + Math.abs(blue - entryBlue) < minDistance)
            {
                minDistance = Math.abs(red - entryRed) + Math.abs(green - entryGreen) + Math.abs(blue - entryBlue);
                nearest = i;
            }
        }

        return entries[nearest] & 0xffffff;
    }

    /**
     * Counts outside 0 to 65535 are ignored; the first entries are kept and any new slots are
     * zero.
     */
    public void resize(int count)
    {
        if(count < 0 || count > 0xffff)
            return;
        int resized[] = new int[count];
        if(entries != null)
            System.arraycopy(entries, 0, resized, 0, Math.max(0, Math.min(count, Math.min(entryCount, entries.length))));
        entries = resized;
        entryCount = count;
    }

    /**
     * Word 1 is the start index, word 2 the count, and entries begin at word 3, while word 0 is
     * not read; writing stops at the palette end or the last word, so the palette never grows
     * here.
     */
    public void setEntries(int words[])
    {
        if(entries == null || words.length < 3)
            return;
        int start = words[1];
        int count = words[2];
        if(start < 0)
            return;
        for(int i = 0; i < count && start + i < entries.length && i + 3 < words.length; i++)
            entries[start + i] = words[i + 3];

    }

    /**
     * Start is the low half of word 0 and count the high half, with entries from word 1 on and the
     * same bounds as setEntries.
     */
    public void setEntries16(int words[])
    {
        if(entries == null || words.length < 1)
            return;
        int start = words[0] & 0xffff;
        int count = (words[0] & 0xffff0000) >> 16;
        for(int i = 0; i < count && start + i < entries.length && i + 1 < words.length; i++)
            entries[start + i] = words[i + 1];

    }

    /**
     * The copy gets its own array and starts unrealized and undeleted, whatever this palette's
     * flags are.
     */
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
