/*
 * Holds one paragraph's formatting: indents, line and paragraph spacing, horizontal alignment,
 * bullet settings, a flag and an id, each read and written through a plain getter and setter. Most
 * numeric fields start at -100 and spAfter at -1000, values that mark a field as not yet set. Only
 * getSpBefore and getSpAfter translate that marker, reporting 0 for anything at or below -100.
 * Every other getter hands back the stored value as is, so callers must check for -100 themselves.
 * No setter validates its argument, and fields can be set in any order.
 */
package com.fendatec.Visio.Shape.Style;

public class ParaStyle {
    /**
     * 水平对齐方式
     */
    public static final int HORIZALIGN_LEFT = 0;//对齐
    public static final int HORIZALIGN_CENTER = 1;
    public static final int HORIZALIGN_RIGHT = 2;
    /**
     * The HORIZALIGN codes 0 to 4 share the int range of horzAlign, but setHorzAlign accepts any
     * int, so getHorzAlign can return -100 while unset, or a value outside these codes.
     */
    public static final int HORIZALIGN_JUSTIFY = 3;//分散对齐
    public static final int HORIZALIGN_FORCEJUS = 4;//强制的对齐,经过考虑

    /**
     * bulletFontSize does not start from this value; it starts at -100, and nothing in this class
     * copies DEFAULTBULLET_SIZE into it.
     */
    public static final int DEFAULTBULLET_SIZE = 7;//字体项目默认大小

    /*********************************************************
     第一行文本的缩进位置，相对于左侧veLeftIndent
     *********************************************************/
    private float indFirst = -100;

    /*********************************************************
     左缩进，即到左边界(如旋转，则为上边界)的间距，固定值，不随图形旋转而变化
     *********************************************************/
    private float indLeft = -100;

    /*********************************************************
     右缩进
     *********************************************************/
    private float indRight = -100;

    /*********************************************************
     veLineSpacingLineSpace设置为SPLINESPACE_SINGLE,SPLINESPACE_ONE_POINT_FIVE,SPLINESPACE_DOUBLE时,
     为文本行间垂直间距与文本大小的比值.
     为单一值时,行间距固定,与文本大小无关
     *********************************************************/
    private float spLine = -100;

    /*********************************************************
     段落前间距
     *********************************************************/
    private float spBefore = -100;

    /*********************************************************
     段落后间距
     *********************************************************/
    private float spAfter = -1000;


    /*********************************************************
     水平对齐方式
     veHorizontalAlign:以左侧对齐
     veHorizontalCenter:居中
     veHorizontalRight:以右侧对齐
     veHorizontalJustify:像左侧对齐一样,如果行末尾不是空格,则不用空格填充.一些空格会用来填充文本
     veHorizontalForceJustify:以左侧对齐,如果行末尾不是空格,则不用空格填充
     *********************************************************/
    private int horzAlign = -100;

    /*********************************************************
     项目符号与数字编号设置
     <0:文本是编号的
     0:
     >0:文本是序号的
     *********************************************************/
    private int bullet = -100;

    /*********************************************************
     编号符
     bulletStr可以是1，2，3等序号也可以是1.1，1.1.1等多字段序号。
     如果标志字符串是以等号(=)开头则其后的字符是用来作为项目编号的基得数字并将应用后来的项目编号的下一个列表项目末一般的列表项目正常增加编号
     如果标志字符串是以型号(＃)开头的则其后面的字符串所代表的数字重新后面后面的列表项目编号都以该数字开始计数
     如果标志字符串以(＜)开头其后字符串指定字体就用该字木样式风格接下来的列表编号其后的宇符串就是显示()中指定的字体显示的编号注意<>里面的字符串必须是Truetype.
     如果标志字符串是指定字体后其后面的第一个字木与剩余字木间需要有一个或很多空格第一个字木决不能是/空格标志字符与第一个字木间的所有字符就是字体格式的名字如果这个字体名字的适当部分符合一个计算机字体格式名字而非字体名那么这个字体名就不作任何改变否则就将引用在显示表格中第一个候选字体.
     这个字符名的标志字符串格式就是"Simbol > ●".
     如果设置标志字符串所以其后字符段与后面段落具有同样项目系统一名字:[标志字符串]:序数:字体:copy:文本信息.
     字体：跟bulletFont相同.
     文本:用于toc类型,这个项目它包含一些文字以填充制定项目编号类型需要()
     列掉互项米并减少项米数而减样式切换的更快
     *********************************************************/
    private String bulletStr;

    /*********************************************************
     项目符号所使用字体
     *********************************************************/
    private int bulletFont = -100;

    /*********************************************************
     本地化项目符号字体(基充路格式),允许在各局部样式中分离数字的字体.
     项目符号字体Id用于拉丁&ANSI&字节对齐语言,它数字能以与特殊原有一致的样式成为组的一部分
     *********************************************************/
    private int localizeBulletFont = -100;

    /*********************************************************
     项目符号大小
     *********************************************************/
    private float bulletFontSize = -100;

    /*********************************************************
     项目符号文本位置,与indFirst相同
     *********************************************************/
    private float textPosAfterBullet = -100;

    /*********************************************************
     段落行为
     用来描述或命令行结构的标志的位域
     VisBoolean veDropCap:用来指定如果段落行有充足的高度那么每段的第一个字是更大的
     VisBoolean veSnapTextToGrid:用来指定如果网格是对被绘制形状来说明行间距离是依靠的文本是否排列栅格
     *********************************************************/
    private boolean flags = false;

    /**
     * Has no initializer, so id starts at 0 rather than at the -100 used by the other numeric
     * fields.
     */
    private int id;

    // Get methods:
    public float getIndFirst() {
        // Returns the raw field, so an unset first-line indent reads as -100; no translation to 0
        // happens here.
        return this.indFirst;
    }

    public float getIndLeft() {
        return this.indLeft;
    }

    public float getIndRight() {
        return this.indRight;
    }

    public float getSpLine() {
        return this.spLine;
    }

    public float getSpBefore() {
        // Only values strictly above -100 count as set: -100 itself and anything lower come back
        // as 0, while -99.5 is returned unchanged.
        if (this.spBefore > -100)
            return this.spBefore;
        else return (float) 0.0;
    }

    public float getSpAfter() {
        // spAfter starts at -1000, which also fails this test, so an unset value reads as 0; an
        // explicit -150 reads as 0 too.
        if (this.spAfter > -100)
            return this.spAfter;
        else return (float) 0.0;
    }

    public int getHorzAlign() {
        return this.horzAlign;
    }

    public int getBullet() {
        return this.bullet;
    }

    /**
     * bulletStr has no initializer, so this returns null until setBulletStr is called.
     */
    public String getBulletStr() {
        return this.bulletStr;
    }

    public int getBulletFont() {
        return this.bulletFont;
    }

    public int getLocalizeBulletFont() {
        return this.localizeBulletFont;
    }

    public float getBulletFontSize() {
        return this.bulletFontSize;
    }

    public float getTextPosAfterBullet() {
        return this.textPosAfterBullet;
    }


    /**
     * flags is a single boolean, so only one on/off state is kept, not a set of bits.
     */
    public boolean getFlags() {
        return this.flags;
    }

    public int getID() {
        return this.id;
    }

    // Set methods:
    //索引设置
    public void setIndFirst(float indFirst) {
        this.indFirst = indFirst;
    }

    public void setIndLeft(float indLeft) {
        this.indLeft = indLeft;
    }

    public void setIndRight(float indRight) {
        this.indRight = indRight;
    }

    //段间距
    public void setSpLine(float spLine) {
        this.spLine = spLine;
    }

    /**
     * Storing -100 or less makes getSpBefore report 0 again, so this also clears the spacing;
     * setSpAfter behaves the same way.
     */
    public void setSpBefore(float spBefore) {
        this.spBefore = spBefore;
    }

    public void setSpAfter(float spAfter) {
        this.spAfter = spAfter;
    }

    public void setHorzAlign(int horzAlign) {
        this.horzAlign = horzAlign;
    }

    //项目符号设置
    public void setBullet(int bullet) {
        // The sign of bullet carries its meaning as given in the field description; the value is
        // stored without any range check.
        this.bullet = bullet;
    }

    public void setBulletStr(String bulletStr) {
        this.bulletStr = bulletStr;
    }

    public void setBulletFont(int bulletFont) {
        this.bulletFont = bulletFont;
    }

    public void setLocalizeBulletFont(int localizeBulletFont) {
        this.localizeBulletFont = localizeBulletFont;
    }

    public void setBulletFontSize(float bulletFontSize) {
        this.bulletFontSize = bulletFontSize;
    }

    public void setTextPosAfterBullet(float textPosAfterBullet) {
        this.textPosAfterBullet = textPosAfterBullet;
    }

    public void setFlags(boolean flags) {
        this.flags = flags;
    }

    public void setID(int id) {
        this.id = id;
    }
}
