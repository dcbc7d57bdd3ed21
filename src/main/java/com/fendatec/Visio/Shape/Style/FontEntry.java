/*
 * Holds the attributes of one font definition as plain string and number fields behind getters and
 * setters. No field is initialized, so the strings read null and the numbers read 0 until set, and
 * every setter stores its value unchanged.
 */
package com.fendatec.Visio.Shape.Style;

/**
 * 这是用FontEntry节点定义的字体集的类模型
 */
public class FontEntry {
    private String charSet;         //字符集
    /**
     * pitchAndFamily is kept as raw text; this class does not parse it.
     */
    private String pitchAndFamily;
    private String attributes;      //一些字体属性
    private String name;            //字体引用名
    /**
     * Stored as a float, and no range is enforced on it.
     */
    private float weight;           //字体的笔画粗细
    private int unicode;
    /**
     * Kept as raw text alongside the integer unicode field; neither is interpreted here.
     */
    private String unicodeRanges;
    private String panos;           //Panose 值
    /**
     * Kept as one int; this class defines no bit meanings for it.
     */
    private int flags;              //一些标志位

    //获得读出属性的方法
    public String getCharSet() {
        return charSet;
    }

    public String getPitchAndFamily() {
        return pitchAndFamily;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getName() {
        return name;
    }

    public float getWeight() {
        return weight;
    }

    public int getUnicode() {
        return unicode;
    }

    public String getUnicodeRanges() {
        return unicodeRanges;
    }

    public String getPanos() {
        return panos;
    }

    public int getFlags() {
        return flags;
    }

    //设置属性值的方法
    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public void setPitchAndFamily(String pitchAndFamily) {
        this.pitchAndFamily = pitchAndFamily;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setUnicode(int unicode) {
        this.unicode = unicode;
    }

    public void setUnicodeRanges(String unicodeRanges) {
        this.unicodeRanges = unicodeRanges;
    }

    public void setPanos(String panos) {
        this.panos = panos;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
