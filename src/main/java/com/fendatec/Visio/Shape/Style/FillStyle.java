/*
 * Holds a shape's fill settings and most of its shadow settings as plain fields behind getters and
 * setters, with no logic or validation. Colour and pattern codes start at -1; transparencies,
 * shadow offsets, angle, scale and shadow type start at 0; the pattern reference starts as null.
 * Readers therefore need to tell these starting values apart from values that were actually set.
 */
package com.fendatec.Visio.Shape.Style;

/**
 *  图形的填充属性类，同时也包含了阴影的大部分的属性。
 */
public class FillStyle {
    /**
     * fillForegnd, fillBkgnd and fillPattern hold integer codes starting at -1, as do the three
     * shadow codes below; nothing in this class turns the codes into colours or patterns.
     */
    private int fillForegnd = -1;   //填充前景色
    private int fillBkgnd = -1;     //填充后景色
    private int fillPattern = -1;   //填充模图代码
    /**
     * A string reference to a pattern, kept beside the numeric fillPattern code; it starts as
     * null, so callers check it before use.
     */
    private String fillPatternUse = null;   //填充模图的引用
    private int shdwForegnd = -1;      //阴影前景色
    private int shdwBkgnd = -1;        //阴影后景色
    private int shdwPattern = -1;      //阴影填模
    /**
     * Unlike the other shadow codes, the shadow type starts at 0 rather than -1.
     */
    private int shapeShdwType = 0;      //阴影类型

    /**
     * All four transparency values start at 0, and their setters store any float with no clamping
     * to a range.
     */
    private float fillForegndTrans = 0f;    //前景透明度
    private float fillBkgndTrans = 0f;      //后景透明度
    private float shdwForegndTrans = 0f;    //阴影前景透明度
    private float shdwBkgndTrans = 0f;      //阴影后景透明度

    /**
     * Shadow offsets along each axis start at 0 and are stored exactly as given.
     */
    private float shapeShdwOffsetX = 0f;
    private float shapeShdwOffsetY = 0f;
    private float shapeShdwObliqueAngle = 0f;    //斜角
    /**
     * Starts at 0 like the other shadow geometry fields.
     */
    private float shapeShdwScaleFactor = 0f;         //阴影縮放比

    //以下为各成员的读出控制方法
    public int getFillForegnd() {
        return fillForegnd;
    }

    public int getFillBkgnd() {
        return fillBkgnd;
    }

    public int getFillPattern() {
        return fillPattern;
    }

    public int getShdwForegnd() {
        return shdwForegnd;
    }

    public int getShdwBkgnd() {
        return shdwBkgnd;
    }

    public int getShdwPattern() {
        return shdwPattern;
    }

    public float getFillForegndTrans() {
        return fillForegndTrans;
    }

    public float getFillBkgndTrans() {
        return fillBkgndTrans;
    }

    public float getShdwForegndTrans() {
        return shdwForegndTrans;
    }

    public float getShdwBkgndTrans() {
        return shdwBkgndTrans;
    }

    public float getShapeShdwOffsetX() {
        return shapeShdwOffsetX;
    }

    public float getShapeShdwOffsetY() {
        return shapeShdwOffsetY;
    }

    public float getShapeShdwObliqueAngle() {
        return shapeShdwObliqueAngle;
    }

    public float getShapeShdwScaleFactor() {
        return shapeShdwScaleFactor;
    }

    public int getShapeShdwType() {
        return shapeShdwType;
    }

    public String getFillPatternUse() {
        return fillPatternUse;
    }

//以下为各成员的写出控制方法

    public void setFillForegnd(int fillForegnd) {
        this.fillForegnd = fillForegnd;
    }

    public void setFillBkgnd(int fillBkgnd) {
        this.fillBkgnd = fillBkgnd;
    }

    public void setFillPattern(int fillPattern) {
        this.fillPattern = fillPattern;
    }

    public void setShdwForegnd(int shdwForegnd) {
        this.shdwForegnd = shdwForegnd;
    }

    public void setShdwBkgnd(int shdwBkgnd) {
        this.shdwBkgnd = shdwBkgnd;
    }

    public void setShdwPattern(int shdwPattern) {
        this.shdwPattern = shdwPattern;
    }

    public void setFillForegndTrans(float fillForegndTrans) {
        this.fillForegndTrans = fillForegndTrans;
    }

    public void setFillBkgndTrans(float fillBkgndTrans) {
        this.fillBkgndTrans = fillBkgndTrans;
    }

    public void setShdwForegndTrans(float shdwForegndTrans) {
        this.shdwForegndTrans = shdwForegndTrans;
    }

    public void setShdwBkgndTrans(float shdwBkgndTrans) {
        this.shdwBkgndTrans = shdwBkgndTrans;
    }

    public void setShapeShdwOffsetX(float shapeShdwOffsetX) {
        this.shapeShdwOffsetX = shapeShdwOffsetX;
    }

    public void setShapeShdwOffsetY(float shapeShdwOffsetY) {
        this.shapeShdwOffsetY = shapeShdwOffsetY;
    }

    public void setShapeShdwObliqueAngle(float shapeShdwObliqueAngle) {
        this.shapeShdwObliqueAngle = shapeShdwObliqueAngle;
    }

    public void setShapeShdwScaleFactor(float shapeShdwScaleFactor) {
        this.shapeShdwScaleFactor = shapeShdwScaleFactor;
    }

    public void setShapeShdwType(int shapeShdwType) {
        this.shapeShdwType = shapeShdwType;
    }

    /**
     * Accepts null, which is also the starting value of this reference.
     */
    public void setFillPatternUse(String fillPatternUse) {
        this.fillPatternUse = fillPatternUse;
    }

}
