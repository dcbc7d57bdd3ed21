/*
 * Draws and adjusts a group shape whose child shapes sit in a Vector, which must be created with
 * newVisioShapes before draw, arrangeCoord or setLineColor run. draw builds one transform for the
 * group's local frame from its pin, angle, flips and local pin, passes it to each visible child,
 * and draws the group's own geometry before or after them according to displayMode. arrangeCoord
 * mirrors vertical pin positions down the tree, and setLineColor pushes one line colour to the
 * group and all its nested shapes.
 */
package com.fendatec.Visio.Shape;

import com.fendatec.Visio.Docs.VisioDoc;
import com.fendatec.Visio.Shape.Style.LineStyle;
import com.fendatec.Visio.Shape.Style.StyleEntry;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Vector;

/**
 * 这个类实现了Visio的组合图形，表现为一个包含了很多VisioShape的集合。
 */
public class VisioShapeContainer extends VisioShape {
    /**
     * Every element is cast to VisioShape, so anything else stored here makes draw, arrangeCoord
     * and setLineColor throw ClassCastException; the field is null until newVisioShapes.
     */
    private Vector visioShapes;                    //本组合图形的数据成员集合
    /**
     * draw tests for exactly 1 and 2, so any other value skips the group's own drawing entirely.
     */
    private int displayMode = 2;        //本组合图形的Z轴属性：1 先画自身，2 后画自身
    /**
     * 组合图形本身不做点的包含判断，始终返回false。
     */
    public boolean ifContain(int x, int y) {
        // Hit tests on the group itself return false whatever the point.
        return false;
    }
    public boolean ifIntersectWithWin() {
        return false;
    }
    /**
     * 此方法利用矩阵的变换，重载了基类VisioShape中的draw(...)方法。
     * VisioShapeContainer重要的一步工作是计算出出于其中的所有其它VisioShape对象的坐标位置
     * 然后分别调用它们的draw方法。特别要说明的是Pin及LocPin的区别。
     */
    public void draw(
            AffineTransform at, Graphics2D g,
            VisioDoc doc,
            float parentWidth, float parentHeight, boolean flipX, boolean flipY,
            int upDownFlag) {
        // Shorthand that draws without pattern forwarding or a path, passing 0 and 1 as the range
        // ends.
        draw(at, g, doc, parentWidth, parentHeight, flipX, flipY, upDownFlag, false, null, 0f, 1f);
    }
    public void draw(
            AffineTransform at,      //父对象的变换
            Graphics2D g,           //绘图区
            VisioDoc doc,          //所属文档
            float parentWidth,       //父图形的宽度
            float parentHeight,      //父图形的高度
            boolean flipX,
            boolean flipY,
            int upDownFlag,
            boolean ifForward,
            GeneralPath aGPath,
            float alongGlowLineStart,
            float alongGlowLineEnd
    ) {
        // flipX and flipY are toggled below for the children, so the incoming values are kept for
        // the group's own drawing.
        boolean ori_flipX = flipX, ori_flipY = flipY;    //保存原始的翻转值

        //得到当前绘图设备的类型
        int deviceType = g.getDeviceConfiguration().getDevice().getType();

        //在本图形中重建子图形的变换链
        //Pin坐标决定了图形移动后的位置
        AffineTransform scale = null;
        // Cloned so that translating and rotating here never changes the caller's transform, which
        // is still what super.draw receives.
        AffineTransform change = (AffineTransform) at.clone();
        // Example: pin (10, 20), local pin (2, 3), height 6, no angle and no flip: the later
        // translate adds (-2, 3 - 6), so a child point (0, 0) lands at (8, 17) before the parent
        // transform applies.
        change.translate(getPinX(), getPinY());

        //图形旋转
        if (Math.abs(this.getAngle()) >= 0.00001f)
            change.rotate(-1 * this.getAngle());

        //翻转处理
        if (this.getFlipX() == 1) {
            // Mirroring is concatenated after the rotation, so it acts in the group's rotated
            // frame; toggling flipX lets nested flips cancel, so two flipped levels pass false to
            // the grandchildren.
            scale = new AffineTransform();
            scale.scale(-1, 1);
            change.concatenate(scale);
            //翻转后，局部坐标系的X轴的正方向为左
            flipX = !flipX;
        }

        // Same as the X case: a vertical mirror in the rotated frame, with flipY toggled for the
        // children.
        if (this.getFlipY() == 1) {
            scale = new AffineTransform();
            scale.scale(1, -1);
            change.concatenate(scale);
            //翻转后，局部坐标系的Y轴的正方向为上
            flipY = !flipY;
        }

        //坐标归零
        change.translate(0f - this.getLocPinX(), this.getLocPinY() - this.getHeight());

        //如绘在后面
        if (displayMode == 1)
            super.draw(at, g, doc,
                    this.getWidth(), this.getHeight(), ori_flipX, ori_flipY, upDownFlag, ifForward, aGPath, alongGlowLineStart, alongGlowLineEnd);

        //遍历其中的子图形
        for (int i = 0; i < visioShapes.size(); i++) {

            // Children are drawn in Vector order, so later ones paint over earlier ones; with no
            // current page every child is drawn, otherwise the page decides visibility for the
            // device type (screen, printer or image buffer) read from g.
            Object o = visioShapes.get(i);

            //如果该图形所在的层不可见则不显示
            if (doc.getCurVisioPage() == null || doc.getCurVisioPage().ifVisible((VisioShape) o, deviceType)) {
                //把本图形的图案线设置传给子图形
                if (ifForward) {
                    ((VisioShape) o).setPatternFlags(this.getPatternFlags());
                    ((VisioShape) o).setPatternedLineColor(this.getPatternedLineColor());
                    ((VisioShape) o).setPatternedLineTrans(this.getPatternedLineTrans());
                }
                // Nested groups get this group's transform and size and build their own chain,
                // while only plain shapes first get the group's default line, fill and text
                // styles; when ifForward is set, the pattern settings written into the child above
                // stay there after drawing.
                if (o instanceof VisioShapeContainer) {
                    ((VisioShapeContainer) o).draw(//此处传来的值是在子图相对与父图的变换
                            change,
                            g, doc,
                            this.getWidth(), this.getHeight(), flipX, flipY, upDownFlag,
                            ifForward, aGPath, alongGlowLineStart, alongGlowLineEnd);
                } else {
                    //设置缺省的线形、填充
                    ((VisioShape) o).setDefaultStype(getDefaultLineStyle(), getDefaultFillStyle(), getDefaultTextStyle());
                    ((VisioShape) o).draw(//此处传来的值是在子图相对与父图的变换
                            change,
                            g, doc,
                            this.getWidth(), this.getHeight(), flipX, flipY, upDownFlag,
                            ifForward, aGPath, alongGlowLineStart, alongGlowLineEnd);
                }
            }
        }

        //如绘在前面
        if (displayMode == 2)
            super.draw(at, g, doc,
                    this.getWidth(), this.getHeight(), ori_flipX, ori_flipY, upDownFlag, ifForward, aGPath, alongGlowLineStart, alongGlowLineEnd);
    }

    /**
     * 重新整理组合中各个子图形的坐标，
     * 这里重载了VisioShape中定义的同名方法。
     */
    public void arrangeCoord(float s) {
        //处理自己
        this.setPinY(s - this.getPinY());
        //处理子图
        for (int i = 0; i < visioShapes.size(); i++) {
            // Example: with s = 100 and pinY 30 the group's pin becomes 70, and a plain child with
            // pinY 2 in a group 10 high becomes 8; each call mirrors again, so a second call
            // restores the old values.
            Object o = visioShapes.get(i);
            // Nested groups are mirrored against this group's height, the same span used for plain
            // children.
            if (o instanceof VisioShapeContainer) {
                ((VisioShapeContainer) o).arrangeCoord(this.getHeight());
            } else {
                ((VisioShape) o).setPinY(this.getHeight() - ((VisioShape) o).getPinY());
            }
        }
    }

    //以下是读写外部成员的方法
    public Vector getVisioShapes() {
        // Returns the Vector held in the field, so adding or removing through it changes what draw
        // visits.
        return visioShapes;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Replaces any existing list with an empty one, dropping earlier children.
     */
    public void newVisioShapes() {
        visioShapes = new Vector();
    }

    public void setDisplayMode(int iMode) {
        displayMode = iMode;
    }

    //对组合中的线形图的转色
    public void setLineColor(int color) {
        //如果没有样式或线形，则新建一个
        if (this.getStyleEntry() == null)
            this.setStyleEntry(new StyleEntry());
        // A missing style entry or line style is created on demand so the colour has a place to
        // go; existing line settings are kept and only the colour changes.
        if (this.getStyleEntry().getTheLineStyle() == null)
            this.getStyleEntry().setTheLineStyle(new LineStyle());
        this.getStyleEntry().getTheLineStyle().setLineColor(color);
        //对其中的子图处理线形属性
        for (int i = 0; i < visioShapes.size(); i++) {
            Object o = visioShapes.get(i);
            // Recursion reaches every nested group, and plain children apply the colour through
            // their own setLineColor.
            if (o instanceof VisioShapeContainer) {
                ((VisioShapeContainer) o).setLineColor(color);
            } else {
                ((VisioShape) o).setLineColor(color);
            }
        }
    }
}
