/*
 * Holds a shape's line settings: weight, colour, pattern, cap, corner rounding and the arrow style
 * and size at each end, plus string references for the pattern and both arrows. Most numeric
 * fields start at -1 as a not-set marker, while the cap starts at ROUND_CAP and the colour
 * transparency at 0. Setters store values without any checks.
 */
package com.fendatec.Visio.Shape.Style;

/**
 * 图型的线形属性描述类
 */
public class LineStyle {
    //关于线端的处理类型。
    public final static int ROUND_CAP = 0;		//圆线端
    /**
     * Cap codes are exclusive choices for lineCap: 0 for round and 1 for square.
     */
    public final static int SQUARE_CAP = 1;

    private float lineWeight = -1;  //线宽，-1表示未设置
    private int lineColor = -1;  //线色，-1表示未设置
    private int linePattern = -1; //填线范式，-1表示未设置
    /**
     * Each of the three reference strings sits beside a numeric code for the same thing and starts
     * as null.
     */
    private String linePatternUse = null;   //填线范式的引用
    private int lineCap = ROUND_CAP;  //线端类型
    /**
     * Starts at -1 like the other not-set markers.
     */
    private float rounding = -1;    //圆角半径
    private int beginArrow = -1; //线起始段的箭头样式，-1表示未设置
    private String beginArrowUse = null;    //起始端箭头的引用
    private int endArrow = -1;       //线终止段的箭头样式，-1表示未设置
    private String endArrowUse = null;    //终止端箭头的引用
    private int beginArrowSize = -1; //线起始段的箭头尺寸，-1表示未设置
    private int endArrowSize = -1;   //线终止段的箭头尺寸，-1表示未设置
    /**
     * Starts at 0 rather than -1, so it reads as a real value even on a style that never set it.
     */
    private float lineColorTrans = 0f;


//下面是对应以上数据成员的读出控制方法。	

    public float getLineWeight() {
        return lineWeight;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getLinePattern() {
        return linePattern;
    }

    public String getLinePatternUse() {
        return linePatternUse;
    }

    public int getLineCap() {
        return lineCap;
    }

    public float getRounding() {
        return rounding;
    }

    public int getBeginArrow() {
        return beginArrow;
    }

    public int getEndArrow() {
        return endArrow;
    }

    public int getBeginArrowSize() {
        return beginArrowSize;
    }

    public int getEndArrowSize() {
        return endArrowSize;
    }

    public float getLineColorTrans() {
        return lineColorTrans;
    }

    public String getBeginArrowUse() {
        return beginArrowUse;
    }

    public String getEndArrowUse() {
        return endArrowUse;
    }

//下面是对应以上数据成员的设置方法

    public void setLineWeight(float lineWeight) {
        this.lineWeight = lineWeight;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLinePattern(int linePattern) {
        this.linePattern = linePattern;
    }

    public void setLinePatternUse(String use) {
        linePatternUse = use;
    }

    public void setLineCap(int lineCap) {
        // Any int is stored; values other than ROUND_CAP and SQUARE_CAP are not rejected.
        this.lineCap = lineCap;
    }

    public void setRounding(float rounding) {
        this.rounding = rounding;
    }

    public void setBeginArrow(int beginArrow) {
        this.beginArrow = beginArrow;
    }

    public void setEndArrow(int endArrow) {
        this.endArrow = endArrow;
    }

    public void setBeginArrowSize(int beginArrowSize) {
        this.beginArrowSize = beginArrowSize;
    }

    public void setEndArrowSize(int endArrowSize) {
        this.endArrowSize = endArrowSize;
    }

    public void setLineColorTrans(float lineColorTrans) {
        this.lineColorTrans = lineColorTrans;
    }

    public void setBeginArrowUse(String use) {
        beginArrowUse = use;
    }

    public void setEndArrowUse(String use) {
        endArrowUse = use;
    }

}
