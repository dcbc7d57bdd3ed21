/*
 * Deletion flag for drawing objects that delete sets, restore clears and ifDeleted reports; new
 * objects start undeleted.
 */
package com.fendatec.Visio.Metafile.Gdi;

public abstract class WinHDCObject
{

    private boolean deleted;

    public WinHDCObject()
    {
        deleted = false;
    }

    public final void delete()
    {
        deleted = true;
    }

    public final void restore()
    {
        deleted = false;
    }

    public boolean ifDeleted()
    {
        return deleted;
    }
}
