/*
 * Holds where a text block sits in a shape: its pin after mirroring and rotation, its local pin,
 * width, height and angle in radians. There are only getters and setters; all values start at zero
 * and nothing here relates them to one another.
 */
package com.fendatec.Visio.Shape;

public class TextForm {
	// 修改镜像和旋转后对应的点的坐标
	private float txtPinX;
	private float txtPinY;

	// 文本对象在图形中或图形相对于文本对象来说的位置点X坐标
	private float txtLocPinX;
	// 文本对象在图形中或图形相对于文本对象来说的位置点Y坐标
	private float txtLocPinY;
	// 文本对象在图形中的宽度
	private float txtWidth;
	// 文本对象在图形中的高度
	private float txtHeight;
	// 文本对象在图形中的角度[rd]
	private float txtAngle;

	/**
	 * Pin values are stored as given; no mirroring or rotation is applied here.
	 */
	public float getTxtPinX() {
		return txtPinX;
	}
	public float getTxtPinY() {
		return txtPinY;
	}
	public float getTxtLocPinX() {
		return txtLocPinX;
	}
	public float getTxtLocPinY() {
		return txtLocPinY;
	}
	public float getTxtWidth() {
		return txtWidth;
	}
	public float getTxtHeight() {
		return txtHeight;
	}
	public float getTxtAngle() {
		return txtAngle;
	}
	public void setTxtPinX(float txtPinX) {
		this.txtPinX = txtPinX;
	}
	public void setTxtPinY(float txtPinY) {
		this.txtPinY = txtPinY;
	}
	public void setTxtLocPinX(float txtLocPinX) {
		this.txtLocPinX = txtLocPinX;
	}
	public void setTxtLocPinY(float txtLocPinY) {
		this.txtLocPinY = txtLocPinY;
	}
	public void setTxtWidth(float txtWidth) {
		this.txtWidth = txtWidth;
	}
	public void setTxtHeight(float txtHeight) {
		this.txtHeight = txtHeight;
	}
	public void setTxtAngle(float txtAngle) {
		this.txtAngle = txtAngle;
	}
}
