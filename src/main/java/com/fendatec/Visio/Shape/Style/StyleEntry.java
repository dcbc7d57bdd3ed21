/*
 * Groups everything known about one style: its ID, a mode string and an int for line, fill and
 * text, and an optional detail object for line, fill, text, character and paragraph formatting.
 * Callers fill it through setters and read it back through getters. Nothing links the int fields
 * to the detail objects, so each can be set alone. Every detail getter except getTheCharStyle
 * returns null while its object is unset.
 */
package com.fendatec.Visio.Shape.Style;

public class StyleEntry {
    /**
     * 样式ID
     */
    private int styleID;

    /**
     * 线条的样式模式
     */
    private String lineMode;

    /**
     * 填充样式模式
     */
    private String fillMode;

    /**
     * 文本样式模式
     */
    private String textMode;

    /**
     * 段落样式模式
     */
    private String paraMode;

    /**
     * 字符样式模式
     */
    private String charMode;

    /**
     * 线条的样式 本身
     */
    private int lineStyle = 0;

    /**
     * 填充样式
     */
    private int fillStyle = 0;

    /**
     * 文本样式
     */
    private int textStyle = 0;

    /**
     * 线条样式的具体参数,未设置时为空
     */
    private LineStyle theLineStyle = null;

    /**
     * 填充样式的具体参数,未设置时为空
     */
    private FillStyle theFillStyle = null;

    /**
     * 文本样式的具体参数,未设置时为空
     */
    private TextStyle theTextStyle = null;

    /**
     * 字符样式的具体参数,未设置时为空
     */
    private CharStyle theCharStyle = null;

    /**
     * 段落样式的具体参数,未设置时为空
     */
    private ParaStyle theParaStyle = null;

    /**
     * 获取样式ID
     *
     * @return 样式ID
     */
    public int getStyleID() {
        // styleID has no initializer, so it reads as 0 until setStyleID is called.
        return this.styleID;
    }


    /**
     * 获取线条的样式模式
     */
    public String getLineMode() {
        return this.lineMode;
    }

    /**
     * 获取填充样式模式
     */
    public String getFillMode() {
        return this.fillMode;
    }

    /**
     * 获取文本样式模式
     */
    public String getTextMode() {
        return this.textMode;
    }

    /**
     * 获取段落样式模式
     */
    public String getParaMode() {
        return this.paraMode;
    }

    /**
     * 获取字符样式模式
     */
    public String getCharMode() {
        return this.charMode;
    }

    /**
     * 获取线条的样式 本身
     */
    public int getLineStyle() {
        // lineStyle, fillStyle and textStyle start at 0 rather than a negative marker, so an unset
        // value cannot be told apart from an explicit 0.
        return this.lineStyle;
    }

    /**
     * 获取填充样式
     */
    public int getFillStyle() {
        return this.fillStyle;
    }

    /**
     * 获取文本样式
     */
    public int getTextStyle() {
        return this.textStyle;
    }

    /**
     * 该线型具体参数
     */
    public LineStyle getTheLineStyle() {
        // May return null, so callers must check before reading line parameters; the same holds
        // for the fill, text and paragraph getters.
        return this.theLineStyle;
    }

    /**
     * 获取填充样式的具体参数
     */
    public FillStyle getTheFillStyle() {
        return this.theFillStyle;
    }

    /**
     * 获取文本样式的具体参数
     */
    public TextStyle getTheTextStyle() {
        return this.theTextStyle;
    }

    /**
     * 获取字符样式的具体参数
     */
    public CharStyle getTheCharStyle() {
        // When no character style is stored, a new default CharStyle is built on every call and is
        // not kept, so changes made to the returned object are lost, and two calls give two
        // different objects.
        if (this.theCharStyle != null)
            return this.theCharStyle;
        else
            return new CharStyle();
    }

    /**
     * 获取段落样式的具体参数
     */
    public ParaStyle getTheParaStyle() {
        // Unlike getTheCharStyle, this returns null when no paragraph style was set.
        return this.theParaStyle;
    }

    /**
     * 设置样式ID
     *
     * @param styleID 样式ID
     */
    public void setStyleID(int styleID) {
        this.styleID = styleID;
    }

    /**
     * 设置线条的样式模式
     */
    public void setLineMode(String lineMode) {

        this.lineMode = lineMode;
    }

    /**
     * 设置填充样式模式
     */
    public void setFillMode(String fillMode) {

        this.fillMode = fillMode;
    }

    /**
     * 设置文本样式模式
     */
    public void setTextMode(String textMode) {

        this.textMode = textMode;
    }

    /**
     * 设置段落样式模式
     */
    public void setParaMode(String paraMode) {

        this.paraMode = paraMode;
    }

    /**
     * 设置字符样式模式
     */
    public void setCharMode(String charMode) {

        this.charMode = charMode;
    }

    /**
     * 设置线条的样式 本身
     */
    public void setLineStyle(int lineStyle) {

        this.lineStyle = lineStyle;
    }

    /**
     * 设置填充样式
     */
    public void setFillStyle(int fillStyle) {

        this.fillStyle = fillStyle;
    }

    /**
     * 设置文本样式
     */
    public void setTextStyle(int textStyle) {

        this.textStyle = textStyle;
    }

    /**
     * 设置该线型具体参数
     */
    public void setTheLineStyle(LineStyle data) {

        this.theLineStyle = data;
    }


    /**
     * 设置填充样式的具体参数
     */
    public void setTheFillStyle(FillStyle data) {

        this.theFillStyle = data;
    }

    /**
     * 设置文本样式的具体参数
     */
    public void setTheTextStyle(TextStyle data) {

        this.theTextStyle = data;
    }

    /**
     * 设置字符样式的具体参数
     */
    public void setTheCharStyle(CharStyle data) {

        // Passing null here brings back the fallback in getTheCharStyle, which then returns a
        // fresh default object.
        this.theCharStyle = data;
    }

    /**
     * 设置段落样式的具体参数
     */
    public void setTheParaStyle(ParaStyle data) {

        this.theParaStyle = data;
    }
}
