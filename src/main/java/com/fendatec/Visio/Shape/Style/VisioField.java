/*
 * Holds one field row of a shape's text. VisioShape.getVisioField finds the row by IX, and
 * getFieldText puts its value into the text in place of the field's range; the other attributes
 * are only stored.
 */
package com.fendatec.Visio.Shape.Style;

/**
 * 形状的文本域（Field）中的一行。
 */
public class VisioField {
    /**
     * IX 0 and an empty value are also what getVisioField returns when no row matches, so an
     * unknown field is replaced by nothing.
     */
    private int IX = 0;
    private String value = "";
    private int editMode;
    private String format;
    private int type;
    private int UICat;
    private int UICod;
    private int UIFmt;
    private int calendar;
    private int objectKind;

    public VisioField() {
    }

    public int getIX() {
        return IX;
    }

    public void setIX(int IX) {
        this.IX = IX;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUICat(int UICat) {
        this.UICat = UICat;
    }

    public void setUICod(int UICod) {
        this.UICod = UICod;
    }

    public void setUIFmt(int UIFmt) {
        this.UIFmt = UIFmt;
    }

    public void setCalendar(int calendar) {
        this.calendar = calendar;
    }

    public void setObjectKind(int objectKind) {
        this.objectKind = objectKind;
    }
}
