/*
 * Holds the character formatting for one run of characters within a text style, as plain fields
 * behind getters and setters, plus the run's character bounds and a numeric id. Most numeric
 * fields start at -1 and the two font-name and colour strings start as empty text, and no setter
 * validates what it stores. getLocale turns the stored language code into a java.util.Locale for
 * drawing, and clone produces a separate object holding a copy of every field, including the run
 * bounds and id.
 */
package com.fendatec.Visio.Shape.Style;

import java.util.Locale;

/**
 *  字符样式实体。Visio中的一个字样式实体可能包含多个字符串的样式信息，因此本类中
 * 的每一实例将对应一个字样式的一部份，即一段字符。
 *  这是一个基本的数据类，其中也没有太多的逻辑代码。
 */
public class CharStyle {

    //文字修饰
    public static final int FONT_PAIN = 0;           //普通
    /**
     * The decoration values are distinct bits, so they can be combined in the style word with |:
     * bold with underline is 1 | 4 = 5, and (style & FONT_UNDERLINE) != 0 tests a single one;
     * FONT_PAIN, being 0, is the absence of all of them.
     */
    public static final int FONT_BOLD = 1;          //粗体
    public static final int FONT_ITALIC = 2;        //斜体
    public static final int FONT_UNDERLINE = 4;     //下划线
    public static final int FONT_SMALLCAPS = 8;     //小型大写字母

    //大小写
    public static final int FONT_NORMALCASE = 0;     //普通
    /**
     * Case values are exclusive choices for caseType rather than bits: OR-ing 1 and 2 would give
     * 3, which names no case here.
     */
    public static final int FONT_ALLUPCASE = 1;     //全大写
    public static final int FONT_INITUPCASE = 2;     //首字母大写

    //位置
    public static final int FONT_NORMALPOS = 0;    //普通位置
    /**
     * Position values are likewise exclusive choices stored in pos, not flags to combine.
     */
    public static final int FONT_SUPERPOS = 1;      //上标
    public static final int FONT_SUBPOS = 2;        //脚标

    //语言ID
    private final static int LANG_ID_1078 = 1078;   //Afrikaans
    private final static int LANG_ID_1052 = 1052;   //Albanian
    private final static int LANG_ID_1118 = 1118;   //Amharic
    private final static int LANG_ID_1025 = 1025;   //Arabic
    private final static int LANG_ID_1067 = 1067;   //Armenian
    private final static int LANG_ID_1101 = 1101;   //Assamese
    private final static int LANG_ID_2092 = 2092;   //Azeri (Cyrillic)
    private final static int LANG_ID_1068 = 1068;   //Azeri (Latin)
    private final static int LANG_ID_1069 = 1069;   //Basque
    private final static int LANG_ID_1059 = 1059;   //Belarusian
    private final static int LANG_ID_1093 = 1093;   //Bengali
    private final static int LANG_ID_1026 = 1026;   //Bulgarian
    private final static int LANG_ID_1027 = 1027;   //Catalan
    private final static int LANG_ID_1116 = 1116;   //Cherokee
    private final static int LANG_ID_2052 = 2052;   //Chinese (PRC)
    private final static int LANG_ID_1028 = 1028;   //Chinese (Taiwan)
    private final static int LANG_ID_1050 = 1050;   //Croatian
    private final static int LANG_ID_1029 = 1029;   //Czech
    private final static int LANG_ID_1030 = 1030;   //Danish
    private final static int LANG_ID_1125 = 1125;   //Divehi
    private final static int LANG_ID_1043 = 1043;   //Dutch (Netherlands)
    private final static int LANG_ID_1126 = 1126;   //Edo
    private final static int LANG_ID_3081 = 3081;   //English (Australia)
    private final static int LANG_ID_4105 = 4105;   //English (Canada)
    private final static int LANG_ID_2057 = 2057;   //English (United Kingdom)
    private final static int LANG_ID_1061 = 1061;   //Estonian
    private final static int LANG_ID_1080 = 1080;   //Faroese
    private final static int LANG_ID_1065 = 1065;   //Farsi
    private final static int LANG_ID_1124 = 1124;   //Filipino
    private final static int LANG_ID_1035 = 1035;   //Finnish
    private final static int LANG_ID_1036 = 1036;   //French (France)
    private final static int LANG_ID_3084 = 3084;   //French (Canada)
    private final static int LANG_ID_1122 = 1122;   //Frisian
    private final static int LANG_ID_1127 = 1127;   //Fulfulde
    private final static int LANG_ID_1110 = 1110;   //Galician
    private final static int LANG_ID_1079 = 1079;   //Georgian
    private final static int LANG_ID_1031 = 1031;   //German (Germany)
    private final static int LANG_ID_3079 = 3079;   //German (Austria)
    private final static int LANG_ID_2055 = 2055;   //German (Switzerland)
    private final static int LANG_ID_1032 = 1032;   //Greek
    private final static int LANG_ID_1095 = 1095;   //Gujarati
    private final static int LANG_ID_1128 = 1128;   //Hausa
    private final static int LANG_ID_1141 = 1141;   //Hawaiian
    private final static int LANG_ID_1037 = 1037;   //Hebrew
    private final static int LANG_ID_1081 = 1081;   //Hindi
    private final static int LANG_ID_1038 = 1038;   //Hungarian
    private final static int LANG_ID_1129 = 1129;   //Ibibio
    private final static int LANG_ID_1039 = 1039;   //Icelandic
    private final static int LANG_ID_1136 = 1136;   //Igbo
    private final static int LANG_ID_1057 = 1057;   //Indonesian
    private final static int LANG_ID_1117 = 1117;   //Inuktitut
    private final static int LANG_ID_1040 = 1040;   //Italian
    private final static int LANG_ID_1041 = 1041;   //Japanese
    private final static int LANG_ID_1099 = 1099;   //Kannada
    private final static int LANG_ID_1137 = 1137;   //Kanuri
    private final static int LANG_ID_2144 = 2144;   //Kashmiri (India)
    private final static int LANG_ID_1120 = 1120;   //Kashmiri (Arabic)
    private final static int LANG_ID_1087 = 1087;   //Kazakh
    private final static int LANG_ID_1088 = 1088;   //Kyrgyz (Cyrillic)
    private final static int LANG_ID_1111 = 1111;   //Konkani
    private final static int LANG_ID_1042 = 1042;   //Korean
    private final static int LANG_ID_1142 = 1142;   //Kyrgyz (Latin)
    private final static int LANG_ID_1062 = 1062;   //Latvian
    private final static int LANG_ID_1063 = 1063;   //Lithuanian
    private final static int LANG_ID_1071 = 1071;   //Macedonian (FYROM)
    private final static int LANG_ID_1086 = 1086;   //Malay (Malaysia)
    private final static int LANG_ID_1100 = 1100;   //Malayalam
    private final static int LANG_ID_1082 = 1082;   //Maltese
    private final static int LANG_ID_1112 = 1112;   //Manipuri
    private final static int LANG_ID_1102 = 1102;   //Marathi
    private final static int LANG_ID_1104 = 1104;   //Mongolian (Cyrillic)
    private final static int LANG_ID_1121 = 1121;   //Nepali
    private final static int LANG_ID_1044 = 1044;   //Norwegian (Bokmål)
    private final static int LANG_ID_2068 = 2068;   //Norwegian (Nynorsk)
    private final static int LANG_ID_1096 = 1096;   //Oriya
    private final static int LANG_ID_1138 = 1138;   //Oromo
    private final static int LANG_ID_1123 = 1123;   //Pashto
    private final static int LANG_ID_1045 = 1045;   //Polish
    private final static int LANG_ID_1046 = 1046;   //Portuguese (Brazil)
    private final static int LANG_ID_2070 = 2070;   //Portuguese (Portugal)
    private final static int LANG_ID_1094 = 1094;   //Punjabi
    private final static int LANG_ID_1048 = 1048;   //Romanian
    private final static int LANG_ID_1049 = 1049;   //Russian
    private final static int LANG_ID_1103 = 1103;   //Sanskrit
    private final static int LANG_ID_3098 = 3098;   //Serbian (Cyrillic)
    private final static int LANG_ID_2074 = 2074;   //Serbian (Latin)
    private final static int LANG_ID_1113 = 1113;   //Sindhi (Arabic)
    private final static int LANG_ID_1115 = 1115;   //Sinhalese
    private final static int LANG_ID_1051 = 1051;   //Slovak
    private final static int LANG_ID_1060 = 1060;   //Slovenian
    private final static int LANG_ID_1143 = 1143;   //Somali
    private final static int LANG_ID_3082 = 3082;   //Spanish (Spain - Modern Sort)
    private final static int LANG_ID_1089 = 1089;   //Swahili
    private final static int LANG_ID_1053 = 1053;   //Swedish
    private final static int LANG_ID_1114 = 1114;   //Syriac
    private final static int LANG_ID_1064 = 1064;   //Tajik
    private final static int LANG_ID_1119 = 1119;   //Tamazight (Arabic)
    private final static int LANG_ID_2143 = 2143;   //Tamazight (Latin)
    private final static int LANG_ID_1097 = 1097;   //Tamil
    private final static int LANG_ID_1092 = 1092;   //Tatar
    private final static int LANG_ID_1098 = 1098;   //Telugu
    private final static int LANG_ID_1054 = 1054;   //Thai
    private final static int LANG_ID_1139 = 1139;   //Tigrigna
    private final static int LANG_ID_2163 = 2163;   //Tigrigna - Eritrea
    private final static int LANG_ID_1055 = 1055;   //Turkish
    private final static int LANG_ID_1090 = 1090;   //Turkmen
    private final static int LANG_ID_1058 = 1058;   //Ukrainian
    private final static int LANG_ID_1056 = 1056;   //Urdu
    private final static int LANG_ID_2115 = 2115;   //Uzbek (Cyrillic)
    private final static int LANG_ID_1091 = 1091;   //Uzbek (Latin)
    private final static int LANG_ID_1066 = 1066;   //Vietnamese
    private final static int LANG_ID_1144 = 1144;   //Yi
    private final static int LANG_ID_1085 = 1085;   //Yiddish
    private final static int LANG_ID_1130 = 1130;   //Yoruba

    //数据成员
    private int font = -1;          //字体选用
    /**
     * Starts as empty text; clone copies it with new String(...), which needs a non-null value.
     */
    private String color = "";     //字体色彩
    /**
     * Starts at -1, which has every bit set, so a test such as (style & FONT_BOLD) != 0 is true
     * until setStyle stores a real value.
     */
    private int style = -1;         //字体修饰
    private int caseType = -1;      //字符大小写
    private int pos = -1;           //字体位置
    /**
     * fontScale and size start at -1 like the integer fields above, and callers reading them see
     * -1 until a setter runs.
     */
    private float fontScale = -1;   //字体縮放
    private float size = -1f;        //字体大小
    private boolean dblUnderline = false;           //双下画线
    private boolean overline = false;               //顶线
    private boolean strikethru = false;             //刪除線
    private boolean doubleStrikethrough = false;    //双删除線
    private boolean rtlText = false;                //是否右往左书写
    private boolean useVertical = false;            //是否垂直显示
    /**
     * letterspace and colorTrans start at 0 rather than -1, unlike the sizes above.
     */
    private float letterspace = 0f;                 //字符间距
    private float colorTrans = 0f;                  //色彩透明度
    private int asianFont = 0;                    //亚洲文字字体
    private String complexScriptFont = "";         //复杂文种字体
    /**
     * Defaults to FONT_INITUPCASE, a constant from the case group, so an untouched style reports 2
     * here.
     */
    private int localizeFont = CharStyle.FONT_INITUPCASE;      //各地区文字显示格式
    private int complexScriptSize = 0;            //复杂文种字号
    /**
     * 0 matches no case in getLocale, so a style whose language was never set resolves to
     * Locale.ENGLISH.
     */
    private int langID = 0;                       //语言ID
    //这两个字段用于保存本字样式所作用的作用域，是一对子片段的边界。
    private int beginChars;
    /**
     * endChars has no initializer of its own; the two constructors give it -1 or the caller's
     * value.
     */
    private int endChars;
    /**
     * Neither constructor sets the id, so it stays 0 until setID runs.
     */
    private int id;        //本字样式的数字ID

    /**
     * A default run begins at character 0 with endChars -1; nothing in this class interprets -1,
     * so readers of getEndChars must handle it themselves.
     */
    public CharStyle() {
        beginChars = 0;
        endChars = -1;
    }

    /**
     * Takes both bounds as given, with no check that beginChars is not greater than endChars.
     */
    public CharStyle(int beginChars, int endChars) {
        this.beginChars = beginChars;
        this.endChars = endChars;
    }
//=======================================================//
//============    以下为属性的读取控制方法  ==============//
//=======================================================//

    //以下都为字符修饰属性的读方法
    public int getFont() {
        return font;
    }

    public String getColor() {
        return color;
    }

    public int getStyle() {
        // Returns the whole flag word built from the decoration constants, or -1 if it was never
        // set.
        return style;
    }

    public int getCase() {
        // Returns the caseType field, one of the three case constants when it was set through
        // them, otherwise -1 by default.
        return caseType;
    }

    public int getPos() {
        return pos;
    }

    public float getFontScale() {
        return fontScale;
    }

    public float getSize() {
        return size;
    }

    public boolean getDblUnderline() {
        return dblUnderline;
    }

    public boolean getOverline() {
        return overline;
    }

    public boolean getStrikethru() {
        return strikethru;
    }

    public boolean getDoubleStrikethrough() {
        return doubleStrikethrough;
    }

    public boolean getRTLText() {
        return rtlText;
    }

    public boolean getUseVertical() {
        return useVertical;
    }

    public float getLetterspace() {
        return letterspace;
    }

    public float getColorTrans() {
        return colorTrans;
    }

    public int getAsianFont() {
        return asianFont;
    }

    public String getComplexScriptFont() {
        return complexScriptFont;
    }

    public int getLocalizeFont() {
        return localizeFont;
    }

    public int getComplexScriptSize() {
        return complexScriptSize;
    }

    public int getLangID() {
        return langID;
    }

    /**
     * 得到本字符样式的Locale（地区）描述信息，供绘图用。
     */
    public Locale getLocale() {
        // Any language code not listed below, including the default 0, leaves this English
        // fallback in place.
        Locale loc = Locale.ENGLISH;
        // The cases use literal numbers equal to the private LANG_ID constants above; only the ten
        // codes below change the result, e.g. 3079 gives GERMAN while 1049 falls through to
        // ENGLISH.
        switch (langID) {
            // The three German regional codes all map to the language-only Locale.GERMAN, so the
            // region is dropped.
            case 1031:
            case 2055:
            case 3079:
                loc = Locale.GERMAN;
                break;

            // Both French codes map to Locale.FRENCH, again without a country.
            case 1036:
            case 3084:
                loc = Locale.FRENCH;
                break;

            // Italian, Japanese and Korean each have one code and map to language-only locales.
            case 1040:
                loc = Locale.ITALIAN;
                break;
            case 1041:
                loc = Locale.JAPANESE;
                break;
            case 1042:
                loc = Locale.KOREAN;
                break;
            // The two Chinese codes are the only ones that keep a country: 1028 gives zh_TW and
            // 2052 gives zh_CN.
            case 1028:
                loc = Locale.TRADITIONAL_CHINESE;
                break;
            case 2052:
                loc = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        return loc;
    }

    /**
     * Bounds of the run this style covers, as given to a constructor or to setBeginChars and
     * setEndChars.
     */
    public int getBeginChars() {
        return beginChars;
    }

    public int getEndChars() {
        return endChars;
    }

    public int getID() {
        return id;
    }


    /*下面是对应以上属性的写方法*/

    public void setFont(int font) {
        this.font = font;
    }

    /**
     * Accepts null, but clone then throws a NullPointerException from new String(null).
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Replaces the whole flag word; adding a flag means OR-ing with the current value, but while
     * the style is still -1, -1 | FONT_ITALIC stays -1, so an unset style has to be replaced
     * instead.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setCase(int caseType) {
        this.caseType = caseType;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setDblUnderline(boolean dblUnderline) {
        this.dblUnderline = dblUnderline;
    }

    public void setOverline(boolean overline) {
        this.overline = overline;
    }

    public void setStrikethru(boolean strikethru) {
        this.strikethru = strikethru;
    }

    public void setDoubleStrikethrough(boolean doubleStrikethrough) {
        this.doubleStrikethrough = doubleStrikethrough;
    }

    public void setRTLText(boolean rtlText) {
        this.rtlText = rtlText;
    }

    public void setUseVertical(boolean useVertical) {
        this.useVertical = useVertical;
    }

    public void setLetterspace(float letterspace) {
        this.letterspace = letterspace;
    }

    public void setColorTrans(float colorTrans) {
        this.colorTrans = colorTrans;
    }

    public void setAsianFont(int asianFont) {
        this.asianFont = asianFont;
    }

    /**
     * Same null rule as setColor: clone copies this field with new String(...).
     */
    public void setComplexScriptFont(String complexScriptFont) {
        this.complexScriptFont = complexScriptFont;
    }

    public void setLocalizeFont(int localizeFont) {
        this.localizeFont = localizeFont;
    }

    public void setComplexScriptSize(int complexScriptSize) {
        this.complexScriptSize = complexScriptSize;
    }

    /**
     * This value is the only input to getLocale, so changing it changes the Locale returned for
     * this run.
     */
    public void setLangID(int langID) {
        this.langID = langID;
    }

    /**
     * No bounds or order checks happen here; callers keep begin and end consistent with each
     * other.
     */
    public void setBeginChars(int begin) {
        beginChars = begin;
    }

    public void setEndChars(int end) {
        endChars = end;
    }

    public void setID(int id) {
        this.id = id;
    }

    //对本样式进行一次克隆
    public Object clone() {
        // Builds the copy through the no-argument constructor and assigns each field instead of
        // calling super.clone(), so the class needs no Cloneable declaration and nothing throws
        // CloneNotSupportedException.
        CharStyle cs = new CharStyle();
        cs.font = this.font;
        // Copies the text into a new String object; because Strings are immutable this behaves
        // like sharing, except that it throws when color is null.
        cs.color = new String(this.color);
        cs.style = this.style;
        cs.caseType = this.caseType;
        cs.pos = this.pos;
        cs.fontScale = this.fontScale;
        cs.size = this.size;
        cs.dblUnderline = this.dblUnderline;
        cs.overline = this.overline;
        cs.strikethru = this.strikethru;
        cs.doubleStrikethrough = this.doubleStrikethrough;
        cs.rtlText = this.rtlText;
        cs.useVertical = this.useVertical;
        cs.letterspace = this.letterspace;
        cs.colorTrans = this.colorTrans;
        cs.asianFont = this.asianFont;
        cs.complexScriptFont = new String(this.complexScriptFont);
        cs.localizeFont = this.localizeFont;
        cs.complexScriptSize = this.complexScriptSize;
        cs.langID = this.langID;
        // The constructor's bounds of 0 and -1 are overwritten here, so the copy covers the same
        // run and carries the same id.
        cs.beginChars = this.beginChars;
        cs.endChars = this.endChars;
        cs.id = this.id;
        return cs;
    }

}
