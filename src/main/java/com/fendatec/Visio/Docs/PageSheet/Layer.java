/*
 * Holds the settings of one layer: an index, two names, a colour string, a status code, a
 * transparency value and flags for screen visibility, printing, activity, locking, snapping and
 * gluing. Callers either build a fully specified layer through the twelve-argument constructor or
 * start from the defaults and adjust fields through setters. No method reads or combines more than
 * one field except getVisible(int), which chooses between the screen and print flags.
 */
package com.fendatec.Visio.Docs.PageSheet;

public class Layer {
    private int ix;
    private String name = null;
    /**
     * Colour starts as an empty string, but both name fields start as null, so code reading a
     * layer built by the no-argument or index constructor must handle null names.
     */
    private String color = "";
    private int status = 0;
    /**
     * A fresh layer is shown on screen and printed, snaps and glues, but is neither active nor
     * locked.
     */
    private boolean visible = true;
    private boolean print = true;
    private boolean active = false;
    private boolean lock = false;
    private boolean snaped = true;
    private boolean glued = true;
    private String nameUniv = null;
    private float colorTrans = 0.0F;

    //构造方法
    public Layer() {
    }

    /**
     * Sets only the index; every other field keeps its declared default.
     */
    public Layer(int ix) {
        this.ix = ix;
    }

    /**
     * Overwrites all twelve fields, defaults included, so passing null for color here replaces the
     * empty-string default.
     */
    public Layer(int ix, String name, String color, int status, boolean visible, boolean print,
                 boolean active, boolean lock, boolean snaped, boolean glued, String nameUniv, float colorTrans) {
        this.ix = ix;
        this.name = name;
        this.color = color;
        this.status = status;
        this.visible = visible;
        this.print = print;
        this.active = active;
        this.lock = lock;
        this.snaped = snaped;
        this.glued = glued;
        this.nameUniv = nameUniv;
        this.colorTrans = colorTrans;
    }

    //Getter方法
    public int getIX() {
        return this.ix;
    }

    public String getName() {
        return this.name;
    }

    public String getColor() {
        return this.color;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean getVisible() {
        return this.visible;
    }

    //choose = 0 ：screen visible，
    //otherwise: printer visible
    public boolean getVisible(int choose) {
        // Zero selects the screen flag; every other value, negatives such as -1 included, returns
        // the print flag, so getVisible(1) always equals getPrint().
        if (choose == 0) {
            return this.visible;
        } else {
            return this.print;
        }
    }

    public boolean getPrint() {
        return this.print;
    }

    public boolean getActive() {
        return this.active;
    }

    public boolean getLock() {
        return this.lock;
    }

    public boolean getSnaped() {
        return this.snaped;
    }

    public boolean getGlued() {
        return this.glued;
    }

    public String getNameUniv() {
        return this.nameUniv;
    }

    public float getColorTrans() {
        return this.colorTrans;
    }

    //Setter方法
    public void setIX(int ix) {
        this.ix = ix;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setSnaped(boolean snaped) {
        this.snaped = snaped;
    }

    public void setGlued(boolean glued) {
        this.glued = glued;
    }

    public void setNameUniv(String nameUniv) {
        this.nameUniv = nameUniv;
    }

    public void setColorTrans(float colorTrans) {
        this.colorTrans = colorTrans;
    }


}
