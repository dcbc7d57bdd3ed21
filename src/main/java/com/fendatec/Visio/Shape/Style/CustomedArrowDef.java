/*
 * Public record of one custom arrow segment, (x1, y1) to (x2, y2), and whether it sits at the
 * start end; the no-argument constructor leaves zeros and false.
 */
package com.fendatec.Visio.Shape.Style;

/**
 * 保存自定义箭头的两个端点参数。
 */

public class CustomedArrowDef {
    public float x1, y1;
    public float x2, y2;
    public boolean ifstartArrow;        //是否为起始端箭头

    public CustomedArrowDef() {
        ifstartArrow = false;
    }


    public CustomedArrowDef(float xv1, float yv1, float xv2, float yv2, boolean isStart) {
        x1 = xv1;
        y1 = yv1;
        x2 = xv2;
        y2 = yv2;
        ifstartArrow = isStart;
    }

}
