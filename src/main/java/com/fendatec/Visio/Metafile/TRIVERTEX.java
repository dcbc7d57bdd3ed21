package com.fendatec.Visio.Metafile;

import java.awt.Color;
import java.awt.geom.Point2D;

class TRIVERTEX
{
    protected float x, y; //Used to specify the x and y position of the vertex.
    short Red; //The red color component value.
    short Green; //The green color component value.
    short Blue; //The blue color component value.
    short Alpha; //The alpha transparency value.

    // each 16-bit component keeps its high byte, the 8-bit value drawn
    public TRIVERTEX( float x, float y, short Red, short Green, short Blue, short Alpha)
    {
        this.x = x;
        this.y = y;
        this.Red = (short)((Red & 0xFF00) >> 8);
        this.Green = (short)((Green & 0xFF00) >> 8);
        this.Blue = (short)((Blue & 0xFF00) >> 8);
        this.Alpha = (short)((Alpha & 0xFF00) >> 8);
        if ( this.Alpha <= 0 )
            this.Alpha = (short)(255 - this.Alpha);
    }

    public int getRGBA()
    {
        return Alpha << 24 | Red << 16 | Green << 8 | Blue;
    }

    public int getRGB()
    {
        return Red << 16 | Green << 8 | Blue;
    }

    public Color getColor()
    {
        return new Color( getRGBA(), true);
    }

    public Point2D.Float getPoint()
    {
        return new Point2D.Float( x, y);
    }

    public static int getSize()
    {
        return 16;
    }
}
