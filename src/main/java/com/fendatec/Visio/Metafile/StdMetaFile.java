/*
 * Parses Windows metafile records into a header and a record list, then renders them through
 * Java2D using an offscreen image cache. The first draw call replays the records once against a
 * WinHDC device-context state. It paints each drawing record onto the cached image and also stores
 * it in gdiObjects, together with a clone of the context at that moment. Later draws skip the
 * records, which are discarded after that first pass, and replay gdiObjects either into the cache
 * image or straight onto the caller's graphics. setImageBound must run before the first draw to
 * take effect, because the viewport and screen resolution are only applied while records are
 * parsed.
 */
package com.fendatec.Visio.Metafile;

import com.fendatec.Visio.Metafile.Gdi.WinBlock;
import com.fendatec.Visio.Metafile.Gdi.WinBrush;
import com.fendatec.Visio.Metafile.Gdi.WinFont;
import com.fendatec.Visio.Metafile.Gdi.WinGDIObj;
import com.fendatec.Visio.Metafile.Gdi.WinHDC;
import com.fendatec.Visio.Metafile.Gdi.WinHDCObject;
import com.fendatec.Visio.Metafile.Gdi.WinPalette;
import com.fendatec.Visio.Metafile.Gdi.WinPen;
import com.fendatec.Visio.Metafile.Gdi.WinRgn;
import com.fendatec.Visio.Metafile.Gdi.WinShape;
import com.fendatec.Visio.Metafile.Gdi.WinText;
import com.fendatec.Visio.Util.Util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public class StdMetaFile extends MetaFile {
	/**
	 * Created on the first read call and reused by any later read call on the same instance.
	 */
	private SmrHeader header = null;
	/**
	 * Number of replayed objects above which a normal cached draw turns cacheEnabled off; for
	 * example 101 objects disables it, while 100 does not.
	 */
	private static final int SHAPE_LIMIT=100;
	/**
	 * Holds the input's byte length when built from a byte array, and is later reduced to the
	 * count of bytes lying beyond the size stated in the header. It stays zero when built from a
	 * stream, so reading continues until the stream reports nothing available.
	 */
	private int fileSize=0;

	/**
	 * Static, so enabling it affects every instance; parseRecords switches it back off after
	 * writing one log.
	 */
	private static boolean logCommands=false;
	/**
	 * Once false, any draw call with a nonzero forceRedraw returns without drawing anything.
	 */
	private boolean cacheEnabled=true;
	/**
	 * Null until the first draw. Afterwards it holds the drawable items, each with its captured
	 * context, and every later draw replays this list.
	 */
	private Vector gdiObjects=null;
	/**
	 * Logical bounds the metafile is mapped into; this default applies unless setImageBound
	 * receives a nonzero size.
	 */
	private Rectangle imageBound=new Rectangle(0,0,10240,7680);

	/**
	 * Antialiasing hint for the cache graphics. parseRecords switches it off when a draw mode
	 * other than 0 or 13 is set, so all later cache draws also render without antialiasing.
	 */
	private Object antialiasing=RenderingHints.VALUE_ANTIALIAS_ON;
	
	/**
	 * Passed to WinHDC when records are parsed, and refreshed from the toolkit by setImageBound.
	 */
	private int screenResolution=72;
	/**
	 * Size of cachedImage; a new image is allocated only when the requested cache size differs
	 * from these values.
	 */
	private int lastWidth=-1;
	private int lastHeight=-1;
	private BufferedImage cachedImage=null;

	/**
	 * Leaves the header and records empty until read is called.
	 */
	public StdMetaFile(){
	}
	
	/**
	 * Reads from a caller-owned stream. fileSize stays 0, so every available remaining byte is
	 * read as records.
	 */
	public StdMetaFile(DataInputStream bufReader){
		try {
			ifValid=read(bufReader);
		} catch (Exception e) {
			// Failures are printed and not rethrown; callers only see them through ifValid keeping
			// its previous value.
			e.printStackTrace();
		}
	}

	/**
	 * fileSize is set before read so that read can stop short of bytes that follow the metafile's
	 * stated size.
	 */
	public StdMetaFile(byte[] streamData){
		fileSize=streamData.length;
		ByteArrayInputStream byteInput=new ByteArrayInputStream(streamData);
		BufferedInputStream bufInput=new BufferedInputStream(byteInput, 100*1024);
		DataInputStream readStream=new DataInputStream(bufInput);

		try{
			ifValid=read(readStream);

			readStream.close();
			bufInput.close();
			byteInput.close();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Bounds narrower or shorter than 0.00001 are ignored entirely, keeping both the previous
	 * bound and the previous resolution.
	 */
	public void setImageBound(Rectangle2D.Float maxBound){
		if(maxBound.width<0.00001f || maxBound.height<0.00001f)
			return;

		screenResolution=Toolkit.getDefaultToolkit().getScreenResolution();
		// Each value is rounded to whole units; for example (10.4, 3.6, 99.5, 50.2) becomes (10,
		// 4, 100, 50).
		int x=Math.round(maxBound.x);
		int y=Math.round(maxBound.y);
		int width=Math.round(maxBound.width);
		int height=Math.round(maxBound.height);
		
		imageBound=new Rectangle(x, y, width, height);
	}

	/**
	 * Returns the header's validity. Record reading stops quietly at the first record that fails
	 * to read, and records already added stay in the list.
	 */
	public boolean read(DataInputStream readStream){
		boolean valid=false;
		if(header==null)
			header=new SmrHeader();

		try{
			valid=header.read(readStream);
			// Turns fileSize into the trailing-byte count. For example, 1000 bytes with mtSize 450
			// gives 1000-900=100, so records are read until 100 bytes remain; a negative result is
			// clamped to 0, meaning read to the end.
			fileSize-=header.mtSize*2;
			if(fileSize<0)
				fileSize=0;

			if(!valid)
				return false;

			// For the byte-array constructor, available() equals the unread byte count, so this
			// comparison stops the loop once only the trailing bytes remain.
			while(readStream.available()>fileSize){
				SmrRecord record=new SmrRecord();
				if(!record.read(readStream))
					break;
				addRecord(record);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return valid;
	}

	/**
	 * fileRecords is inherited from MetaFile and is created lazily when the first record arrives.
	 */
	private void addRecord(SmrRecord record){
		if(fileRecords==null)
			fileRecords=new Vector();
		
		fileRecords.add(record);
	}

	/**
	 * On the first call gdiObjects is null, so records are parsed and painted into the cache
	 * whatever forceRedraw says. Later calls with forceRedraw 0 repaint gdiObjects into the cache
	 * and place the image with rotTrans. A nonzero forceRedraw paints gdiObjects straight onto g.
	 */
	public void draw(Graphics2D g, AffineTransform transform,float maxWidth, float maxHeight, int forceRedraw){
		int cacheWidth=0, cacheHeight=0;
		float width=0, height=0;

		// redraws are skipped once caching has been disabled
		if(forceRedraw!=0 && !cacheEnabled)
			return;

		// rotation
		Graphics2D cacheG=null;
		// rotTrans places the finished drawing on g, either as the transform for the cached image
		// or as a prefix for direct replay.
		AffineTransform rotTrans=(AffineTransform)transform.clone();
		Util.setTransformUnified(rotTrans);
		
		AffineTransform metaTrans=(AffineTransform)transform.clone();
		// Both the cache size and the drawing extent below are multiplied by this scale.
		float scaleFactor=Util.getTransformScale(metaTrans);
		
		// draw on image first
		if(forceRedraw==0 || gdiObjects==null){
			// The extra 1 is added before rounding; for example, maxWidth 200 at scale 1.5 gives
			// round(301.0)=301, one pixel beyond the scaled extent.
			cacheWidth=Math.round(maxWidth*scaleFactor+1);
			cacheHeight=Math.round(maxHeight*scaleFactor+1);
			// The old image is reused when the size matches, so it has to be cleared below.
			if(cacheWidth!=lastWidth || cacheHeight!=lastHeight){
				cachedImage=new BufferedImage(cacheWidth, cacheHeight, BufferedImage.TYPE_4BYTE_ABGR);
				lastWidth=cacheWidth;
				lastHeight=cacheHeight;
			}
			
			// A fresh graphics is created on each call, and both branches below dispose of it.
			cacheG=cachedImage.createGraphics();
			// clearRect fills with the background colour, so a fully transparent background
			// empties the reused image instead of keeping the previous frame.
			cacheG.setBackground(new Color(0, 0, 0, 0));
			cacheG.clearRect(0, 0, cacheWidth, cacheHeight);
			cacheG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
			cacheG.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			cacheG.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			cacheG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		
		// The unrounded scaled extent, used to fit imageBound to the drawing area.
		width=maxWidth*scaleFactor;
		height=maxHeight*scaleFactor;
		
		if(gdiObjects!=null){
			// draw from gdi objects
			WinShape.resetTransform(metaTrans, imageBound, width, height);
			// A direct redraw has no cache image to place afterwards, so the placement transform
			// is applied to every object instead.
			if(forceRedraw!=0)
				metaTrans.preConcatenate(rotTrans);
			else{
				// Only a cached draw can turn caching off; after that, the check at the top
				// ignores every forced redraw.
				if(cacheEnabled && gdiObjects.size()>SHAPE_LIMIT)
					cacheEnabled=false;
			}
			
			// Objects replay in the order their records appeared, so later ones paint over earlier
			// ones.
			for(int i=0; i<gdiObjects.size(); i++){
				WinGDIObj gdiObj=(WinGDIObj)gdiObjects.get(i);
				if(forceRedraw==0)
					gdiObj.drawObj(cacheG, metaTrans, forceRedraw);
				else
					gdiObj.drawObj(g, metaTrans, forceRedraw);
			}

			// Only the cached path has an image to place and a graphics to release.
			if(forceRedraw==0){
				cacheG.setPaintMode();
				cacheG.setClip(null);
				cacheG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				// The image is drawn with rotTrans alone, because metaTrans was already applied to
				// the pixels inside it.
				g.drawImage(cachedImage, rotTrans, null);

				cacheG.dispose();
			}
		} else {
			// parse records
			gdiObjects=new Vector();
			// A new gdiObjects list was just created for parseRecords to fill, so later calls take
			// the replay branch. parseRecords draws on cachedImage through its own graphics and
			// places the image on g itself; cacheG was only needed here to clear the image.
			parseRecords(cachedImage, g, transform, width, height, 0);
			cacheG.dispose();
		}
	}

	/**
	 * Walks fileRecords once in order, using three pieces of state: hdc as the current
	 * device-context state, gdiList as the handle table of created objects, and stackDc for saved
	 * states. Each drawing record is painted on image immediately and stored in gdiObjects with an
	 * hdc clone, so replay does not depend on later state changes. It can run only once, since
	 * fileRecords is set to null at the end.
	 */
	private void parseRecords(BufferedImage image, Graphics2D g, AffineTransform transform,
			float maxWidth, float maxHeight, int forceRedraw){
		ArrayList sequences=new ArrayList();
		Vector gdiList = new Vector();
		Stack stackDc = new Stack();

		WinHDC hdc = new WinHDC(screenResolution);
		Graphics2D graph = image.createGraphics();
		AffineTransform metaTrans=new AffineTransform();
		
		// The context viewport and metaTrans both take imageBound, so record coordinates line up
		// with the cache extent.
		hdc.setViewport(imageBound);
		WinShape.resetTransform(metaTrans, imageBound, maxWidth, maxHeight);

		for (int i = 0; i < this.fileRecords.size(); i++) {
			SmrRecord record =(SmrRecord) this.fileRecords.get(i);

			switch (record.rdFunction) {
			// Pushes a clone of the current state; if cloning fails, the push is skipped but the
			// command is still logged.
			case SmrRecord.META_SAVEDC:
				WinHDC tempDC;
				try{
					tempDC=(WinHDC)hdc.clone();
					stackDc.push(tempDC);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(logCommands)
					sequences.add("META_SAVEDC");
				break;
			case SmrRecord.META_RESTOREDC:{
				if(stackDc.size()==0)
					break;
				else{
					// A negative value restores relatively: -2 with three saved states pops twice
					// and resumes the second one saved. A non-negative value restores absolutely:
					// 2 with three saved pops until fewer than two remain, also resuming the
					// second one. 0 pops every state and resumes the first.
					short parm=record.getParm(0);
					if(parm<0){
						while(parm<0 && !stackDc.isEmpty()){
							hdc=(WinHDC)stackDc.pop();
							parm++;
						}
					} else {
						while(!stackDc.isEmpty() && stackDc.size()>=parm)
							hdc=(WinHDC)stackDc.pop();
					}
					if(logCommands)
						sequences.add("META_RESTOREDC");
					break;
				}
			}
			case SmrRecord.META_SELECTOBJECT:{
				// Indices outside the table are skipped. Only pens, brushes and fonts are selected
				// here; palettes go through META_SELECTPALETTE, and any other type is ignored.
				short idx=record.getParm(0);
				
				if(idx<0 || idx>=gdiList.size())
					break;
				
				Object tempObj=gdiList.get(idx);
				if(tempObj instanceof WinPen)
					hdc.setPen((WinPen) tempObj);
				else if (tempObj instanceof WinBrush)
					hdc.setBrush((WinBrush) tempObj);
				else if (tempObj instanceof WinFont)
					hdc.setFont((WinFont) tempObj);
				if(logCommands)
					sequences.add("META_SELECTOBJECT");
				break;
			}
			case SmrRecord.META_DELETEOBJECT:{
				short idx=record.getParm(0);
				if(idx<0 || idx>=gdiList.size())
					break;
				
				// Marks the slot as deleted rather than removing it, so later indices stay in
				// place and addGdiObject can reuse the slot.
				WinHDCObject tmpObj=(WinHDCObject)gdiList.get(idx);
				tmpObj.delete();
				if(logCommands)
					sequences.add("META_DELETEOBJECT");

				break;
			}
			case SmrRecord.META_CREATEPENINDIRECT:{
				// Built against the current hdc and placed in the first free handle slot; a null
				// result adds nothing to the table.
				WinPen pen=record.getPen(hdc);
				if(pen!=null)
					addGdiObject(gdiList, pen);

				if(logCommands)
					sequences.add("META_CREATEPENINDIRECT");

				break;
			}
			case SmrRecord.META_CREATEBRUSHINDIRECT: {
				WinBrush brush = record.getBrush(hdc);
				if (brush != null) 
					addGdiObject(gdiList, brush);

				if(logCommands)
					sequences.add("META_CREATEBRUSHINDIRECT");

				break;
			}
			case SmrRecord.META_CREATEPATTERNBRUSH: {
				// Create a pattern brush.
				WinBrush brush=record.getPatternBrush();
				if(brush!=null)
					addGdiObject(gdiList, brush);

				if(logCommands)
					sequences.add("META_CREATEPATTERNBRUSH");

				break;
			}
			case SmrRecord.META_DIBCREATEPATTERNBRUSH: {
				// Create a pattern brush from a DIB.
				WinBrush brush=record.getDibPatternBrush();
				if(brush!=null)
					addGdiObject(gdiList, brush);

				if(logCommands)
					sequences.add("META_DIBCREATEPATTERNBRUSH");

				break;
			}
			case SmrRecord.META_CREATEPALETTE: {
				WinPalette rgbObj=record.getPalette();
				if(rgbObj!=null)
					addGdiObject(gdiList, rgbObj);

				if(logCommands)
					sequences.add("META_CREATEPALETTE");

				break;
			}
			case SmrRecord.META_RESIZEPALETTE : {
				// Resize a palette.
				WinPalette palette=hdc.getPalette();
				if(palette==null)
					break;

				palette.resize(record.rdParm[0]); // New number of entries.
				if(logCommands)
					sequences.add("META_RESIZEPALETTE");

				break;
			}
				
			case SmrRecord.META_SETPALENTRIES:{
				// Set RGB values in a palette.
				WinPalette palette=hdc.getPalette();
				if(palette==null)
					break;
					
				palette.setEntries16(record.getIntArray());
				if(logCommands)
					sequences.add("META_SETPALENTRIES");

				break;
			}
			case SmrRecord.META_ANIMATEPALETTE: {
				// Replace entries in a palette.
				WinPalette palette=hdc.getPalette();
				if(palette==null)
					break;

				palette.setEntries16(record.getIntArray());
				if(logCommands)
					sequences.add("META_ANIMATEPALETTE");
				break;
			}
			case SmrRecord.META_REALIZEPALETTE:{
				WinPalette palette=hdc.getPalette();
				if(palette!=null)
					palette.realizePalette();

				if(logCommands)
					sequences.add("META_REALIZEPALETTE");

				break;

			}
			case SmrRecord.META_SELECTPALETTE:{
				// Select a palette.
				short idx=record.getParm(0);
				if(idx<0 || idx>=gdiList.size())
					break;
				
				// Replaces the context's palette with the table entry; the resize, set-entries,
				// animate and realize cases then act on it.
				hdc.setPalette((WinPalette)gdiList.get(idx));
				if(logCommands)
					sequences.add("META_SELECTPALETTE");

				break;
			}
			case SmrRecord.META_SETWINDOWEXT : {
				// Set logical dimensions of the window.
				Point ptExt=record.getPoint(0);
				hdc.setWindowExt(ptExt);
				if(logCommands)
					sequences.add("META_SETWINDOWEXT");

				break;
			}
			case SmrRecord.META_SETWINDOWORG:{
				// Set x and y values that are mapped to (0,0)
				// of the logical window.
				Point ptOron = record.getPoint(0);
				hdc.setWindowOrg(ptOron);
				if(logCommands)
					sequences.add("META_SETWINDOWORG");

				break;
			}
			case SmrRecord.META_OFFSETWINDOWORG:
				// Offset windows origin.
				hdc.offsetWindowOrg(record.getPoint(0));
				if(logCommands)
					sequences.add("META_OFFSETWINDOWORG");

				break;
				
			case SmrRecord.META_SCALEWINDOWEXT:{
				// Scale window extent
				short exNum=record.getParm(3);
				short exDen=record.getParm(2);
				short eyNum=record.getParm(1);
				short eyDen=record.getParm(0);
				hdc.scaleWindowExt(exNum, exDen, eyNum, eyDen);
				if(logCommands)
					sequences.add("META_SCALEWINDOWEXT");

				break;
			}
			case SmrRecord.META_SETVIEWPORTEXT: {
				// Set device extent for viewport.
				Point pt=record.getPoint(0);
				hdc.setViewportExt(pt);
				if(logCommands)
					sequences.add("META_SETVIEWPORTEXT");

				break;
			}
			case SmrRecord.META_SETVIEWPORTORG: {
				// Set device origin for viewport.
				Point pt = record.getPoint(0);
				hdc.setViewportOrg(pt);
				if(logCommands)
					sequences.add("META_SETVIEWPORTORG");

				break;
			}
			case SmrRecord.META_SCALEVIEWPORTEXT: {
				// Scale viewport extent
				short exNum=record.getParm(3);
				short exDen = record.getParm(2);
				short eyNum = record.getParm(1);
				short eyDen = record.getParm(0);
				hdc.scaleViewportExt(exNum, exDen, eyNum, eyDen);
				if(logCommands)
					sequences.add("META_SCALEVIEWPORTEXT");
				break;
			}
			case SmrRecord.META_OFFSETVIEWPORTORG:
				// Offset viewport origin.
				hdc.offsetViewportOrg(record.getPoint(0));
				if(logCommands)
					sequences.add("META_OFFSETVIEWPORTORG");

				break;
			case SmrRecord.META_SETMAPMODE:
				// Set the mapping mode.
				hdc.setMappingMode(record.getParm(0));
				if(logCommands)
					sequences.add("META_SETMAPMODE");
				break;

			case SmrRecord.META_SETBKMODE:
				// Set background mix mode.
				hdc.setBkMode(record.getParm(0));
				if(logCommands)
					sequences.add("META_SETBKMODE");
				break;

			case SmrRecord.META_SETPOLYFILLMODE:
				// Set polygon fill mode.
				hdc.setPolyFillMode(record.getParm(0));
				if(logCommands)
					sequences.add("META_SETPOLYFILLMODE");

				break;

			case SmrRecord.META_SETROP2:
				// Set foreground mix mode.
				hdc.setDrawMode(record.getParm(0));
				// Any mode other than 0 or 13 turns antialiasing off on the current parse graphics
				// and, through the field, on every later cached draw. Nothing in this class
				// switches the field back on.
				if(hdc.getDrawMode()!=0 &&
						hdc.getDrawMode()!=13){
					antialiasing=RenderingHints.VALUE_ANTIALIAS_OFF;
					graph.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_OFF);
				}
				
				if(logCommands)
					sequences.add("META_SETROP2");

				break;

			// The record only appears in the log and changes no state.
			case SmrRecord.META_SETRELABS: {
				if(logCommands)
					sequences.add("META_SETRELABS-NOTSUPPORTED");

				break;
			}

			case SmrRecord.META_SETSTRETCHBLTMODE: {
				// Set stretching draw mode.
				hdc.setStretchMode(record.getParm(0));
				if(logCommands)
					sequences.add("META_SETSTRETCHBLTMODE");

				break;
			}

			case SmrRecord.META_SETTEXTCHAREXTRA: {
				// Set character draw extra.
				hdc.setCharExtra(record.getParm(0));
				if(logCommands)
					sequences.add("META_SETTEXTCHAREXTRA");

				break;
			}
			case SmrRecord.META_SETTEXTJUSTIFICATION: {
				// Set text justification.
				hdc.setBreakExtra(record.getParm(0));
				hdc.setBreakCount(record.getParm(1));
				if(logCommands)
					sequences.add("META_SETTEXTJUSTIFICATION");

				break;
			}
			case SmrRecord.META_SETTEXTCOLOR: {
				// Set text foreground color.
				hdc.setTextColor(record.getRGB(0, hdc));
				if(logCommands)
					sequences.add("META_SETTEXTCOLOR");

				break;
			}
			case SmrRecord.META_SETBKCOLOR: {
				// Set text background color.
				hdc.setBkColor(record.getColor(0, hdc));
				if(logCommands)
					sequences.add("META_SETBKCOLOR");

				break;
			}
			case SmrRecord.META_SETMAPPERFLAGS:
				// Arrange for mapper to select only appropriate fonts.
				if(logCommands)
					sequences.add("META_SETMAPPERFLAGS-NOTSUPPORTED");

				break;
			case SmrRecord.META_SETTEXTALIGN:
				// Set text alignment.
				hdc.setTextAlign(record.getParm(0));
				if(logCommands)
					sequences.add("META_SETTEXTALIGN");

				break;
			case SmrRecord.META_SETDIBTODEV:
				// Displays a DIB directly on the display.
				if(logCommands)
					sequences.add("META_SETDIBTODEV-NOTSUPPORTED");

				break;
			case SmrRecord.META_EXTTEXTOUT: {
				// Write text using the currently selected font. This
				// function has an optional opaque rectangle and a clipping
				// rectangle.
				WinText gdiFont = record.getExtText(hdc);
				// Drawing now fills the cache, while the clone captures the context as it stands
				// at this record for replay.
				if(gdiFont!=null){
					gdiFont.drawText(graph, metaTrans, hdc);
					gdiObjects.add(new WinGDIObj(gdiFont, hdc.clone(), WinGDIObj.GDI_TEXT));
				}
				
				if(logCommands)
					sequences.add("META_EXTTEXTOUT");

				break;
			}
			case SmrRecord.META_TEXTOUT: {
				// Write a string of text using the currently selected font.
				WinText tmpFont = record.getText(hdc);
				if(tmpFont!=null){
					tmpFont.drawText(graph, metaTrans, hdc);
					gdiObjects.add(new WinGDIObj(tmpFont, hdc.clone(), WinGDIObj.GDI_TEXT));
				}
				
				if(logCommands)
					sequences.add("META_TEXTOUT:"+tmpFont.getTextStr());

				break;
			}
			case SmrRecord.META_STRETCHBLT: {
				// Draw a bitmap from a memory device context to the screen,
				// compressing or stretching it as necessary.
				Image img = record.getBitmap(20);
				if (img != null) {
					int rop = record.getInt(0);
					Rectangle r1=record.getRectDirect(2);//sourceReg
					Rectangle2D.Float r2=record.getRect(6,hdc);//destReg
					WinBlock shapeObj=new WinBlock(WinBlock.STRETCHBLT,rop,r1,r2,img);
					shapeObj.setStretchType(true);
					shapeObj.drawShape(graph, metaTrans, hdc);
					gdiObjects.add(new WinGDIObj(shapeObj, hdc.clone(), WinGDIObj.GDI_BLOCK));
				}

				if(logCommands)
					sequences.add("META_STRETCHBLT");
				break;
			}
			case SmrRecord.META_DIBSTRETCHBLT: {
				// Draw a DIB, compressing or stretching it as necessary.
				Image img = record.getBitmap(20);
				if (img != null) {
					int rop = record.getInt(0);
					Rectangle r1=record.getRectDirect(2);//sourceReg
					Rectangle2D.Float r2=record.getRect(6,hdc);//destReg
					WinBlock shapeObj=new WinBlock(WinBlock.STRETCHBLT,rop,r1,r2,img);
					shapeObj.setStretchType(true);
					shapeObj.drawShape(graph, metaTrans, hdc);
					gdiObjects.add(new WinGDIObj(shapeObj, hdc.clone(), WinGDIObj.GDI_BLOCK));
				}

				if(logCommands)
					sequences.add("META_DIBSTRETCHBLT");
				break;
			}
			case SmrRecord.META_BITBLT:{
				if(logCommands)
					sequences.add("META_BITBLT-NOTSUPPORTED");

				break;
			}
			case SmrRecord.META_STRETCHDIB:	{
				// Draws a block of pixels from a DIB by stretching or
				// compressing the specified rectangle before drawing
				int rop=record.getInt(0);
				record.getParm(2);
				
				WinBlock shapeObj;
				Rectangle srRect=record.getRectDirect(3);
				Rectangle2D.Float desRect=record.getRect(7, hdc);
				// A parameter list longer than 40 entries is treated as carrying a bitmap from
				// parameter 22. Shorter records become a plain BITBLT without an image, and an
				// object is recorded either way.
				if(record.rdParm.length>40){
					Image img=record.getBitmap(22);
					shapeObj=new WinBlock(WinBlock.STRETCHBLT,rop,srRect,desRect,img);
					shapeObj.setStretchType(true);
					shapeObj.drawShape(graph, metaTrans, hdc);
				} else {
					shapeObj=new WinBlock(WinBlock.BITBLT,rop,srRect,desRect);
					shapeObj.drawShape(graph, metaTrans, hdc);
				}
				
				gdiObjects.add(new WinGDIObj(shapeObj, hdc.clone(), WinGDIObj.GDI_BLOCK));
				if(logCommands)
					sequences.add("META_STRETCHDIB");

				break;
			}
			case SmrRecord.META_DIBBITBLT: {
				// Displays a DIB through the GDI BitBlt function
				int rop=record.getInt(0);
				Point point=record.getPoint(1);

				WinBlock shapeObj;
				// The image path runs only when parameter 7 is positive and the record is long
				// enough. Its source origin comes from the point at parameter 1, and its size is
				// clamped to the bitmap; for example, a 500-wide source on a 320-wide image
				// becomes 320.
				if(record.getParm(7)>0 && record.rdParm.length>40){
					Rectangle srRect=record.getRectDirect(4);
					Rectangle2D.Float desRect=record.getRect(4, hdc);
					Image img=record.getBitmap(16);
					// A missing bitmap ends the case before anything is drawn or recorded.
					if(img==null)
						break;
					srRect.x=point.x;
					srRect.y=point.y;
					if(srRect.width>img.getWidth(null))
						srRect.width=img.getWidth(null);
					if(srRect.height>img.getHeight(null))
						srRect.height=img.getHeight(null);
					
					shapeObj=new WinBlock(WinBlock.STRETCHBLT,rop,srRect, desRect, img);
					shapeObj.setStretchType(false);		// do not stretch in dibbitblt
					shapeObj.drawShape(graph, metaTrans, hdc);
				} else {
					Rectangle2D.Float desRect=record.getRect(5, hdc);
					shapeObj=new WinBlock(WinBlock.BITBLT,rop,point,desRect);
					shapeObj.drawShape(graph, metaTrans, hdc);
				}

				gdiObjects.add(new WinGDIObj(shapeObj, hdc.clone(), WinGDIObj.GDI_BLOCK));
				if(logCommands)
					sequences.add("META_DIBBITBLT");

				break;
			}
			case SmrRecord.META_PATBLT:{
				// Fills the destination rectangle using the draw operation read by getInt(0); no
				// bitmap is involved.
				int rop=record.getInt(0);
				Rectangle2D.Float desRect=record.getRect(2, hdc);
				WinBlock shape=new WinBlock(WinBlock.PATBLT,rop, desRect);
				shape.drawShape(graph, metaTrans, hdc);

				gdiObjects.add(new WinGDIObj(shape, hdc.clone(), WinGDIObj.GDI_BLOCK));
				if(logCommands)
					sequences.add("META_PATBLT");

				break;
			}
			case SmrRecord.META_ESCAPE:
				if(logCommands)
					sequences.add("META_ESCAPE");

				break;
			case SmrRecord.META_EXTFLOODFILL:
				if(logCommands)
					sequences.add("META_EXTFLOODFILL-NOTSUPPORTED");

				break;
			case SmrRecord.META_FILLREGION: {
				// The region and brush indices come from raw parameters, and both must be valid
				// table indices holding the right type; any mismatch skips the record.
				short idx=record.rdParm[0];
				short idxBrush=record.rdParm[1];
				if(idx<0 || idx>=gdiList.size() || idxBrush<0 || idxBrush>=gdiList.size())
					break;

				Object tempRgn=gdiList.get(idx);
				if (!(tempRgn instanceof WinRgn))
					break;
				WinRgn rgn = (WinRgn)tempRgn;

				Object tmpObj = gdiList.get(idxBrush);
				if (!(tmpObj instanceof WinBrush))
					break;
				WinBrush brush = (WinBrush)tmpObj;

				// The brush is set on a clone, so the context's selected brush stays unchanged;
				// that same clone is what replay uses.
				WinHDC tmpHdc = (WinHDC) hdc.clone();
				tmpHdc.setBrush(brush);
				WinShape tmpShape=rgn.getShape();
				if(tmpShape==null)
					break;
				
				tmpShape.fillShape(graph, metaTrans, tmpHdc, forceRedraw);

				gdiObjects.add(new WinGDIObj(tmpShape, tmpHdc, WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_FILL));
				if(logCommands)
					sequences.add("META_FILLREGION");
				break;
			}
			case SmrRecord.META_FLOODFILL:
				if(logCommands)
					sequences.add("META_FLOODFILL-NOTSUPPORTED");

				break;
			case SmrRecord.META_FRAMEREGION: {
				// Draws a border around the specified region using the
				// specified brush.
				short idx=record.rdParm[0];
				short idxBrush=record.rdParm[1];
				// The stroke size comes from parameters 3 and 2 converted through hdc. It is
				// computed before the index checks but only applied once a valid region is found.
				Point2D.Float size = hdc.transSize(record.rdParm[3], record.rdParm[2]);

				if(idx<0 || idx>=gdiList.size() || idxBrush<0 || idxBrush>=gdiList.size())
					break;

				Object obj=gdiList.get(idx);
				if(!(obj instanceof WinRgn))
					break;
				WinRgn rgn=(WinRgn)obj;
				
				obj=gdiList.get(idxBrush);
				if(!(obj instanceof WinBrush))
					break;
				WinBrush brush=(WinBrush)obj;
				
				WinHDC tmpHDC = (WinHDC) hdc.clone();
				tmpHDC.setBrush(brush);
				rgn.setStrokeSize(size);

				WinShape rgnObj=rgn.getFrameShape();
				if(rgnObj==null)
					break;
				rgnObj.drawShape(graph, metaTrans, tmpHDC, forceRedraw);

				gdiObjects.add(new WinGDIObj(rgnObj, tmpHDC, WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				if(logCommands)
					sequences.add("META_FRAMEREGION");
	
				break;
			}
			case SmrRecord.META_CREATEREGION: {
				// Create a region.
				WinRgn region=record.getRgn(hdc);
				if(region!=null){
					addGdiObject(gdiList, region);
				}

				if(logCommands)
					sequences.add("META_CREATEREGION");

				break;
			}
			case SmrRecord.META_INVERTREGION: {
				// Draws the interior of the specified region using the
				// foreground color of the brush currently selected into
				// the device context.
				short idx = record.rdParm[0];
				if(idx<0 || idx>=gdiList.size())
					break;

				Object tempRgn = gdiList.get(idx);
				if (!(tempRgn instanceof WinRgn))
					break;
				WinRgn rgn = (WinRgn) tempRgn;

				WinShape tmpShape=rgn.getShape();
				if(tmpShape==null)
					break;
				
				WinHDC tmpHdc=(WinHDC)hdc.clone();
				// Draw mode 6 is set on a clone only, so the context keeps its own mode after the
				// inversion.
				tmpHdc.setDrawMode(6);
				tmpShape.fillShape(graph, metaTrans, tmpHdc, forceRedraw);

				gdiObjects.add(new WinGDIObj(tmpShape, tmpHdc, WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_FILL));
				if(logCommands)
					sequences.add("META_INVERTREGION");

				break;
			}
			case SmrRecord.META_PAINTREGION: {
				// Paints the interior of the specified region by using the
				// brush currently selected into the device context.
				short idx = record.rdParm[0];
				if(idx<0 || idx>=gdiList.size())
					break;

				Object tempRgn = gdiList.get(idx);
				if (!(tempRgn instanceof WinRgn))
					break;
				WinRgn rgn = (WinRgn) tempRgn;

				WinShape tmpShape=rgn.getShape();
				if(tmpShape==null)
					break;

				// Unlike the fill-region case, this fills with the brush currently selected in
				// hdc.
				tmpShape.fillShape(graph, metaTrans, hdc, forceRedraw);

				gdiObjects.add(new WinGDIObj(tmpShape, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_FILL));
				if(logCommands)
					sequences.add("META_PAINTREGION");

				break;
			}
			case SmrRecord.META_SELECTCLIPREGION:
				// Selects the clipping region of the device context.
				hdc.selectClipRegion(record.getParm(0));
				if(logCommands)
					sequences.add("META_SELECTCLIPREGION");

				break;
			case SmrRecord.META_OFFSETCLIPRGN:
				// Moves the clipping region of a device context by the
				// specified offsets.
				hdc.offsetClipRgn(record.getTransPoint(0, hdc));
				// The offset is converted through hdc before the clip is shifted.
				if(logCommands)
					sequences.add("META_OFFSETCLIPRGN");

				break;
				
			case SmrRecord.META_ARC: {
				// Draw an arc.
				WinShape gdiArc=record.getPie(Arc2D.OPEN, hdc);
				if(gdiArc!=null){
					gdiArc.drawShape(graph, metaTrans, hdc, forceRedraw);
					gdiObjects.add(new WinGDIObj(gdiArc, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				}

				if(logCommands)
					sequences.add("META_ARC");

				break;
			}
			case SmrRecord.META_PIE:{
				// Draw a pie.
				WinShape gdiPie = record.getPie(Arc2D.PIE, hdc);
				if(gdiPie!=null){
					gdiPie.fillShape(graph, metaTrans, hdc, forceRedraw);
					gdiPie.drawShape(graph, metaTrans, hdc, forceRedraw);
					gdiObjects.add(new WinGDIObj(gdiPie, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}
				
				if(logCommands)
					sequences.add("META_PIE");

				break;
			}
			case SmrRecord.META_CHORD: {
				// Draw a chord.
				WinShape gdiPie = record.getPie(Arc2D.CHORD, hdc);
				if (gdiPie != null) {
					gdiPie.fillShape(graph, metaTrans, hdc, forceRedraw);
					gdiPie.drawShape(graph, metaTrans, hdc, forceRedraw);
					gdiObjects.add(new WinGDIObj(gdiPie, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}
				
				if(logCommands)
					sequences.add("META_CHORD");

				break;
			}
			case SmrRecord.META_CREATEFONTINDIRECT: {
				// Create a font.
				WinFont font=record.getFont(hdc);
				if(font!=null)
					addGdiObject(gdiList, font);
				
				if(logCommands)
					sequences.add("META_CREATEFONTINDIRECT");

				break;
			}
			case SmrRecord.META_EXCLUDECLIPRECT: {
				hdc.excludeClipRec(record.getClipRect(hdc));
				if(logCommands)
					sequences.add("META_EXCLUDECLIPRECT");

				break;
			}
			case SmrRecord.META_INTERSECTCLIPRECT:
				hdc.intersectClipRec(record.getClipRect(hdc));
				if(logCommands)
					sequences.add("META_INTERSECTCLIPRECT");

				break;
			case SmrRecord.META_POLYPOLYGON:{
				WinShape polygon=record.getPolyPolygon(hdc, true);
				if(polygon!=null){
					polygon.fillShape(graph, metaTrans, hdc, forceRedraw);
					polygon.drawShape(graph, metaTrans, hdc, forceRedraw);
					gdiObjects.add(new WinGDIObj(polygon, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}
				
				if(logCommands)
					sequences.add("META_POLYPOLYGON");
				break;
			}
			case SmrRecord.META_POLYGON:{ 
				// Paint a polygon
				WinShape polygon=record.getPolygon(hdc, true);
				if(polygon!=null){
					polygon.fillShape(graph, metaTrans, hdc, forceRedraw);
					polygon.drawShape(graph, metaTrans, hdc, forceRedraw);
					gdiObjects.add(new WinGDIObj(polygon, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}
				
				if(logCommands)
					sequences.add("META_POLYGON");
				break;
			}
			case SmrRecord.META_POLYLINE: {
				WinShape polygon=record.getPolygon(hdc, false);
				if(polygon!=null){
					polygon.drawShape(graph, metaTrans, hdc, forceRedraw);
					gdiObjects.add(new WinGDIObj(polygon, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				}
				
				if(logCommands)
					sequences.add("META_POLYLINE");
				break;
			}
			case SmrRecord.META_ELLIPSE: {
				WinShape ellipse=record.getEllipse(hdc);
				if(ellipse!=null){
					ellipse.fillShape(graph, metaTrans, hdc, forceRedraw);
					ellipse.drawShape(graph, metaTrans, hdc, forceRedraw);
					gdiObjects.add(new WinGDIObj(ellipse, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}
				
				if(logCommands)
					sequences.add("META_ELLIPSE");
				break;
			}
			case SmrRecord.META_ROUNDRECT: {
				WinShape roundRect=record.getRoundRect(hdc);
				if(roundRect!=null){
					roundRect.fillShape(graph, metaTrans, hdc, forceRedraw);
					roundRect.drawShape(graph, metaTrans, hdc, forceRedraw);
					gdiObjects.add(new WinGDIObj(roundRect, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}
				
				if(logCommands)
					sequences.add("META_ROUNDRECT");
				break;
			}
			case SmrRecord.META_RECTANGLE: {
				WinShape rectObj=record.getRectangle(hdc);
				if(rectObj!=null){
					rectObj.fillShape(graph, metaTrans, hdc, forceRedraw);
					rectObj.drawShape(graph, metaTrans, hdc, forceRedraw);
					gdiObjects.add(new WinGDIObj(rectObj, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}
				
				if(logCommands)
					sequences.add("META_RECTANGLE");
				break;
			}
			case SmrRecord.META_SETPIXEL: {
				// Parameter 1 holds the point and parameter 0 the colour; the pixel is drawn as a
				// filled shape.
				Point2D.Float point=record.getTransPoint(1, hdc);
				Color pointColor=record.getColor(0, hdc);
				
				WinShape shape=new WinShape();
				shape.setPixel(hdc, point, pointColor);
				shape.fillShape(graph, metaTrans, hdc, forceRedraw);
				
				gdiObjects.add(new WinGDIObj(shape, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_FILL));
				if(logCommands)
					sequences.add("META_SETPIXEL");
				break;
			}
			case SmrRecord.META_LINETO:{
				Point2D.Float lastPt = record.getTransPoint(0, hdc);
				WinShape shape=new WinShape();
				// The line starts at the current position left by the previous MOVETO or LINETO.
				// The position moves to the end point afterwards, so consecutive LINETO records
				// join.
				shape.moveTo(hdc.getCurrentPosition().x, hdc.getCurrentPosition().y);
				shape.lineTo(lastPt.x, lastPt.y);
				shape.drawShape(graph, metaTrans, hdc, forceRedraw);

				gdiObjects.add(new WinGDIObj(shape, hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				
				hdc.moveTo(lastPt);
				if(logCommands)
					sequences.add("META_LINETO");
				break;
			}
			case SmrRecord.META_MOVETO:
				// Only updates the current position; nothing is drawn or recorded.
				hdc.moveTo(record.getTransPoint(0, hdc));
				if(logCommands)
					sequences.add("META_MOVETO");
				break;
			default:
				// Records with function 0 are not logged, so they never show up as META_OTHER.
				if (logCommands && record.rdFunction!=0)
					sequences.add("META_OTHER");
				break;
			}
		}
		// Resets the draw mode and clip that records may have left on the cache graphics.
		graph.setPaintMode();
		graph.setClip(null);

		// The finished cache is placed using the same unified transform that draw uses for cached
		// images.
		AffineTransform matrix=(AffineTransform)transform.clone();
		Util.setTransformUnified(matrix);
		g.drawImage(image, matrix, null);
		graph.dispose();
		fileRecords=null;		// records are no longer needed once parsed
		
		// Writes the log once and clears the static flag, so later parses on any instance stop
		// logging.
		if(logCommands){
			outputCommands("C:\\metaCommands.txt", sequences);
			logCommands=false;
		}
	}

	/**
	 * Fills the first slot whose object reports itself deleted, and otherwise appends. For
	 * example, with [pen, deleted brush, font], a new region takes index 1, and later records
	 * addressing index 1 find the region.
	 */
	private void addGdiObject(Vector gdiList, WinHDCObject tmpObj){
		for(int i=0; i<gdiList.size(); i++){
			WinHDCObject tmp=(WinHDCObject)gdiList.get(i);
			if(tmp.ifDeleted()){
				gdiList.set(i, tmpObj);
				return;
			}
		}
		
		gdiList.add(tmpObj);
	}


	/**
	 * Sets every pixel to white with zero alpha, so the image is transparent while its colour
	 * channels hold white; the array holds width times height ints.
	 */
	private void fillWhite(BufferedImage image){
		int[] colors=new int[image.getWidth()*image.getHeight()];
		for(int i=0; i<image.getWidth()*image.getHeight(); i++)
			colors[i]=0x00ffffff;
		
		image.setRGB(0, 0, image.getWidth(), image.getHeight(), colors, 0, image.getWidth());
	}
	
	/**
	 * Each line holds the zero-based index, a colon and the command, for example "0:META_SAVEDC".
	 * Write failures are printed and not rethrown.
	 */
	public static void outputCommands(String fName, List commands) {
		// write each command on its own numbered line
		File outputFile;
		FileWriter write;

		try {
			outputFile = new File(fName);
			write = new FileWriter(outputFile);

			for(int i=0; i<commands.size(); i++){
				String string=Integer.toString(i)
							+":"
							+(String)commands.get(i)
							+'\n';

				write.write(string);
			}
			write.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
