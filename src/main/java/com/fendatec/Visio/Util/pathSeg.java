/*
 * Holds one segment's type, start point and coordinates for Util.appPath.
 */
package com.fendatec.Visio.Util;

/**
 *
 * <p>path数据中每一段的实体类</p>
 *
 */
 class pathSeg {
    int type;
    double startX, startY;
    double[] cord = new double[12];

    public pathSeg() {
    }
}
