/*
 * Reads one enhanced-metafile record from a stream and turns its parameter bytes into GDI objects
 * and Java2D shapes on demand. read stores the type and the bytes after the 8-byte type/size
 * header in byteParams. Each getter then calls transInt or transShort to decode a window of those
 * bytes into intParams or shortParams, and reads fields with getInt or getShort relative to that
 * window. Points and sizes go through the WinHDC passed in, and colours go through
 * EnhMetaFile.getRGB, so results depend on that context's current state. read must run before any
 * getter, and each decode replaces the previous window, so field indexes always refer to the
 * latest transInt or transShort call.
 */
package com.fendatec.Visio.Metafile;

import com.fendatec.Visio.Metafile.Gdi.WinBlock;
import com.fendatec.Visio.Metafile.Gdi.WinBrush;
import com.fendatec.Visio.Metafile.Gdi.WinFont;
import com.fendatec.Visio.Metafile.Gdi.WinHDC;
import com.fendatec.Visio.Metafile.Gdi.WinPalette;
import com.fendatec.Visio.Metafile.Gdi.WinPen;
import com.fendatec.Visio.Metafile.Gdi.WinRgn;
import com.fendatec.Visio.Metafile.Gdi.WinShape;
import com.fendatec.Visio.Metafile.Gdi.WinText;
import com.fendatec.Visio.Util.Util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

class EmrRecord {
	/**
	 * Record type codes compared against iType, for example in getRgn to pick the field layout.
	 */
	public static final int EMR_HEADER = 0x00000001;
	public static final int EMR_POLYBEZIER = 0x00000002;
	public static final int EMR_POLYGON = 0x00000003;
	public static final int EMR_POLYLINE = 0x00000004;
    public static final int EMR_POLYBEZIERTO = 0x00000005;
    public static final int EMR_POLYLINETO = 0x00000006;
    public static final int EMR_POLYPOLYLINE = 0x00000007;
    public static final int EMR_POLYPOLYGON = 0x00000008;
    public static final int EMR_SETWINDOWEXTEX = 0x00000009;
    public static final int EMR_SETWINDOWORGEX = 0x0000000A;
    public static final int EMR_SETVIEWPORTEXTEX = 0x0000000B;
    public static final int EMR_SETVIEWPORTORGEX = 0x0000000C;
    public static final int EMR_SETBRUSHORGEX = 0x0000000D;
    public static final int EMR_EOF = 0x0000000E;
    public static final int EMR_SETPIXELV = 0x0000000F;
    public static final int EMR_SETMAPPERFLAGS = 0x00000010;
    public static final int EMR_SETMAPMODE = 0x00000011;
    public static final int EMR_SETBKMODE = 0x00000012;
    public static final int EMR_SETPOLYFILLMODE = 0x00000013;
    public static final int EMR_SETROP2 = 0x00000014;
    public static final int EMR_SETSTRETCHBLTMODE = 0x00000015;
    public static final int EMR_SETTEXTALIGN = 0x00000016;
    public static final int EMR_SETCOLORADJUSTMENT = 0x00000017;
    public static final int EMR_SETTEXTCOLOR = 0x00000018;
    public static final int EMR_SETBKCOLOR = 0x00000019;
    public static final int EMR_OFFSETCLIPRGN = 0x0000001A;
    public static final int EMR_MOVETOEX = 0x0000001B;
    public static final int EMR_SETMETARGN = 0x0000001C;
    public static final int EMR_EXCLUDECLIPRECT = 0x0000001D;
    public static final int EMR_INTERSECTCLIPRECT = 0x0000001E;
    public static final int EMR_SCALEVIEWPORTEXTEX = 0x0000001F;
    public static final int EMR_SCALEWINDOWEXTEX = 0x00000020;
    public static final int EMR_SAVEDC = 0x00000021;
    public static final int EMR_RESTOREDC = 0x00000022;
    public static final int EMR_SETWORLDTRANSFORM = 0x00000023;
    public static final int EMR_MODIFYWORLDTRANSFORM = 0x00000024;
    public static final int EMR_SELECTOBJECT = 0x00000025;
    public static final int EMR_CREATEPEN = 0x00000026;
    public static final int EMR_CREATEBRUSHINDIRECT = 0x00000027;
    public static final int EMR_DELETEOBJECT = 0x00000028;
    public static final int EMR_ANGLEARC = 0x00000029;
    public static final int EMR_ELLIPSE = 0x0000002A;
    public static final int EMR_RECTANGLE = 0x0000002B;
    public static final int EMR_ROUNDRECT = 0x0000002C;
    public static final int EMR_ARC = 0x0000002D;
    public static final int EMR_CHORD = 0x0000002E;
    public static final int EMR_PIE = 0x0000002F;
    public static final int EMR_SELECTPALETTE = 0x00000030;
    public static final int EMR_CREATEPALETTE = 0x00000031;
    public static final int EMR_SETPALETTEENTRIES = 0x00000032;
    public static final int EMR_RESIZEPALETTE = 0x00000033;
    public static final int EMR_REALIZEPALETTE = 0x00000034;
    public static final int EMR_EXTFLOODFILL = 0x00000035;
    public static final int EMR_LINETO = 0x00000036;
    public static final int EMR_ARCTO = 0x00000037;
    public static final int EMR_POLYDRAW = 0x00000038;
    public static final int EMR_SETARCDIRECTION = 0x00000039;
    public static final int EMR_SETMITERLIMIT = 0x0000003A;
    public static final int EMR_BEGINPATH = 0x0000003B;
    public static final int EMR_ENDPATH = 0x0000003C;
    public static final int EMR_CLOSEFIGURE = 0x0000003D;
    public static final int EMR_FILLPATH = 0x0000003E;
    public static final int EMR_STROKEANDFILLPATH = 0x0000003F;
    public static final int EMR_STROKEPATH = 0x00000040;
    public static final int EMR_FLATTENPATH = 0x00000041;
    public static final int EMR_WIDENPATH = 0x00000042;
    public static final int EMR_SELECTCLIPPATH = 0x00000043;
    public static final int EMR_ABORTPATH = 0x00000044;
    public static final int EMR_GDICOMMENT = 0x00000046;
    public static final int EMR_FILLRGN = 0x00000047;
    public static final int EMR_FRAMERGN = 0x00000048;
    public static final int EMR_INVERTRGN = 0x00000049;
    public static final int EMR_PAINTRGN = 0x0000004A;
    public static final int EMR_EXTSELECTCLIPRGN = 0x0000004B;
    public static final int EMR_BITBLT = 0x0000004C;
    public static final int EMR_STRETCHBLT = 0x0000004D;
    public static final int EMR_MASKBLT = 0x0000004E;
    public static final int EMR_PLGBLT = 0x0000004F;
    public static final int EMR_SETDIBITSTODEVICE = 0x00000050;
    public static final int EMR_STRETCHDIBITS = 0x00000051;
    public static final int EMR_EXTCREATEFONTINDIRECTW = 0x00000052;
    public static final int EMR_EXTTEXTOUTA = 0x00000053;
    public static final int EMR_EXTTEXTOUTW = 0x00000054;
    public static final int EMR_POLYBEZIER16 = 0x00000055;
    public static final int EMR_POLYGON16 = 0x00000056;
    public static final int EMR_POLYLINE16 = 0x00000057;
    public static final int EMR_POLYBEZIERTO16 = 0x00000058;
    public static final int EMR_POLYLINETO16 = 0x00000059;
    public static final int EMR_POLYPOLYLINE16 = 0x0000005A;
    public static final int EMR_POLYPOLYGON16 = 0x0000005B;
    public static final int EMR_POLYDRAW16 = 0x0000005C;
    public static final int EMR_CREATEMONOBRUSH = 0x0000005D;
    public static final int EMR_CREATEDIBPATTERNBRUSHPT = 0x0000005E;
    public static final int EMR_EXTCREATEPEN = 0x0000005F;
    public static final int EMR_POLYTEXTOUTA = 0x00000060;
    public static final int EMR_POLYTEXTOUTW = 0x00000061;
    public static final int EMR_SETICMMODE = 0x00000062;
    public static final int EMR_CREATECOLORSPACE = 0x00000063;
    public static final int EMR_SETCOLORSPACE = 0x00000064;
    public static final int EMR_DELETECOLORSPACE = 0x00000065;
    public static final int EMR_GLSRECORD = 0x00000066;
    public static final int EMR_GLSBOUNDEDRECORD = 0x00000067;
    public static final int EMR_PIXELFORMAT = 0x00000068;
    public static final int EMR_DRAWESCAPE = 0x00000069;
    public static final int EMR_EXTESCAPE = 0x0000006A;
    public static final int EMR_STARTDOC = 0x0000006B;
    public static final int EMR_SMALLTEXTOUT = 0x0000006C;
    public static final int EMR_FORCEUFIMAPPING = 0x0000006D;
    public static final int EMR_NAMEDESCAPE = 0x0000006E;
    public static final int EMR_COLORCORRECTPALETTE = 0x0000006F;
    public static final int EMR_SETICMPROFILEA = 0x00000070;
    public static final int EMR_SETICMPROFILEW = 0x00000071;
    public static final int EMR_ALPHABLEND = 0x00000072;
    public static final int EMR_ALPHADIBBLEND = 0x00000073;
    public static final int EMR_TRANSPARENTBLT = 0x00000074;
    public static final int EMR_TRANSPARENTDIB = 0x00000075;
    public static final int EMR_GRADIENTFILL = 0x00000076;
    public static final int EMR_SETLINKEDUFIS = 0x00000077;
    public static final int EMR_SETTEXTJUSTIFICATION = 0x00000078;
    
    private static final int PARM_LIMIT = 256;
    /**
     * Record type as returned by Util.transInteger in read, or as given to the two-argument
     * constructor.
     */
    protected int iType;
	/**
	 * After read this counts only the parameter bytes, without the 8-byte header. The two-argument
	 * constructor stores its size unchanged.
	 */
	private int recordSize;
	
	/**
	 * Scratch views decoded from byteParams. Each transInt or transShort call that passes its
	 * range check replaces the array, so index 0 is whatever byte offset that call started at. A
	 * call that fails the check leaves the previous array in place.
	 */
	int[] intParams = null;
	short[] shortParams = null;
	/**
	 * Raw parameter bytes following the record header, or null when the record has no parameters.
	 */
	byte[] byteParams = null;
    public EmrRecord(){
    	
    }
	public EmrRecord(int type, int size){
		iType = type;
		recordSize = size;
	}
	
	/**
	 * Returns false, after printing the stack trace, if the stream ends early or any read fails.
	 * byteParams then holds nothing new for this record.
	 */
	public boolean read(DataInputStream in){
		try{
			iType = in.readInt();
			iType = Util.transInteger(iType);
			recordSize = in.readInt();
			recordSize = Util.transInteger(recordSize);
			
			// Drops the type and size fields so recordSize matches byteParams.length. A record
			// declaring exactly 8 bytes therefore leaves byteParams null.
			recordSize -= 8;
			//读出参数
			if(recordSize > 0){
				byteParams = readParams(in, recordSize);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	/**
	 * Reads exactly size bytes in chunks of at most 8192, because a single read may return fewer
	 * bytes than asked. The output buffer only grows as data actually arrives.
	 */
	private static byte[] readParams(DataInputStream in, int size) throws IOException{
		byte[] buf = new byte[Math.min(size, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = size;
		while(remaining > 0){
			int n = in.read(buf, 0, Math.min(remaining, buf.length));
			// A negative count means the stream ended before the declared size was reached.
			if(n < 0)
				throw new EOFException();
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	/**
	 * Decodes leng little-endian ints starting at byte off into a new intParams. The range test is
	 * done in long so that a large leng cannot overflow past the check.
	 */
	public void transInt(int off, int leng){
		if(byteParams == null || off < 0 || leng < 0 || (long)off + (long)leng*4 > byteParams.length){
			return;
		}
		intParams = new int[leng];
		
		int b1,b2,b3,b4;
		for(int t = 0; t < leng; t++){
			int j = off + t * 4;
			
			// Bytes are signed in Java, so negative values are lifted into 0..255 before shifting.
			// For example, bytes 0x10 0x00 0x00 0x80 give 0x80000010.
			b1 = byteParams[j];
			if(b1 < 0) b1 = 256 + b1;
			b2 = byteParams[j+1];
			if(b2 < 0) b2 = 256 + b2;
			b3 = byteParams[j+2];
			if(b3 < 0) b3 = 256 + b3;
			b4 = byteParams[j+3];
			if(b4 < 0) b4 = 256 + b4;
			intParams[t] = (b4<<24) | (b3<<16) | (b2<<8) | b1;
		}
	}
	/**
	 * Decodes every whole int from off to the end; leftover bytes are ignored. For example, with
	 * 22 bytes and off 0 the result has 5 ints and the last 2 bytes are dropped.
	 */
	public void transInt(int off){
		if(byteParams == null || off >= byteParams.length){
			return;
		}
		int dleng = (byteParams.length - off) / 4;
		if(dleng > 0){
			transInt(off, dleng);
		}
	}
	/**
	 * Same window rule as transInt, with two bytes per value combined by Util.transShort.
	 */
	public void transShort(int off, int leng){
		if(byteParams == null || off < 0 || leng < 0 || (long)off + (long)leng*2 > byteParams.length){
			return;
		}
		shortParams = new short[leng];
		
		for(int t = 0; t < leng; t++){
			int j = off + t * 2;
			shortParams[t] = Util.transShort(byteParams[j], byteParams[j+1]);
		}
	}
	public void transShort(int off){
		if(byteParams == null || off >= byteParams.length){
			return;
		}
		int dleng = (byteParams.length - off) / 2;
		if(dleng > 0){
			transShort(off, dleng);
		}
	}
	/**
	 * With no decoded window, or with lastCall set, off is treated as an int index into the whole
	 * record: it decodes the single int at byte off*4 and reads it as index 0. Otherwise off
	 * indexes the current window. Returns 0 when the index falls outside it.
	 */
	public int getInt(int off,boolean lastCall){
		if(intParams == null || lastCall){
			transInt(off*4,1);
			off = 0;
		}
		if(intParams != null && intParams.length > off)
			return intParams[off];
		
		return 0;
	}
	public int getInt(int off){
		return getInt(off,false);
	}
	/**
	 * Mirror of getInt for shorts: with lastCall set, off is a short index into the whole record
	 * (byte off*2).
	 */
	public int getShort(int off,boolean lastCall){
		if(shortParams == null || lastCall){
			transShort(off*2,1);
			off = 0;
		}
		if(shortParams != null && shortParams.length > off)
			return shortParams[off];
		
		return 0;
	}
	public int getShort(int off){
		return getShort(off,false);
	}
	public AffineTransform getWorldTransform(){
		transInt(0);
		return getWorldTransform(0);
	}
	/**
	 * Reads six ints at off as raw float bits, in the order AffineTransform's constructor expects:
	 * m00, m10, m01, m11, m02, m12. It needs a window already decoded by the caller, and returns
	 * null if fewer than six values follow off.
	 */
	public AffineTransform getWorldTransform(int off){
		if(intParams.length < 6+off)
			return null;
		
		//取出参数并创建世界坐标转换对象
		float m00 = Float.intBitsToFloat(intParams[off]);
		float m10 = Float.intBitsToFloat(intParams[off+1]);
		float m01 = Float.intBitsToFloat(intParams[off+2]);
		float m11 = Float.intBitsToFloat(intParams[off+3]);
		float m02 = Float.intBitsToFloat(intParams[off+4]);
		float m12 = Float.intBitsToFloat(intParams[off+5]);
		
		return new AffineTransform(m00,m10,m01,m11,m02,m12);	
	}
	/**
	 * Int 1 is the style, int 2 the colour and int 3 the hatch; int 0 is not used. Returns null
	 * when fewer than four ints were decoded.
	 */
	public WinBrush getBrush(WinHDC hdc){
		WinBrush brush = null;
		
		transInt(0);
		if(intParams.length < 4){
			return null;
		}
		//获取各个信息
		int bStyle = intParams[1];
		int color = EnhMetaFile.getRGB(intParams[2],hdc);
		int iHatch = intParams[3];
		
		brush = new WinBrush(bStyle, color, iHatch);
		
		return brush;
	}
	/**
	 * Int 2 is a record-relative byte offset, so subtracting 8 maps it into byteParams, where the
	 * bitmap starts. The image is redrawn into a TYPE_INT_RGB buffer, so any alpha is dropped.
	 */
	public WinBrush getMonoBrush(){
		WinBrush brush = null;
		
		transInt(0,6);
		int patternBrushStyle = getInt(1);
		int bitmapBuffersize = getInt(2);
		Image bmp = getBitmap(bitmapBuffersize - 8);
		if(bmp == null)
			return null;
		
		BufferedImage bi = new BufferedImage(bmp.getWidth(null),bmp.getHeight(null),BufferedImage.TYPE_INT_RGB);
		Graphics2D big = bi.createGraphics();
		big.drawImage(bmp,0,0,null);
		
		brush = new WinBrush(bi);
		return brush;
	}
	/**
	 * Reads the same six-int header as getMonoBrush but uses only int 2, the bitmap offset.
	 */
	public WinBrush getDibPatternBrush(){
		WinBrush brush = null;
		transInt(0,6);
		int patternBrushStyle = getInt(1);
		int bitmapBuffersize = getInt(2);
		int offBits = getInt(3);
		int biSize = getInt(4);
		int usage = getInt(5);
		
		Image bmp = getBitmap(bitmapBuffersize - 8);
		if(bmp == null)
			return null;
		
		BufferedImage bi = new BufferedImage(bmp.getWidth(null),bmp.getHeight(null),BufferedImage.TYPE_INT_RGB);
		Graphics2D big = bi.createGraphics();
		big.drawImage(bmp,0,0,null);
		
		brush = new WinBrush(bi);
		return brush;
	}
	
	/**
	 * Hands the bytes from off to the end of the record to Util.bitmapToImage. Returns null when
	 * there are no parameters or off is at or past the end.
	 */
	public Image getBitmap(int off){
		if(byteParams == null || byteParams.length <= off){
			return null;
		}
		byte[] b = new byte[byteParams.length - off];
		System.arraycopy(byteParams,off,b,0,byteParams.length - off);
		Image bmp = Util.bitmapToImage(b,Util.BMP_INOBJECT);
		b = null;
		return bmp;
	}
	/**
	 * Int 1 is the style, ints 2 and 3 are scaled together by hdc.transSize for the width, and int
	 * 4 is the colour. Records with fewer than five ints yield null.
	 */
	public WinPen getPen(WinHDC hdc){
		WinPen pen = null;
		transInt(0);
		
		//pen的类型暂不支持，只读取pen风格，宽度，颜色信息
		if(intParams.length < 5){
			return null;
		}
		int penStyle = intParams[1];
		int wt = intParams[2];
		int color = EnhMetaFile.getRGB(intParams[4],hdc);
		
		pen = new WinPen(penStyle, hdc.transSize(wt, intParams[3]), color);
		
		return pen;
	}
	/**
	 * Style comes from int 5 masked with WinPen.PS_STYLE_MASK, width from int 6 scaled on both
	 * axes, and colour from int 8.
	 */
	public WinPen getPenExt(WinHDC hdc){
		WinPen pen = null;
		transInt(0);
		if(intParams.length < 5){
			return null;
		}
		int penStyle = intParams[5]&WinPen.PS_STYLE_MASK;
		int bmWidth = intParams[6];
		int color = EnhMetaFile.getRGB(intParams[8],hdc);
		
		pen = new WinPen(penStyle, hdc.transSize(bmWidth, bmWidth), color);
		
		return pen;
	}
	/**
	 * Ints 1 and 2 are passed to transSize in swapped order, and the result's y and x go to
	 * WinFont in that order. Bytes 24 to 31 hold the single-byte flags.
	 */
	public WinFont getFont(WinHDC hdc){
		WinFont font = null;
		transInt(0,6);
		//取出多个信息
		Point2D.Float fontSize = hdc.transSize(getInt(2), getInt(1));
		int escapement = getInt(3);
		int orientation = getInt(4);
		int hWeight = getInt(5);
		
		byte italic = byteParams[24];
		byte underline = byteParams[25];
		byte strikeOut = byteParams[26];
		int charSet = byteParams[27];
		// The charset byte is widened to 0..255 so values above 127 stay positive.
		if(charSet < 0) charSet += 256;
		byte outPrecision = byteParams[28];
		byte clipPrecision = byteParams[29];
		byte quality = byteParams[30];
		byte pitchAndFamily = byteParams[31];
		
		// The face name is at most 32 UTF-16 units in bytes 32 to 95, and it stops at the first
		// zero unit.
		int i = 0;
		char[] c = new char[32];
		for(int t = 0; t < 32; t++){
			int j = 32 + t*2;
			byte b1 = byteParams[j];
			byte b2 = byteParams[j+1];
			short s = Util.transShort(b1,b2);
			if(s < 0) s += 65536;
			if(s == 0)
				break;
			c[i] = (char)s;
			i++;
		}
		
		String face = new String(c,0,i);
		
		font = new WinFont(fontSize.y, fontSize.x, escapement, orientation, hWeight, italic, underline, strikeOut,
				charSet, outPrecision, clipPrecision, quality, pitchAndFamily, face);
		
		return font;
	}
	/**
	 * Passes all decoded ints with a start index of 1, so int 0 is skipped.
	 */
	public WinPalette getPalette(){
		transInt(0);
		return new WinPalette(intParams,1);
	}
	/**
	 * Twenty bytes (four bound ints plus the count at int 4) must precede the points, so records
	 * of 20 bytes or fewer give null. Mode 16 reads points as shorts from byte 20; any other mode
	 * reads them as ints.
	 */
	public WinShape getPolygon(WinHDC hdc, boolean isPolyLine, int mode){
		if(getSize() <= 20){
			return null;
		}
		transInt(0,5);
		
		int count = getInt(4);
		if(count <= 0)
			return null;
		float[] r = null;
		if(mode == 16){
			transShort(20);
			r = hdc.transCoords(shortParams, count);
		}else{
			transInt(20);
			r = hdc.transCoords(intParams, count);
		}
		WinShape polygon = new WinShape();
		polygon.polyLine(r);
		polygon.setWindingRule(hdc.getPolyFillMode());
		
		// Polylines stay open; polygons are closed after all points are added.
		if(!isPolyLine)
			polygon.closePath();
		
		return polygon;
	}
	/**
	 * Layout is 20 header bytes, then count points of two coordinates each, then count type bytes.
	 * For count 3 in mode 16 that needs 20 + 3*2*2 + 3 = 35 bytes, with the types starting at byte
	 * 32. The check is done in long before anything is copied.
	 */
	public WinShape getPolydraw(WinHDC hdc, int mode){
		if(getSize() <= 20){
			return null;
		}
		transInt(0,5);
		int count = getInt(4);
		if(count <= 0)
			return null;
		if(20L + (long)count*2*(mode == 16 ? 2 : 4) + count > byteParams.length)
			return null;
		float[] r = null;
		if(mode == 16){
			transShort(20,count*2);
			r = hdc.transCoords(shortParams, count);
		}else{
			transInt(20,count*2);
			r = hdc.transCoords(intParams, count);
		}
		byte[] type = new byte[count];
		System.arraycopy(byteParams, 
				20+count*2*(mode == 16 ? 2 : 4), type, 0, count);
		
		WinPolybezier polydraw = new WinPolybezier();
		polydraw.polyDraw(count, r, type, hdc);
		
		return polydraw;
	}
	/**
	 * Int 4 is the number of polygons, and their point counts follow from byte 24. The coordinates
	 * start right after that list, at byte 24 + 4 * numPolygons.
	 */
	public WinShape getPolypolygon(WinHDC hdc,boolean isPolyLine, int mode){
		if(getSize() <= 20){
			return null;
		}
		transInt(0,6);
		int numPolygons = getInt(4);
		if(numPolygons <= 0 || 24L + (long)numPolygons*4 > byteParams.length){
			return null;
		}
		int count = getInt(5);
		int[] counts = new int[numPolygons];
		transInt(24,numPolygons);
		for(int k = 0; k < numPolygons; k++){
			counts[k] = getInt(k);
		}
		if(mode == 16){
			transShort(24+numPolygons*4);
		}else{
			transInt(24+numPolygons*4);
		}
		
		WinShape polypolygon = new WinShape();
		float[] r = null;
		int off = 0;
		// off counts coordinates rather than points, so it advances by twice each polygon's point
		// count. For counts {3, 4}, the second polygon starts at coordinate 6.
		for(int k = 0; k < numPolygons; k++){
			if(mode == 16){
				r = hdc.transCoords(shortParams, off, counts[k]);
			}else{
				r = hdc.transCoords(intParams, off, counts[k]);
			}
			polypolygon.polyLine(r);
			off += 2*counts[k];
		}
		r = null;
		polypolygon.setWindingRule(hdc.getPolyFillMode());
		
		if(!isPolyLine)
			polypolygon.closePath();
		
		return polypolygon;
	}
	/**
	 * Int 4 is the point count, and the points begin at byte 20 as shorts in mode 16 or ints
	 * otherwise. isPolyBezierTo is handed to WinPolybezier, which builds the curve.
	 */
	public WinShape getPolybezier(WinHDC hdc,boolean isPolyBezierTo, int mode){
		WinShape polybezier = null;
		float[] r = null;
		
		transInt(0,5);
		int count = intParams[4];
		if(count <= 0){
			return null;
		}
		if(mode == 16){
			transShort(20);
			r = hdc.transCoords(shortParams, count);
			polybezier = new WinPolybezier(count, r, hdc, isPolyBezierTo);
		}else{
			transInt(20);
			r = hdc.transCoords(intParams, count);
			polybezier = new WinPolybezier(count, r, hdc, isPolyBezierTo);
		}
		polybezier.setWindingRule(hdc.getPolyFillMode());
		
		return polybezier;
	}
	/**
	 * The bounding box is ints 0 to 3, mapped through hdc by getRectangle.
	 */
	public WinShape getEllipse(WinHDC hdc){
		WinShape ellipse = null;
		
		transInt(0);
		//取出多个信息
		Rectangle2D.Float rect = getRectangle(0,hdc);
		
		ellipse = new WinShape();
		ellipse.ellipse(rect);
		
		return ellipse;
	}
	/**
	 * Ints 4 and 5 are the corner width and height. They are scaled by transSize and used as the
	 * arc width and height of RoundRectangle2D.
	 */
	public WinShape getRoundrect(WinHDC hdc){
		WinShape roundrect = null;
		
		transInt(0);
		//取出多个信息
		Rectangle2D.Float rect = getRectangle(0,hdc);
		Point2D.Float r = hdc.transSize(getInt(4), getInt(5));
		RoundRectangle2D.Float newrect = new RoundRectangle2D.Float(rect.x,rect.y,rect.width,rect.height,r.x,r.y);
		
		roundrect = new WinShape(new GeneralPath(newrect));
		
		return roundrect;
	}
	/**
	 * Ints 4 to 7 are the start and end points that bound the arc. type is passed through to
	 * WinShape.pie unchanged.
	 */
	public WinShape getPie(int type, WinHDC hdc){
		WinShape pie = null;
		
		transInt(0);
		//取出多个信息
		Rectangle2D.Float rect = getRectangle(0,hdc);
		
		Point start = new Point(getInt(4), getInt(5));
		Point end = new Point(getInt(6), getInt(7));
		Point2D.Float startPoint = hdc.transPoint(start);
		Point2D.Float endPoint = hdc.transPoint(end);
		
		pie = new WinShape();
		pie.pie(type, rect, startPoint, endPoint);
		
		return pie;
	}

	//圆弧
	public WinShape getAngleArc(WinHDC hdc){
		WinShape angleArc = null;
		
		transInt(0);
		
		Point center = new Point(getInt(0), getInt(1));
		Point2D.Float center2D = hdc.transPoint(center);
		int radius = getInt(2);
		Point size = new Point(radius, radius);
		Point2D.Float size2D = hdc.transSize(size.x, size.y);
		float start = Float.intBitsToFloat(getInt(3));
		float sweep = Float.intBitsToFloat(getInt(4));
		Arc2D.Float arc = new Arc2D.Float(center2D.x-size2D.x, center2D.y-size2D.y, size2D.x*2, size2D.y*2, start, sweep, Arc2D.OPEN);
		
		Point2D sp = arc.getStartPoint();
		Point2D ep = arc.getEndPoint();
		Point2D.Float endPoint2D = new Point2D.Float((float)ep.getX(),(float)ep.getY());
		
		angleArc = new WinShape();
		// A straight segment runs from the context's current position to the arc's start before
		// the arc itself is appended.
		angleArc.moveTo(hdc.getCurrentPosition().x, hdc.getCurrentPosition().y);
		angleArc.lineTo((float)sp.getX(), (float)sp.getY());
		// The context's current position moves to the arc's end only when its path state is
		// PATH_EMPATH or PATH_CLOSED.
		if(hdc.getPathState() == WinHDC.PATH_EMPATH ||
				hdc.getPathState() == WinHDC.PATH_CLOSED){
			hdc.moveTo(endPoint2D);
		}
		angleArc.append(arc, false);
		
		return angleArc;
	}
	/**
	 * Ints 4 to 6 are the vertex count, mesh count and mode. Vertices start at byte 28, each
	 * TRIVERTEX.getSize() bytes long, and the mesh index ints follow them.
	 */
	public WinShape getGradientFillShape(WinHDC hdc){
		WinGradientFillShape gradientFillShape = null;
		
		transInt(0,7);
		if(intParams.length < 7)
			return null;
		Rectangle2D.Float rect = getRectangle(0,hdc);
		int nVer = getInt(4);
		int nMesh = getInt(5);
		int ulMode = getInt(6);
		
		int tvLeng = TRIVERTEX.getSize();
		long vertEnd = 28L + (long)tvLeng*nVer;
		// a rectangle mesh holds two vertex indices, a triangle three
		int m = ulMode == WinGradientFillShape.GRADIENT_FILL_TRIANGLE ? 3 : 2;
		// All sizes are checked in long before any loop runs, so a negative or oversized count
		// yields null. For example, with 16-byte vertices, nVer 2, nMesh 1 and rectangle mode, 28
		// + 32 + 1*4*2 = 68 bytes are needed.
		if(nVer < 0 || nMesh < 0 || vertEnd > byteParams.length
				|| (long)nMesh*4*m > byteParams.length - vertEnd)
			return null;
		
		gradientFillShape = new WinGradientFillShape(rect, nVer, nMesh, ulMode);
		
		//取出顶点信息
		for(int i = 0; i < nVer; i++){
			// Each vertex's two coordinate ints start at byte 28 + tvLeng*i, and its four colour
			// shorts start 8 bytes later. Dividing turns those byte offsets into int and short
			// indexes. With 16-byte vertices and i = 1, x is int 11 (byte 44) and red is short 26
			// (byte 52).
			int d = (28+tvLeng*i)/4;
			int s = (36+tvLeng*i)/2;
			//顶点坐标
			int x = getInt(d,true);
			int y = getInt(d+1,true);
			Point2D.Float vpt = hdc.transPoint(new Point(x,y));
			//该顶点颜色分量
			short Red = (short)getShort(s,true);
			short  Green = (short)getShort(s+1,true);
			short Blue = (short)getShort(s+2,true);
			short Alpha = (short)getShort(s+3,true);
			
			//创建顶点数据
			gradientFillShape.addTrivertex(vpt.x, vpt.y, Red, Green, Blue, Alpha);
		}
		
		// First mesh int after the vertex array. With 16-byte vertices and nVer 2 this is (28 +
		// 32) / 4 = 15.
		int n = (28+tvLeng*nVer)/4;
		//取出网格信息
		for(int i = 0; i < nMesh; i++){
			int v0 = getInt(n+i*m,true);
			int v1 = getInt(n+i*m+1,true);
			// Rectangle meshes have only two indexes, so the third is passed as 0.
			int v2 = m == 3 ? getInt(n+i*m+2,true) : 0;
			gradientFillShape.addMesh(v0, v1, v2, i);
		}
		
		return gradientFillShape;
	}
	/**
	 * Reads two corner points from the current window and maps both through hdc. Width and height
	 * are the mapped differences and come out negative if the mapping flips an axis.
	 */
	public Rectangle2D.Float getRectangle(int off, WinHDC hdc){
		//逻辑坐标
		Point ul = new Point(getInt(off), getInt(off+1));
		Point br = new Point(getInt(off+2), getInt(off+3));
		Point2D.Float ul2 = hdc.transPoint(ul);
		Point2D.Float br2 = hdc.transPoint(br);
		
		return new Rectangle2D.Float(ul2.x, ul2.y, br2.x-ul2.x, br2.y-ul2.y);
	}
	//计算出剪辑矩形，逻辑单位
	public Rectangle2D.Float getRectangle(int off){
		//逻辑坐标
		Point ul = new Point(getInt(off), getInt(off+1));
		Point br = new Point(getInt(off+2), getInt(off+3));
		
		return new Rectangle2D.Float(ul.x, ul.y, br.x-ul.x-1, br.y-ul.y-1);
	}
	
	public WinRgn getRgn(WinHDC hdc){
		// FILLRGN and FRAMERGN records carry one or three extra ints before the shared region
		// fields, so k shifts every later index. Other types use k = 0.
		int k = 0;
		switch(iType){
		case EMR_FILLRGN:
			k = 1;
			break;
		case EMR_FRAMERGN:
			k = 3;
			break;
		}
		
		transInt(0,13+k);
		if(intParams.length < 13+k)
			return null;
		
		int nRgnDataSize = getInt(7+k);
		Rectangle2D.Float rectBounds = getRectangle(9+k,hdc);
		
		// bytes per rectangle; a region of no rectangles has none
		int bpp = getInt(7+k) == 0 ? 0 : getInt(8+k)/getInt(7+k);
		WinRgn rgn = new WinRgn(getInt(7+k), getInt(4+k), bpp, rectBounds);
		if(iType == EMR_FRAMERGN){
			// These stroke indexes are absolute, not shifted by k.
			rgn.setStrokeSize(hdc.transSize(getInt(6), getInt(7)));
		}
		float[] vertx = null;
		
		// Sixteen bytes per rectangle means four int coordinates; any other value falls through to
		// shorts. Each rectangle is two points, hence twice the rectangle count.
		if(bpp == 16){
			transInt((13+k)*4);
			vertx = hdc.transCoords(intParams, nRgnDataSize*2);
		}else{
			transShort((13+k)*4);
			vertx = hdc.transCoords(shortParams, nRgnDataSize*2);
		}
		
		//创建Rgn对象
		rgn.createRgn(vertx);
		
		return rgn;
	}
	/**
	 * Returns null for a record under 8 bytes, a non-positive int 0, or a record of exactly 8
	 * bytes. Otherwise it unions the rectangles that start at int 10.
	 */
	public Area getClipRgn(WinHDC hdc){
		Area rgn = null;
		
		if(getSize() < 8)
			return null;
		
		transInt(0);
		
		int iRegionType = getInt(0);
		int nCount = getInt(1);
		
		if(iRegionType <= 0 || getSize() <= 8)
			return rgn;
		
		int nRgnSize = getInt(2);
		int ihType = getInt(3);
		int nRectCount = getInt(4);
		int nRgnSize2 = getInt(5);
		Rectangle2D.Float rectBound = getRectangle(6);
		
		// The rectangle list starts after the six-int header and the four-int bounds. Each entry
		// is four ints in logical units and uses the inclusive rule of getRectangle(int).
		int off = 6+4;
		for(int k = 0; k < nRectCount; k++){
			Rectangle2D.Float rect = getRectangle(off);
			
			// The first rectangle starts the Area and later ones are added to it, so a count of
			// zero leaves the result null.
			if(k == 0){
				rgn = new Area(rect);
			}else{
				rgn.add(new Area(rect));
			}
			off += 4;
		}
		
		return rgn;
	}
	/**
	 * The fixed part is 17 ints (68 bytes), and shorter records yield null. The string and dx
	 * offsets are record-relative, so both are reduced by 8.
	 */
	public WinText getText(WinHDC hdc){
		WinText text = null;
		
		if(byteParams == null || byteParams.length < 68)
			return null;
		
		transInt(0,17);
		
		Rectangle2D.Float rectBound = getRectangle(0);
		int iGraphicsMode = getInt(4);
		// The two scale factors are decoded but not kept.
		Float.intBitsToFloat(getInt(5));
		Float.intBitsToFloat(getInt(6));
		int textLogicPosX = getInt(7);
		int textLogicPosY = getInt(8);
		Point2D.Float textPos = hdc.transPoint(new Point(textLogicPosX,textLogicPosY));
		int charsCount = getInt(9);
		int offString = getInt(10);
		int iTextAlignMode = getInt(11);
		int offDx = getInt(16);
		
		// The string must fit in byteParams as charsCount UTF-16 units starting at offString - 8.
		// The check is done in long so large counts cannot wrap.
		if(charsCount < 0 || offString - 8 < 0
				|| (long)(offString - 8) + (long)charsCount*2 > byteParams.length)
			return null;
		
		char[] c = new char[charsCount];
		for(int t = 0; t < charsCount; t++){
			int j = offString-8 + t*2;
			byte b1 = byteParams[j];
			byte b2 = byteParams[j+1];
			short s = Util.transShort(b1,b2);
			if(s < 0) s += 65536;
			c[t] = (char)s;
		}
		//dx起始偏移处
		transInt(offDx-8,charsCount);
		int[] dx = new int[charsCount];
		for(int i = 0; i < charsCount; i++){
			dx[i] = getInt(i);
		}
		String strOutput = new String(c);
		
		text = new WinText(textPos.x, textPos.y, iTextAlignMode, rectBound, charsCount, strOutput, dx);
		
		return text;
	}
	
	/**
	 * Only the destination at ints 4 to 7, the raster operation at int 8 and the source origin at
	 * ints 9 and 10 reach the WinBlock. No bitmap is loaded here.
	 */
	public WinBlock getBitBlt(WinHDC hdc){
		transInt(0,23);
		if(intParams.length < 23)
			return null;
		//不需要返回的信息在此隐去
		Rectangle2D.Float bounds = getRectangle(0);
		int x = getInt(4);
		int y = getInt(5);
		int rcWidth = getInt(6);
		int rcHeight = getInt(7);
		int rop = getInt(8);
		int xSrc = getInt(9);
		int ySrc = getInt(10);
		AffineTransform xformSrc = getWorldTransform(11);
		int backgroundColor = getInt(17);
		int cbBmiSrc = getInt(18);
		int offBmiSrc = getInt(19);
		int cbBitsSrc = getInt(20);
		int offBitsSrc = getInt(21);
		int usageSrc = getInt(22);
		
		Point2D.Float pos = hdc.transPoint(new Point(x, y));
		Point2D.Float rcSize = hdc.transSize(rcWidth, rcHeight);
		Rectangle2D.Float rcBound = new Rectangle2D.Float(pos.x, pos.y, rcSize.x, rcSize.y);
		Point src = new Point(xSrc, ySrc);
		
		//创建WinBlock对象
		WinBlock bitblt = new WinBlock(WinBlock.BITBLT, rop, src, rcBound);
		return bitblt;
	}
	/**
	 * Uses the same fixed fields as getBitBlt plus the source size at ints 23 and 24. The bitmap
	 * is read from the record-relative offset at int 19 and may be null.
	 */
	public WinBlock getStretchBlt(WinHDC hdc){
		transInt(0,25);
		if(intParams.length < 25)
			return null;

		Rectangle2D.Float bounds = getRectangle(0);
		int x = getInt(4);
		int y = getInt(5);
		int rcWidth = getInt(6);
		int rcHeight = getInt(7);
		int rop = getInt(8);
		int xSrc = getInt(9);
		int ySrc = getInt(10);
		AffineTransform xformSrc = getWorldTransform(11);
		int backgroundColor = getInt(17);
		int cbBmiSrc = getInt(18);
		int offBmiSrc = getInt(19);
		int cbBitsSrc = getInt(20);
		int offBitsSrc = getInt(21);
		int usageSrc = getInt(22);
		int cxSrc = getInt(23);
		int cySrc = getInt(24);
		
		Image bmp = getBitmap(offBmiSrc-8);
		Point2D.Float pos = hdc.transPoint(new Point(x, y));
		Point2D.Float rcSize = hdc.transSize(rcWidth, rcHeight);
		Rectangle2D.Float rcBound = new Rectangle2D.Float(pos.x, pos.y, rcSize.x, rcSize.y);
		Rectangle sRect = new Rectangle(xSrc, ySrc, cxSrc, cySrc);
		
		WinBlock stretchBlt = new WinBlock(WinBlock.STRETCHBLT, rop, sRect, rcBound, bmp);
		return stretchBlt;
	}
	/**
	 * The destination origin and size are ints 4, 5, 16 and 17, and the source rectangle is ints 6
	 * to 9. Int 10 gives the bitmap offset.
	 */
	public WinBlock getStretchDibits(WinHDC hdc){
		transInt(0,18);
		if(intParams.length < 18)
			return null;
		
		Rectangle2D.Float bounds = getRectangle(0);
		int xDest = getInt(4);
		int yDest = getInt(5);
		int xSrc = getInt(6);
		int ySrc = getInt(7);
		int cxSrc = getInt(8);
		int cySrc = getInt(9);
		int offBmiSrc = getInt(10);
		int cbBmiSrc = getInt(11);
		int offBitsSrc = getInt(12);
		int cbBitsSrc = getInt(13);
		int usageSrc = getInt(14);
		int rop = getInt(15);
		int cxDest = getInt(16);
		int cyDest = getInt(17);
		
		//负的目标尺寸表示镜像，换算为正尺寸并移动起点
		if(cxDest < 0) {
			cxDest = -1 * cxDest;
			xDest -= cxDest;
		}

		if(cyDest < 0) {
			cyDest = -1 * cyDest;
			yDest -= cyDest;
		}
		
		Image bmp = getBitmap(offBmiSrc-8);
		Rectangle sRect = new Rectangle(xSrc, ySrc, cxSrc, cySrc);
		Point2D.Float pos = hdc.transPoint(new Point(xDest, yDest));
		Point2D.Float rcSize = hdc.transSize(cxDest, cyDest);
		Rectangle2D.Float rcBound = new Rectangle2D.Float(pos.x, pos.y, rcSize.x, rcSize.y);
		
		WinBlock stretchBlt = new WinBlock(WinBlock.STRETCHBLT, rop, sRect, rcBound, bmp);
		//目标矩形在两个方向上都小于源矩形时不拉伸
		if(rcBound.width < sRect.width && rcBound.height < sRect.height){
			stretchBlt.setStretchType(false);
		}else
			stretchBlt.setStretchType(true);
		return stretchBlt;
	}

	/**
	 * For ALPHABLEND, int 8 is kept as a raw blend value; any other type converts it through
	 * getRGB as a colour. Returns null when no bitmap can be built.
	 */
	public WinBlock getAlphaBlend(WinHDC hdc, int type){
		transInt(0,25);
		if(intParams.length < 25)
			return null;
		
		Rectangle2D.Float bounds = getRectangle(0);
		int xDest = getInt(4);
		int yDest = getInt(5);
		int cxDest = getInt(6);
		int cyDest = getInt(7);
		int Blend = 0;
		if(type == WinBlock.ALPHABLEND)
			Blend = getInt(8);
		else{
			Blend = EnhMetaFile.getRGB(getInt(8),hdc);
		}
		int xSrc = getInt(9);
		int ySrc = getInt(10);
		AffineTransform xformSrc = getWorldTransform(11);
		int BkColorSrc = EnhMetaFile.getRGB(getInt(17),hdc);
		int UsageSrc = getInt(18);
		int offBmiSrc = getInt(19);
		int cbBmiSrc = getInt(20);
		int offBitsSrc = getInt(21);
		int cbBitsSrc = getInt(22);
		int cxSrc = getInt(23);
		int cySrc = getInt(24);
		
		Image bmp = getBitmap(offBmiSrc-8);
		
		if(bmp == null)
			return null;
		
		// The source rectangle is passed through the record's source transform, and its integer
		// bounding box is used.
		Rectangle sRect = Util.transformRect(new Rectangle(xSrc, ySrc, cxSrc, cySrc), xformSrc).getBounds();
		Point2D.Float pos = hdc.transPoint(new Point(xDest, yDest));
		Point2D.Float rcSize = hdc.transSize(cxDest, cyDest);
		Rectangle2D.Float rcBound = new Rectangle2D.Float(pos.x, pos.y, rcSize.x, rcSize.y);
		
		//创建WinBlock对象
		WinBlock alphaBlend = new WinBlock(type, Blend, BkColorSrc, sRect, rcBound, bmp);
		return alphaBlend;
	}

	public int getSize(){
		return recordSize;
	}
	/**
	 * Parameter size in whole ints; any remainder of 1 to 3 bytes is dropped.
	 */
	public int getSizeD(){
		return recordSize/4;
	}
}
