/*
 * Holds the text block settings of a shape: four margins, vertical alignment, background color and
 * its transparency, direction and default tab stop, each behind a plain getter and setter. Margins
 * and verticalAlign start at -100 and are returned as is, so callers must treat -100 as unset. The
 * other fields start at 0, false or an empty string.
 */
package com.fendatec.Visio.Shape.Style;

public class TextStyle {
    /**
     * 垂直对齐方式
     * 如果文本块larger比总的文本还要多,
     * 则对齐方式可为:
     */
    public static final int VALIGN_TOP = 0;
    /**
     * verticalAlign may hold one of these codes 0 to 2, but setVerticalAlign accepts any int, and
     * the field starts at -100.
     */
    public static final int VALIGN_MIDDLE = 1;
    public static final int VALIGN_BOTTOM = 2;

    /**
     * 文本块的左侧边界间距(如旋转,则为上边界),固定值
     */
    private float leftMargin = -100;

    /**
     * 文本块的右侧边界间距(如旋转,则为下边界),固定
     */
    private float rightMargin = -100;

    /**
     * 文本块的上侧边界间距(如旋转,则为右边界),固定
     */
    private float topMargin = -100;
    /**
     * 文本块的下侧边界间距(如旋转,则为左边界),固定
     */
    private float bottomMargin = -100;

    /**
     * 垂直对齐方式
     */
    private int verticalAlign = -100;

    /**
     * 形状文本块的背景颜色
     */
    private String textBkgnd = "";

    /**
     * 文本块背景颜色透明度
     * 设置文字背景颜色的透明度
     */
    private float textBkgndTrans = 0;

    /**
     * 文本块的排列方向
     * 如果是文本块的排列的方向为从文本块的底部到顶部则为True,否则为Flase
     * 在默认中,这个数值通常是Flase
     */
    private boolean textDirection = false;

    /**
     * 默认tab结束位置的间距
     * 该属性返回或指定了在标签后,单位为度量的形状.
     */
    private float defaultTabStop = 0;


    /**
     * 获取文字块的左侧边界间距
     */
    public float getLeftMargin() {
        // Returns -100 for a margin never set; unlike ParaStyle.getSpBefore, no 0 is substituted
        // here, and the same holds for the other three margins.
        return this.leftMargin;
    }

    /**
     * 获取文字块的右侧边界间距
     */
    public float getRightMargin() {
        return this.rightMargin;
    }

    /**
     * 获取文字块的上侧边界间距
     */
    public float getTopMargin() {
        return this.topMargin;
    }

    /**
     * 获取文字块的下侧边界间距
     */
    public float getBottomMargin() {
        return this.bottomMargin;
    }

    /**
     * 获取垂直对齐方式
     */
    public int getVerticalAlign() {
        return this.verticalAlign;
    }

    /**
     * 获取形状文本块的背景颜色
     */
    public String getTextBkgnd() {
        // Starts as an empty string rather than null, but setTextBkgnd stores whatever it is
        // given, null included.
        return this.textBkgnd;
    }

    /**
     * 获取文本块背景颜色透明度
     */
    public float getTextBkgndTrans() {
        // textBkgndTrans starts at 0, the same as an explicit 0, so an unset transparency cannot
        // be told apart from a set one.
        return this.textBkgndTrans;
    }

    /**
     * 获取文本块的排列方向
     */
    public boolean getTextDirection() {
        return this.textDirection;
    }

    /**
     * 获取默认tab结束位置的间距
     */
    public float getDefaultTabStop() {
        // defaultTabStop starts at 0, not at the -100 used by the margins.
        return this.defaultTabStop;
    }

    /**
     * 设置文字块的左侧边界间距
     */
    public void setLeftMargin(float data) {
        this.leftMargin = data;
    }

    /**
     * 设置文字块的右侧边界间距
     */
    public void setRightMargin(float data) {
        this.rightMargin = data;
    }

    /**
     * 设置文字块的上侧边界间距
     */
    public void setTopMargin(float data) {
        this.topMargin = data;
    }

    /**
     * 设置文字块的下侧边界间距
     */
    public void setBottomMargin(float data) {
        this.bottomMargin = data;
    }

    /**
     * 设置垂直对齐方式
     */
    public void setVerticalAlign(int data) {
        this.verticalAlign = data;
    }

    /**
     * 设置形状文本块的背景颜色
     */
    public void setTextBkgnd(String data) {
        this.textBkgnd = data;
    }

    /**
     * 设置文本块背景颜色透明度
     */
    public void setTextBkgndTrans(float data) {
        this.textBkgndTrans = data;
    }

    /**
     * 设置文本块的排列方向
     */
    public void setTextDirection(boolean data) {
        this.textDirection = data;
    }

    /**
     * 设置默认tab结束位置的间距
     */
    public void setDefaultTabStop(float data) {
        this.defaultTabStop = data;
    }
}
