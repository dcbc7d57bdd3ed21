/*
 * Describes the tab stops of a text range from start to end. setAlignment and setPosition each
 * parse a comma-separated string into a parallel array, and both overwrite tabCounts, so the count
 * reflects whichever string was parsed last.
 */
package com.fendatec.Visio.Shape.Style;

import java.util.StringTokenizer;

public class TabStyle {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_DECIMAL = 3;

    /************************************************************************
     tab的数目
     ************************************************************************/
    private int tabCounts = 0;

    private int id = 0;

    /************************************************************************
     tab的调整
     ************************************************************************/
    private int alignment[];
    /************************************************************************
     tab的位置
     ************************************************************************/
    private float position[];

    private int start;
    private int end;


    public TabStyle() {
        this.start = 0;
        this.end = -1;
    }

    public TabStyle(int start, int end) {
        this.start = start;
        this.end = end;
    }

    // Get methods:
    public int[] getAlignment() {
        return this.alignment;
    }

    public float[] getPosition() {
        return this.position;
    }

    public int getstart() {
        return this.start;
    }

    public int getend() {
        return this.end;
    }

    /**
     * If the alignment and position strings held different numbers of entries, this count matches
     * only the array set last, so index both arrays with care.
     */
    public int getTabCounts() {
        return this.tabCounts;
    }

    public int getID() {
        return this.id;
    }

    // Set methods:
    public void setAlignment(String alignmentS) {
        if (alignmentS == null) return;
        // StringTokenizer skips empty fields, so "0,,2" yields two tabs, and an empty string
        // yields an empty array with tabCounts 0.
        StringTokenizer Token = new StringTokenizer(alignmentS, ",");
        this.tabCounts = Token.countTokens();
        this.alignment = new int[this.tabCounts];
        int idex = 0;
        while (Token.hasMoreTokens()) {
            String temp = Token.nextToken();
            // Integer.parseInt rejects surrounding spaces, so "0, 2" throws NumberFormatException;
            // by then tabCounts and the new array are already replaced and only partly filled.
            this.alignment[idex++] = Integer.parseInt(temp);
        }
    }

    public void setPosition(String positionS) {

        if (positionS == null) return;
        StringTokenizer Token = new StringTokenizer(positionS, ",");
        this.tabCounts = Token.countTokens();
        this.position = new float[this.tabCounts];
        int idex = 0;
        while (Token.hasMoreTokens()) {
            String temp = Token.nextToken();
            // Float.parseFloat trims whitespace, so "1.5, 2" parses as 1.5 and 2.0, unlike the
            // alignment parser.
            this.position[idex++] = Float.parseFloat(temp);
        }
    }

    public void setstart(int istart) {
        this.start = istart;
    }

    public void setend(int iend) {

        this.end = iend;
    }

    public void setID(int id) {

        this.id = id;
    }
}
