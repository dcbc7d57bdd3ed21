/*
 * Loads Visio drawings into a shared library of parsed documents and shows them as movable objects
 * on a panel, routing mouse input, layout and printing to them. A .VDX path is first converted to
 * a cached XML file. Local or remote XML is then parsed with SAX into a VisioDoc that is appended
 * to visioLib. The newest library entry is wrapped in a VisioObject and added to the main
 * container or to a named one. The main container is created lazily and is also registered as the
 * mouse listener and popup owner, so most editing calls forward to it and repaint when it reports
 * a change.
 */
package com.fendatec.Visio.Viewer;

import com.fendatec.Visio.Docs.VisioDoc;
import com.fendatec.Visio.Interface.CoordTransfer;
import com.fendatec.Visio.Interface.VisioListener;
import com.fendatec.Visio.Interface.VisioPanel;
import com.fendatec.Visio.Util.MD5;
import com.fendatec.Visio.Xml.MonitorThrd;
import com.fendatec.Visio.Xml.VisioXMLHandler;
import com.fendatec.Visio.Xml.VisioXMLParser;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class VisioViewer implements MouseListener, MouseMotionListener, Printable {
	/**
	 * Turn flags handed through rotateCurrentObj to the container.
	 */
	public static final int TURN_RIGHT = 1;
	public static final int TURN_LEFT = 2;
	public static final int TURN_ORIGIN = 3;
	/**
	 * Context menu for the main container; it stays null until createContainer runs, and
	 * handleMouseEvent skips popup handling while it is null.
	 */
	private ObjPopMenu popMenu = null;
	private String docPath = "";
	/**
	 * Holds every parsed document in load order; objects refer to documents by their position in
	 * this library.
	 */
	private VisioLib visioLib = null;
	private VisioXMLHandler xmlHandler;
	private VisioObjectsContainer objContainer = null;
	/**
	 * Named containers keyed by name, filled by newContainer; it stays null until the first
	 * newContainer call, so named lookups need that call first.
	 */
	private HashMap containerMap = null;
	private VisioPanel viewPanel = null;
	/**
	 * Mouse listeners asked in order by handleMouseEvent; createContainer adds the main container
	 * here.
	 */
	private Vector listeners;
	private CoordTransfer transfer = null;
	private boolean internetMode = false;
	private URL contextUrl = null;
	private String language = "zh";
	/**
	 * Null means a .VDX is cached in a tmpVisioDoc folder beside the source file.
	 */
	private String tempDir = null;
	/**
	 * When set, conversion runs on its own thread while this dialog is shown; when null, it runs
	 * on the calling thread.
	 */
	private Dialog processDlg = null;
	
	public VisioViewer(VisioPanel panel){
		super();
		viewPanel = panel;
		listeners = new Vector();
		visioLib = new VisioLib();
	}
    /**
     * Shared by addDocument, where it holds the library position of the newest document, and by
     * handleMouseEvent, which uses it as its loop counter.
     */
    private int index;
    
    /**
     * 这里的path可以是.VDX文件的path，也可以是XML文件的path。
     * 如果是.VDX文件，会先转换得到中间XML文件（缓存在临时目录中）后再进行解析。
     * @param path
     */
    public void addDocument(String path){

    	// Null or empty paths are ignored without error.
    	if (path == null || path.length() == 0){
    		return;
    	}	
    	docPath = path;
    	try{
    		if (docPath.length() > 4 && docPath.toUpperCase().endsWith(".VDX")){
    			// Conversion needs a local file, so a .VDX path is dropped in internet mode.
    			if (internetMode) return;
    			File sFile = new File(docPath);
    			if (!sFile.exists()) return;
    			
    			String strDir = tempDir;
    			if (tempDir == null){
    				int idx = docPath.lastIndexOf(File.separator);
    				String strDirTxt = "";
    				if (idx < 0)
    					strDirTxt = ".";
    				else
    					strDirTxt = docPath.substring(0, idx);
    				// For example "/data/a.vdx" with no temp dir gives "/data/tmpVisioDoc/", and a
    				// bare "a.vdx" gives "./tmpVisioDoc/".
    				strDir = strDirTxt + File.separator + "tmpVisioDoc" + File.separator;
    			}
    			// The trailing separator is stripped so File names the directory itself; it is put
    			// back afterwards to build the file name.
    			if(strDir.endsWith(File.separator)){
    				strDir = strDir.substring(0, strDir.length()-1);
    			}
    			File dDir = new File(strDir);
    			if (!dDir.exists()){
    				// mkdir creates only the last directory level.
    				dDir.mkdir();
    			}
    			strDir = strDir + File.separator;
    			MD5 md5 = new MD5();
    			// The cache name comes from the path plus the file's last-modified time. Editing
    			// the .VDX therefore yields a new name and a fresh conversion, while an unchanged
    			// file reuses the earlier XML.
    			String dName = md5.getMD5ofStr(docPath + "-" + Long.toString(sFile.lastModified()));
    			String dFName = strDir + dName + ".XML";
    			File dFile = new File(dFName);
    			if (!dFile.exists()){
    				// A failed conversion leaves no document and no object.
    				if (!convertDocument(docPath, dFName)) return;
    			}
    			docPath = dFName;
    		}		
    		if(internetMode){
    			parseRemoteDocument(docPath);
    		}else{
        		parseLocalDocument(docPath);
    		}
    	}catch (Exception e){
    		// Any parse or conversion error ends the call silently, before a container or object
    		// is touched.
    		return;
    	}
    	
    	if(objContainer == null){
    		createContainer();
    	}
    	
    	//take the last document in visioLib as current visio object
    	index = visioLib.getlength()-1;
    	// The parse step has just appended to visioLib, so the last position is the new document;
    	// for example, a library of three documents gives index 2.
    	VisioObject tempObj = new VisioObject(index, objContainer); 
    	tempObj.setTransfer(transfer);
    	// Records the path as passed in, not the converted XML path.
    	tempObj.setDocInformation(path);
    	objContainer.add(tempObj);
    	viewPanel.getPanel().repaint();
    }
    
    /**
     * Same load path as addDocument(String), but the new object goes into the container registered
     * under name. That container must exist beforehand, and errors are printed rather than
     * swallowed silently.
     */
    public void addDocument(String name, String path){
    	docPath = path;
    	if (docPath.length() == 0){
    		return;
    	}
    	if(visioLib == null){
    		visioLib = new VisioLib();
    	}
    	VisioObjectsContainer tmpContainer = getContainer(name);
    	if (tmpContainer == null){
    		return;
    	}
    	try{
    		if (docPath.length() > 4 && docPath.toUpperCase().endsWith(".VDX")){
    			if (internetMode) return;
    			File sFile = new File(docPath);
    			if (!sFile.exists()) return;
    			
    			String strDir = tempDir;
    			if (tempDir == null){
    				int idx = docPath.lastIndexOf(File.separator);
    				String strDirTxt = "";
    				if (idx < 0)
    					strDirTxt = ".";
    				else
    					strDirTxt = docPath.substring(0, idx);
    				strDir = strDirTxt + File.separator + "tmpVisioDoc" + File.separator;
    			}
    			if(strDir.endsWith(File.separator)){
    				strDir = strDir.substring(0, strDir.length()-1);
    			}
    			File dDir = new File(strDir);
    			if (!dDir.exists()){
    				dDir.mkdir();
    			}
    			strDir = strDir + File.separator;
    			MD5 md5 = new MD5();
    			String dName = md5.getMD5ofStr(docPath + "-" + Long.toString(sFile.lastModified()));
    			String dFName = strDir + dName + ".XML";
    			File dFile = new File(dFName);
    			if (!dFile.exists()){
    				if (!convertDocument(docPath, dFName)) return;
    			}
    			docPath = dFName;
    		}		
    		if(internetMode){
    			parseRemoteDocument(docPath);
    		}else{
        		parseLocalDocument(docPath);
    		}
    	}catch (Exception e){
    		e.printStackTrace();
    		return;
    	}
    	
    	/**
    	 * take the last document in visioLib as a visio object of the named container
    	 */
    	index = visioLib.getlength()-1;
    	// Unlike the single-argument form, no transfer is set here; addVisioObject(name, docIndex,
    	// rect) sets it when the object moves to the main container.
    	VisioObject tempObj = new VisioObject(index, tmpContainer); 
    	tmpContainer.add(tempObj);
    }
    
    /**
     * Returns the parser's own success flag, or false if anything throws; fromHTML and toAttr are
     * passed straight to setTransMode.
     */
    public boolean convertDocument(String inPath, String outPath, boolean fromHTML, boolean toAttr){
    	VisioXMLParser p = VisioXMLParser.getInstance();
    	p.setTransFile(inPath, outPath);
    	p.setTransMode(fromHTML, toAttr);
    	MonitorThrd m = null;
    	try{
    		if (processDlg == null){
    			// Without a dialog, run() executes the conversion on the calling thread and
    			// returns when it is done.
    			p.run();
    		}else{    		
    			// With a dialog, the parser and a monitor thread both start, and the dialog is
    			// shown while the parser is still alive.
    			m = new MonitorThrd(processDlg, p);
    			p.start();
    			m.start();
    			if (p != null && p.isAlive() && !VisioXMLParser.interrupted())
    				processDlg.show(true);    		
    			if (p != null && p.isAlive() && !VisioXMLParser.interrupted())
    				p.stop();
    		}
    		return p.ifTransCorrect();
    	}catch (Exception e){
    		return false;
    	}finally{
			// Whichever path was taken, threads still running are stopped here.
			if (p != null && p.isAlive() && !VisioXMLParser.interrupted())
				p.stop();
			p = null;
			if (m != null && m.isAlive())
				m.stop();
			m = null;
    	}
    }

    public boolean convertDocument(String inPath, String outPath){
    	// Defaults both conversion modes to true.
    	return convertDocument(inPath, outPath, true, true);
    }
    
    /**
     * Moves an object from a named container into the main one. docIndex is a position inside the
     * named container, and the object is drawn straight onto the panel's current graphics instead
     * of waiting for a repaint.
     */
    public void addVisioObject(String name, int docIndex, Rectangle2D.Float rect){
    	if(objContainer == null){
    		createContainer();
    	}
    	VisioObjectsContainer tmpContainer = getContainer(name);
    	if (tmpContainer == null){
    		return;
    	}
		VisioObject tmpObj = tmpContainer.getVisioObj(docIndex);
		if (tmpObj == null){
			return;
		}
    	tmpObj.setTransfer(transfer);
    	// A null rect keeps the object's existing bounds.
    	if(rect != null){
    		tmpObj.setBound(rect);
    	}
    	objContainer.add(tmpObj);
    	Graphics2D g2 = (Graphics2D)viewPanel.getPanel().getGraphics();
    	tmpObj.draw(g2, 0);
    }
    
    /**
     * Here docIndex is a position in visioLib, so the same document can back several objects.
     */
    public void addVisioObject(int docIndex, Rectangle2D.Float rect){
    	if(objContainer == null){
    		createContainer();
    	}
    	VisioObject tmpObj = new VisioObject(docIndex, objContainer);
		if (tmpObj == null){
			return;
		}
    	tmpObj.setTransfer(transfer);
    	if(rect != null){
    		tmpObj.setBound(rect);
    	}
    	objContainer.add(tmpObj);
    	Graphics2D g2 = (Graphics2D)viewPanel.getPanel().getGraphics();
    	tmpObj.draw(g2, 0);
    }
    
    /**
     * Adds an existing object to a named container without setting its transfer or drawing it.
     */
    public void addVisioObject(String name, VisioObject tmpObj){
		if (tmpObj == null){
			return;
		}
    	if(visioLib == null){
    		return;
    	}
    	VisioObjectsContainer tmpContainer = getContainer(name);
    	if (tmpContainer == null){
    		return;
    	}    	
    	tmpContainer.add(tmpObj);
    }
    
    public VisioObjectsContainer getContainer(){
    	return objContainer;
    }

    public VisioObjectsContainer getContainer(String name){
    	return (VisioObjectsContainer)containerMap.get(name);
    }
    
    public VisioObject getCurrentVisioObj(){
    	if(getContainer() == null){
    		return null;
    	}else{
    		return (getContainer()).getCurrentVisioObj();
    	}
    }

    /**
     * Translates a position within a container into the library position of its document; returns
     * -1 when the container is null or holds nothing at that position.
     */
    public int getVisioObjIndex(VisioObjectsContainer container, int p_nPos){
    	if (container == null)
    		return -1;
    	VisioObject tmpVisioObj = container.getVisioObj(p_nPos);
		if (tmpVisioObj == null){
			return -1;
		}
		return tmpVisioObj.getDocIndex();
    }
    
    public void nextPageCurrentObj(){
    	if(objContainer == null){
    		return;
    	}
    	// A negative selected index means nothing is selected, so page moves do nothing.
    	if(objContainer.getSelectedIndex() >= 0){
	    	((objContainer.getCurrentVisioObj()).getVisioDoc()).nextPage();
	    	viewPanel.getPanel().repaint();
    	}
    }
    public void previousPageCurrentObj(){
    	if(objContainer == null){
    		return;
    	}
    	if(objContainer.getSelectedIndex() >= 0){
	    	((objContainer.getCurrentVisioObj()).getVisioDoc()).previousPage();
	    	viewPanel.getPanel().repaint();
    	}
    }
    public void firstPageCurrentObj(){
    	if(objContainer == null){
    		return;
    	}
    	if(objContainer.getSelectedIndex() >= 0){
	    	((objContainer.getCurrentVisioObj()).getVisioDoc()).firstPage();
	    	viewPanel.getPanel().repaint();
    	}
    }
    public void lastPageCurrentObj(){
    	if(objContainer == null){
    		return;
    	}
    	if(objContainer.getSelectedIndex() >= 0){
	    	((objContainer.getCurrentVisioObj()).getVisioDoc()).lastPage();
	    	viewPanel.getPanel().repaint();
    	}
    }
    
    /**
     * The container reports whether anything changed, and the panel repaints only then; the
     * editing calls below follow the same pattern.
     */
    public void increaseCurrentObj(){
    	if(objContainer == null){
    		return;
    	}
    	if (objContainer.increaseCurrentObj()){
    		viewPanel.getPanel().repaint();
    	}
    }
    public void decreaseCurrentObj(){
    	if(objContainer == null){
    		return;
    	}
    	if (objContainer.decreaseCurrentObj()){
    		viewPanel.getPanel().repaint();
    	}
    }

    public void removeCurrentObj(){
    	if(objContainer == null){
    		return;
    	}
    	if (objContainer.removeCurrentObj()){
    		viewPanel.getPanel().repaint();
    	}
    }
    
    public void clearAll(){
    	if(objContainer == null){
    		return;
    	}
    	if (objContainer.clearAll()){
    		viewPanel.getPanel().repaint();
    	}
    }
    
    /**
     * turnFlag is one of TURN_RIGHT, TURN_LEFT or TURN_ORIGIN.
     */
    public void rotateCurrentObj(int turnFlag){
    	if(objContainer == null){
    		return;
    	}
    	if (objContainer.rotateCurrentObj(turnFlag)){
    		viewPanel.getPanel().repaint();
    	}
    }
    
    public void unDo(){
    	if(objContainer == null){
    		return;
    	}
    	if (objContainer.unDo()){
    		viewPanel.getPanel().repaint();
    	}
    }

    public void reDo(){
    	if(objContainer == null){
    		return;
    	}
    	if (objContainer.reDo()){
    		viewPanel.getPanel().repaint();
    	}
    }

    /**
     * Tiles every object in the main container over 90% of the panel, starting with a single row
     * and doubling the rows while cells are too tall.
     */
    public void layoutObj(){
    	if(objContainer == null){
    		return;
    	}
    	int count = objContainer.getLength();
    	// Margins are a twentieth: the grid starts one twentieth of the reduced width and height
    	// in, and each cell has an inner border of a twentieth of its shorter side.
    	int ratio = 20;
    	Rectangle rect = viewPanel.getPanel().getBounds();
    	if(count < 1) return;
    	rect.width = rect.width * 9 / 10;
    	rect.height = rect.height * 9 / 10;
    	int ColNum = count;
    	int RowNum = 1;
    	int flaX = rect.width / ColNum;		//cell width
    	int flaY = rect.height;				//cell height
    	// halve the columns until the cells are no more than twice as tall as wide
    	while ((flaY > flaX * 2) && (ColNum >= 2)){
	    	// Math.round rounds halves up, so 3 columns become 2 and 5 become 3; rows double
	    	// regardless, so the grid may have spare cells.
	    	ColNum = Math.round((float)ColNum/2);
	    	RowNum = RowNum * 2;
	    	flaX = rect.width / ColNum;
	    	flaY = rect.height / RowNum;
    	}
    	int brim = Math.min(flaX, flaY) / ratio;
    	
    	// Worked case: 8 objects on a 400x1000 panel give a 360x900 area. The cells go from 8x1 at
    	// 45x900, to 4x2 at 90x450, to 2x4 at 180x225, where the loop stops, and brim is 180/20 =
    	// 9.
    	for (int i = 0; i < count; i++){
    		int Row = i / ColNum;
    		int x = rect.width / (ratio) + (i - Row * ColNum) * flaX + brim;
    		// For object 5 in that case, Row is 2 and the column is 1, so x = 18+180+9 = 207, y =
    		// 45+450+9 = 504, and the size is 162x207.
    		int y = rect.height / (ratio) + Row * flaY + brim;
    		int width = flaX - brim * 2;
    		int height = flaY - brim * 2;
    		Rectangle frame = new Rectangle(x, y, width, height);
    		objContainer.getVisioObj(i).setFrame(frame);
    	}
    	viewPanel.getPanel().repaint();
    }

    /**
     * Same tiling as layoutObj() but into a given rectangle, which is shrunk in place; a single
     * object fills the whole rectangle unshrunk and is repainted.
     */
    public Rectangle layoutObj(Rectangle rect, VisioObjectsContainer container){
    	int ratio = 20;
    	if(container == null) return null;
    	int count = container.getLength();
    	if(count < 1) return null;
    	if (count == 1){
    		VisioObject tmpObj = container.getVisioObj(0);
    		tmpObj.setFrame(rect);
        	viewPanel.getPanel().repaint();
    		// Returns a new rectangle rather than the caller's own.
    		return new Rectangle(rect.x, rect.y, rect.width, rect.height);
    	}
    	rect.width = rect.width * 9 / 10;
    	rect.height = rect.height * 9 / 10;
    	int ColNum = count;
    	int RowNum = 1;
    	int flaX = rect.width / ColNum;		//cell width
    	int flaY = rect.height;				//cell height
    	// halve the columns until the cells are no more than twice as tall as wide
    	while ((flaY > flaX * 2) && (ColNum >= 2)){
	    	ColNum = Math.round((float)ColNum/2);
	    	RowNum = RowNum * 2;
	    	flaX = rect.width / ColNum;
	    	flaY = rect.height / RowNum;
    	}
    	int brim = Math.min(flaX, flaY) / ratio;
    	if(count <= 1){
    		brim = 0;
    	}
    	// A zero origin is treated as unset and replaced by a margin of a twentieth of the reduced
    	// size; any other origin is kept as the grid's top-left corner.
    	if (rect.x == 0){
    		rect.x = rect.width / (ratio);
    	}
    	if (rect.y == 0){
    		rect.y = rect.height / (ratio);
    	}
    	for (int i = 0; i < count; i++){
    		int Row = i / ColNum;
    		int x = rect.x + (i - Row * ColNum) * flaX + brim;
    		int y = rect.y + Row * flaY + brim;
    		int width = flaX - brim * 2;
    		int height = flaY - brim * 2;
    		Rectangle frame = new Rectangle(x, y, width, height);
    		VisioObject tmpObj = container.getVisioObj(i);
    		tmpObj.setFrame(frame);
    		tmpObj.setIfReshaped(false);
    	}
    	// The result carries grid figures, not geometry: x is the column count, y the object
    	// count, and width and height one cell's size.
    	return new Rectangle(ColNum, count, flaX, flaY);
    	
    }
    
    public Rectangle layoutObj(Panel panel, VisioObjectsContainer container){
    	// getBounds gives a fresh rectangle, so shrinking it inside layoutObj leaves the panel's
    	// bounds untouched.
    	Rectangle rect = panel.getBounds();
    	return layoutObj(rect, container);
    }
    
    
    public String toString(){
    	if(getContainer() == null){
    		return "";
    	}else{
    		return (getContainer()).toString();
    	}
    }

    /**
     * Rebuilds the main container from a string of object descriptions separated by "|", each
     * resolved against visioLib and drawn at once, after clearing existing objects. Returns false
     * only when there is no library.
     */
    public boolean restoreContainer(String orgStr){
    	if(visioLib == null){
    		return false;
    	}
    	if(objContainer == null){
    		createContainer();
    	}else{
    		objContainer.clearAll();
    	}
    	String theRest = orgStr;
    	int VisioObjNum = 0;
        StringTokenizer t = new StringTokenizer(theRest, "|");
        while (t.hasMoreTokens()) {        // for each token in the line
            String tknStr = t.nextToken();
            VisioObject tempObj = new VisioObject(tknStr, objContainer, visioLib);
        	if(tempObj == null){
        		continue;
        	}
        	tempObj.setTransfer(transfer);
        	objContainer.add(tempObj);
        	Graphics2D g2 = (Graphics2D)viewPanel.getPanel().getGraphics();
        	tempObj.draw(g2, 0);
        	VisioObjNum++;
        }
    	
    	return true;
    }
    
    public void paint(){
    	Graphics2D g2 = (Graphics2D)viewPanel.getPanel().getGraphics();
    	draw(g2);
    }

    /**
     * Undo bookkeeping runs after every full draw of the main container.
     */
    public void draw(Graphics2D g2){
    	if (objContainer == null) return;
    	objContainer.draw(g2);
    	objContainer.manageUndoVector();
    }
    
    /**
     * Draws the given container only, with no undo bookkeeping.
     */
    public void draw(VisioObjectsContainer objContainer, Graphics2D g2){
    	objContainer.draw(g2);
    }

	public int print(Graphics p_Dst, PageFormat p_pageFmt, int p_nPageIndex) throws PrinterException {
		// With no objects there is nothing to print, so the job ends at page 0.
		if (objContainer == null || objContainer.getLength() < 1) return Printable.NO_SUCH_PAGE;
		
		Rectangle2D.Double printArea = 
			new Rectangle2D.Double(p_pageFmt.getImageableX(), p_pageFmt.getImageableY(), p_pageFmt.getImageableWidth(), p_pageFmt.getImageableHeight());
		
		VisioObject selObj = null;
		int nIdx = objContainer.getSelectedIndex();
		// Without a selection, the first object is printed.
		if (nIdx < 0) nIdx = 0;
		// Each print page maps to one page of that document, so a 3-page drawing stops at page
		// index 3.
		if (p_nPageIndex >= objContainer.getVisioObj(nIdx).getVisioDoc().getPagesCount()) return Printable.NO_SUCH_PAGE;
		// Page and frame are changed on the object returned by clone(), not on the one shown on
		// screen.
		selObj = (VisioObject)objContainer.getVisioObj(nIdx).clone();
		selObj.getVisioDoc().setPage(p_nPageIndex);
		
		// When the document's scales are locked together, the frame is rearranged first.
		if (selObj.getVisioDoc().getIfHVScaleLocked())
    		selObj.reArrangeFrame();

		// The frame is the paper's imageable area, in page-format units.
		selObj.setFrame(printArea);
		Graphics2D g2 = (Graphics2D)p_Dst;
    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    	g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    	g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    	selObj.draw(g2, 0);
    	
		selObj = null;
    	
		return Printable.PAGE_EXISTS;
	}
	
	public void setTransfer(CoordTransfer transfer){
    	this.transfer = transfer;
    }

	public VisioLib getVisioLib(){
    	return visioLib;
    }

	public void setInternetMode(){
		internetMode = true;
	}
	
	public void setNativeMode(){
		internetMode = false;
	}
	
	public boolean getInternetMode(){
		return internetMode;
	}
	
	public void setContextURL(URL url){
		contextUrl = url;
	}

	public URL getContextURL(){
		return contextUrl;
	}
	
	public String getTempDir(){
		return tempDir;
	}
	
	public void setTempDir(String fullPath){
		tempDir = fullPath;
	}
	
	public void setProcessDlg(Dialog d){
		this.processDlg = d;
	}
    
	/**
	 * The body runs only once, and the popup takes the language set at that moment, so setLanguage
	 * must come before the first document or object is added.
	 */
	protected void createContainer(){
    	if(objContainer == null){
    		objContainer = new VisioObjectsContainer(visioLib);
    		listeners.add(objContainer);
	    	popMenu = new ObjPopMenu(viewPanel, objContainer);
	    	popMenu.setLanguage(language);
    	}
    }
    
	/**
	 * Registers a new empty container under name, replacing any earlier one of that name.
	 */
	public VisioObjectsContainer newContainer(String name){
    	if(containerMap == null){
    		containerMap = new HashMap();
    	}
    	VisioObjectsContainer container = new VisioObjectsContainer(visioLib);
    	containerMap.put(name, container);
    	return container;
    }
    
    public void setLanguage(String lang){
    	this.language = lang;
    }
	public void mouseClicked(MouseEvent e){
		handleMouseEvent(MouseEvent.MOUSE_CLICKED, e);
	}
	public void mouseEntered(MouseEvent e){
	}
	public void mouseExited(MouseEvent e){
	}
	public void mousePressed(MouseEvent e){
		handleMouseEvent(MouseEvent.MOUSE_PRESSED, e);
	}
	public void mouseDragged(MouseEvent e){
		handleMouseEvent(MouseEvent.MOUSE_DRAGGED, e);
	}
	public void mouseMoved(MouseEvent e){
	}
	public void mouseReleased(MouseEvent e){
		handleMouseEvent(MouseEvent.MOUSE_RELEASED, e);
	}
	
	/**
	 * Offers the event to each listener in turn and stops at the first whose state asks for a
	 * repaint, reports done or passes on to the next process; a repaint is then issued once.
	 */
	public void handleMouseEvent(int eventId
								,MouseEvent event){
		MouseHandleState state = new MouseHandleState();
		for (index = 0; index < listeners.size(); index++){
			VisioListener tmpListener = (VisioListener)listeners.get(index);	
			// A null listener leaves the state from the previous listener in place.
			if (tmpListener != null)
				state = tmpListener.handleMouseEvent(eventId, event, viewPanel.getPanel());
			if (state.ifRepaint){
				viewPanel.getPanel().repaint();
				break;
			}else if (state.ifDone){
				break;
			}else if (state.ifNextProcess){
				break;
			}
		}
		if (popMenu == null) return;
		// The popup opens on release of a non-left button, after a repaint, with an object
		// selected, and only if nothing has consumed the event; consuming it keeps other handlers
		// from acting on it.
		if (state.ifRepaint 													//must have been repainted
				&& objContainer.getSelectedIndex() > -1 //visioObj has been selected
				&& !event.isConsumed() 									//no other component has consumed such event
				&& event.getButton() != MouseEvent.BUTTON1 			  			//not the left mouse button
				&& eventId == MouseEvent.MOUSE_RELEASED    			//mouseReleased event
				){
			Point p = event.getPoint();
			popMenu.handleEnables();
			popMenu.setEnabled(true);
			popMenu.show(viewPanel.getPanel(), p.x, p.y);
			event.consume();
		}else if (eventId == MouseEvent.MOUSE_PRESSED){
			// Any press disables the popup until the next qualifying release.
			popMenu.setEnabled(false);
		}
	}
	
	private Vector getListeners(){
		return listeners;
	}
	
    private void parseLocalDocument(String docPath) throws Exception{
		// The wait cursor is restored in finally even when parsing fails.
		Cursor oldCusor = viewPanel.getPanel().getCursor();
		viewPanel.getPanel().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// no external entities or DTDs are loaded while parsing
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = parserFactory.newSAXParser();
			xmlHandler = new VisioXMLHandler();
			parser.parse(new File(docPath), xmlHandler);
		}catch(SAXException e){
			// Parser and IO errors are rethrown as plain exceptions, which addDocument catches.
			throw new Exception("can't parser the file!");
		}catch(IOException e){
			throw new Exception("the file probably does'nt exist!");
		}finally{
			viewPanel.getPanel().setCursor(oldCusor);
		}
    	VisioDoc tmpVisioDoc = xmlHandler.getDocument();
    	tmpVisioDoc.arrangeCoord();
		// Appending makes this document the library's last entry, which is where addDocument looks
		// for it.
		visioLib.add(tmpVisioDoc);
    }

    private void parseRemoteDocument(String docPath) throws Exception{
		// A remote document needs a base URL to resolve against.
		if(contextUrl == null){
			throw new Exception("no context URL is set!");
		}
		try{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// no external entities or DTDs are loaded while parsing
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = parserFactory.newSAXParser();
			xmlHandler = new VisioXMLHandler();
			// docPath is resolved relative to contextUrl, so a relative name such as "doc.xml" is
			// fetched beside that URL.
			URL url = new URL(contextUrl, docPath);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			parser.parse(new BufferedInputStream(in), xmlHandler);
			in.close();
		}catch(SAXException e){
			throw new Exception("can't parser the file!");
		}catch(IOException e){
			throw new Exception("the file probably does'nt exist!");
		}
		VisioDoc tmpVisioDoc = xmlHandler.getDocument();
    	tmpVisioDoc.arrangeCoord();
		visioLib.add(tmpVisioDoc);
    }
}
