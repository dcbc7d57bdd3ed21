/*
 * Carries the placement, size, link, mapping and compression properties of a foreign object, plus
 * its content as an Image, as a MetaFile or as raw bytes. Each property is a plain private field
 * with a getter and a setter, except foreignDataByte, which is public and has no accessor. Nothing
 * here checks values or keeps them consistent with one another, so whoever fills the object
 * decides which of image, metaFile and foreignDataByte hold data. Numbers start at zero, the icon
 * flag at false, and references at null until set.
 */
package com.fendatec.Visio.Shape;

import com.fendatec.Visio.Metafile.MetaFile;

import java.awt.Image;

public class ForeignObject {
	// foreign图元的起点坐标
	private float imgOffsetX = 0;
	private float imgOffsetY = 0;
	// foreign图元的宽度、高度
	private float imgWidth = 0;
	private float imgHeight = 0;

	// 外部数据的类型。如Bmp
	private String foreignType = null;
	// foreign图元所链接对象的类型，对外部链接对象有意义
	private int objectType;
	// foreign图元是否显示为图标
	private boolean showAsIcon = false;
	// foreign图元所链接对象的宽度（大小）,对外部链接对象有意义
	private float objectWidth;
	// foreign图元所链接对象的高度（大小）,对外部链接对象有意义
	private float objectHeight;
	// 映射模式
	private int mappingMode;
	// foreign图元的宽度
	private float extentX;
	// foreign图元的高度
	private float extentY;
	// 压缩的类型
	private String compressionType = null;
	// 压缩的级别
	private float compressionLevel;

	// 位图
	private Image image = null;
	// MetaFile
	private MetaFile metaFile = null;
	// 外部数据的原始字节
	public byte[] foreignDataByte = null;

	/**
	 * Leaves every field at its default, so the image size is 0 by 0 until the setters are called.
	 */
	public ForeignObject() {
	}

	/**
	 * Sets only the image size; the offset stays at (0, 0) and all content references stay null.
	 */
	public ForeignObject(float imgWidth, float imgHeight) {
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
	}

	public float getImgOffsetX() {
		return imgOffsetX;
	}

	public float getImgOffsetY() {
		return imgOffsetY;
	}

	public float getImgWidth() {
		return imgWidth;
	}

	public float getImgHeight() {
		return imgHeight;
	}

	public String getForeignType() {
		return foreignType;
	}

	public int getObjectType() {
		return objectType;
	}

	public boolean getShowAsIcon() {
		return showAsIcon;
	}

	public float getObjectWidth() {
		return objectWidth;
	}

	public float getObjectHeight() {
		return objectHeight;
	}

	public int getMappingMode() {
		return mappingMode;
	}

	public float getExtentX() {
		return extentX;
	}

	public float getExtentY() {
		return extentY;
	}

	public String getCompressionType() {
		return compressionType;
	}

	public float getCompressionLevel() {
		return compressionLevel;
	}

	/**
	 * Null unless setImage was called; setting an image does not clear metaFile, so both can be
	 * present.
	 */
	public Image getImage() {
		return image;
	}

	public MetaFile getMetaFile() {
		return metaFile;
	}

	public void setImgOffsetX(float imgOffsetX) {
		this.imgOffsetX = imgOffsetX;
	}

	public void setImgOffsetY(float imgOffsetY) {
		this.imgOffsetY = imgOffsetY;
	}

	public void setImgWidth(float imgWidth) {
		this.imgWidth = imgWidth;
	}

	public void setImgHeight(float imgHeight) {
		this.imgHeight = imgHeight;
	}

	public void setForeignType(String foreignType) {
		this.foreignType = foreignType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public void setShowAsIcon(boolean showAsIcon) {
		this.showAsIcon = showAsIcon;
	}

	public void setObjectWidth(float objectWidth) {
		this.objectWidth = objectWidth;
	}

	public void setObjectHeight(float objectHeight) {
		this.objectHeight = objectHeight;
	}

	public void setMappingMode(int mappingMode) {
		this.mappingMode = mappingMode;
	}

	public void setExtentX(float extentX) {
		this.extentX = extentX;
	}

	public void setExtentY(float extentY) {
		this.extentY = extentY;
	}

	public void setCompressionType(String compressionType) {
		this.compressionType = compressionType;
	}

	public void setCompressionLevel(float compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setMetaFile(MetaFile metaFile) {
		this.metaFile = metaFile;
	}
}
