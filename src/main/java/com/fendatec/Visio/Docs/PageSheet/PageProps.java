/*
 * Stores one page's size, shadow offsets and settings, a page and drawing scale pair, and several
 * integer type and status codes, each read and written through plain accessors. The only derived
 * value is getScaleRatio, which combines the two scales, so both should be set before the ratio is
 * read. Numeric fields without an initializer start at zero, so an untouched object reports a zero
 * page size.
 */
package com.fendatec.Visio.Docs.PageSheet;

public class PageProps {
    private float pageWidth;
    private float pageHeight;
    private float shdwOffsetX;
    private float shdwOffsetY;
    /**
     * Both scales default to 1.0, so an object whose scales were never set reports a scale ratio
     * of 1.
     */
    private float pageScale = 1.0f;
    private float drawingScale = 1.0f;
    private int drawingSizeType;
    private int drawingScaleType;
    private int inhibitSnap;
    private int uiVisibility;
    private int shdwType;
    private float shdwObliqueAngle;
    private float shdwScaleFactor;
    //constructor
    public PageProps() {
    }

    public float getPageWidth() {
        return this.pageWidth;
    }

    public float getPageHeight() {
        return this.pageHeight;
    }

    public float getShdwOffsetX() {
        return this.shdwOffsetX;
    }

    public float getShdwOffsetY() {
        return this.shdwOffsetY;
    }

    public float getPageScale() {
        return this.pageScale;
    }

    public float getDrawingScale() {
        return this.drawingScale;
    }

    public int getDrawingSizeType() {
        return this.drawingSizeType;
    }

    public int getDrawingScaleType() {
        return this.drawingScaleType;
    }

    public int getInhibitSnap() {
        return this.inhibitSnap;
    }

    public int getUIVisibility() {
        return this.uiVisibility;
    }

    public int getShdwType() {
        return this.shdwType;
    }

    public float getShdwObliqueAngle() {
        return this.shdwObliqueAngle;
    }

    public float getShdwScaleFactor() {
        return this.shdwScaleFactor;
    }

    /**
     * Divides drawing scale by page scale: a drawing scale of 2 over a page scale of 0.5 gives 4.
     * A page scale of exactly zero, or negative zero, which compares equal to it, returns 1.0
     * instead of an infinite or NaN result; a zero drawing scale over a non-zero page scale still
     * gives 0.
     */
    public float getScaleRatio() {
        //scale ratio = drawingScale / pageScale
        if (this.pageScale != 0f) {
            return (this.drawingScale / this.pageScale);
        } else {
            return 1.0f;
        }
    }

    public void setPageWidth(float width) {
        this.pageWidth = width;
    }

    public void setPageHeight(float height) {
        this.pageHeight = height;
    }

    public void setShdwOffsetX(float x) {
        this.shdwOffsetX = x;
    }

    public void setShdwOffsetY(float y) {
        this.shdwOffsetY = y;
    }

    /**
     * No range check is made: zero or negative scales are stored as given, and only zero is
     * special-cased by getScaleRatio.
     */
    public void setPageScale(float scale) {
        this.pageScale = scale;
    }

    public void setDrawingScale(float scale) {
        this.drawingScale = scale;
    }

    public void setDrawingSizeType(int type) {
        this.drawingSizeType = type;
    }

    public void setDrawingScaleType(int type) {
        this.drawingScaleType = type;
    }

    public void setInhibitSnap(int status) {
        this.inhibitSnap = status;
    }

    public void setUIVisibility(int status) {
        this.uiVisibility = status;
    }

    public void setShdwType(int status) {
        this.shdwType = status;
    }

    public void setShdwObliqueAngle(float angle) {
        this.shdwObliqueAngle = angle;
    }

    public void setShdwScaleFactor(float ratio) {
        this.shdwScaleFactor = ratio;
    }

}
