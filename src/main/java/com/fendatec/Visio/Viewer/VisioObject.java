/*
 * Places one shape from a shape library on a canvas and lets the user move, resize and rotate it
 * with the mouse. Geometry is kept as a pin point, the pin's fractional position inside the box, a
 * width, a height and an angle in radians. transCoord maps it to screen space through an optional
 * CoordTransfer, and reSetGeogBound maps screen rectangles back. A press in handleMouseEvent picks
 * a drag mode, and each drag paints a preview through draw. The release commits the change in
 * applyDragResult after pushing an undo entry to the container. toString and the String
 * constructor write and read the same comma-separated line.
 */
package com.fendatec.Visio.Viewer;

import com.fendatec.Visio.Docs.Doc;
import com.fendatec.Visio.Interface.CoordTransfer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

/**
 * Drawing always goes through the Doc found at docIndex in lib, so lib must be set before
 * painting, getVisioDoc, getUUID or toString are used.
 */
public class VisioObject implements Cloneable {
//  所有从Visio拷贝过来的图元会选择在哪里(pinx,piny)和多大空间
//  (width,height)
	private float  geogPinX,geogPinY;
//	在这个空间中，对象本身以其的(pinx,piny)点再旋转
	private float  pinRatioX,pinRatioY;
//	在这个空间中,有显示角度,对象以其的(pinx,piny)点再旋转
	private float  geogWidth,geogHeight;
	/**
	 * Radians; drawFrame turns the frame by -dspAngle in Java2D's y-down space, so a positive
	 * value appears counterclockwise on screen.
	 */
	private float dspAngle;
//	在支持地理空间缩放的情况下，对象进行转换
	private CoordTransfer transfer=null;
//	将对象具体定义的位置确定,当该对象的参数被改变时,显示立即发生变化
	private int docIndex=0;
//	在可选方案中，文件的UUID始终是相对的,存放到磁盘或数据库时只存UUID
	private String docUUID;
//	图元的注释信息
	private String docInformation;
//	********************************************************************
//  通过鼠标拖动状态
	private static final int HANDLE_TOP_LEFT=2;
	/**
	 * Corner handle codes 2 to 5 resize the object; the matching rotate codes are exactly the
	 * handle code plus 10, which handleMouseEvent relies on.
	 */
	private static final int HANDLE_TOP_RIGHT=3;
	private static final int HANDLE_BOTTOM_LEFT=4;
	private static final int HANDLE_BOTTOM_RIGHT=5;
	private static final int ROTATE_TOP_LEFT=12;
	private static final int ROTATE_TOP_RIGHT=13;
	private static final int ROTATE_BOTTOM_LEFT=14;
	private static final int ROTATE_BOTTOM_RIGHT=15;
	/**
	 * -10000 is the "no point" sentinel; tests such as pressPoint.x>-10000 check whether a press
	 * or drag has been recorded.
	 */
	private Point pressPoint=new Point(-10000,-10000);
	private Point dragPoint=new Point(-10000,-10000);
	/**
	 * -1 means idle, 1 move, 2 to 5 resize from a corner, 12 to 15 rotate.
	 */
	private int dragMode;
	/**
	 * Angle shown while rotating; it starts at dspAngle on press and is copied into dspAngle only
	 * on release.
	 */
	private float drawAngle;
//  文件几何图形被改变
	private boolean ifReshaped=false;
//  显示注释信息
	private boolean ifShowInformation=false;
	
	/**
	 * Supplies the undo and redo lists that arrangeUndoVector writes to, so it must be set before
	 * any drag is committed.
	 */
	private VisioObjectsContainer container=null;
	private VisioLib lib=null;

  /**
   * Leaves container and lib null; clone fills them in afterwards.
   */
  public VisioObject() {
  	pinRatioX=0.5f;
  	pinRatioY=0.5f;
  	// docIndex is still 0 here, so the pin always lands at (110,110).
  	geogPinX=100f+(docIndex+1)*10f;
  	geogPinY=100f+(docIndex+1)*10f;
  	geogWidth=200f;
  	geogHeight=200f;
    dspAngle=0f;
    docIndex=0;
    pressPoint=new Point(-10000,-10000);
    dragPoint=new Point(-10000,-10000);
    dragMode=-1;
  }

  public VisioObject(int index,VisioObjectsContainer objsContainer) {
  	pinRatioX=0.5f;
  	pinRatioY=0.5f;
  	// Each index shifts the default pin by 10, e.g. index 2 gives (130,130), so new objects do not
  	// stack exactly.
  	geogPinX=100f+(index+1)*10f;
  	geogPinY=100f+(index+1)*10f;
  	geogWidth=200f;
  	geogHeight=200f;
    dspAngle=0f;
    docIndex=index;
    container=objsContainer;
    pressPoint=new Point(-10000,-10000);
    dragPoint=new Point(-10000,-10000);
    dragMode=-1;
  }

//******************************************************************
//  从保存到磁盘文件的字符串信息中初始化图元变量
  public VisioObject(String line,VisioObjectsContainer objsContainer,VisioLib visioLib) {
  	// Fields not reached by the line, including pinRatioX and pinRatioY, keep Java's default of
  	// zero.
  	container=objsContainer;
  	lib=visioLib;
		StringTokenizer st=new StringTokenizer(line,",");
		String strDocUUID=null;
		int i=0;
		try {
			// Field order is uuid, pinX, pinY, pinRatioX, pinRatioY, width, height, angle,
			// information, matching toString. An empty information field leaves only a trailing
			// comma, which yields no token, so docInformation stays null.
			while(st.hasMoreTokens()) {
				switch(i) {
				case 0:
					strDocUUID=st.nextToken();
					break;
				case 1:
					geogPinX=Float.parseFloat(st.nextToken());
					break;
				case 2:
					geogPinY=Float.parseFloat(st.nextToken());
					break;
				case 3:
					pinRatioX=Float.parseFloat(st.nextToken());
					break;
				case 4:
					pinRatioY=Float.parseFloat(st.nextToken());
					break;
				case 5:
					geogWidth=Float.parseFloat(st.nextToken());
					break;
				case 6:
					geogHeight=Float.parseFloat(st.nextToken());
					break;
				case 7:
					dspAngle=Float.parseFloat(st.nextToken());
					break;
				case 8:
					// the rest of the line, commas included
					docInformation=st.nextToken("").substring(1);
					// Passing an empty delimiter set returns the rest of the line starting at the
					// comma before the text; substring(1) drops that comma.
					break;
				}
				i++;
			}
    } catch (Exception e) {
      // A number that fails to parse stops reading; the fields already read are kept and the UUID
      // lookup still runs.
      e.printStackTrace();
    }
    // The UUID found in the line is used only to locate the doc; an unknown UUID falls back to
    // index 0.
    int index=visioLib.findIndexByUUID(strDocUUID);
    if(index<0) {
    	docIndex=0;
    }
    else {
    	docIndex=index;
    }
  }

//******************************************************************
//******************************************************************
  public MouseHandleState handleMouseEvent(int MouseEventType, MouseEvent e,Component c) {
  	// Returns flags telling the caller whether the event was handled, whether to pass it on,
  	// whether to repaint and whether the gesture is finished.
  	MouseHandleState mouseHandleState=new MouseHandleState();
  	Graphics2D g2d;
  	int pointX,pointY;
  	pointX=e.getX();
  	pointY=e.getY();
  	// A graphics context is taken straight from the component so drag previews can be painted at
  	// once; it is disposed before returning.
  	g2d=(Graphics2D)c.getGraphics();
  	switch(MouseEventType) {
  	  case MouseEvent.MOUSE_PRESSED:
  	  	dragMode=-1;
  	  	// A press inside the body starts a move. Otherwise the corner handles are tested, and a
  	  	// miss leaves dragMode at -1 so later drags are ignored.
  	  	if(ifContain(pointX,pointY)) {
  	  		mouseHandleState.ifNextProcess=true;
  	  		mouseHandleState.ifProcessed=true;
  	  		pressPoint=e.getPoint();
  	  		dragPoint=new Point(-10000,-10000);
  	  		dragMode=1;
  	  	}
  	  	else {
  	  		dragMode=hitTestHandle(pointX,pointY);
  	  		if(dragMode>0) {
  	  			// A non-left button, or the left button with Shift held, turns a handle hit into
  	  			// rotation, e.g. handle 3 becomes 13.
  	  			if(e.getButton()!=MouseEvent.BUTTON1||
  	  			(e.getModifiersEx()& MouseEvent.SHIFT_DOWN_MASK)==MouseEvent.SHIFT_DOWN_MASK) {
  	  				dragMode+=10;
  	  				drawAngle=dspAngle;
  	  			}
  	  			mouseHandleState.ifNextProcess=true;
  	  			mouseHandleState.ifProcessed=true;
  	  			pressPoint=e.getPoint();
  	  			dragPoint=new Point(-10000,-10000);
  	  		}
  	  		else {
  	  			dragMode=-1;
  	  		}
  	  	}
  	  	break;
  	  case MouseEvent.MOUSE_RELEASED:
  	  	// The release is claimed whenever it lands on the object or ends a drag, even before
  	  	// deciding whether anything changed.
  	  	if(ifContain(pointX,pointY)	|| dragMode>0) {
  	  		mouseHandleState.ifRepaint=true;
  	  		mouseHandleState.ifDone=true;
  	  		mouseHandleState.ifProcessed=true;
  	  		// A rotation made with a non-left button is consumed, marking the release as handled
  	  		// for later listeners.
  	  		if(dragMode>10 && e.getButton()!=MouseEvent.BUTTON1) {
  	  			e.consume();
  	 	  	}
  	  	}
  	  	// A press and release with no drag in between only clears the press, so a plain click
  	  	// never changes geometry.
  	  	if(dragPoint.x<=-10000) {
  	  		pressPoint=new Point(-10000,-10000);
  	  		dragMode=-1;
  	  		break;
  	  	}
  	  	if(dragMode<0) {
  	  		pressPoint=new Point(-10000,-10000);
  	  		dragPoint=new Point(-10000,-10000);
  	  	}
  	  	else {
  	  		// dragMode is still the value set on press here, so the committed change matches the
  	  		// preview that was drawn.
  	  		applyDragResult(dragMode);
  	  		mouseHandleState.ifRepaint=true;
  	  		mouseHandleState.ifDone=true;
  	  		mouseHandleState.ifProcessed=true;
  	  		pressPoint=new Point(-10000,-10000);
  	  		dragPoint=new Point(-10000,-10000);
  	  		dragMode=-1;
  	  	}
  	    break;
  	  case MouseEvent.MOUSE_MOVED:
  	    break;
  	  case MouseEvent.MOUSE_DRAGGED:
  	  	if(pressPoint.x>-10000&&dragMode>=0) {
  	  		// The preview is first painted again at the previous drag point and then at the new
  	  		// one. The very first drag skips that step because dragPoint still holds the sentinel.
  	  		if(dragPoint.x>-10000)
  	  			draw(g2d,dragMode);
  	  		dragPoint=e.getPoint();
  	  		draw(g2d,dragMode);
  	  		mouseHandleState.ifProcessed=true;
  	  		mouseHandleState.ifNextProcess=true;
  	  	}
  	    break;
  	  case MouseEvent.MOUSE_CLICKED:
  	    break;
  	  case MouseEvent.MOUSE_ENTERED:
  	    break;
  	  case MouseEvent.MOUSE_EXITED:
  	    break;
  	}
  	// The context came from getGraphics, so this method owns it and must release it.
  	if(g2d!=null) g2d.dispose();
  	return mouseHandleState;
  }
//******************************************************************
  public float getGeogPinX() {
  	return geogPinX;
  }
  public float getGeogPinY() {
  	return geogPinY;
  }
  public float getGeogWidth() {
  	return geogWidth;
  }
  public float getGeogHeight() {
  	return geogHeight;
  }
  public float getDspAngle() {
  	return dspAngle;
  }
  public Point2D.Float getSize() {
  	return new Point2D.Float(geogWidth,geogHeight);
  }
  public Rectangle2D.Float getBound() {
  	// Top-left is the pin minus the pin's share of the size, e.g. pin (110,110), size 200x200,
  	// ratios 0.5 give (10,10,200,200).
  	return new Rectangle2D.Float(geogPinX-geogWidth*pinRatioX,
  														geogPinY-geogHeight*pinRatioY,
  														geogWidth,geogHeight);
  }
//  返回visio文件的索引
  public int getDocIndex() {
  	return docIndex;
  }
  /**
   * Throws if lib has not been set, since the call goes through lib directly.
   */
  public Doc getVisioDoc() {
  	return lib.getVisioDoc(docIndex);
  }

  public void setGeogPinX(float geoPinX) {
  	geogPinX=geoPinX;
  }
  public void setGeogPinY(float geoPinY) {
  	geogPinY=geoPinY;
  }
  public void setGeogWidth(float geoWidth) {
  	geogWidth=geoWidth;
  }
  public void setGeogHeight(float geoHeight) {
  	geogHeight=geoHeight;
  }
  public void setDspAngle(float dspAngleValue) {
  	dspAngle=dspAngleValue;
  }
  public void setTransfer(CoordTransfer coordTransfer) {
  	transfer=coordTransfer;
  }
  public void setBound(Rectangle2D bound) {
 		// Inverse of getBound: the pin ratios are kept and the pin is placed inside the new
 		// rectangle.
 		geogPinX=(float)bound.getX()+(float)(bound.getWidth()*pinRatioX);
 		geogPinY=(float)bound.getY()+(float)(bound.getHeight()*pinRatioY);
 		geogWidth=(float)bound.getWidth();
 		geogHeight=(float)bound.getHeight();
  }
  public void setFrame(Rectangle2D outFrame) {
  	// Fits the object, as drawn at its angle, inside outFrame and centres it there, working in
  	// screen coordinates.
  	Rectangle2D.Float inFrame=null;
  	float scaleFactor=1.0f;
  	// Two passes are needed. Pass 0 scales the size so the rotated bounding box fits and anchors
  	// it at outFrame's top-left. Pass 1 starts from that new size, so its scale is near 1, and
  	// adds half the leftover room to centre it.
  	for(int i=0;i<2;i++) {
  		AffineTransform at=new AffineTransform();
  		// Zeroing x and y lets the object be rotated about its own pin in a local frame.
  		inFrame=transCoord();
  		inFrame.x=0.0f;
  		inFrame.y=0.0f;
  		at.setToTranslation(inFrame.x,inFrame.y);
  		if(Math.abs(dspAngle)>0.000000001f) {
  			at.translate(inFrame.getWidth()*pinRatioX,
  									 inFrame.getHeight()*pinRatioY);
  			at.rotate(-1.0f*dspAngle);
  			at.translate(0.0-inFrame.getWidth()*pinRatioX,
  									 0.0-inFrame.getHeight()*pinRatioY);
  		}
  		GeneralPath gpInFrame=new GeneralPath(inFrame);
  		gpInFrame.transform(at);
  		// Integer bounds of the rotated rectangle: the space the turned object really covers.
  		Rectangle2D trurFrame=gpInFrame.getBounds();
  		// The smaller ratio keeps the aspect ratio. For example, a 200x100 unrotated object fitted
  		// into a 100x100 frame gets 0.5 in pass 0, giving 100x50 at the top. In pass 1 the scale
  		// is 1 and the offset is (0,25), so it ends at (0,25,100,50).
  		scaleFactor=Math.min((float)(outFrame.getWidth()/trurFrame.getWidth()),
  													 (float)(outFrame.getHeight()/trurFrame.getHeight()));
  		if(i==0) {
  			at.setToTranslation(outFrame.getX()-trurFrame.getX(),
  													outFrame.getY()-trurFrame.getY());
  		}
  		else {
  			at.setToTranslation(
  									outFrame.getX()-trurFrame.getX()+
  									(float)(outFrame.getWidth()-trurFrame.getWidth()*scaleFactor)/2.0f,
  									outFrame.getY()-trurFrame.getY()+
  									(float)(outFrame.getHeight()-trurFrame.getHeight()*scaleFactor)/2.0f);
  		}
  		// The path is already turned by -dspAngle, so turning it by +dspAngle about the same pin
  		// restores the upright rectangle. That rectangle is then placed at the offset just set.
  		if(Math.abs(dspAngle)>0.000000001f) {
  			at.translate(inFrame.getWidth()*pinRatioX,
  									 inFrame.getHeight()*pinRatioY);
  			at.rotate(dspAngle);
  			at.translate(0.0-inFrame.getWidth()*pinRatioX,
  									 0.0-inFrame.getHeight()*pinRatioY);
  		}
  		// Scaling after translation also scales the position.
  		gpInFrame.transform(at);
  		AffineTransform at2=new AffineTransform();
  		at2.setToScale(scaleFactor,scaleFactor);	
  		gpInFrame.transform(at2);
  		trurFrame=gpInFrame.getBounds();
  		// Dividing x and y by the scale undoes that, so only the size is scaled; the result is
  		// converted back to geographic units.
  		reSetGeogBound(new Rectangle2D.Float(
  							(float)trurFrame.getX()/scaleFactor,
  							(float)trurFrame.getY()/scaleFactor,
  							(float)trurFrame.getWidth(),
  							(float)trurFrame.getHeight()));
  	}
  }
  public void setDocIndex(int index) {
  	docIndex=index;
  }
  public void setVisioLibrary(VisioLib vLib) {
  	// Moves the pin to the doc's own pin ratios while keeping the box still, e.g. width 200 with
  	// ratio 0.5 changed to 0 shifts pinX by -100, leaving the left edge unchanged.
  	lib=vLib;
  	Doc doc=lib.getVisioDoc(docIndex);
  	float docPinRatioX=doc.getLocPinX();
  	float docPinRatioY=doc.getLocPinY();
  	geogPinX=geogPinX+geogWidth*(docPinRatioX-pinRatioX);
  	geogPinY=geogPinY+geogHeight*(docPinRatioY-pinRatioY);
  	pinRatioX=docPinRatioX;
  	pinRatioY=docPinRatioY;
  }

//******************************************************************
  public Rectangle2D.Float transCoord() {
  	// Without a transfer the screen box equals getBound; otherwise the transfer maps that bound to
  	// screen space.
  	Rectangle2D.Float box;
  	if(transfer==null) {
  		box=new Rectangle2D.Float(geogPinX-geogWidth*pinRatioX,
  															geogPinY-geogHeight*pinRatioY,
  															geogWidth,geogHeight);
  	}
  	else {
  		box=transfer.transCoord(getBound());
  	}
  	return box;
  }
  /**
   * Returns the argument itself when there is no transfer.
   */
  public Rectangle2D.Float transCoord(Rectangle2D.Float box) {
  	Rectangle2D.Float rectF;
  	if(transfer==null) {
  		rectF=box;
  	}
  	else {
  		rectF=transfer.transCoord(box);
  	}
  	return rectF;  	
  }
  /**
   * Screen-to-geographic counterpart of transCoord(box); returns the argument itself when there is
   * no transfer.
   */
  public Rectangle2D.Float inverseTransCoord(Rectangle2D.Float box) {
  	Rectangle2D.Float rectF;
  	if(transfer==null) {
  		rectF=box;
  	}
  	else {
  		rectF=transfer.inverseTransCoord(box);
  	}
  	return rectF;  	
  }
  /**
   * Takes a screen rectangle and stores it as geography, keeping the current pin ratios.
   */
  public void reSetGeogBound(Rectangle2D.Float bound) {
  	if(transfer==null)
  		setBound(bound);
  	else
  		setBound(transfer.inverseTransCoord(bound));
  }
  public boolean ifContain(int x,int y) {
  	Rectangle2D.Float frame=transCoord();
  	// The mouse point is turned by +dspAngle about the pin, undoing the drawn rotation, so the
  	// upright frame can be tested.
  	if(Math.abs(dspAngle)>0.00000001f) {
  		if(frame.contains((Point2D.Float)transformPoint(frame,x,y,dspAngle))) {
  			return true;
  		}
  	}
  	else {
  		if(frame.contains(x,y)) {
  			return true;
  		}
  	}
  	return false;
  }
//******************************************************************
	public void draw(Graphics2D g2D,int dblBufImage) {
  	// The argument is the drag mode being previewed: 0 is a normal paint, 1 a move, 2 to 5 a
  	// resize and 12 to 15 a rotation. The stored geometry is left alone except for the scale-lock
  	// step.
  	float startX,startY,endX,endY,dx,dy,pinX,pinY,width,height;
  	Point2D dragV=null,pressV=null;
  	Point2D.Float vectorToMove=new Point2D.Float();
  	AffineTransform at=new AffineTransform();
  	// Without a library there is no doc to draw with, so painting is skipped silently.
  	if(null==lib) return;

  	// The pin is recomputed in screen space; it is the point the doc is told to place itself at.
  	Rectangle2D.Float rectF=transCoord();
  	pinX=(float)rectF.getX()+(float)(rectF.getWidth()*pinRatioX);
  	pinY=(float)rectF.getY()+(float)(rectF.getHeight()*pinRatioY);
  	width=rectF.width;
  	height=rectF.height;
  	dx=0;
  	dy=0;
  	startX=startY=endX=endY=0;
  	// This test and the switch below read the field dragMode. The argument only selects the
  	// scale-lock step, the angle and the information label.
  	if(dragMode>1&&dragMode<12) {
  		if(Math.abs(dspAngle)>0.00000001f) {
   			dragV=transformPoint(rectF,dragPoint,dspAngle);
   			pressV=transformPoint(rectF,pressPoint,dspAngle);
  			// Drag and press points are turned into the object's upright frame, so dx and dy are
  			// measured along its own edges; at turns the resulting pin shift back to screen
  			// directions.
  			at.rotate(-1.0f*dspAngle);
  		}
  		else {
  			dragV=dragPoint;
  			pressV=pressPoint;
  		}
	  	startX=(float)dragV.getX();
  		startY=(float)dragV.getY();
  		endX=(float)pressV.getX();
  		endY=(float)pressV.getY();
  		dx=startX-endX;
  		dy=startY-endY;
  	}
  	switch(dragMode) {
  	  case 1:  // 移动
  	  	pinX=pinX+(float)(dragPoint.x-pressPoint.x);
  	  	pinY=pinY+(float)(dragPoint.y-pressPoint.y);
  	  	break;
  	  case HANDLE_TOP_RIGHT:  // TopRight 
  	  	// A resize that would make either side smaller than 10 pixels is ignored and the unchanged
  	  	// shape is previewed. For example, with width 200 and height 200, dragging the top-right
  	  	// handle by (20,-10) gives 220x210.
  	  	if( (width+dragV.getX()-pressV.getX())<10 || (height-dragV.getY()+pressV.getY())<10 ) {
  	  		break;
  	  	}
  	  	width=width+dx;
  	  	height=height-dy;
  	  	// The pin moves by its share of the growth so the opposite corner stays fixed. With ratios
  	  	// 0.5 and dx 20, dy -10 the pin moves by (10,-5), and the left edge stays at pinX-100.
  	  	vectorToMove.setLocation(dx*pinRatioX,dy*(1-pinRatioY));
  	  	at.transform(vectorToMove,vectorToMove);
  	  	pinX=pinX+(float)vectorToMove.getX();
  	  	pinY=pinY+(float)vectorToMove.getY();
  	  	break;
  	  case HANDLE_TOP_LEFT:  // TopLeft     
  	  	if( (width-dragV.getX()+pressV.getX())<10 || (height-dragV.getY()+pressV.getY())<10 ) {
  	  		break;
  	  	}
  	  	width=width-dx;
  	  	height=height-dy;
  	  	vectorToMove.setLocation(dx*(1-pinRatioX),dy*(1-pinRatioY));
  	  	at.transform(vectorToMove,vectorToMove);
  	  	pinX=pinX+(float)vectorToMove.getX();
  	  	pinY=pinY+(float)vectorToMove.getY();
  	  	break;
  	  case HANDLE_BOTTOM_RIGHT: // BottomRight
  	  	if( (width+dragV.getX()-pressV.getX())<10 || (height+dragV.getY()-pressV.getY())<10 ) {
  	  		break;
  	  	}
  	  	width=width+dx;
  	  	height=height+dy;
  	  	vectorToMove.setLocation(dx*pinRatioX,dy*pinRatioY);
  	  	at.transform(vectorToMove,vectorToMove);
  	  	pinX=pinX+(float)vectorToMove.getX();
  	  	pinY=pinY+(float)vectorToMove.getY();
  	  	break;
  	  case HANDLE_BOTTOM_LEFT:  // BottomLeft
  	  	if( (width-dragV.getX()+pressV.getX())<10 || (height+dragV.getY()-pressV.getY())<10 ) {
  	  		break;
  	  	}
  	  	width=width-dx;
  	  	height=height+dy;
  	  	vectorToMove.setLocation(dx*(1-pinRatioX),dy*pinRatioY);
  	  	at.transform(vectorToMove,vectorToMove);
  	  	pinX=pinX+(float)vectorToMove.getX();
  	  	pinY=pinY+(float)vectorToMove.getY();
  	  	break;
  		case ROTATE_TOP_LEFT: // 旋转
  		case ROTATE_TOP_RIGHT: // 旋转
  		case ROTATE_BOTTOM_LEFT: // 旋转
  		case ROTATE_BOTTOM_RIGHT: // 旋转
  			// The preview angle is the stored angle plus the turn made by the mouse around the
  			// pin.
  			drawAngle=dspAngle+computeRotationAngle(pressPoint,dragPoint,rectF);
  			break;
		}
  	// The doc is given this object's pin and size just before it draws.
  	Doc dv=lib.getVisioDoc(docIndex);
  	dv.setPinX(pinX);
  	dv.setPinY(pinY);
  	// Only a normal paint enforces the doc's locked aspect ratio; previews keep the dragged size.
  	if(dblBufImage==0) {
  		Rectangle2D.Float rfDocVisio=dv.getBound();
  		if(dv.getIfHVScaleLocked() && rfDocVisio!=null) {
  			float scaleX=rfDocVisio.width/width;
  			float scaleY=rfDocVisio.height/height;
  			// The side with the smaller scale shrinks to match the doc. For example, a doc of
  			// 100x50 and an object of 200x200 give scales 0.5 and 0.25, so the height becomes 100.
  			if(Math.abs(scaleX-scaleY)>0.0001f) {
	  			if(scaleX<scaleY) {
	  				width=rfDocVisio.width/scaleY;
	  				rectF.width=width;
	  			}
	  			else {
	  				height=rfDocVisio.height/scaleX;
	  				rectF.height=height;
	  			}
  				// The corrected size is written back into the stored geometry, so a plain paint
  				// can change the object.
  				reSetGeogBound(rectF);
	  			pinX=(float)rectF.getX()+(float)(rectF.getWidth()*pinRatioX);
	  			pinY=(float)rectF.getY()+(float)(rectF.getHeight()*pinRatioY);
	  			dv.setPinX(pinX);
	  			dv.setPinY(pinY);
  			}
  		}
  	}
  	dv.setWidth(width);
  	dv.setHeight(height);

  	// Rotation previews use drawAngle; every other mode uses the committed dspAngle.
  	if(dblBufImage<12) {
  		dv.draw(g2D,dblBufImage,dspAngle); // 画图元
  	}
  	else {
  		dv.draw(g2D,dblBufImage,drawAngle); // 画图元
  	}
  	if(dblBufImage==0) {
  		if(getIfShowInformation()) {
 				dv.drawInformation(g2D,getDocInformation(),dspAngle);
  		}
  	}
  }
  /**
   * Applies the same aspect-ratio correction as draw, without checking whether the doc is
   * scale-locked and without painting. It needs lib set and a doc bound that is not null.
   */
  public void reArrangeFrame() {
  	float dx=0;
  	float dy=0;
  	Rectangle2D.Float rectF=transCoord();
  	float pinX=(float)rectF.getX()+(float)(rectF.getWidth()*pinRatioX);
  	float pinY=(float)rectF.getY()+(float)(rectF.getHeight()*pinRatioY);
  	float width=rectF.width;
  	float height=rectF.height;
  	Doc dv=lib.getVisioDoc(docIndex);
  	dv.setPinX(pinX);
  	dv.setPinY(pinY);
  	Rectangle2D.Float rfDocVisio=dv.getBound();
  	float scaleX=rfDocVisio.width/width;
  	float scaleY=rfDocVisio.height/height;
  	if(Math.abs(scaleX-scaleY)>0.0001f) {
  		if(scaleX<scaleY) {
  			rectF.width=rfDocVisio.width/scaleY;
  		}
  		else {
  			rectF.height=rfDocVisio.height/scaleX;
  		}
  		reSetGeogBound(rectF);
  		pinX=(float)rectF.getX()+(float)(rectF.getWidth()*pinRatioX);
  		pinY=(float)rectF.getY()+(float)(rectF.getHeight()*pinRatioY);
  	  dv.setPinX(pinX);
  	  dv.setPinY(pinY);
  	}
  }
  /**
   * Signed angle from p1 to p2 as seen from the pin of rect; it returns 0 when either point lies
   * within 1 pixel of the pin.
   */
  private float computeRotationAngle(Point p1,Point p2,
  		Rectangle2D.Float rect) {
  	float rotationAngle=0;
  	float middleX,middleY;
  	middleX=rect.x+rect.width*pinRatioX;
  	middleY=rect.y+rect.height*pinRatioY;
  	Point2D.Float vMiddle=new Point2D.Float(middleX,middleY);
  	float l1=(float)p1.distance(vMiddle);
  	if(l1<1) {
  		return rotationAngle;
  	}
  	float l2=(float)p2.distance(vMiddle);
  	if(l2<1) {
  		return rotationAngle;
  	}
  	// Unit vectors with y flipped so the maths runs y-up.
  	Point2D.Float v1=new Point2D.Float((p1.x-vMiddle.x)/l1,
  			(vMiddle.y-p1.y)/l1);
  	Point2D.Float v2=new Point2D.Float((p2.x-vMiddle.x)/l2,
  			(vMiddle.y-p2.y)/l2);
  	float cos=v1.x*v2.x+v1.y*v2.y;
  	// The dot product is clamped to [-1,1] because float rounding can push it just outside the
  	// domain of acos.
  	rotationAngle=Math.abs((float)Math.acos(Math.max(-1f,Math.min(1f,cos))));
  	// The cross product's sign picks the direction. For example, pin (100,100), p1 (200,100) and
  	// p2 (100,0) give +π/2, a counterclockwise turn on screen.
  	if((v1.x*v2.y-v1.y*v2.x)<0) {
  		rotationAngle=rotationAngle*(-1.0f);
  	}
  	return rotationAngle;
  }

  /**
   * The UUID comes from the doc in the library, not from the docUUID field.
   */
  public String getUUID() {
  	return lib.getVisioDoc(docIndex).getUUID();
  }
    
//******************************************************************
//******************************************************************
  protected void drawFrame(Graphics2D g) {
  	// Draws the dashed selection border and the four corner handles, turned with the object.
  	Rectangle2D.Float rectF=transCoord();
  	AffineTransform saveAT=g.getTransform();
		AffineTransform at=new AffineTransform();

		// Drawing happens in a local frame with the box at the origin, turned about the pin and
		// then moved to the box's screen position.
		at.setToTranslation(rectF.x,rectF.y);
		//	在原有定义的编辑框中完成旋转、移动设置，最后一次性显示
		rectF.x=0.0f;
		rectF.y=0.0f;
  	if(Math.abs(dspAngle)>0.000000001f) {
  		at.translate(rectF.getWidth()*pinRatioX,
				rectF.getHeight()*pinRatioY);
  		at.rotate(-1.0f*dspAngle);
  		at.translate(0.0-rectF.getWidth()*pinRatioX,
							 0.0-rectF.getHeight()*pinRatioY);
  	}
  	// Pre-concatenation applies the existing transform after the local one, so the frame follows
  	// any view transform already on g.
  	at.preConcatenate(saveAT);
  	g.setTransform(at);
  	// The border sits 2 pixels outside the box; hitTestHandle builds the same rectangle, so drawn
  	// handles and hit areas line up.
  	Rectangle rect= new Rectangle((int)rectF.x-2,(int)rectF.y-2,
  																(int)rectF.width+4,(int)rectF.height+4);
  	float dash[]={2.0f,2.0f,2.0f,2.0f,2.0f,2.0f};
  	g.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,
  				BasicStroke.JOIN_MITER,100.0f,dash,0.0f));
  	// 裁剪后的反走样XOR线会把整个包围框涂黑，边框不用反走样
  	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
  	g.setXORMode(Color.green);        // 设置XOR模式
  	g.drawRect(rect.x,rect.y,rect.width,rect.height);             // 画虚线边框
  	g.setStroke(new BasicStroke(1.0f));
  	g.setPaintMode();                 // 设置覆盖模式
		g.setColor(Color.green);
		// Each 6x6 handle is filled green and then outlined in black with normal paint, after XOR
		// mode has been left.
		g.fillRect(rect.x-3,rect.y-2,6,6);
		g.setColor(Color.black);
		g.drawRect(rect.x-3,rect.y-2,6,6);
		g.setColor(Color.green);
		g.fillRect(rect.x-3,rect.y+rect.height-2,6,6);
		g.setColor(Color.black);
		g.drawRect(rect.x-3,rect.y+rect.height-2,6,6);
		g.setColor(Color.green);
		g.fillRect(rect.x+rect.width-3,rect.y+rect.height-2,6,6);
		g.setColor(Color.black);
		g.drawRect(rect.x+rect.width-3,rect.y+rect.height-2,6,6);
		g.setColor(Color.green);
		g.fillRect(rect.x+rect.width-3,rect.y-2,6,6);
		g.setColor(Color.black);
		g.drawRect(rect.x+rect.width-3,rect.y-2,6,6);
  	g.setTransform(saveAT);
  }
  /**
   * Returns the handle code under the point, or 0 if there is none.
   */
  private int hitTestHandle(int x,int y) {
  	int mode=0;
  	Rectangle2D.Float rectF=transCoord();
  	Rectangle rect= new Rectangle((int)rectF.x-2,(int)rectF.y-2,
																(int)rectF.width+4,(int)rectF.height+4);
		// The mouse point is turned into the upright frame, as in ifContain, then rounded to whole
		// pixels for the integer rectangles.
		if(Math.abs(dspAngle)>0.00000001f) {
			Point2D.Float mousePoint=(Point2D.Float)
			transformPoint(rectF,x,y,dspAngle); 
			x=Math.round(mousePoint.x);                                 
			y=Math.round(mousePoint.y);                                 
		}
		// Handles are tested in a fixed order, so on a very small object where they overlap the
		// earlier one wins.
		if( new Rectangle(rect.x-3,rect.y-2,6,6).contains(x,y)) mode=HANDLE_TOP_LEFT;
		else if( new Rectangle(rect.x-3,rect.y+rect.height-2,6,6)
												.contains(x,y)) mode=HANDLE_BOTTOM_LEFT;
		else if( new Rectangle(rect.x+rect.width-3,rect.y-2,6,6)
												.contains(x,y)) mode=HANDLE_TOP_RIGHT;
		else if( new Rectangle(rect.x+rect.width-3,rect.y+rect.height-2,6,6)
												.contains(x,y)) mode=HANDLE_BOTTOM_RIGHT; 
		return mode;
  }
  /**
   * Returns the pin of rect plus the vector from the pin to (x,y), turned by radAngle; the result
   * stays in screen coordinates.
   */
  private Point2D transformPoint(Rectangle2D.Float rect,float x,float y,float radAngle) {
		AffineTransform at=new AffineTransform();
		Point2D result;
		at.setToTranslation(rect.getX(),rect.getY());
		at.translate(rect.getWidth()*pinRatioX,
				rect.getHeight()*pinRatioY);
		at.rotate(radAngle);
		at.translate(0.0-rect.getWidth()*pinRatioX,
				0.0-rect.getHeight()*pinRatioY);
		result=new Point2D.Float();
		at.transform(new Point2D.Float(x-(float)rect.getX(),
				y-(float)rect.getY()),(Point2D.Float)result);
		return result;
	}
  private Point2D transformPoint(Rectangle2D.Float rect,int x,int y,float radAngle) {
  	return transformPoint(rect,(float)x,(float)y,radAngle);
  }
	private Point2D transformPoint(Rectangle2D.Float rect,Point p,float radAngle) {
		return transformPoint(rect,p.x,p.y,radAngle);
	}
  /**
   * Commits the drag geometry on release; the undo entry is recorded first so it holds the state
   * before the change.
   */
  private void applyDragResult(int mode) {
  	float dx=0;
  	float dy=0;
  	Point2D vDragPoint=null,vPressPoint=null;
  	arrangeUndoVector();
  	AffineTransform at=new AffineTransform();
  	Rectangle2D.Float frame=transCoord();
  	// Uses the same upright-frame deltas as draw, so the result matches what the preview showed.
  	if(dragMode>1&&dragMode<12) {
  		if(Math.abs(dspAngle)>0.00000001f) {
   			vDragPoint=transformPoint(frame,dragPoint,dspAngle);
   			vPressPoint=transformPoint(frame,pressPoint,dspAngle);
  			at.rotate(-1.0f*dspAngle);
  		}
  		else {
  			vDragPoint=dragPoint;
  			vPressPoint=pressPoint;
  		}
	  	float startX=(float)vDragPoint.getX();
  		float startY=(float)vDragPoint.getY();
  		float endX=(float)vPressPoint.getX();
  		float endY=(float)vPressPoint.getY();
  		dx=startX-endX;
  		dy=startY-endY;
  	}
  	switch(mode) {
  	  case 1:  // 移动
  	  	// A move shifts the screen box by the raw mouse delta, independent of rotation.
  	  	frame.x=frame.x+(float)(dragPoint.x-pressPoint.x);
  	  	frame.y=frame.y+(float)(dragPoint.y-pressPoint.y);
  	  	break;
  	  case HANDLE_TOP_RIGHT:  // TopRight
  	  	// The same 10-pixel minimum as the preview; a blocked resize leaves frame unchanged.
  	  	if( (frame.width+vDragPoint.getX()-vPressPoint.getX())<10 
  	  			|| (frame.height-vDragPoint.getY()+vPressPoint.getY())<10 ) break;
  	  	frame.y=frame.y+dy;
        frame.width=frame.width+dx;
        frame.height=frame.height-dy;
  	  	break;
  	  case HANDLE_TOP_LEFT:  // TopLeft
  	  	if( (frame.width-vDragPoint.getX()+vPressPoint.getX())<10
  	  			|| (frame.height-vDragPoint.getY()+vPressPoint.getY())<10 ) break; 
  	  	frame.x=frame.x+dx;
			  frame.y=frame.y+dy;
        frame.width=frame.width-dx;
        frame.height=frame.height-dy;
  	  	break;
  	  case HANDLE_BOTTOM_RIGHT: // BottomRight
  	  	if( (frame.width+vDragPoint.getX()-vPressPoint.getX())<10 
  	  			|| (frame.height+vDragPoint.getY()-vPressPoint.getY())<10 ) break; 
        frame.width=frame.width+dx;
        frame.height=frame.height+dy;
        break;
  	  case HANDLE_BOTTOM_LEFT:  // BottomLeft
  	  	if( (frame.width-vDragPoint.getX()+vPressPoint.getX())<10
  	  			|| (frame.height+vDragPoint.getY()-vPressPoint.getY())<10 ) break;
  	  	frame.x=frame.x+dx;
        frame.width=frame.width-dx;
        frame.height=frame.height+dy;
  	  	break;
  	  case ROTATE_TOP_LEFT: // 旋转
  	  case ROTATE_TOP_RIGHT: // 旋转
  	  case ROTATE_BOTTOM_LEFT: // 旋转
  	  case ROTATE_BOTTOM_RIGHT: // 旋转
  	  	// Whole turns are removed. The int cast truncates toward zero, so the sign is kept: 7.0
  	  	// becomes about 0.717 and -7.0 about -0.717.
  	  	dspAngle=drawAngle;
  	  	int loop=(int)(dspAngle/(2.0f*Math.PI));
  	  	dspAngle=(float)(dspAngle-(2.0f*Math.PI)*loop);
  	  	break;
  	}
  	if(mode>1&&mode<12) {
  		// the pin moves as in the preview: its shift turns with the object
  		Rectangle2D.Float frame0=transCoord();
  		Point2D.Float shift=new Point2D.Float(frame.x+frame.width*pinRatioX-frame0.x-frame0.width*pinRatioX,
  				frame.y+frame.height*pinRatioY-frame0.y-frame0.height*pinRatioY);
  		at.transform(shift,shift);
  		frame.x=frame0.x+frame0.width*pinRatioX+shift.x-frame.width*pinRatioX;
  		frame.y=frame0.y+frame0.height*pinRatioY+shift.y-frame.height*pinRatioY;
  	}
  	// Moves, resizes and rotations all end here; the rotation case passes the box back unchanged.
  	reSetGeogBound(frame);
  }
  
	/**
	 * Saves the current screen box and angle so the container can restore them later.
	 */
	public void arrangeUndoVector() {
		unDoItem unDo=new unDoItem();
		unDo.Command="arrangePosi";
		unDo.visioObj=this;
		unDo.shapeRect=transCoord();	
		unDo.dspAngle=dspAngle;
		// Any new change discards the redo history.
		container.getUndoVector().add(unDo);
		container.getRedoVector().clear();
	}

	public String getDocUUID() {
		return docUUID;
	}
	
	public void setDocUUID(String uuid) {
		docUUID=uuid;
	}
	
	public String getDocInformation() {
		return docInformation;
	}
	
	public void setDocInformation(String information) {
		docInformation=information;
	}
	
	public boolean getIfReshaped() {
		return ifReshaped;
	}
	
	public void setIfReshaped(boolean vIfReshaped) {
		ifReshaped=vIfReshaped;
	}
	
	public boolean getIfShowInformation() {
		return ifShowInformation;
	}
	
	public void setIfShowInformation(boolean vIfShowInformation) {
		ifShowInformation=vIfShowInformation;
	}
	
	/**
	 * Toggles whether draw shows the information text on a normal paint.
	 */
	public void inverseInfoState() {
		ifShowInformation=!ifShowInformation;
	}
	
  /**
   * Drag state is not copied; the copy starts idle from the no-argument constructor. transfer, lib
   * and container are shared by reference.
   */
  public Object clone() {
  	VisioObject newObject=new VisioObject();
  	newObject.geogPinX=geogPinX;
  	newObject.geogPinY=geogPinY;
  	newObject.pinRatioX=pinRatioX;
  	newObject.pinRatioY=pinRatioY;
  	newObject.geogWidth=geogWidth;
  	newObject.geogHeight=geogHeight;
  	newObject.dspAngle=dspAngle;
  	if(transfer!=null) {
  		newObject.transfer=transfer;
  	}
  	newObject.docIndex=docIndex;
  	newObject.docUUID=docUUID;
  	newObject.docInformation=docInformation;
  	newObject.lib=lib;
  	newObject.container=container;
  	newObject.ifReshaped=ifReshaped;
  	newObject.ifShowInformation=ifShowInformation;
  	return newObject;
  }
  /**
   * Produces the line the String constructor parses.
   */
  public String toString() {
  	String newString=null;
  	String uuid=getUUID();
  	float pinX=getGeogPinX();
  	float pinY=getGeogPinY();
  	float pinRatioX=this.pinRatioX;
  	float pinRatioY=this.pinRatioY;
  	float width=getGeogWidth();
  	float height=getGeogHeight();
  	float angle=this.dspAngle;
  	// A null information field is written as an empty field, which reads back as null.
  	String strInfo=getDocInformation()==null ? "" : getDocInformation();
		newString=uuid+","+
						  Float.toString(pinX)+","+
						  Float.toString(pinY)+","+
						  Float.toString(pinRatioX)+","+
						  Float.toString(pinRatioY)+","+
						  Float.toString(width)+","+
						  Float.toString(height)+","+
						  Float.toString(angle)+","+
						  strInfo;
  	return newString;
  }
}
