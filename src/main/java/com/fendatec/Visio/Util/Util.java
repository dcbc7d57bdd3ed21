/*
 * Static helpers for a drawing program: they decode little-endian BMP data and other image bytes
 * into AWT images, map dash-style codes to float arrays, adjust the scale and translation parts of
 * an AffineTransform, turn rectangles into transformed shapes, append a path forward or reversed
 * to a GeneralPath, and compute a line's angle to the X axis. The BMP reader relies on
 * transInteger and transShort to turn the big-endian values DataInputStream yields into the file's
 * little-endian fields. setTransformUnified builds on getTransformScale, and appPath stores each
 * segment with its start point in pathSeg objects before replaying them.
 */
package com.fendatec.Visio.Util;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

public final class Util {
	
	  /**
     *
     * 位图的读取方法：Load Bitmap file.
     *
     */
    public static final int BMP_INFILE = 1;
    /**
     * Passed as bmpForm when the buffer starts at the info header; bitmapToImage then uses the
     * buffer length as the total length and puts the pixel data right after the header and
     * palette.
     */
    public static final int BMP_INOBJECT = 2;
    /**
     *
     * 转换integer的字节顺序: Transfer the byte order of an integer.
     *
     */
    public static  int transInteger(int inInt) {
    // Reverses the four bytes, so an int read big-endian from a little-endian file gets its true
    // value; for example 0x28000000 becomes 0x00000028, which is 40.
    int fir, sec, th, fo;
    int retInt = 0;
    // An arithmetic shift keeps the sign, so a top byte of 0x80 or more arrives negative and the
    // next step adds 256 to bring it into 128..255.
    fo = inInt >> 24;
    if (fo < 0) {
        fo = fo + 256;
    }
    th = (inInt >> 16) & 0x000000ff;
    if (th < 0) {
        th = th + 256;
    }
    sec = (inInt >> 8) & 0x000000ff;
    if (sec < 0) {
        sec = sec + 256;
    }
    fir = inInt & 0x000000ff;
    if (fir < 0) {
        fir = fir + 256;
    }
    // The lowest byte moves to the top, where bit 31 can make the result negative; that is the
    // correct two's-complement value.
    fir = fir << 24;
    sec = sec << 16;
    th = th << 8;
    retInt = fir | sec | th | fo;
    return retInt;
}

    /**
     *
     * 转换short的字节顺序 byte，first为低字节, second为高字节.
     *
     */
    public static  short transShort(int fir, int sec) {
        // Both arguments come from readByte and may be -128..127, so each gets 256 added when
        // negative before they are combined; for example fir = -1 and sec = 1 give 0x01FF, which
        // is 511.
        short retShort;
        if (fir < 0) {
            fir = fir + 256;
        }
        if (sec < 0) {
            sec = sec + 256;
        }
        sec = sec << 8;
        // A high byte of 0x80 or more gives a negative short; the 16-bit pixel decoder adds 65536
        // to undo that.
        retShort = (short) (sec | fir);
        return retShort;
    }    
    /**
     * <p>
     * 返回虚线的虚线数组.Get the array of the dash-line.
     * </p>
     * @param      dashstyle int 虚线样式.
     * @return float [] .a array of the specified dash length.
     */
    public static  float[] getDashArr(int dashstyle) {
        // Codes 2 to 23 each get their own pattern of lengths, and a new array is built on every
        // call.
        float[] pattern;
        switch (dashstyle) {
            case 2:
                pattern = new float[]{6.5f, 4.5f, 6.5f, 4.5f, 6.5f, 4.5f};
                break;
            case 3:
                pattern = new float[]{1, 4.5f, 1, 4.5f, 1, 4.5f};
                break;
            case 4:
                pattern = new float[]{6.5f, 4.5f, 1, 4.5f};
                break;
            case 5:
                pattern = new float[]{6.5f, 4.5f, 1, 4.5f, 1, 4.5f};
                break;
            case 6:
                pattern = new float[]{6.5f, 4.5f, 6.5f, 4.5f, 1, 4.5f};
                break;
            case 7:
                pattern = new float[]{17.5f, 4.5f, 6.5f, 4.5f, 17.5f, 4.5f};
                break;
            case 8:
                pattern = new float[]{17.5f, 4.5f, 6.5f, 4.5f, 6.5f, 4.5f};
                break;
            case 9:
                pattern = new float[]{3, 3, 3, 3, 3, 3};
                break;
            case 10:
                pattern = new float[]{1, 3, 1, 3, 1, 3};
                break;
            case 11:
                pattern = new float[]{3, 3, 1, 3};
                break;
            case 12:
                pattern = new float[]{3, 3, 1, 3, 1, 3};
                break;
            case 13:
                pattern = new float[]{3, 3, 3, 3, 1, 3};
                break;
            case 14:
                pattern = new float[]{9, 3, 3, 3};
                break;
            case 15:
                pattern = new float[]{9, 3, 3, 3, 3, 3};
                break;
            case 16:
                pattern = new float[]{15, 9};
                break;
            case 17:
                pattern = new float[]{1, 9};
                break;
            case 18:
                pattern = new float[]{15, 9, 1, 9};
                break;
            case 19:
                pattern = new float[]{15, 9, 1, 9, 1, 9};
                break;
            case 20:
                pattern = new float[]{15, 9, 15, 9, 1, 9};
                break;
            case 21:
                pattern = new float[]{38, 9, 15, 9};
                break;
            case 22:
                pattern = new float[]{38, 9, 15, 9, 15, 9};
                break;
            case 23:
                pattern = new float[]{1.5f, 1.5f};
                break;
            default:
                // Any code outside 2..23, including 0 and 1, falls back to equal lengths of 6.
                pattern = new float[]{6, 6, 6, 6, 6, 6};
                break;
        }
        return pattern;
    }    
    /**
     * 把Jpeg数据块转换成Image对象:Transfer Jpeg data to Image.
     */
    public synchronized static  Image jpegToImage(byte[] BmpBuffer, int bmpForm) {
        // ImageIO picks a reader from the bytes themselves, so any format it supports decodes
        // here; ImageIO.read returns null when no reader matches, and an exception is printed and
        // also gives null.
        Image retImage = null;
        if (BmpBuffer == null) {
            return null;
        }
        ByteArrayInputStream tmpStream = new ByteArrayInputStream(BmpBuffer);
        BufferedInputStream tmpStream2 = new BufferedInputStream(tmpStream,102400);
        try {
            retImage = ImageIO.read(tmpStream2);
        } catch (Exception er) {
            er.printStackTrace();
        }
        return retImage;
    }

    /**
     * 把Bitmap文件数据转换成Image对象:Transfer Bitmap file data to Image.
     */
    public synchronized static  Image bitmapToImage(byte[] BmpBuffer, int bmpForm) {
        // Reads a BMP with 1, 4, 8, 16, 24 or 32 bits per pixel into an ARGB int array and wraps
        // it in a MemoryImageSource. Returns null for null input, for compression other than 0 or
        // 3, for non-positive or oversized dimensions, and when the rows need more bytes than the
        // buffer holds. Other exceptions are printed and leave the result null.
        Image retImage = null;
        int offBits = 0;
        int colorNum = 0;//色彩数目
        // Alpha starts at 255, so 16- and 24-bit pixels, which carry no alpha, come out opaque.
        int r, g, b, a = 255;//像素的4个分量 pulse
        int onebmp = 0;//当前读取的像素数据
        int index = 0;//24位以上的彩色图像中无用
        // Bytes per pixel, fractional below 8 bits: 1 bit gives 0.125 and 4 bits gives 0.5.
        float buflen = 3.0f;//每像素所占的字节数
        // Pixels already written; each new file row is placed counting back from the end of the
        // array.
        int buffloor = 0;//已经读取的像素数（行数×宽度）
        int[] ink = null;//图像像素调色板
        // Default masks and shifts decode 16-bit pixels as 5:5:5; a bit-field header can replace
        // the masks.
        int rMask = 0x7C00;
        int gMask = 0x03E0;
        int bMask = 0x001F;
        int rOff = 10, gOff = 5, bOff = 0;
        // Multiplying a 5-bit value 0..31 by 8 stretches it to 0..248.
        int rScale = 8, gScale = 8, bScale = 8;
        if (BmpBuffer == null) {
            return null;
        }
        ByteArrayInputStream tmpStream = new ByteArrayInputStream(BmpBuffer);
        BufferedInputStream tmpStream2 = new BufferedInputStream(tmpStream,102400);
        DataInputStream bmpStream = new DataInputStream(tmpStream2);
        try {
            int totalLen, headLen, width, height, planes, bitcount, compression,
                    bmpdatalen;
            // The file header is the 2-byte signature, the total size, a reserved int and the
            // pixel offset; each int is byte-swapped because DataInputStream reads big-endian.
            if (bmpForm == BMP_INFILE) {
                //read the head of a file.
                bmpStream.readShort();
                totalLen = transInteger(bmpStream.readInt());
                bmpStream.readInt();
                offBits = transInteger(bmpStream.readInt());
            } else {
                // Without a file header, the whole buffer length is used as the total size.
                totalLen = BmpBuffer.length;
            }
            //BITMAPINFOHEADER
            headLen = transInteger(bmpStream.readInt());      //bmp头信息长度
            width = transInteger(bmpStream.readInt());      //图像宽度
            height = transInteger(bmpStream.readInt());      //图像高度
            // Java evaluates arguments left to right, so the first byte read becomes the low byte.
            planes = transShort(bmpStream.readByte(), bmpStream.readByte());
            bitcount = transShort(bmpStream.readByte(), bmpStream.readByte());      //每象素位数
            compression = transInteger(bmpStream.readInt());      //压缩方式 :0表示无压缩，1表示8位行程编码，2表示4位行程编码，3表示位域掩码。
            bmpdatalen = transInteger(bmpStream.readInt());     //bmp数据长度，各个扫描行之间是4字节对齐的。
            int xPelsPerMeter = transInteger(bmpStream.readInt());   //水平分辨率
            int yPelsPerMeter = transInteger(bmpStream.readInt());   //垂直分辨率
            int biClrused = transInteger(bmpStream.readInt());   //使用调色板的颜色数，为0表示使用最大颜色数
            int biClrImportant = transInteger(bmpStream.readInt());//重要颜色数，为0表示所有颜色都是重要的.

            // Only uncompressed (0) and bit-field (3) data are decoded; run-length encoded images
            // return null.
            if (compression != 0 && compression != 3) {
                return null;
            }
            // With bit fields on 16 or 32 bits the three masks follow the 40-byte header directly,
            // so the extra header bytes are not skipped here but after the masks are read.
            boolean masked = (bitcount == 16 || bitcount == 32) && compression == 3; //掩码紧跟在40字节的信息头后
            if (headLen > 40 && !masked) {
                bmpStream.skipBytes(headLen - 40);
            }
            //  Get a standard rate of byte/(pulse*[1,2,3,4])
            //  read colors
            switch (bitcount) {
                case 1:
                    buflen = 0.125f;
                    colorNum = 2;
                    break;
                case 4:
                    buflen = 0.5f;
                    colorNum = 16;
                    break;
                case 8:
                    buflen = 1;
                    colorNum = 256;
                    break;
                case 16:
                    buflen = 2;
                    break;
                case 24:
                    buflen = 3;
                    break;
                case 32:
                    buflen = 4;
                    break;
            }
            // A positive biClrused below the full palette size shrinks the table to be read; for
            // example an 8-bit image declaring 16 colours reads 16 entries, not 256.
            if (bitcount <= 8 && biClrused > 0 && biClrused < colorNum) {
                //实际使用的颜色表长度小于理论值
                colorNum = biClrused;
            }

            if (colorNum > 0) {
                ink = new int[colorNum];
                // A positive biClrused has already set colorNum, so in practice only a value of 0
                // passes here, and only when the bytes per row left after header and palette come
                // to under 4. colorNum then becomes 0 and no entries are read; a 1-bit image first
                // gets a black and white palette.
                if (biClrused >= 0 && biClrused < colorNum && (totalLen
                        - headLen - colorNum * 4) / height < 4) {
                    if (biClrused == 0 && colorNum == 2) {
                        ink[0] = 0xFF000000;
                        ink[1] = 0xFFFFFFFF;
                    }
                    colorNum = biClrused;
                }
                // Each palette entry is four bytes in blue, green, red, reserved order; a reserved
                // byte of 0 is read as fully opaque.
                for (index = 0; index < colorNum; index++) {
                    b = bmpStream.readByte();
                    if (b < 0) {
                        b += 256;
                    } //must
                    g = bmpStream.readByte();
                    if (g < 0) {
                        g += 256;
                    }
                    r = bmpStream.readByte();
                    if (r < 0) {
                        r += 256;
                    }
                    a = bmpStream.readByte();
                    if (a < 0) {
                        a += 256;
                    } else if (a == 0) {
                        a = 255;
                    }
                    // Packs the entry as ARGB with alpha in the top byte.
                    ink[index] = a << 24
                            | r << 16
                            | g << 8
                            | b;
                }
            } else {
                // The three masks are ints after the header. A red mask of 0xF800 marks 5:6:5, so
                // red shifts by 11 and green's 6 bits, 0..63, scale by 4 to 0..252.
                if (masked) {//主要是图像的掩码验证(5:5:5)或(5:6:5)
                    rMask = transInteger(bmpStream.readInt());
                    gMask = transInteger(bmpStream.readInt());
                    bMask = transInteger(bmpStream.readInt());
                    if (rMask == 0xF800) { //16位色(5:6:5)：RRRRRGGG GGGBBBBB
                        rOff = 11;
                        gScale = 4;
                    }
                    // A header longer than 52 bytes, which is 40 plus the three masks, has its
                    // remaining bytes skipped here.
                    if (headLen > 52) { // masks inside a longer header
                        bmpStream.skipBytes(headLen - 52);
                    }
                }
            }
            // Without a file header the pixels sit right after the header and palette; for example
            // 40 + 256 * 4 = 1064 for a full 8-bit palette.
            if (bmpForm == BMP_INOBJECT) {
                offBits = headLen + colorNum * 4;
            }
            // The long product catches a width times height that would overflow int before the
            // pixel array is sized.
            if (width <= 0 || height <= 0
                    || (long) width * height > Integer.MAX_VALUE) {
                return null;
            }
            // Minimum bytes the rows need; for example width 10 at 4 bits needs ceil(5.0) = 5
            // bytes per row.
            long rowBytes = (long) Math.ceil((double) width * buflen);
            if (rowBytes * height > BmpBuffer.length) {
                return null;
            }
            int imagesize = width * height;
            int[] imageint = new int[imagesize];

            // Estimates the padding at the end of each row as data bytes per row minus used bytes.
            // Example: 8-bit, width 10, height 2, offset 1078, total 1102 gives (1102 - 1078) / 2
            // - 10 = 2 bytes.
            int bfd = (totalLen - offBits) / height - (int) Math.ceil(width * buflen);//行后面可能还多的倒数几个字节									   
            //统计数据区大小；如果数据有4字节边界对齐，则有可能有多的字节无用。                                  
            if (bfd == 4 || bitcount == 32) {
                bfd = 0;
            } //32时默认的有对齐的说明，并无多余的数据
            // File rows run bottom-up, so row i lands at imagesize - buffloor - width. With width
            // 10 and height 2, the first row fills indices 10..19 and the second fills 0..9.
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    // 24- and 32-bit pixels are stored blue, green, red, then alpha for 32 bits;
                    // an alpha of 0 is read as opaque.
                    if (bitcount >= 24) {
                        b = bmpStream.readByte();
                        if (b < 0) {
                            b += 256;
                        }
                        g = bmpStream.readByte();
                        if (g < 0) {
                            g += 256;
                        }
                        r = bmpStream.readByte();
                        if (r < 0) {
                            r += 256;
                        }
                        if (bitcount == 32) {
                            a = bmpStream.readByte();
                            if (a < 0) {
                                a += 256;
                            } else if (a == 0) {
                                a = 255;
                            }
                        }
                        imageint[imagesize - buffloor - width + j] = a << 24
                                | r << 16
                                | g << 8
                                | b;
                    } else {
                        if (bitcount == 16) {
                            // Two bytes, low first, form the pixel, and a negative short is
                            // brought back to 0..65535 before masking. Under 5:5:5, 0x7FFF gives
                            // 31 for each channel, scaled to 248.
                            onebmp = transShort(bmpStream.readByte(),
                                    bmpStream.readByte());
                            if (onebmp < 0) {
                                onebmp = 65536 + onebmp;
                            }
                            r = (onebmp & rMask) >> rOff;
                            g = (onebmp & gMask) >> gOff;
                            b = (onebmp & bMask) >> bOff;
                            r = r * rScale;
                            g = g * gScale;
                            b = b * bScale;
                            imageint[imagesize - buffloor - width + j] = a << 24
                                    | r << 16
                                    | g << 8
                                    | b;
                        } else {
                            // For 1 and 4 bits, Math.round(1 / buflen) is the number of pixels per
                            // byte (8 or 2), and index is the pixel's place in the current byte. A
                            // new byte is read only at index 0; 8-bit gives 1, so every pixel
                            // reads a byte. Since j restarts at each row, a row never continues a
                            // byte from the row before.
                            index = j % Math.round(1 / buflen);//保证读到pulse byte
                            if (index == 0) {
                                onebmp = bmpStream.readByte();
                                if (onebmp < 0) {
                                    onebmp += 256;
                                }
                            }
                            // Selects this pixel's bits, most significant first, and shifts them
                            // down into a palette index. At 4 bits, byte 0x3A gives 3 for index 0
                            // and 10 for index 1; at 1 bit, byte 0xA0 with index 2 gives 1.
                            int r1_8 = 0xff;//去掉除bitcount个有用位的高位
                            if (bitcount == 1) {
                                r1_8 = 0x80 >> index;
                            } else if (bitcount == 4) {
                                r1_8 = 0xF0 >> (index * 4);
                            }
                            r = onebmp & r1_8;
                            if (bitcount == 1) {
                                r = r >> (7 - index);
                            } else if (bitcount == 4) {
                                r = r >> ((1 - index) * 4);
                            }
                            imageint[imagesize - buffloor - width + j] = ink[r];
                        }
                    }
                }
                buffloor += width;
                // Reads past this row's padding so the next row starts on its first pixel byte.
                for (int kk = 0; kk < bfd; kk++) {
                    bmpStream.readByte();//omit the sparse bytes
                }
            }
            //Build a Image
            MemoryImageSource tmpMImg = new MemoryImageSource(width, height,
                    imageint, 0, width);
            // createImage wraps the pixel producer in an AWT Image.
            retImage = Toolkit.getDefaultToolkit().createImage(tmpMImg);
            bmpStream.close();
            tmpStream2.close();
            tmpStream.close();
        } catch (Exception er) {
            er.printStackTrace();
        }
        return retImage;

    }	
    
    /**
     * 求出对象的缩放比率
     */
    public static float getTransformScale(AffineTransform transform) {
        // Takes the square root of the absolute determinant, scaleX * scaleY - shearX * shearY.
        // For example scales 2 and 8 with no shear give sqrt(16) = 4. A null transform gives -1,
        // which setTransformUnified treats as nothing to do.
        if (transform == null) {
            return -1;
        }
        return (float) Math.sqrt(Math.abs((float)
                (transform.getScaleX()     * transform.getScaleY()-
                 transform.getShearX()     * transform.getShearY())));
    }
    /**
     * 根据制定的位置对TRANSform的位移矩阵进行设置
     */    
    public static  void setTransformTranslate(AffineTransform transform,
            Point translate) {
        // setTransform takes m00, m10, m01, m11, m02, m12, which is why shearY comes before
        // shearX; the four linear entries stay and only the translation changes.
        transform.setTransform(transform.getScaleX(), transform.getShearY(),
                transform.getShearX(),
                transform.getScaleY(),
                translate.x, translate.y);
    }
    /**
     * 根据缩放比率对TRANSform的缩放矩阵进行设置
     */    
    public static  void setTransformScale(AffineTransform transform, Point
            viewSize, Dimension objectSize) {
        // The x row (scaleX, shearX) is multiplied by viewSize.x / objectSize.width and the y row
        // (shearY, scaleY) by viewSize.y / objectSize.height; a view of 200 over a width of 100
        // doubles x. Translation is kept.
        float xrate = (float) viewSize.x / objectSize.width;
        float yrate = (float) viewSize.y / objectSize.height;
        transform.setTransform(transform.getScaleX() * xrate,
                transform.getShearY() * yrate,
                transform.getShearX() * xrate,
                transform.getScaleY() * yrate,
                transform.getTranslateX(),
                transform.getTranslateY());
    }
    /**
     * 把TRANSform里面的缩放比率设为1
     */     
    public static  void setTransformUnified(AffineTransform transform) {
        // Dividing all four linear entries by the scale leaves a determinant of plus or minus 1;
        // for example a uniform scale of 2 becomes the identity, while rotation and translation
        // stay.
        float scale = getTransformScale(transform);
        if (scale < 0) {
            return;
        }
        transform.setTransform(transform.getScaleX() / scale,
                transform.getShearY() / scale,
                transform.getShearX() / scale,
                transform.getScaleY() / scale,
                transform.getTranslateX(),
                transform.getTranslateY());
    }
    
    /**
     * 把TRANSform里面的偏移移动量清0
     */
    public static  void setTransformUntranslated(AffineTransform transform) {
        if (transform == null) {
            return;
        }
        // Only the translation is zeroed; scale and shear are kept.
        transform.setTransform(transform.getScaleX(), transform.getShearY(),
                transform.getShearX(), transform.getScaleY(), 0, 0);
    }
    
    /**
     * 根据TRANS控制的比率对矩形对象进行变形处理
     */     
     public static  Shape transformRect(Rectangle rect, AffineTransform trans) {
        Shape transrect = null;
        // The int rectangle is copied into a float rectangle so transformRect2D can do the work.
        transrect = transformRect2D(new Rectangle2D.Float(rect.x, rect.y,
                rect.width,
                rect.height), trans);
        return transrect;
    }
    /**
     * 根据TRANS控制的比率对矩形对象进行变形处理
     */
    public static  Shape transformRect2D(Rectangle2D.Float rect,AffineTransform trans) {
        Shape trasrect = null;
        // Going through GeneralPath lets rotation and shear give a general quadrilateral rather
        // than an axis-aligned box.
        trasrect = new GeneralPath(rect).createTransformedShape(trans);
        return trasrect;
    }
      /**
     * 对path进行编辑变化
     * @param outpath  在内部进行生成的类，可根据方向要求进行反向处理
     * @param inpath   需要处理的路径迭代对象
     * @param closepath  为true时按反方向追加路径
     * @param initx 初始点的X值
     * @param inity 初始点的Y值
     */
    public static void appPath(GeneralPath outpath, PathIterator inpath,
                               boolean closepath, double initx, double inity) {
        // First stores every segment of inpath with its start point, then writes them into outpath
        // in order or, when closepath is true, last to first with each segment reversed.
        double[] temppoints  ; //存放当前段的坐标
        Vector segments      ;//存放被处理的点的各项数据集合点
        temppoints = new double[12];
        segments = new Vector();
        int tempseg = 0;
        pathSeg previous = new pathSeg();
        // A null outpath or inpath appends nothing.
        if (outpath == null || inpath == null) {
            return;
        }
        while (!inpath.isDone()) {
            // temppoints is reused, so entries a segment does not set keep earlier segments'
            // values, and all 12 are copied.
            tempseg = inpath.currentSegment(temppoints);
            pathSeg segment = new pathSeg();
            segment.type = tempseg;
            int index = 0;
            for (index = 0; index < temppoints.length; index++) {
                segment.cord[index] = temppoints[index];
            }
            if (index == 0) {
                segment.startX = initx;
                segment.startY = inity;
            } else {
                // 起点取上一段的终点
                switch (previous.type) {
                    // The start is the previous segment's end point: its coordinate pair at 0/1
                    // for move and line, 2/3 for quad and 4/5 for cubic.
                    case (PathIterator.SEG_MOVETO):
                        segment.startX = previous.cord[0];
                        segment.startY = previous.cord[1];
                        break;
                    case (PathIterator.SEG_LINETO):
                        segment.startX = previous.cord[0];
                        segment.startY = previous.cord[1];
                        break;
                    case (PathIterator.SEG_QUADTO):
                        segment.startX = previous.cord[2];
                        segment.startY = previous.cord[3];
                        break;
                    case (PathIterator.SEG_CUBICTO):
                        segment.startX = previous.cord[4];
                        segment.startY = previous.cord[5];
                        break;
                    case (PathIterator.SEG_CLOSE):
                        segment.startX = previous.cord[0];
                        segment.startY = previous.cord[1];
                        break;
                }
            }
            segments.add(segment);
            previous = segment;
            inpath.next();
        }
        if (segments.size() < 1) {
            return;
        }
        int size = segments.size();
        if (!closepath) {
            for (int ik = 0; ik < size; ik++) {
                pathSeg seg = (pathSeg) segments.get(ik);
                switch (seg.type) {
                    case PathIterator.SEG_MOVETO:
                        // A leading move applies only when outpath has no current point yet, so
                        // appended segments continue from where outpath already ends.
                        if (outpath.getCurrentPoint() == null) {
                            outpath.moveTo((float) seg.cord[0],
                                           (float) seg.cord[1]);
                        }
                        break;
                    case PathIterator.SEG_LINETO:
                        outpath.lineTo((float) seg.cord[0],
                                       (float) seg.cord[1]);
                        break;
                    case PathIterator.SEG_QUADTO:
                        outpath.quadTo((float) seg.cord[0],
                                       (float) seg.cord[1], (float) seg.cord[2],
                                       (float) seg.cord[3]);
                        break;
                    case PathIterator.SEG_CUBICTO:
                        outpath.curveTo((float) seg.cord[0],
                                        (float) seg.cord[1],
                                        (float) seg.cord[2],
                                        (float) seg.cord[3],
                                        (float) seg.cord[4],
                                        (float) seg.cord[5]);
                        break;
                    case PathIterator.SEG_CLOSE:
                        outpath.closePath();
                        break;
                }
            }
        } else {
            // Walks the segments backward and ends each drawing segment at its own start point, so
            // the path is retraced. A cubic's two control points are swapped, and a quad keeps its
            // single control point.
            boolean closed = false;
            for (int ik = size - 1; ik >= 0; ik--) {
                pathSeg seg = (pathSeg) segments.get(ik);
                switch (seg.type) {
                    case PathIterator.SEG_MOVETO:
                        // A close met earlier in this backward walk makes the subpath's move a
                        // closePath.
                        if (closed) {
                            outpath.closePath();
                        }
                        break;
                    case PathIterator.SEG_LINETO:
                        outpath.lineTo((float) seg.startX,
                                       (float) seg.startY);
                        break;
                    case PathIterator.SEG_QUADTO:
                        outpath.quadTo((float) seg.cord[0],
                                       (float) seg.cord[1], (float) seg.startX,
                                       (float) seg.startY);
                        break;
                    case PathIterator.SEG_CUBICTO:
                        outpath.curveTo((float) seg.cord[2],
                                        (float) seg.cord[3],
                                        (float) seg.cord[0],
                                        (float) seg.cord[1],
                                        (float) seg.startX,
                                        (float) seg.startY);
                        break;
                    case PathIterator.SEG_CLOSE:
                        // A close seen from the end starts a new subpath at its start point and
                        // marks the subpath as closed.
                        outpath.moveTo((float) seg.startX,
                                       (float) seg.startY);
                        closed = true;
                        break;
                }
            }
        }
    }
//本方法将根据两点的具体位置进行计算，返回与X轴的夹角（以弧度为单位）。
    //考虑到坐标值中Y值一般为反值，当Y值比原点值小时，符号正相反
    public static final float getAngletoX(float ax, float ay, float bx, float by) {
        // Returns the direction from a to b in radians, counter-clockwise with Y pointing down, in
        // -π/2..3π/2. acos of |offx| / length gives 0..π/2, and the quadrant tests flip or offset
        // it. Examples: b - a = (0, -1) gives π/2; (-1, 1) gives π + π/4; (1, 1) gives -π/4.
        float offx = bx - ax;
        float offy = by - ay;
        float f = (float)Math.sqrt(offx * offx + offy * offy);
        // Points closer than 1e-10 give 0 instead of dividing by a near-zero length.
        if (f < 1e-10f) {
            return (0);
        }
        float angle = Math.abs((float)Math.acos(Math.abs(offx / f)));
        if (offy <= 0 && offx < 0) {
            angle = (float) (Math.PI - angle);
        } else if (offy > 0 && offx < 0) {
            angle = (float) (Math.PI + angle);
        } else if (offx >= 0 && offy > 0) {
            angle = -1 * angle;
        }
        return (angle);
    }


}
