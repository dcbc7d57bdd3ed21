package com.fendatec.Visio.Shape;

public class GeomInstructor {
	public String instruct;  // MoveTo, LineTo 等指令名称
	public float x;  // 属性x
	public float y;  // 属性y
	public float a;  // 参数a
	public float b;  // 参数b
	public float c;  // 参数c
	public float d;  // 参数d
	public String e;  // 属性formula
	public String polyCoords;  // 属性CoordPairs
	// 判断某像素点是否包含在本指令中
	public boolean ifContain(int x, int y) {
		return false;
	}
	// 判断本指令是否与窗口相交
	public boolean ifIntersectWithWin() {
		return false;
	}
}
