package com.fendatec.Visio.Metafile.Gdi;

// the logical font of the device context (LOGFONT)
public class WinFont extends WinHDCObject implements Cloneable
{
    float fHeight;
    int fOrientation;
    int fWeight;
    int fItalic;
    int fUnderline;
    int fStrikeout;
    String fTypeFace;

    public WinFont(float height, float width, int escapement, int orientation, int weight,
            int italic, int underline, int strikeOut, int charSet, int outPrecision,
            int clipPrecision, int quality, int pitchAndFamily, String faceName) {
        // a negative height gives the character height: the font keeps its size positive
        fHeight = Math.abs(height);
        fOrientation = orientation;
        fWeight = weight;
        fItalic = italic;
        fUnderline = underline;
        fStrikeout = strikeOut;
        fTypeFace = faceName;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
