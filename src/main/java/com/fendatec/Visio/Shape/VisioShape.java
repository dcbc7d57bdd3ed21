/*
 * Draws one parsed Visio shape onto a Graphics2D. draw builds a local transform from the XForm
 * fields and resolves line and fill styles from the shape's own sections, then its style-sheet
 * chains, then fixed defaults. Each GeomCommand then appends to a stroke path and an even-odd fill
 * path, and the shape paints shadow, fill, foreign image or metafile, outline, arrowheads and
 * finally text. Text is laid out in points inside the text block, with field values put in place
 * and char and para formatting resolved the same way. Decoded images and metafiles are cached on
 * the ForeignObject, and master arrow shapes are moved on each use, so drawing changes state.
 */
package com.fendatec.Visio.Shape;

import com.fendatec.Visio.Docs.VisioDoc;
import com.fendatec.Visio.Docs.PageSheet.PageProps;
import com.fendatec.Visio.Metafile.EnhMetaFile;
import com.fendatec.Visio.Metafile.MetaFile;
import com.fendatec.Visio.Metafile.StdMetaFile;
import com.fendatec.Visio.Shape.Style.CharStyle;
import com.fendatec.Visio.Shape.Style.CustomedArrowDef;
import com.fendatec.Visio.Shape.Style.FillStyle;
import com.fendatec.Visio.Shape.Style.FontEntry;
import com.fendatec.Visio.Shape.Style.LineStyle;
import com.fendatec.Visio.Shape.Style.ParaStyle;
import com.fendatec.Visio.Shape.Style.StyleEntry;
import com.fendatec.Visio.Shape.Style.TextStyle;
import com.fendatec.Visio.Shape.Style.VisioField;
import com.fendatec.Visio.Util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Visio的单一形状：保存解析得到的变换、样式、几何、文本和外部对象，并把它们画出来。
 * 组合形状VisioShapeContainer继承本类，用本类的draw画出组合自身的几何与文本。
 */
public class VisioShape {
    //变换（XForm），角度为弧度
    private float pinX, pinY;
    /**
     * The point of the shape's own box that sits on the pin; getLocalTransform shifts by it so the
     * box turns and flips about this point.
     */
    private float locPinX, locPinY;
    private float width, height;
    private float angle;
    /**
     * Flips are 0 or 1; getLocalTransform mirrors only when the value is exactly 1.
     */
    private int flipX, flipY;

    //样式
    private StyleEntry styleEntry;
    /**
     * Style IDs used as a second starting point for the sheet chains in getSheets, after the
     * shape's own style IDs.
     */
    private int defaultLineStyle, defaultFillStyle, defaultTextStyle;
    /**
     * Multiplies line weight, margins, indents, tab stops and font size.
     */
    private float scaleRatio = 1f;
    private int patternFlags;
    private int patternedLineColor = -1;
    private float patternedLineTrans;
    private String name;

    //内容
    private Vector geomCommands;
    private Vector tabsStyles;
    private Vector charStyles;
    private Vector paraStyles;
    private Vector visioFields;
    /**
     * Text is drawn only when this is true, hideText is false and a TextParagraph is set.
     */
    private boolean charsIncluded = false;
    private boolean hideText = false;
    private TextForm textForm;
    private TextParagraph textParagraph;
    private ForeignObject foreignObject;
    /**
     * Filled by setLayerMember; an empty array when the member string was null or blank.
     */
    private int[] layerMember;
    private int comSequence;

    public VisioShape() {
    }

    /**
     * Shorter form that passes fixed values for the four extra parameters of the full draw.
     */
    public void draw(AffineTransform at, Graphics2D g, VisioDoc doc,
            float parentWidth, float parentHeight, boolean flipX, boolean flipY,
            int upDownFlag) {
        draw(at, g, doc, parentWidth, parentHeight, flipX, flipY, upDownFlag, false, null, 0f, 1f);
    }

    /**
     * 画出本形状：填充、外部图片、轮廓、箭头，最后是文本。
     * at是父对象的变换，flipX/flipY是各级父组合累积的翻转。
     */
    public void draw(AffineTransform at, Graphics2D g, VisioDoc doc,
            float parentWidth, float parentHeight, boolean flipX, boolean flipY,
            int upDownFlag, boolean ifForward, GeneralPath aGPath,
            float alongGlowLineStart, float alongGlowLineEnd) {
        // All geometry, the foreign object and the text are placed through this transform; the
        // parent's at is used only for the shadow offset.
        AffineTransform local = getLocalTransform(at);
        // A fresh StyleEntry carries the resolved line and fill into the geometry commands, so the
        // shape's own styleEntry keeps only its own settings.
        StyleEntry style = new StyleEntry();
        style.setTheLineStyle(getEffectiveLine(doc));
        style.setTheFillStyle(getEffectiveFill(doc));
        LineStyle line = style.getTheLineStyle();
        FillStyle fill = style.getTheFillStyle();

        //各几何段画入同一条轮廓路径和填充路径（设备坐标）
        GeneralPath path = new GeneralPath();
        // Even-odd winding leaves nested subpaths, such as holes, unfilled.
        GeneralPath fillPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        // Collects arrowheads from the geometry: a PathIterator is a ready-made head, a
        // CustomedArrowDef names a master shape to draw at the line end.
        Vector shapes = new Vector();
        // Without geometry both paths stay empty, so nothing is filled or stroked, but text is
        // still drawn.
        if (geomCommands != null) {
            for (int i = 0; i < geomCommands.size(); i++)
                ((GeomCommand) geomCommands.get(i)).draw(local, doc, style, width, height, 0, 0,
                        path, fillPath, shapes, 0);
        }

        // setColor below replaces the paint, so the caller's paint and stroke are saved and put
        // back at the end.
        Paint savePaint = g.getPaint();
        Stroke saveStroke = g.getStroke();
        // A fill pattern of 0 turns filling off, and an empty fill path has no current point;
        // either case skips shadow and fill.
        boolean ifFill = fill.getFillPattern() > 0 && fillPath.getCurrentPoint() != null;

        //阴影
        if (ifFill && fill.getShdwPattern() > 0) {
            // Shadow type 0 takes the page's shadow offsets when the current page has page
            // properties; any other type keeps the shape's own offsets.
            float dx = fill.getShapeShdwOffsetX(), dy = fill.getShapeShdwOffsetY();
            PageProps pp = doc.getCurVisioPage() == null ? null : doc.getCurVisioPage().getPageProps();
            if (fill.getShapeShdwType() == 0 && pp != null) {
                dx = pp.getShdwOffsetX();
                dy = pp.getShdwOffsetY();
            }
            // The offset goes through the parent's transform without its translation; dy is
            // negated because y grows downward in this space.
            Point2D d = at.deltaTransform(new Point2D.Float(dx, -dy), null);
            g.setColor(getColor(doc, fill.getShdwForegnd(), fill.getShdwForegndTrans()));
            // The shadow is the fill path moved by the device-space offset, drawn before the fill
            // so the fill covers it.
            g.fill(AffineTransform.getTranslateInstance(d.getX(), d.getY()).createTransformedShape(fillPath));
        }
        //填充
        if (ifFill) {
            g.setColor(getColor(doc, fill.getFillForegnd(), fill.getFillForegndTrans()));
            g.fill(fillPath);
        }
        //外部对象（位图、图元文件）
        drawForeign(local, g, upDownFlag);

        //轮廓
        Color lineColor = getColor(doc, line.getLineColor(), line.getLineColorTrans());
        // lineColor is set before this test so arrowheads use it even when the outline itself is
        // not stroked.
        if (line.getLinePattern() > 0 && path.getCurrentPoint() != null) {
            // Weight becomes device pixels via the scale ratio and the transform's scale, and is
            // held at 1 or more so thin lines stay visible; for example 0.01 times a scale of 96
            // gives 0.96, raised to 1.
            float weight = line.getLineWeight() * scaleRatio * Util.getTransformScale(local);
            if (weight < 1f)
                weight = 1f;
            // Round caps are used for every cap value except SQUARE_CAP.
            int cap = line.getLineCap() == LineStyle.SQUARE_CAP ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_ROUND;
            // Patterns above 1 are dashed; each dash entry is multiplied by the weight, so an
            // entry of 3 at weight 2 becomes 6, and butt caps keep dashes at that length.
            if (line.getLinePattern() > 1) {
                float[] dash = Util.getDashArr(line.getLinePattern());
                for (int i = 0; i < dash.length; i++)
                    dash[i] *= weight;
                g.setStroke(new BasicStroke(weight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, dash, 0f));
            } else {
                // Pattern 1 is a solid line.
                g.setStroke(new BasicStroke(weight, cap, BasicStroke.JOIN_ROUND));
            }
            g.setColor(lineColor);
            g.draw(path);
        }

        //箭头：实心部分用线色填充，主控形状箭头从主控页取出画在线端
        for (int i = 0; i < shapes.size(); i++) {
            Object o = shapes.get(i);
            // Ready-made heads are filled solid in the line color.
            if (o instanceof PathIterator) {
                GeneralPath head = new GeneralPath();
                head.append((PathIterator) o, false);
                g.setColor(lineColor);
                g.fill(head);
            } else if (o instanceof CustomedArrowDef && doc.getMasterPage() != null) {
                CustomedArrowDef def = (CustomedArrowDef) o;
                // The start arrow looks up the master named by BeginArrowUse, the end arrow the
                // one named by EndArrowUse.
                VisioShape master = doc.getMasterPage().getShapebyName(
                        def.ifstartArrow ? line.getBeginArrowUse() : line.getEndArrowUse());
                if (master != null) {
                    //同一主控形状可能被多个箭头共用，画之前重新定位
                    master.setPinX(def.x2);
                    master.setPinY(def.y2);
                    master.setAngle(Util.getAngletoX(def.x1, def.y1, def.x2, def.y2));
                    master.draw(local, g, doc, width, height, flipX, flipY, upDownFlag);
                }
            }
        }
        // The stroke is restored before text; the paint is restored only after drawText, which
        // sets colors of its own.
        g.setStroke(saveStroke);

        drawText(local, g, doc, flipX, flipY);
        g.setPaint(savePaint);
    }

    /**
     * 本形状局部坐标系（y向下，原点在形状框左上角）到父坐标系的变换链。
     */
    private AffineTransform getLocalTransform(AffineTransform at) {
        // Cloned so the caller's transform is left unchanged.
        AffineTransform local = (AffineTransform) at.clone();
        // Order: move to the pin, turn, flip about the pin, then shift so locPin lands on the pin
        // with the local origin at the box's top-left and y downward. Example: width 2, height 1,
        // locPin (1, 0.5), pin (3, 4), no turn: the last translate is (-1, -0.5), so local (0, 0)
        // maps to (2, 3.5) and local (1, 0.5) maps to the pin.
        local.translate(pinX, pinY);
        // Angles below 0.00001 radians are skipped; the angle is negated because y grows downward
        // here, which reverses the sense of rotation.
        if (Math.abs(angle) >= 0.00001f)
            local.rotate(-angle);
        if (flipX == 1)
            local.scale(-1, 1);
        if (flipY == 1)
            local.scale(1, -1);
        local.translate(-locPinX, locPinY - height);
        return local;
    }

    /**
     * 在父坐标系中的外接矩形（含旋转和翻转）。
     */
    public Rectangle2D.Float getBound() {
        // With an identity parent, the shape's box is mapped into parent coordinates and its
        // axis-aligned bounds are taken, so turns and flips widen the result.
        Rectangle2D r = getLocalTransform(new AffineTransform()).createTransformedShape(
                new Rectangle2D.Float(0f, 0f, width, height)).getBounds2D();
        return new Rectangle2D.Float((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
    }

    /**
     * Mirrors pinY against s: with s 11 and pinY 3 it becomes 8, and calling it twice with the
     * same s restores the value.
     */
    public void arrangeCoord(float s) {
        setPinY(s - getPinY());
    }

    /**
     * 作为箭头的主控形状：线段应停止的点（形状的后端），在宿主的局部坐标系中。
     */
    public Point2D.Float getEndPoint() {
        Point2D.Float p = new Point2D.Float();
        // Local point (0, height - locPinY) is the box's left edge at the height of locPin, mapped
        // with an identity parent so the result is in the host's local space.
        getLocalTransform(new AffineTransform()).transform(new Point2D.Float(0f, height - locPinY), p);
        return p;
    }

    /**
     * Creates the style entry and line section on demand; getEffectiveLine ranks this own section
     * first, so the color set here wins over any sheet.
     */
    public void setLineColor(int color) {
        if (styleEntry == null)
            styleEntry = new StyleEntry();
        if (styleEntry.getTheLineStyle() == null)
            styleEntry.setTheLineStyle(new LineStyle());
        styleEntry.getTheLineStyle().setLineColor(color);
    }

    //按ID及父样式链取出文档中的样式表：kind 0 线形，1 填充，2 文本
    private Vector getSheets(VisioDoc doc, int kind) {
        // Requires a non-null styleEntry. Two chains are followed: one from the shape's own style
        // ID, one from its default ID, each going to the sheet's parent ID of the same kind until
        // no sheet matches.
        Vector entries = doc.getStyleEntries();
        Vector list = new Vector();
        int[] starts = {kind == 0 ? styleEntry.getLineStyle() : kind == 1 ? styleEntry.getFillStyle() : styleEntry.getTextStyle(),
                kind == 0 ? defaultLineStyle : kind == 1 ? defaultFillStyle : defaultTextStyle};
        // With no style entries in the document the result is empty.
        for (int k = 0; entries != null && k < starts.length; k++) {
            int id = starts[k];
            while (true) {
                StyleEntry sheet = null;
                // Linear search; the first sheet with the ID wins.
                for (int i = 0; i < entries.size(); i++) {
                    if (((StyleEntry) entries.get(i)).getStyleID() == id) {
                        sheet = (StyleEntry) entries.get(i);
                        break;
                    }
                }
                // contains stops loops in the parent chain and skips sheets already reached
                // through the other chain. Example: own line style 3 with parent 1, and default
                // style 1: the list is [3, 1] and the default chain stops at once.
                if (sheet == null || list.contains(sheet))
                    break;
                list.add(sheet);
                id = kind == 0 ? sheet.getLineStyle() : kind == 1 ? sheet.getFillStyle() : sheet.getTextStyle();
            }
        }
        return list;
    }

    //本形状自身的一节在前，然后是样式表链中各表的同一节
    private Vector getSections(VisioDoc doc, int kind) {
        Vector sheets = getSheets(doc, kind);
        // The shape's own entry goes first so its settings outrank every sheet; sheets without a
        // section of this kind are left out.
        sheets.add(0, styleEntry);
        Vector list = new Vector();
        for (int i = 0; i < sheets.size(); i++) {
            StyleEntry s = (StyleEntry) sheets.get(i);
            Object section = kind == 0 ? (Object) s.getTheLineStyle() : kind == 1 ? (Object) s.getTheFillStyle() : s.getTheTextStyle();
            if (section != null)
                list.add(section);
        }
        return list;
    }

    //线形：自身的设置优先，然后是样式表链，最后是缺省值
    private LineStyle getEffectiveLine(VisioDoc doc) {
        // Ensures getSheets and getSections find a StyleEntry; getEffectiveFill relies on this
        // having run first in draw.
        if (styleEntry == null)
            styleEntry = new StyleEntry();
        Vector list = getSections(doc, 0);
        LineStyle r = new LineStyle();
        for (int i = 0; i < list.size(); i++) {
            LineStyle l = (LineStyle) list.get(i);
            // Cap and color transparency come only from the first section, the shape's own if it
            // has one, and are not inherited further.
            if (i == 0) {
                r.setLineCap(l.getLineCap());
                r.setLineColorTrans(l.getLineColorTrans());
            }
            // A negative number or null string means unset, so the first section that sets a value
            // wins; the merge depends on a new LineStyle starting unset.
            if (r.getLineWeight() < 0) r.setLineWeight(l.getLineWeight());
            if (r.getLineColor() < 0) r.setLineColor(l.getLineColor());
            if (r.getLinePattern() < 0) r.setLinePattern(l.getLinePattern());
            if (r.getLinePatternUse() == null) r.setLinePatternUse(l.getLinePatternUse());
            if (r.getRounding() < 0) r.setRounding(l.getRounding());
            if (r.getBeginArrow() < 0) r.setBeginArrow(l.getBeginArrow());
            if (r.getEndArrow() < 0) r.setEndArrow(l.getEndArrow());
            if (r.getBeginArrowSize() < 0) r.setBeginArrowSize(l.getBeginArrowSize());
            if (r.getEndArrowSize() < 0) r.setEndArrowSize(l.getEndArrowSize());
            if (r.getBeginArrowUse() == null) r.setBeginArrowUse(l.getBeginArrowUse());
            if (r.getEndArrowUse() == null) r.setEndArrowUse(l.getEndArrowUse());
        }
        // Anything still unset gets a fixed default: weight 0.01, color index 0, pattern 1
        // (solid), rounding 0, no arrows, arrow size 2.
        if (r.getLineWeight() < 0) r.setLineWeight(0.01f);
        if (r.getLineColor() < 0) r.setLineColor(0);
        if (r.getLinePattern() < 0) r.setLinePattern(1);
        if (r.getRounding() < 0) r.setRounding(0f);
        if (r.getBeginArrow() < 0) r.setBeginArrow(0);
        if (r.getEndArrow() < 0) r.setEndArrow(0);
        if (r.getBeginArrowSize() < 0) r.setBeginArrowSize(2);
        if (r.getEndArrowSize() < 0) r.setEndArrowSize(2);
        return r;
    }

    //填充：自身的设置优先，然后是样式表链，最后是缺省值
    private FillStyle getEffectiveFill(VisioDoc doc) {
        // Needs the styleEntry that getEffectiveLine creates.
        Vector list = getSections(doc, 1);
        FillStyle r = new FillStyle();
        for (int i = 0; i < list.size(); i++) {
            FillStyle f = (FillStyle) list.get(i);
            // Transparencies and shadow type and offsets come only from the first section.
            if (i == 0) {
                r.setFillForegndTrans(f.getFillForegndTrans());
                r.setShdwForegndTrans(f.getShdwForegndTrans());
                r.setShapeShdwType(f.getShapeShdwType());
                r.setShapeShdwOffsetX(f.getShapeShdwOffsetX());
                r.setShapeShdwOffsetY(f.getShapeShdwOffsetY());
            }
            if (r.getFillForegnd() < 0) r.setFillForegnd(f.getFillForegnd());
            if (r.getFillBkgnd() < 0) r.setFillBkgnd(f.getFillBkgnd());
            if (r.getFillPattern() < 0) r.setFillPattern(f.getFillPattern());
            if (r.getShdwForegnd() < 0) r.setShdwForegnd(f.getShdwForegnd());
            if (r.getShdwPattern() < 0) r.setShdwPattern(f.getShdwPattern());
        }
        // Defaults are foreground index 1, solid pattern and shadow index 0; the shadow pattern
        // gets no default, so if it is never set the shadow test in draw fails.
        if (r.getFillForegnd() < 0) r.setFillForegnd(1);
        if (r.getFillPattern() < 0) r.setFillPattern(1);
        if (r.getShdwForegnd() < 0) r.setShdwForegnd(0);
        return r;
    }

    //颜色：索引（doc的颜色表，值为RRGGBB）加透明度
    private static Color getColor(VisioDoc doc, int index, float trans) {
        // The color table maps the index, as a string, to hex RRGGBB; a missing entry or bad hex
        // leaves black.
        Color c = Color.black;
        HashMap map = doc.getColorEntries();
        if (map != null && map.get(String.valueOf(index)) != null) {
            try {
                c = new Color(Integer.parseInt((String) map.get(String.valueOf(index)), 16));
            } catch (NumberFormatException e) {
            }
        }
        // Transparency 0 to 1 becomes alpha: 0.25 gives round(0.75 * 255) = 191.
        if (trans > 0f)
            c = new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round((1f - trans) * 255));
        return c;
    }

    //字符色等以字符串给出的颜色：索引或#RRGGBB
    private static Color getColor(VisioDoc doc, String value, float trans) {
        // value must be non-null. "#00FF00" is parsed as hex directly; otherwise the text is a
        // table index, and text that is not a number falls back to index 0.
        try {
            if (value.startsWith("#")) {
                Color c = new Color(Integer.parseInt(value.substring(1), 16));
                return trans > 0f ? new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round((1f - trans) * 255)) : c;
            }
            return getColor(doc, Integer.parseInt(value.trim()), trans);
        } catch (NumberFormatException e) {
            return getColor(doc, 0, trans);
        }
    }

    /**
     * 画出外部对象：位图解码一次后保存在ForeignObject中，图元文件同样。
     */
    private void drawForeign(AffineTransform local, Graphics2D g, int upDownFlag) {
        // Nothing is drawn without foreign data bytes.
        if (foreignObject == null || foreignObject.foreignDataByte == null)
            return;
        ForeignObject fo = foreignObject;
        String type = fo.getForeignType();
        byte[] data = fo.foreignDataByte;
        float w = fo.getImgWidth(), h = fo.getImgHeight();
        AffineTransform imgAt = (AffineTransform) local.clone();
        // The image's offset is measured from the box's bottom, so its top sits at height -
        // offsetY - h in the y-down local space; height 2, offsetY 0.5 and h 1 give y 0.5.
        imgAt.translate(fo.getImgOffsetX(), height - fo.getImgOffsetY() - h);
        // The metafile is built on the first draw only and cached on the ForeignObject.
        if ("EnhMetaFile".equals(type) || "MetaFile".equals(type)) {
            MetaFile mf = fo.getMetaFile();
            if (mf == null) {
                if ("EnhMetaFile".equals(type)) {
                    //逻辑范围取自文件头的rclBounds
                    mf = new EnhMetaFile(data);
                    // The bound's width and height are the little-endian ints at bytes 16 and 20;
                    // readInt gives 0 if the data is too short.
                    mf.setImageBound(new Rectangle2D.Float(0f, 0f, readInt(data, 16), readInt(data, 20)));
                } else {
                    //跳过可放置图元文件的22字节头
                    if (data.length > 22 && (data[0] & 0xff) == 0xD7 && (data[1] & 0xff) == 0xCD
                            && (data[2] & 0xff) == 0xC6 && (data[3] & 0xff) == 0x9A) {
                        byte[] body = new byte[data.length - 22];
                        System.arraycopy(data, 22, body, 0, body.length);
                        data = body;
                    }
                    mf = new StdMetaFile(data);
                    // The bound is in hundredths of the image size: w 2 and h 1 give 200 by 100.
                    mf.setImageBound(new Rectangle2D.Float(0f, 0f, w * 100f, h * 100f));
                }
                fo.setMetaFile(mf);
            }
            mf.draw(g, imgAt, w, h, upDownFlag);
        } else if ("Bitmap".equals(type) || (fo.getCompressionType() != null && fo.getCompressionType().length() > 0)) {
            Image img = fo.getImage();
            if (img == null) {
                // Data starting with "BM" is read as a bitmap file, uncompressed data as a bitmap
                // object, and JPEG is tried when that fails; if all fail nothing is cached, so
                // decoding is tried again on the next draw.
                if (data.length > 1 && data[0] == 'B' && data[1] == 'M')
                    img = Util.bitmapToImage(data, Util.BMP_INFILE);
                else if (fo.getCompressionType() == null || fo.getCompressionType().length() == 0)
                    img = Util.bitmapToImage(data, Util.BMP_INOBJECT);
                if (img == null)
                    img = Util.jpegToImage(data, 0);
                if (img == null)
                    return;
                // ImageIcon loads the image fully, so the widths and heights read below are known.
                img = new ImageIcon(img).getImage();
                fo.setImage(img);
            }
            // An image of unknown or zero size is skipped.
            if (img.getWidth(null) <= 0 || img.getHeight(null) <= 0)
                return;
            AffineTransform save = g.getTransform();
            g.transform(imgAt);
            // Scales pixels onto the w by h box: a 200-pixel-wide image with w 2 gets 0.01 per
            // pixel.
            g.scale(w / img.getWidth(null), h / img.getHeight(null));
            g.drawImage(img, 0, 0, null);
            g.setTransform(save);
        }
    }

    /**
     * Reads a little-endian 32-bit int, or 0 when fewer than four bytes remain; bytes 0x10 0 0 0
     * give 16.
     */
    private static int readInt(byte[] data, int off) {
        if (data.length < off + 4)
            return 0;
        return (data[off] & 0xff) | ((data[off + 1] & 0xff) << 8) | ((data[off + 2] & 0xff) << 16) | ((data[off + 3] & 0xff) << 24);
    }

    /**
     * 文本：字段值替换后按字符格式、段落格式排版，放在文本块（TextForm或形状框）的边距内。
     * 长度以磅（1/72英寸）计算。
     */
    private void drawText(AffineTransform local, Graphics2D g, VisioDoc doc, boolean fx, boolean fy) {
        // Text is drawn only when chars are included, it is not hidden and a paragraph exists.
        if (!charsIncluded || hideText || textParagraph == null)
            return;
        // If the text is empty after fields are put in, nothing is drawn, not even the background.
        String text = getFieldText();
        if (text.length() == 0)
            return;
        // sheets feeds char and para resolution; texts holds the text sections, the shape's own
        // first.
        Vector sheets = getSheets(doc, 2);
        Vector texts = getSections(doc, 2);
        //边距、垂直对齐、缺省制表位
        float[] margins = {-100f, -100f, -100f, -100f, -100f, 0f};
        String bkgnd = "";
        float bkgndTrans = texts.size() > 0 ? ((TextStyle) texts.get(0)).getTextBkgndTrans() : 0f;
        for (int i = 0; i < texts.size(); i++) {
            TextStyle s = (TextStyle) texts.get(i);
            float[] v = {s.getLeftMargin(), s.getRightMargin(), s.getTopMargin(), s.getBottomMargin(),
                    s.getVerticalAlign(), s.getDefaultTabStop()};
            for (int k = 0; k < v.length; k++) {
                if (margins[k] <= -100 || (k == 5 && margins[k] <= 0))
                    margins[k] = v[k];
            }
            if (bkgnd.length() == 0)
                bkgnd = s.getTextBkgnd();
        }
        for (int k = 0; k < 4; k++)
            margins[k] = margins[k] <= -100 ? 0f : margins[k] * scaleRatio * 72f;
        // Vertical alignment defaults to middle.
        int vAlign = margins[4] <= -100 ? TextStyle.VALIGN_MIDDLE : (int) margins[4];
        // The tab stop defaults to 0.5, which is 36 points at ratio 1.
        float tabStop = (margins[5] > 0 ? margins[5] : 0.5f) * scaleRatio * 72f;

        //文本块
        AffineTransform frame = (AffineTransform) local.clone();
        float boxW = width, boxH = height;
        if (textForm != null) {
            frame.translate(textForm.getTxtPinX(), height - textForm.getTxtPinY());
            if (Math.abs(textForm.getTxtAngle()) >= 0.00001f)
                frame.rotate(-textForm.getTxtAngle());
            frame.translate(-textForm.getTxtLocPinX(), textForm.getTxtLocPinY() - textForm.getTxtHeight());
            boxW = textForm.getTxtWidth();
            boxH = textForm.getTxtHeight();
        }
        //形状或其组合翻转后，把文本块翻回来以便阅读
        if ((flipX == 1) != fx) {
            frame.translate(boxW, 0);
            frame.scale(-1, 1);
        }
        if ((flipY == 1) != fy) {
            frame.translate(0, boxH);
            frame.scale(1, -1);
        }
        // The usable area in points is the box size times 72 less the margins.
        float areaW = boxW * 72f - margins[0] - margins[1];
        float areaH = boxH * 72f - margins[2] - margins[3];

        //逐段排版，每行为 {TextLayout的Vector, x位置的Vector, 行宽, 上升高度, 行高, 左缩进}
        FontRenderContext frc = new FontRenderContext(null, true, true);
        // Each entry holds five items: layouts, their x offsets, the left start, the ascent and
        // the line height, read below by index.
        Vector lines = new Vector();
        float blockH = 0f;
        int pos = 0;
        // Paragraphs end at '\n'; an empty one becomes a single space so it still takes a line.
        while (pos < text.length()) {
            int end = text.indexOf('\n', pos);
            if (end < 0)
                end = text.length();
            String p = end > pos ? text.substring(pos, end) : " ";
            // The para style is chosen by the paragraph's start offset in the text after fields
            // are put in.
            ParaStyle ps = getParaStyle(doc, sheets, pos);
            // Indents of -100 or below count as unset and become 0.
            float indFirst = ps.getIndFirst() > -100 ? ps.getIndFirst() * scaleRatio * 72f : 0f;
            float indLeft = ps.getIndLeft() > -100 ? ps.getIndLeft() * scaleRatio * 72f : 0f;
            float indRight = ps.getIndRight() > -100 ? ps.getIndRight() * scaleRatio * 72f : 0f;
            // Horizontal alignment defaults to center.
            int hAlign = ps.getHorzAlign() > -100 ? ps.getHorzAlign() : ParaStyle.HORIZALIGN_CENTER;
            blockH += ps.getSpBefore() * scaleRatio * 72f;

            AttributedString as = new AttributedString(p);
            // The whole paragraph first gets the format of the first char run, or format 0 without
            // runs; each run that overlaps the paragraph then overrides its part. A run 0 to 5 in
            // a paragraph from 3 to 10 covers offsets 0 to 2.
            setCharAttributes(as, doc, sheets, textParagraph.getCps() > 0 ? textParagraph.getCharPointer(0) : 0, 0, p.length());
            for (int i = 0; i < textParagraph.getCps(); i++) {
                int s = Math.max(textParagraph.getCharStart(i), pos) - pos;
                int e = Math.min(Math.min(textParagraph.getCharEnd(i), text.length()), end) - pos;
                // Empty overlaps are skipped, and so is the placeholder space of an empty
                // paragraph.
                if (s < e && end > pos)
                    setCharAttributes(as, doc, sheets, textParagraph.getCharPointer(i), s, e);
            }
            LineBreakMeasurer measurer = new LineBreakMeasurer(as.getIterator(), frc);
            // The wrap width is kept at 1 point or more so the measurer always moves forward.
            float wrap = Math.max(areaW - indLeft - indRight, 1f);
            boolean first = true;
            while (measurer.getPosition() < p.length()) {
                Vector layouts = new Vector();
                Vector xs = new Vector();
                // Only the first line of a paragraph starts at the first-line indent.
                float x = first ? indFirst : 0f;
                float ascent = 0f, lineH = 0f;
                while (true) {
                    int tab = p.indexOf('\t', measurer.getPosition());
                    // Each layout stops after the next tab, so each tab segment is measured apart;
                    // after the first segment requireNextWord makes nextLayout return null, ending
                    // the line, when the next word does not fit whole.
                    TextLayout tl = measurer.nextLayout(Math.max(wrap - x, 1f), tab < 0 ? p.length() : tab + 1, layouts.size() > 0);
                    if (tl == null)
                        break;
                    layouts.add(tl);
                    xs.add(new Float(x));
                    x += tl.getAdvance();
                    ascent = Math.max(ascent, tl.getAscent());
                    lineH = Math.max(lineH, tl.getAscent() + tl.getDescent() + tl.getLeading());
                    // The line ends when the paragraph ends or the segment did not stop on a tab,
                    // meaning it wrapped; otherwise x jumps to the next tab stop, so x 50 with
                    // stops of 36 goes to 72.
                    if (measurer.getPosition() >= p.length() || p.charAt(measurer.getPosition() - 1) != '\t')
                        break;
                    //制表位
                    x = ((int) (x / tabStop) + 1) * tabStop;
                }
                // A positive line spacing replaces the height of the tallest segment.
                if (ps.getSpLine() > 0)
                    lineH = ps.getSpLine() * scaleRatio * 72f;
                // Free space decides alignment: wrap 100 and line width 60 give 20 extra for
                // center and 40 for right; left alignment adds nothing.
                float free = wrap - x;
                float left = margins[0] + indLeft;
                if (hAlign == ParaStyle.HORIZALIGN_CENTER)
                    left += free / 2f;
                else if (hAlign == ParaStyle.HORIZALIGN_RIGHT)
                    left += free;
                lines.add(new Object[]{layouts, xs, new Float(left), new Float(ascent), new Float(lineH)});
                blockH += lineH;
                first = false;
            }
            // pos skips past the '\n' that ended the paragraph.
            blockH += ps.getSpAfter() * scaleRatio * 72f;
            pos = end + 1;
        }

        // Middle alignment centres the block in the area: height 100 and block 40 move it down 30;
        // a taller block moves above the top margin.
        float y = margins[2];
        if (vAlign == TextStyle.VALIGN_MIDDLE)
            y += (areaH - blockH) / 2f;
        else if (vAlign == TextStyle.VALIGN_BOTTOM)
            y += areaH - blockH;

        AffineTransform save = g.getTransform();
        g.transform(frame);
        // Layout is in points, so scaling by 1/72 maps them onto the block's inch units.
        g.scale(1 / 72.0, 1 / 72.0);
        //文本背景：0为透明，否则为颜色索引加1或#RRGGBB
        if (bkgnd.length() > 0 && !bkgnd.equals("0")) {
            try {
                g.setColor(bkgnd.startsWith("#") ? getColor(doc, bkgnd, bkgndTrans)
                        : getColor(doc, Integer.parseInt(bkgnd.trim()) - 1, bkgndTrans));
                g.fill(new Rectangle2D.Float(margins[0], y, areaW, blockH));
            } catch (NumberFormatException e) {
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            Object[] line = (Object[]) lines.get(i);
            Vector layouts = (Vector) line[0];
            Vector xs = (Vector) line[1];
            // Each line's baseline is its top plus its ascent, and each segment is drawn at the
            // line's left start plus its own x.
            float baseline = y + ((Float) line[3]).floatValue();
            for (int k = 0; k < layouts.size(); k++)
                ((TextLayout) layouts.get(k)).draw(g, ((Float) line[2]).floatValue() + ((Float) xs.get(k)).floatValue(), baseline);
            y += ((Float) line[4]).floatValue();
        }
        // Restores the caller's transform after the text.
        g.setTransform(save);
    }

    //把字段值放进文本中各字段的位置（各格式区间已由TextParagraph.arrangePointers移好）
    private String getFieldText() {
        String text = textParagraph.getText();
        // Fields are replaced from last to first so earlier start offsets stay valid when values
        // differ in length. Example: "A=##" with a field over 2 to 4 and value "42" gives "A=42".
        for (int i = textParagraph.getFps() - 1; i >= 0; i--) {
            int start = textParagraph.getFieldStart(i);
            int end = Math.min(textParagraph.getFieldEnd(i), text.length());
            // Ranges that start past the end of the text or run backwards are skipped; the end is
            // clamped to the text length.
            if (start > end || start >= text.length())
                continue;
            text = text.substring(0, start) + getVisioField(textParagraph.getFieldPointer(i)).getValue() + text.substring(end);
        }
        return text;
    }

    //字符格式：本形状的Char行优先，然后是文本样式表链
    private void setCharAttributes(AttributedString as, VisioDoc doc, Vector sheets, int ix, int start, int end) {
        // Own Char rows whose ID matches ix come first, then the char style of each sheet in chain
        // order.
        Vector list = new Vector();
        for (int i = 0; charStyles != null && i < charStyles.size(); i++) {
            if (((CharStyle) charStyles.get(i)).getID() == ix)
                list.add(charStyles.get(i));
        }
        for (int i = 0; i < sheets.size(); i++)
            list.add(((StyleEntry) sheets.get(i)).getTheCharStyle());
        // The first font, style and size that are not negative and the first non-empty color win;
        // transparency is taken from the first entry only.
        int font = -1, style = -1;
        float size = -1f, trans = list.size() > 0 ? ((CharStyle) list.get(0)).getColorTrans() : 0f;
        String color = "";
        for (int i = 0; i < list.size(); i++) {
            CharStyle c = (CharStyle) list.get(i);
            if (font < 0) font = c.getFont();
            if (style < 0) style = c.getStyle();
            if (size < 0) size = c.getSize();
            if (color.length() == 0) color = c.getColor();
        }
        String family = "SansSerif";
        // The font index is looked up in the document's font table, which must not be null; an
        // unknown index keeps SansSerif.
        FontEntry fe = (FontEntry) doc.getFontEntries().get(String.valueOf(font));
        if (fe != null && fe.getName() != null)
            family = fe.getName();
        if (style < 0)
            style = 0;
        // Style bits map to bold and italic; underline is added as its own attribute below.
        int awtStyle = ((style & CharStyle.FONT_BOLD) != 0 ? Font.BOLD : 0) | ((style & CharStyle.FONT_ITALIC) != 0 ? Font.ITALIC : 0);
        // An unset size uses 1/6, which is 12 points at ratio 1.
        Font f = new Font(family, awtStyle, 1).deriveFont((size > 0 ? size : 1f / 6f) * scaleRatio * 72f);
        as.addAttribute(TextAttribute.FONT, f, start, end);
        // An unset color falls back to index 0.
        as.addAttribute(TextAttribute.FOREGROUND, getColor(doc, color.length() > 0 ? color : "0", trans), start, end);
        if ((style & CharStyle.FONT_UNDERLINE) != 0)
            as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, start, end);
    }

    //段落格式：位置所在的pp区间指向的Para行，然后是文本样式表链
    private ParaStyle getParaStyle(VisioDoc doc, Vector sheets, int pos) {
        // ix becomes the pointer of the last para run holding pos, or 0 when none does.
        int ix = 0;
        for (int i = 0; i < textParagraph.getPps(); i++) {
            if (textParagraph.getParaStart(i) <= pos && pos < textParagraph.getParaEnd(i))
                ix = textParagraph.getParaPointer(i);
        }
        Vector list = new Vector();
        for (int i = 0; paraStyles != null && i < paraStyles.size(); i++) {
            if (((ParaStyle) paraStyles.get(i)).getID() == ix)
                list.add(paraStyles.get(i));
        }
        for (int i = 0; i < sheets.size(); i++) {
            if (((StyleEntry) sheets.get(i)).getTheParaStyle() != null)
                list.add(((StyleEntry) sheets.get(i)).getTheParaStyle());
        }
        ParaStyle r = new ParaStyle();
        // Entries are merged from last to first, deepest sheet first, so the shape's own rows
        // overwrite sheet values; -100 or below marks unset, and a spacing of 0 counts as unset.
        // Example: a sheet's left indent 0.25 survives when the own row has -100.
        for (int i = list.size() - 1; i >= 0; i--) {
            ParaStyle p = (ParaStyle) list.get(i);
            if (p.getIndFirst() > -100) r.setIndFirst(p.getIndFirst());
            if (p.getIndLeft() > -100) r.setIndLeft(p.getIndLeft());
            if (p.getIndRight() > -100) r.setIndRight(p.getIndRight());
            if (p.getSpLine() > -100) r.setSpLine(p.getSpLine());
            if (p.getSpBefore() != 0f) r.setSpBefore(p.getSpBefore());
            if (p.getSpAfter() != 0f) r.setSpAfter(p.getSpAfter());
            if (p.getHorzAlign() > -100) r.setHorzAlign(p.getHorzAlign());
        }
        return r;
    }

    /**
     * Linear search by IX; when nothing matches, an empty new field is returned, so the
     * substitution inserts nothing.
     */
    public VisioField getVisioField(int ix) {
        for (int i = 0; visioFields != null && i < visioFields.size(); i++) {
            if (((VisioField) visioFields.get(i)).getIX() == ix)
                return (VisioField) visioFields.get(i);
        }
        return new VisioField();
    }

    /**
     * Parses semicolon-separated layer indices: "0;2" gives {0, 2}; a token that is not a number
     * throws NumberFormatException.
     */
    public void setLayerMember(String member) {
        if (member == null || member.trim().length() == 0) {
            layerMember = new int[0];
            return;
        }
        StringTokenizer st = new StringTokenizer(member, ";");
        layerMember = new int[st.countTokens()];
        for (int i = 0; i < layerMember.length; i++)
            layerMember[i] = Integer.parseInt(st.nextToken().trim());
    }

    public int[] getLayerMember() {
        return layerMember;
    }

    /**
     * These IDs start the second chain in getSheets.
     */
    public void setDefaultStype(int lineStyle, int fillStyle, int textStyle) {
        defaultLineStyle = lineStyle;
        defaultFillStyle = fillStyle;
        defaultTextStyle = textStyle;
    }

    //以下是读写外部成员的方法
    public float getPinX() { return pinX; }
    public float getPinY() { return pinY; }
    public float getLocPinX() { return locPinX; }
    public float getLocPinY() { return locPinY; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getAngle() { return angle; }
    public int getFlipX() { return flipX; }
    public int getFlipY() { return flipY; }
    public StyleEntry getStyleEntry() { return styleEntry; }
    public int getDefaultLineStyle() { return defaultLineStyle; }
    public int getDefaultFillStyle() { return defaultFillStyle; }
    public int getDefaultTextStyle() { return defaultTextStyle; }
    public int getPatternFlags() { return patternFlags; }
    public int getPatternedLineColor() { return patternedLineColor; }
    public float getPatternedLineTrans() { return patternedLineTrans; }
    public String getName() { return name; }
    public Vector getGeomCommands() { return geomCommands; }
    public Vector getTabsStyles() { return tabsStyles; }
    public Vector getCharStyles() { return charStyles; }
    public Vector getParaStyles() { return paraStyles; }
    public Vector getVisioFields() { return visioFields; }
    public TextForm getTextForm() { return textForm; }

    public void setPinX(float pinX) { this.pinX = pinX; }
    public void setPinY(float pinY) { this.pinY = pinY; }
    public void setLocPinX(float locPinX) { this.locPinX = locPinX; }
    public void setLocPinY(float locPinY) { this.locPinY = locPinY; }
    public void setWidth(float width) { this.width = width; }
    public void setHeight(float height) { this.height = height; }
    public void setAngle(float angle) { this.angle = angle; }
    public void setFlipX(int flipX) { this.flipX = flipX; }
    public void setFlipY(int flipY) { this.flipY = flipY; }
    public void setStyleEntry(StyleEntry styleEntry) { this.styleEntry = styleEntry; }
    public void setDefaultLineStyle(int style) { defaultLineStyle = style; }
    public void setDefaultFillStyle(int style) { defaultFillStyle = style; }
    public void setDefaultTextStyle(int style) { defaultTextStyle = style; }
    /**
     * Affects only later draws, since every length is multiplied by it at draw time.
     */
    public void setScaleRatio(float scaleRatio) { this.scaleRatio = scaleRatio; }
    public void setPatternFlags(int flags) { patternFlags = flags; }
    public void setPatternedLineColor(int color) { patternedLineColor = color; }
    public void setPatternedLineTrans(float trans) { patternedLineTrans = trans; }
    public void setName(String name) { this.name = name; }
    /**
     * These new methods replace the list with an empty one, dropping any earlier entries.
     */
    public void newGeomCommands() { geomCommands = new Vector(); }
    public void newTabsStyles() { tabsStyles = new Vector(); }
    public void newCharStyles() { charStyles = new Vector(); }
    public void newParaStyles() { paraStyles = new Vector(); }
    public void newVisioFields() { visioFields = new Vector(); }
    public void setComSequence(int sequence) { comSequence = sequence; }
    public void setCharsIncluded(boolean included) { charsIncluded = included; }
    public void setHideText(boolean hide) { hideText = hide; }
    public void setTextForm(TextForm textForm) { this.textForm = textForm; }
    public void setTextParagraph(TextParagraph paragraph) { textParagraph = paragraph; }
    public void setForeignObject(ForeignObject foreignObject) { this.foreignObject = foreignObject; }
}
