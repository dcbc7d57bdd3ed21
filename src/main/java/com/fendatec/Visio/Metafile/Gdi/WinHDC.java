package com.fendatec.Visio.Metafile.Gdi;

import com.fendatec.Visio.Util.Util;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class WinHDC
    implements Cloneable
{

    private static final int MM_TEXT = 1;
    private static final int MM_LOMETRIC = 2;
    private static final int MM_HIMETRIC = 3;
    private static final int MM_LOENGLISH = 4;
    private static final int MM_HIENGLISH = 5;
    private static final int MM_TWIPS = 6;
    private static final int MM_ISOTROPIC = 7;
    private static final int MM_ANISOTROPIC = 8;
    protected static final int TRANSPARENT = 1;
    protected static final int OPAQUE = 2;
    public static final int PATH_EMPATH = 1;
    public static final int PATH_OPENED = 2;
    public static final int PATH_CLOSED = 3;
    public static final int WHITE_BRUSH = 0;
    public static final int LTGRAY_BRUSH = 1;
    public static final int GRAY_BRUSH = 2;
    public static final int DKGRAY_BRUSH = 3;
    public static final int BLACK_BRUSH = 4;
    public static final int NULL_BRUSH = 5;
    public static final int HOLLOW_BRUSH = 5;
    public static final int WHITE_PEN = 6;
    public static final int BLACK_PEN = 7;
    public static final int NULL_PEN = 8;
    public static final int OEM_FIXED_FONT = 10;
    public static final int ANSI_FIXED_FONT = 11;
    public static final int ANSI_VAR_FONT = 12;
    public static final int SYSTEM_FONT = 13;
    public static final int DEVICE_DEFAULT_FONT = 14;
    public static final int DEFAULT_PALETTE = 15;
    public static final int SYSTEM_FIXED_FONT = 16;
    public static final int RGN_AND = 1;
    public static final int RGN_OR = 2;
    public static final int RGN_XOR = 3;
    public static final int RGN_DIFF = 4;
    public static final int RGN_COPY = 5;
    public static final int RGN_MIN = 1;
    public static final int RGN_MAX = 5;
    private int mappingMode;
    private Rectangle windowRect;
    private Rectangle viewportRect;
    private Color bkColor;
    private int textColor;
    private Vector clipRegions;
    private Area clipArea;
    private WinPalette palette;
    private WinPen pen;
    private WinBrush brush;
    protected WinFont font;
    private Rectangle bounds;
    private int bkMode;
    private int drawMode;
    private int polyFillMode;
    private int stretchMode;
    private int charExtra;
    private int breakExtra;
    private int breakCount;
    private int textAlign;
    private Point2D.Float currentPosition;
    private int dpi;
    private int icmMode;
    private AffineTransform worldTransform;
    private GeneralPath path;
    private int pathState;
    private float miterLimit;

    public WinHDC()
    {
        mappingMode = MM_TEXT;
        windowRect = new Rectangle(0, 0, 1, 1);
        viewportRect = new Rectangle(0, 0, 1, 1);
        bkColor = Color.white;
        clipArea = null;
        pen = null;
        brush = null;
        path = null;
        clipRegions = new Vector();
        bkMode = 2;
        drawMode = 13;
        polyFillMode = 1;
        mappingMode = MM_ANISOTROPIC;
        currentPosition = new Point2D.Float(0.0F, 0.0F);
        dpi = 72;
        worldTransform = new AffineTransform();
        pathState = 1;
        miterLimit = 10F;
    }

    public WinHDC(int i)
    {
        this();
        dpi = i;
    }

    public float[] transCoords(short aword0[], boolean flag, int i, int j)
    {
        float af[] = new float[j];
        for(int k = 0; k < j; k++)
            af[k] = aword0[k + i];

        return transCoords(af, flag, j);
    }

    // Applies the world transform, then maps logical to device coordinates
    // according to the current mapping mode.
    public float[] transCoords(float af[], boolean flag, int i)
    {
        if(af == null || af.length == 0)
            return null;
        float af1[] = new float[i];
        float af2[] = new float[i];
        worldTransform.transform(af, 0, af1, 0, i / 2);
        for(int k = 0; k < i; k++)
        {
            float f = af1[k];
            int l;
            int k1;
            int i2;
            int j2;
            if((flag && k % 2 == 0) || (!flag && k % 2 == 1))
            {
                l = (int)viewportRect.x;
                k1 = (int)viewportRect.width;
                i2 = (int)windowRect.x;
                j2 = (int)windowRect.width;
            } else
            {
                l = (int)viewportRect.y;
                k1 = (int)viewportRect.height;
                i2 = (int)windowRect.y;
                j2 = (int)windowRect.height;
            }
            switch(mappingMode)
            {
            case 1:
                f = (float)l + (f - (float)i2);
                break;

            case 2:
                f = (float)l + (254F * (f - (float)i2)) / (float)dpi;
                break;

            case 3:
                f = (float)l + (2540F * (f - (float)i2)) / (float)dpi;
                break;

            case 4:
                f = (float)l + (100F * (f - (float)i2)) / (float)dpi;
                break;

            case 5:
                f = (float)l + (1000F * (f - (float)i2)) / (float)dpi;
                break;

            case 6:
                f = (float)l + (1440F * (f - (float)i2)) / (float)dpi;
                break;

            case 7:
            case 8:
                f = (float)l + ((f - (float)i2) * (float)k1) / (float)j2;
                break;
            }
            af2[k] = f;
        }

        return af2;
    }

    public float[] transCoords(short aword0[], boolean flag, int i)
    {
        return transCoords(aword0, flag, i, aword0.length - i);
    }

    public float[] transCoords(short aword0[], boolean flag)
    {
        return transCoords(aword0, flag, 0, aword0.length);
    }

    public float[] transCoords(short aword0[], int i, int j)
    {
        return transCoords(aword0, true, i, j * 2);
    }

    public float[] transCoords(short aword0[], int i)
    {
        return transCoords(aword0, 0, i);
    }

    public float[] transCoords(int ai[], int i, int j)
    {
        int k = j * 2;
        float af[] = new float[k];
        for(int l = 0; l < k; l++)
            af[l] = ai[i + l];

        return transCoords(af, true, k);
    }

    public float[] transCoords(int ai[], int i)
    {
        return transCoords(ai, 0, i);
    }

    public Point2D.Float transPoint(Point point)
    {
        float af[] = new float[2];
        af[0] = point.x;
        af[1] = point.y;
        float af1[] = transCoords(af, true, 2);
        return new Point2D.Float(af1[0], af1[1]);
    }

    public Point2D.Float transSize(int i, int j)
    {
        Point point = new Point(i, j);
        Point2D.Float float1 = new Point2D.Float();
        AffineTransform affinetransform = (AffineTransform)worldTransform.clone();
        Util.setTransformTranked(affinetransform);
        affinetransform.transform(point, float1);
        float f = (float1.x * viewportRect.width) / windowRect.width;
        float f1 = (float1.y * viewportRect.height) / windowRect.height;
        return new Point2D.Float(f, f1);
    }

    public Rectangle2D.Float transRectIndirest(short aword0[], int i, boolean flag)
    {
        float af[] = transCoords(aword0, flag, i, 4);
        float f = Math.min(af[3], af[1]);
        float f1 = Math.min(af[0], af[2]);
        float f2 = (Math.abs(af[3] - af[1]) - 1.0F);
        float f3 = (Math.abs(af[2] - af[0]) - 1.0F);
        return new Rectangle2D.Float(f, f1, f2, f3);
    }

    public Rectangle2D.Float transRectDirect(short aword0[], int i, boolean flag)
    {
        Point2D.Float float1 = transPoint(aword0, i + 2, flag);
        Point2D.Float float2;
        if(flag)
            float2 = transSize(aword0[i] + 1, aword0[i + 1] + 1);
        else
            float2 = transSize(aword0[i + 1] + 1, aword0[i] + 1);
        return new Rectangle2D.Float(float1.x, float1.y, float2.x, float2.y);
    }

    public Point2D.Float transPoint(short aword0[], int i, boolean flag)
    {
        float af[] = transCoords(aword0, flag, i, 2);
        Point2D.Float float1;
        if(flag)
            float1 = new Point2D.Float(af[0], af[1]);
        else
            float1 = new Point2D.Float(af[1], af[0]);
        return float1;
    }

    public void moveTo(Point2D.Float float1)
    {
        currentPosition = float1;
    }

    public Point2D.Float getCurrentPosi()
    {
        if(getPathState() == 1 || getPathState() == 3)
            return currentPosition;
        Point2D point2d = path.getCurrentPoint();
        if(point2d == null)
            return new Point2D.Float(0.0F, 0.0F);
        else
            return new Point2D.Float((float)point2d.getX(), (float)point2d.getY());
    }

    public void setMappingMode(int i)
    {
        mappingMode = i;
    }

    public void setBkColor(Color color)
    {
        bkColor = color;
    }

    public Color getBkColor()
    {
        return bkColor;
    }

    public void setTextColor(int i)
    {
        textColor = i;
    }

    public Color getTextColor()
    {
        return new Color(textColor);
    }

    public void setBkMode(int i)
    {
        bkMode = i;
    }

    public int getBkMode()
    {
        return bkMode;
    }

    public void setDrawMode(int i)
    {
        drawMode = i;
    }

    public int getDrawMode()
    {
        return drawMode;
    }

    public void setPolyFillMode(int i)
    {
        polyFillMode = i;
    }

    // Returns the matching GeneralPath winding rule: 1 (alternate) gives even-odd.
    public int getPolyFillMode()
    {
        return polyFillMode != 1 ? 1 : 0;
    }

    public void setStretchMode(int i)
    {
        stretchMode = i;
    }

    public int getStretchMode()
    {
        return stretchMode;
    }

    public void setCharExtra(int i)
    {
        charExtra = i;
    }

    public int getCharExtra()
    {
        return charExtra;
    }

    public void setBreakExtra(int i)
    {
        breakExtra = i;
    }

    public int getBreakExtra()
    {
        return breakExtra;
    }

    public void setBreakCount(int i)
    {
        breakCount = i;
    }

    public int getBreakCount()
    {
        return breakCount;
    }

    public void setTextAlign(int i)
    {
        textAlign = i;
    }

    public int getTextAlign()
    {
        return textAlign;
    }

    public void setPen(WinPen winpen)
    {
        pen = winpen;
    }

    public WinPen getPen()
    {
        return pen;
    }

    public int getPenStyle()
    {
        return pen.getStyle();
    }

    public void setBrush(WinBrush winbrush)
    {
        brush = winbrush;
    }

    public WinBrush getBrush()
    {
        return brush;
    }

    public void setFont(WinFont winfont)
    {
        font = winfont;
    }

    public void setPalette(WinPalette winpalette)
    {
        palette = winpalette;
    }

    public WinPalette getPallet()
    {
        return palette;
    }

    public Color getLineColor()
    {
        if(pen == null)
            return null;
        else
            return pen.getColor();
    }

    public void setICMMode(int i)
    {
        icmMode = i;
    }

    public int getICMMode()
    {
        return icmMode;
    }

    public void setMiterLimit(float f)
    {
        miterLimit = f;
    }

    public float getMiterLimit()
    {
        return miterLimit;
    }

    public void setWorldTransform(AffineTransform affinetransform)
    {
        worldTransform = affinetransform;
    }

    public AffineTransform getWorldTransform()
    {
        return worldTransform;
    }

    public Stroke getStroke(AffineTransform affinetransform)
    {
        if(pen == null)
            return null;
        else
            return pen.getStroke(affinetransform, this);
    }

    public Paint getPaint()
    {
        if(brush == null)
            return null;
        else
            return brush.getPaint(this);
    }

    public Color getBrushColor()
    {
        if(brush == null)
            return new Color(0, true);
        else
            return brush.getBrushColor();
    }

    public void setWindowOrg(Point point)
    {
        if(point == null)
        {
            return;
        } else
        {
            windowRect.x = point.x;
            windowRect.y = point.y;
            return;
        }
    }

    public void setWindowExt(Point point)
    {
        if(point == null)
            return;
        if(point.x != 0)
            windowRect.width = point.x;
        if(point.y != 0)
            windowRect.height = point.y;
    }

    public void setWindow(Rectangle rectangle)
    {
        windowRect = (Rectangle)rectangle.clone();
    }

    public void offsetWindowOrg(Point point)
    {
        if(point == null)
        {
            return;
        } else
        {
            windowRect.x += point.x;
            windowRect.y += point.y;
            return;
        }
    }

    public void scaleWindowExt(int i, int j, int k, int l)
    {
        if(j != 0)
            windowRect.width = (windowRect.width * i) / j;
        if(l != 0)
            windowRect.height = (windowRect.height * k) / l;
    }

    public void setViewportOrg(Point point)
    {
        if(point == null)
        {
            return;
        } else
        {
            viewportRect.x = point.x;
            viewportRect.y = point.y;
            return;
        }
    }

    public void setViewportExt(Point point)
    {
        if(point == null)
            return;
        if(point.x != 0)
            viewportRect.width = point.x;
        if(point.y != 0)
            viewportRect.height = point.y;
    }

    public void setViewport(Rectangle rectangle)
    {
        if(rectangle == null)
        {
            return;
        } else
        {
            viewportRect = (Rectangle)rectangle.clone();
            return;
        }
    }

    public void offsetViewportOrg(Point point)
    {
        if(point == null)
        {
            return;
        } else
        {
            viewportRect.x += point.x;
            viewportRect.y += point.y;
            return;
        }
    }

    public void scaleViewportExt(int i, int j, int k, int l)
    {
        if(j != 0)
            viewportRect.width = (viewportRect.width * i) / j;
        if(l != 0)
            viewportRect.height = (viewportRect.height * k) / l;
    }

    public Rectangle getViewport()
    {
        return viewportRect;
    }

    public Rectangle2D.Float getViewport2D()
    {
        return new Rectangle2D.Float(viewportRect.x, viewportRect.y, viewportRect.width, viewportRect.height);
    }

    public void selectClipRegion(int i)
    {
        if(i < 0 || i >= clipRegions.size())
            clipArea = null;
        else
            clipArea = new Area((Area)clipRegions.get(i));
    }

    public void selectClipRegion(int i, Area area)
    {
        switch(i)
        {
        case 1:
            if(clipArea == null)
                clipArea = area;
            else
                clipArea.intersect(area);
            break;

        case 2:
            if(clipArea == null)
                clipArea = area;
            else
                clipArea.add(area);
            break;

        case 3:
            if(clipArea == null)
            {
                clipArea = new Area(viewportRect);
                clipArea.subtract(area);
            } else
            {
                Area area1 = (Area)clipArea.clone();
                area1.intersect(area);
                clipArea.add(area);
                clipArea.subtract(area1);
            }
            break;

        case 4:
            if(clipArea == null)
            {
                if(area == null)
                {
                    clipArea = new Area();
                } else
                {
                    clipArea = new Area(viewportRect);
                    clipArea.subtract(area);
                }
            } else
            {
                clipArea.subtract(area);
            }
            break;

        case 5:
            clipArea = area;
            break;
        }
    }

    public void excludeClipRec(Rectangle2D.Float float1)
    {
        if(float1 == null)
            return;
        if(clipArea == null)
            clipArea = new Area(viewportRect);
        Area area = new Area(float1);
        clipArea.subtract(area);
    }

    public void intersectClipRec(Rectangle2D.Float float1)
    {
        if(float1 == null)
            return;
        Area area = new Area(float1);
        if(clipArea == null)
            clipArea = area;
        else
            clipArea.intersect(area);
        if(clipArea.getBounds().getWidth() <= 0.0D || clipArea.getBounds().getHeight() <= 0.0D)
            clipArea = new Area();
    }

    public void offsetClipRgn(Point2D.Float float1)
    {
        if(clipArea == null)
        {
            return;
        } else
        {
            AffineTransform affinetransform = new AffineTransform();
            affinetransform.setToTranslation(float1.x, float1.y);
            clipArea.transform(affinetransform);
            return;
        }
    }

    public Shape getClip(AffineTransform affinetransform)
    {
        if(clipArea == null)
        {
            return null;
        } else
        {
            Area area = (Area)clipArea.clone();
            area.transform(affinetransform);
            return area;
        }
    }

    public Shape getMaxClip(AffineTransform affinetransform)
    {
        Area area = new Area(viewportRect);
        area.transform(affinetransform);
        return area;
    }

    public void beginPath()
    {
        path = new GeneralPath();
        pathState = 2;
    }

    public void endPath()
    {
        pathState = 3;
        if(path != null && path.getCurrentPoint() != null)
            path.setWindingRule(getPolyFillMode());
    }

    public void closePath()
    {
        if(path.getCurrentPoint() != null)
            path.closePath();
    }

    public GeneralPath getPath()
    {
        return path;
    }

    public int getPathState()
    {
        return pathState;
    }

    public void abortPath()
    {
        path = null;
        pathState = 1;
    }

    public void pathMoveto(Point2D.Float float1)
    {
        path.moveTo(float1.x, float1.y);
    }

    public void pathLineto(Point2D.Float float1)
    {
        if(path.getCurrentPoint() == null)
            path.moveTo(float1.x, float1.y);
        else
            path.lineTo(float1.x, float1.y);
    }

    public void appendPath(PathIterator pathiterator, boolean flag)
    {
        if(pathiterator != null)
            path.append(pathiterator, flag);
    }

    public Object clone()
    {
        WinHDC winhdc = new WinHDC();
        winhdc.mappingMode = mappingMode;
        if(windowRect != null)
            winhdc.windowRect = (Rectangle)windowRect.clone();
        if(viewportRect != null)
            winhdc.viewportRect = (Rectangle)viewportRect.clone();
        if(clipRegions != null)
            winhdc.clipRegions = (Vector)clipRegions.clone();
        if(clipArea != null)
            winhdc.clipArea = (Area)clipArea.clone();
        if(bkColor != null)
            winhdc.bkColor = new Color(bkColor.getRGB());
        winhdc.textColor = textColor;
        if(bounds != null)
            winhdc.bounds = (Rectangle)bounds.clone();
        winhdc.bkMode = bkMode;
        winhdc.drawMode = drawMode;
        winhdc.polyFillMode = polyFillMode;
        winhdc.stretchMode = stretchMode;
        winhdc.charExtra = charExtra;
        winhdc.breakExtra = breakExtra;
        winhdc.breakCount = breakCount;
        winhdc.textAlign = textAlign;
        if(palette != null)
            winhdc.palette = (WinPalette)palette.clone();
        if(pen != null)
            winhdc.pen = (WinPen)pen.clone();
        if(brush != null)
            winhdc.brush = (WinBrush)brush.clone();
        if(font != null)
            winhdc.font = (WinFont)font.clone();
        winhdc.currentPosition = currentPosition;
        winhdc.dpi = dpi;
        winhdc.icmMode = icmMode;
        winhdc.worldTransform = (AffineTransform)worldTransform.clone();
        if(path != null)
            winhdc.path = new GeneralPath(path);
        winhdc.pathState = pathState;
        winhdc.miterLimit = miterLimit;
        return winhdc;
    }
}
