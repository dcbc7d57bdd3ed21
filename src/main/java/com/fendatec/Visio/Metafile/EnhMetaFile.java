/*
 * Parses an enhanced metafile and renders it through Java2D. loadEMR reads a header and then the
 * remaining records into fileRecords, dropping GDI comment records. The first draw call runs
 * constructEMR, which replays those records against a WinHDC state object and turns them into a
 * list of WinGDIObj drawables, each paired with a clone of the device context at that record.
 * After construction the raw records are discarded. From then on, draw either paints the list into
 * a reusable transparent image and blits it (step 0), or paints it straight onto the caller's
 * graphics. bounds and resolution should be set through setImageBound before the first draw,
 * because construction reads them.
 */
package com.fendatec.Visio.Metafile;

import com.fendatec.Visio.Metafile.Gdi.WinBlock;
import com.fendatec.Visio.Metafile.Gdi.WinBrush;
import com.fendatec.Visio.Metafile.Gdi.WinFont;
import com.fendatec.Visio.Metafile.Gdi.WinGDIObj;
import com.fendatec.Visio.Metafile.Gdi.WinHDC;
import com.fendatec.Visio.Metafile.Gdi.WinPalette;
import com.fendatec.Visio.Metafile.Gdi.WinPen;
import com.fendatec.Visio.Metafile.Gdi.WinRgn;
import com.fendatec.Visio.Metafile.Gdi.WinShape;
import com.fendatec.Visio.Metafile.Gdi.WinText;
import com.fendatec.Visio.Util.Util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Enhanced metafile (EMF) decoder.<br>
 */
public class EnhMetaFile extends MetaFile {

	/**
	 * Number of drawables above which a step-0 draw turns off direct drawing; later non-zero steps
	 * then return without painting.
	 */
	private static final int CACHE_THRESHOLD = 100;

	/**
	 * Header record of the metafile; created on the first loadEMR call and reused by later calls.
	 */
	private EmrHeader header = null;

	/**
	 * Drawables built by constructEMR in record order; null until the first draw that finds
	 * records to replay.
	 */
	private Vector drawObjects = null;
	
	/**
	 * Static, so it is shared by all instances; constructEMR resets it to false after writing one
	 * log, so only the first construction with logging on produces output.
	 */
	private static boolean logCommands = false;

	/**
	 * Starts true and only ever changes to false, in draw, once a step-0 pass sees more than
	 * CACHE_THRESHOLD drawables.
	 */
	private boolean directDraw = true;

	/**
	 * Pixel size of cachedImage; -1 forces an image to be allocated on the first step-0 draw.
	 */
	private int cachedWidth = -1;
	private int cachedHeight = -1;
	/**
	 * Target image for step-0 drawing; it is reused while the computed size stays the same and is
	 * cleared before each use.
	 */
	private BufferedImage cachedImage = null;

	/**
	 * Logical window and viewport rectangle used to initialise the device context and to map the
	 * picture onto the draw size; replaced by setImageBound.
	 */
	private Rectangle bounds = new Rectangle(0, 0, 10240, 7680);
	/**
	 * Resolution handed to WinHDC; stays 72 unless setImageBound changes it to the screen
	 * resolution.
	 */
	private int resolution = 72;

	/**
	 * Antialiasing value applied to non-bitmap drawables; constructEMR switches it off for the
	 * whole picture when it meets a non-copy raster operation.
	 */
	private Object antialiasHint = RenderingHints.VALUE_ANTIALIAS_ON;

	/**
	 * Constructor
	 */
	public EnhMetaFile() {
	}

	/**
	 * Constructor
	 * 
	 * @param p_stream: file data.
	 */
	public EnhMetaFile(DataInputStream p_stream) {
		// Exceptions from read are printed and not rethrown, so the caller gets an object even
		// when parsing failed part way.
		try {
			read(p_stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Constructor
	 * 
	 * @param p_data: file data in bytes.
	 */
	public EnhMetaFile(byte[] p_data) {
		ByteArrayInputStream l_bArrayIn = null;
		BufferedInputStream l_bInStream = null;
		DataInputStream l_stream = null;

		// Wraps the bytes in a buffered data stream with a 102400-byte buffer and parses them with
		// loadEMR, not read.
		l_bArrayIn = new ByteArrayInputStream(p_data);
		l_bInStream = new BufferedInputStream(l_bArrayIn, 102400);
		l_stream = new DataInputStream(l_bInStream);

		// The streams are closed only when loadEMR returns normally; an exception skips the close
		// calls and is just printed.
		try {
			loadEMR(l_stream);
			l_stream.close();
			l_bInStream.close();
			l_bArrayIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load enhanced metafile record.
	 * 
	 * @param p_stream: file data.
	 */
	public boolean loadEMR(DataInputStream p_stream) {

		EmrRecord l_emr = null;

		boolean l_retval = false;

		// A second loadEMR call reuses the same header object and appends its records after those
		// already held in fileRecords.
		if (header == null)
			header = new EmrHeader();

		try {
			// read header record.
			l_retval = header.read(p_stream);

			// Records are read only when the header parsed; otherwise nothing is added and false
			// is returned.
			if (l_retval) {
				// The header counts as one of nRecords, so nRecords - 1 further records are read;
				// for example nRecords 5 reads 4 more records after the header.
				for (int i = 0; i < header.nRecords - 1; i++) {
					l_emr = new EmrRecord();
					// The first record that fails to read ends the loop; the records read before
					// it are kept and still replayed.
					if (!l_emr.read(p_stream))
						break;

					// GDI comment records are skipped.
					if (l_emr.iType != EmrRecord.EMR_GDICOMMENT) {

						// The comment check means constructEMR never sees GDI comment records from
						// this path, so its EMR_GDICOMMENT case only logs.
						addRecord(l_emr);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result reflects only whether the header was read; later record failures or
		// exceptions do not change it.
		return l_retval;
	}

	/**
	 * add EMR record.
	 * 
	 * @param p_emr: record
	 */
	private void addRecord(EmrRecord p_emr) {
		// The list is created lazily, so fileRecords stays null when no record has been added.
		if (fileRecords == null)
			fileRecords = new Vector();

		fileRecords.add(p_emr);
	}

	/**
	 * routine to draw enhance that listed in records.
	 * 
	 * @param p_graphics graphic to paint on.
	 * @param p_xForm    transform specified.
	 * @param p_Width    file bound: width.
	 * @param p_Height   file bound: height.
	 * @param p_nStep    step of painting; 0 draws through a cached image.
	 */
	public void draw(Graphics2D p_graphics, AffineTransform p_xForm, float p_Width, float p_Height, int p_nStep) {
		// After a step-0 pass has switched off direct drawing for a large picture, every non-zero
		// step draws nothing.
		if (p_nStep != 0 && !directDraw)
			return;

		// Drawables are built once, on the first draw that finds records. With no records, nothing
		// is drawn and no cache image is made.
		if (drawObjects == null) {
			if (fileRecords == null || fileRecords.size() <= 0)
				return;

			constructEMR();
		}

		// Draw image on a cache image
		Graphics2D l_cacheG = null;

		// Save original transform
		AffineTransform l_oriTrans = (AffineTransform) p_xForm.clone();
		// l_oriTrans is a clone of p_xForm, so changes made here leave the caller's transform
		// untouched. Its value is used as the image placement transform in step 0 and as the outer
		// transform in direct steps.
		Util.setTransformUnified(l_oriTrans);
		// Create a unified transform representing the primary graphics context
		AffineTransform l_mtrx = (AffineTransform) p_xForm.clone();
		// The scale taken from the caller's transform sizes both the cache image and the target of
		// resetTransform, so the picture is rasterised at device resolution rather than being
		// stretched later.
		float l_scale = Util.getTransformScale(l_mtrx);

		if (p_nStep == 0) {
			// Calculate new bounds to draw the image.
			int l_dWidth = Math.round(p_Width * l_scale + 1.0f);
			// One pixel is added before rounding; for example a width of 100 at scale 1.5 gives
			// round(151.0) = 151 pixels.
			int l_dHeight = Math.round(p_Height * l_scale + 1.0f);

			// Renew an image if needed.
			if (l_dWidth != cachedWidth || l_dHeight != cachedHeight) {
				// A new ABGR image is allocated only when the rounded size changes, so repeated
				// draws at the same zoom reuse the same image.
				cachedImage = new BufferedImage(l_dWidth, l_dHeight, BufferedImage.TYPE_4BYTE_ABGR);
				cachedWidth = l_dWidth;
				cachedHeight = l_dHeight;
			}

			l_cacheG = cachedImage.createGraphics();
			// Clearing with a fully transparent background erases the previous frame, because the
			// image is reused between calls.
			l_cacheG.setBackground(new Color(0, 0, 0, 0));
			l_cacheG.clearRect(0, 0, l_dWidth, l_dHeight);
			// antialiasHint is read here, after construction, so a raster-operation record
			// anywhere in the file affects the whole picture.
			l_cacheG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasHint);
			l_cacheG.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			l_cacheG.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			l_cacheG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}

		// Sets l_mtrx so that the logical bounds map onto the scaled width and height; in step 0
		// this is the whole transform from record space to cache pixels.
		WinShape.resetTransform(l_mtrx, bounds, p_Width * l_scale, p_Height * l_scale);

		// Direct steps paint on p_graphics itself, so the caller's transform is applied after the
		// bounds mapping.
		if (p_nStep != 0)
			l_mtrx.preConcatenate(l_oriTrans);
		else if (directDraw) {
			// The switch happens during a step-0 draw and affects only later calls; this call
			// still paints all objects.
			if (drawObjects.size() > CACHE_THRESHOLD)
				directDraw = false;
		}

		for (int i = 0; i < drawObjects.size(); i++) {
			WinGDIObj l_obj = (WinGDIObj) drawObjects.get(i);
			if (p_nStep == 0) {
				// Bitmap blocks are drawn without antialiasing.
				if (l_obj.getType() == WinGDIObj.GDI_BLOCK) {
					// Bitmap blocks turn antialiasing off, and each non-block object restores
					// antialiasHint, so the setting never leaks from one object type to the next.
					if (l_cacheG.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON)
						l_cacheG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				}
				else
					l_cacheG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasHint);

				// The step value is passed on to each drawable both when drawing into the cache
				// and when drawing directly.
				l_obj.drawObj(l_cacheG, l_mtrx, p_nStep);
			}
			else
				l_obj.drawObj(p_graphics, l_mtrx, p_nStep);
		}

		if (p_nStep == 0) {
			// The paint mode, clip and hint are reset on the cache graphics, which is disposed
			// right after the blit.
			l_cacheG.setPaintMode();
			l_cacheG.setClip(null);
			l_cacheG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The cache holds pixels already scaled by l_scale, and l_oriTrans positions them on
			// the caller's graphics.
			p_graphics.drawImage(cachedImage, l_oriTrans, null);
			l_cacheG.dispose();
		}
	}

	/**
	 * Replays fileRecords in order against one mutable WinHDC. State records such as mapping,
	 * colours, modes, transforms, clips and object selection change that context. Drawing records
	 * append a WinGDIObj holding a clone of the context, or add geometry to the context's open
	 * path. Handles created by records live in a local table, and SaveDC/RestoreDC use a local
	 * stack. Afterwards fileRecords is set to null, so the built drawObjects list is the only form
	 * of the picture that remains.
	 */
	public void constructEMR() {
		WinShape l_shape = null;
		Point2D.Float l_dPoint = null;
		Point l_iPoint = null;
		Color l_rgb = null;
		EmrRecord l_emr = null;
		Rectangle2D.Float l_rect = null;
		AffineTransform l_mtrx = null;
		AffineTransform l_mtrxDst = null;
		GeneralPath l_path = null;
		// Command names are collected only when logCommands is on; they are written out after the
		// loop.
		ArrayList log = new ArrayList();

		Object l_value = null;
		int l_valueInt = 0;

		// Object handle table keyed by the decimal string of the handle number; for example handle
		// 3 is stored under "3".
		Hashtable l_emrObjects = new Hashtable();
		// Saved device contexts; EMR_RESTOREDC pops from here and the popped context replaces
		// l_hdc.
		Stack l_emrDCs = new Stack();
		// Window and viewport both start equal to bounds, so coordinates map one to one until the
		// records set their own extents and origins.
		WinHDC l_hdc = new WinHDC(resolution);
		drawObjects = new Vector();
		l_hdc.setViewport(bounds);
		l_hdc.setWindow(bounds);

		for (int i = 0; i < fileRecords.size(); i++) {
			l_emr = (EmrRecord) fileRecords.get(i);
			// Each case either changes l_hdc, changes the handle table, or emits drawables; record
			// types with no handling only log a NOTSUPPORTED name.
			switch (l_emr.iType) {
			case EmrRecord.EMR_POLYBEZIER:
				// The last argument is the coordinate width, 32 here and 16 in the *16 variants
				// further down. Inside an open path the shape joins the path unconnected; outside,
				// it becomes a stroked and filled drawable.
				l_shape = l_emr.getPolybezier(l_hdc, false, 32);
				if (l_shape != null && l_shape.getPath().getPathIterator(null) != null) {
					// The open-path test repeats in each path-aware case: a path must exist and be
					// in the PATH_OPENED state, otherwise the shape is emitted as its own
					// drawable.
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}

				if (logCommands)
					log.add("EMR_POLYBEZIER");

				break;
			case EmrRecord.EMR_POLYGON:
				l_shape = l_emr.getPolygon(l_hdc, false, 32);
				if (l_shape != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}

				if (logCommands)
					log.add("EMR_POLYGON");

				break;
			case EmrRecord.EMR_POLYLINE:
				// A polyline uses getPolygon with the open flag and is emitted as SHAPE_DRAW, so
				// it is stroked but never filled, unlike EMR_POLYGON.
				l_shape = l_emr.getPolygon(l_hdc, true, 32);
				if (l_shape != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				}

				if (logCommands)
					log.add("EMR_POLYLINE");

				break;
			case EmrRecord.EMR_POLYBEZIERTO:
				// The "TO" variants add geometry only inside an open path, joined to the current
				// figure (true). Outside a path they emit nothing.
				l_shape = l_emr.getPolybezier(l_hdc, true, 32);
				if (l_shape != null && l_shape.getPath().getPathIterator(null) != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED)
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), true);
				}

				if (logCommands)
					log.add("EMR_POLYBEZIERTO");

				break;
			case EmrRecord.EMR_POLYLINETO:
				l_shape = l_emr.getPolygon(l_hdc, true, 32);
				if (l_shape != null && l_shape.getPath().getPathIterator(null) != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED)
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), true);
				}

				if (logCommands)
					log.add("EMR_POLYLINETO");

				break;
			case EmrRecord.EMR_POLYPOLYLINE:
				l_shape = l_emr.getPolypolygon(l_hdc, true, 32);
				if (l_shape != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				}

				if (logCommands)
					log.add("EMR_POLYPOLYLINE");

				break;
			case EmrRecord.EMR_POLYPOLYGON:
				l_shape = l_emr.getPolypolygon(l_hdc, false, 32);
				if (l_shape != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}

				if (logCommands)
					log.add("EMR_POLYPOLYGON");

				break;
			case EmrRecord.EMR_SETWINDOWEXTEX:
				// transInt(0) is called before the coordinate parameters are read. Single-value
				// records instead use the two-argument getInt(.., true).
				l_emr.transInt(0);
				l_iPoint = new Point(l_emr.getInt(0), l_emr.getInt(1));
				l_hdc.setWindowExt(l_iPoint);
				if (logCommands)
					log.add("EMR_SETWINDOWEXTEX");

				break;
			case EmrRecord.EMR_SETWINDOWORGEX:
				l_emr.transInt(0);
				l_iPoint = new Point(l_emr.getInt(0), l_emr.getInt(1));
				l_hdc.setWindowOrg(l_iPoint);
				if (logCommands)
					log.add("EMR_SETWINDOWORGEX");

				break;
			case EmrRecord.EMR_SETVIEWPORTEXTEX:
				l_emr.transInt(0);
				l_iPoint = new Point(l_emr.getInt(0), l_emr.getInt(1));
				l_hdc.setViewportExt(l_iPoint);
				if (logCommands)
					log.add("EMR_SETVIEWPORTEXTEX");

				break;
			case EmrRecord.EMR_SETVIEWPORTORGEX:
				l_emr.transInt(0);
				l_iPoint = new Point(l_emr.getInt(0), l_emr.getInt(1));
				l_hdc.setViewportOrg(l_iPoint);
				if (logCommands)
					log.add("EMR_SETVIEWPORTORGEX");

				break;
			case EmrRecord.EMR_SETBRUSHORGEX:
				l_emr.transInt(0);
				l_iPoint = new Point(l_emr.getInt(0), l_emr.getInt(1));
				// The brush origin is converted to device space with transPoint and applied only
				// when a brush is selected.
				l_dPoint = l_hdc.transPoint(l_iPoint);
				if (l_hdc.getBrush() != null)
					l_hdc.getBrush().setBrushOrgEx(l_dPoint);

				if (logCommands)
					log.add("EMR_SETBRUSHORGEX");

				break;
			case EmrRecord.EMR_EOF:
				if (logCommands)
					log.add("EMR_EOF");

				break;
			case EmrRecord.EMR_SETPIXELV:
				l_emr.transInt(0);
				l_iPoint = new Point(l_emr.getInt(0), l_emr.getInt(1));
				l_dPoint = l_hdc.transPoint(l_iPoint);
				// The colour reference goes through getRGB, so palette-indexed colours resolve
				// against the palette selected at this record.
				l_rgb = new Color(getRGB(l_emr.getInt(2), l_hdc));
				l_shape = new WinShape();
				l_shape.setPixel(l_hdc, l_dPoint, l_rgb);
				drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_FILL));
				if (logCommands)
					log.add("EMR_SETPIXELV");

				break;
			case EmrRecord.EMR_SETMAPPERFLAGS:
				if (logCommands)
					log.add("EMR_SETMAPPERFLAGS-NOTSUPPORTED");

				break;
			case EmrRecord.EMR_SETMAPMODE:
				// The mapping mode changes how later coordinates are transformed; records already
				// converted keep their earlier mapping.
				l_hdc.setMappingMode(l_emr.getInt(0, true));
				if (logCommands)
					log.add("EMR_SETMAPMODE");

				break;
			case EmrRecord.EMR_SETBKMODE:
				l_hdc.setBkMode(l_emr.getInt(0, true));
				if (logCommands)
					log.add("EMR_SETBKMODE");

				break;
			case EmrRecord.EMR_SETPOLYFILLMODE:
				l_hdc.setPolyFillMode(l_emr.getInt(0, true));
				if (logCommands)
					log.add("EMR_SETPOLYFILLMODE");

				break;
			case EmrRecord.EMR_SETROP2:
				// Draw modes 0 and 13 leave antialiasing alone; any other value switches
				// antialiasHint off for all drawables, including those emitted before this record.
				l_hdc.setDrawMode(l_emr.getInt(0, true));
				// Any raster operation other than unset or copy pen disables antialiasing.
				if (l_hdc.getDrawMode() != 0 &&
						l_hdc.getDrawMode() != 13)
					antialiasHint = RenderingHints.VALUE_ANTIALIAS_OFF;
				if (logCommands)
					log.add("EMR_SETROP2");

				break;
			case EmrRecord.EMR_SETSTRETCHBLTMODE:
				l_hdc.setStretchMode(l_emr.getInt(0, true));
				if (logCommands)
					log.add("EMR_SETSTRETCHBLTMODE");

				break;
			case EmrRecord.EMR_SETTEXTALIGN:
				l_hdc.setTextAlign(l_emr.getInt(0, true));
				if (logCommands)
					log.add("EMR_SETTEXTALIGN");

				break;
			case EmrRecord.EMR_SETCOLORADJUSTMENT:
				if (logCommands)
					log.add("EMR_SETCOLORADJUSTMENT-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_SETTEXTCOLOR:
				l_hdc.setTextColor(getRGB(l_emr.getInt(0, true), l_hdc));
				if (logCommands)
					log.add("EMR_SETTEXTCOLOR");

				break;
			case EmrRecord.EMR_SETBKCOLOR:
				l_valueInt = l_emr.getInt(0, true);
				l_hdc.setBkColor(new Color(getRGB(l_valueInt, l_hdc)));
				if (logCommands)
					log.add("EMR_SETBKCOLOR");

				break;
			case EmrRecord.EMR_OFFSETCLIPRGN:
				l_emr.transInt(0);
				l_iPoint = new Point(l_emr.getInt(0), l_emr.getInt(1));
				l_dPoint = l_hdc.transPoint(l_iPoint);
				l_hdc.offsetClipRgn(l_dPoint);
				if (logCommands)
					log.add("EMR_OFFSETCLIPRGN");

				break;
			case EmrRecord.EMR_MOVETOEX:
				l_emr.transInt(0);
				l_iPoint = new Point(l_emr.getInt(0), l_emr.getInt(1));
				l_dPoint = l_hdc.transPoint(l_iPoint);
				// With a path being recorded (state neither PATH_EMPATH nor PATH_CLOSED), the move
				// starts a new subpath; otherwise only the current position is moved.
				if (l_hdc.getPathState() != WinHDC.PATH_EMPATH
						&& l_hdc.getPathState() != WinHDC.PATH_CLOSED)
					l_hdc.pathMoveto(l_dPoint);
				else
					l_hdc.moveTo(l_dPoint);
				if (logCommands)
					log.add("EMR_MOVETOEX");

				break;
			case EmrRecord.EMR_SETMETARGN:
				if (logCommands)
					log.add("EMR_SETMETARGN-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_EXCLUDECLIPRECT:
				l_emr.transInt(0);
				// The rectangle is read from the parameters starting at index 0 and converted with
				// the current context before it narrows the clip.
				l_rect = l_emr.getRectangle(0, l_hdc);

				l_hdc.excludeClipRec(l_rect);
				if (logCommands)
					log.add("EMR_EXCLUDECLIPRECT");

				break;
			case EmrRecord.EMR_INTERSECTCLIPRECT:
				l_emr.transInt(0);
				l_rect = l_emr.getRectangle(0, l_hdc);
				l_hdc.intersectClipRec(l_rect);
				if (logCommands)
					log.add("EMR_INTERSECTCLIPRECT");

				break;
			case EmrRecord.EMR_SCALEVIEWPORTEXTEX:
				l_emr.transInt(0);
				l_hdc.scaleViewportExt(l_emr.getInt(0), l_emr.getInt(1),
						l_emr.getInt(2), l_emr.getInt(3));
				if (logCommands)
					log.add("EMR_SCALEVIEWPORTEXTEX");

				break;
			case EmrRecord.EMR_SCALEWINDOWEXTEX:
				l_emr.transInt(0);
				l_hdc.scaleWindowExt(l_emr.getInt(0), l_emr.getInt(1),
						l_emr.getInt(2), l_emr.getInt(3));
				if (logCommands)
					log.add("EMR_SCALEWINDOWEXTEX");

				break;
			case EmrRecord.EMR_SAVEDC:
				try {
					// The stack holds a clone of l_hdc; if cloning throws, the exception is
					// printed and nothing is pushed, so a later restore may pop a different level.
					l_emrDCs.push(l_hdc.clone());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (logCommands)
					log.add("EMR_SAVEDC");

				break;
			case EmrRecord.EMR_RESTOREDC:
				// A restore with nothing saved is ignored and leaves the current context as it is.
				if (l_emrDCs.size() == 0)
					break;

				l_valueInt = l_emr.getInt(0, true);
				// A negative value pops that many levels; for example -2 pops two entries and the
				// second one becomes current, stopping early if the stack empties.
				if (l_valueInt < 0) {
					for (int j = l_valueInt; j < 0 && !l_emrDCs.isEmpty(); j++)
						l_hdc = (WinHDC)l_emrDCs.pop();
				}
				else {
					// A positive value pops while the stack holds at least that many entries. For
					// example, with 3 saved and a value of 2, it pops at sizes 3 and 2, leaving 1.
					// A value of 0 pops everything.
					while (!l_emrDCs.isEmpty() && l_emrDCs.size() >= l_valueInt)
						l_hdc = (WinHDC)l_emrDCs.pop();
				}
				if (logCommands)
					log.add("EMR_RESTOREDC");

				break;
			case EmrRecord.EMR_SETWORLDTRANSFORM:
				l_mtrx = l_emr.getWorldTransform();
				l_hdc.setWorldTransform(l_mtrx);
				if (logCommands)
					log.add("EMR_SETWORLDTRANSFORM");

				break;
			case EmrRecord.EMR_MODIFYWORLDTRANSFORM:
				l_mtrxDst = l_hdc.getWorldTransform();
				l_mtrx = l_emr.getWorldTransform();
				// The modify mode is the last integer parameter of the record; values outside the
				// handled cases leave the world transform unchanged.
				switch (l_emr.getInt(l_emr.getSizeD() - 1)) {
				case XForm.MWT_IDENTITY:
					// The identity case resets the matrix returned by getWorldTransform in place,
					// without calling setWorldTransform as the other cases do.
					l_mtrxDst.setToIdentity();
					break;
				case XForm.MWT_LEFTMULTIPLY:
					l_mtrxDst = XForm.leftMultiply(l_mtrxDst, l_mtrx);
					l_hdc.setWorldTransform(l_mtrxDst);
					break;
				case XForm.MWT_RIGHTMULTIPLY:
					l_mtrxDst = XForm.rightMultiply(l_mtrxDst, l_mtrx);
					l_hdc.setWorldTransform(l_mtrxDst);
					break;
				// Mode 4 replaces the world transform with the record's matrix outright instead of
				// combining the two.
				case 4:
					l_mtrxDst = l_mtrx;
					l_hdc.setWorldTransform(l_mtrxDst);
					break;
				default:
					break;
				}
				if (logCommands)
					log.add("EMR_MODIFYWORLDTRANSFORM");

				break;
			case EmrRecord.EMR_SELECTOBJECT:
				if (logCommands)
					log.add("EMR_SELECTOBJECT");
				l_valueInt = l_emr.getInt(0, true);

				// Negative handles are stock objects. Only their low four bits index stockObject,
				// and each selection builds a new object.
				if (l_valueInt < 0)
					l_value = stockObject(l_valueInt & 0xf);
				else
					l_value = l_emrObjects.get(Integer.toString(l_valueInt));
				// Unknown or deleted handles, and stock indexes stockObject does not map, are
				// ignored, so the previous selection stays.
				if (l_value == null)
					break;

				if (l_value instanceof WinPen)
					l_hdc.setPen((WinPen)l_value);
				else if (l_value instanceof WinBrush)
					l_hdc.setBrush((WinBrush)l_value);
				else if (l_value instanceof WinFont)
					l_hdc.setFont((WinFont)l_value);
				else if (l_value instanceof WinPalette)
					l_hdc.setPalette((WinPalette)l_value);
				break;
			case EmrRecord.EMR_CREATEPEN:
				l_value = l_emr.getPen(l_hdc);
				// The handle number is the first integer parameter; a later create with the same
				// number overwrites the table entry.
				l_valueInt = l_emr.getInt(0);
				if (l_value != null)
					l_emrObjects.put(Integer.toString(l_valueInt), l_value);

				if (logCommands)
					log.add("EMR_CREATEPEN");

				break;
			case EmrRecord.EMR_CREATEBRUSHINDIRECT:
				l_value = l_emr.getBrush(l_hdc);
				l_valueInt = l_emr.getInt(0);
				l_emrObjects.put(Integer.toString(l_valueInt), l_value);
				if (logCommands)
					log.add("EMR_CREATEBRUSHINDIRECT");

				break;
			case EmrRecord.EMR_DELETEOBJECT:
				l_valueInt = l_emr.getInt(0, true);
				l_value = l_emrObjects.get(Integer.toString(l_valueInt));
				// Only the table entry is dropped; a pen, brush or font already selected into
				// l_hdc or a saved context is still used by them.
				l_emrObjects.remove(Integer.toString(l_valueInt));
				l_value = null;
				if (logCommands)
					log.add("EMR_DELETEOBJECT");

				break;
			case EmrRecord.EMR_ANGLEARC:
				l_shape = l_emr.getAngleArc(l_hdc);
				if (l_shape != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				}
				if (logCommands)
					log.add("EMR_ANGLEARC");

				break;
			case EmrRecord.EMR_ELLIPSE:
				l_shape = l_emr.getEllipse(l_hdc);
				// Ellipse, rectangle, round rectangle, arc, chord and pie are always emitted as
				// drawables, even while a path is open.
				if (l_shape != null)
					drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				if (logCommands)
					log.add("EMR_ELLIPSE");

				break;
			case EmrRecord.EMR_RECTANGLE:
				l_emr.transInt(0);
				l_rect = l_emr.getRectangle(0, l_hdc);
				l_shape = new WinShape();
				l_shape.rectangle(l_rect);
				drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				if (logCommands)
					log.add("EMR_RECTANGLE");

				break;
			case EmrRecord.EMR_ROUNDRECT:
				l_shape = l_emr.getRoundrect(l_hdc);
				if (l_shape != null)
					drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				if (logCommands)
					log.add("EMR_ROUNDRECT");

				break;
			case EmrRecord.EMR_ARC:
				l_shape = l_emr.getPie(Arc2D.OPEN, l_hdc);
				if (l_shape != null)
					drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				if (logCommands)
					log.add("EMR_ARC");

				break;
			case EmrRecord.EMR_CHORD:
				l_shape = l_emr.getPie(Arc2D.CHORD, l_hdc);
				if (l_shape != null)
					drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				if (logCommands)
					log.add("EMR_CHORD");

				break;
			case EmrRecord.EMR_PIE:
				l_shape = l_emr.getPie(Arc2D.PIE, l_hdc);
				if (l_shape != null)
					drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				if (logCommands)
					log.add("EMR_PIE");

				break;
			case EmrRecord.EMR_SELECTPALETTE:
				l_valueInt = l_emr.getInt(0, true);
				// Negative handles, which refer to stock palettes, are skipped without changing
				// the selected palette.
				if (l_valueInt < 0)
					break;
				l_value = l_emrObjects.get(Integer.toString(l_valueInt));
				// An unknown handle passes null to setPalette.
				l_hdc.setPalette((WinPalette)l_value);
				if (logCommands)
					log.add("EMR_SELECTPALETTE");

				break;
			case EmrRecord.EMR_CREATEPALETTE:
				l_value = l_emr.getPalette();
				l_valueInt = l_emr.getInt(0);
				if (l_value != null)
					l_emrObjects.put(Integer.toString(l_valueInt), l_value);
				if (logCommands)
					log.add("EMR_CREATEPALETTE");

				break;
			case EmrRecord.EMR_SETPALETTEENTRIES:
				l_emr.transInt(0);
				l_valueInt = l_emr.getInt(0);
				if (l_valueInt < 0)
					break;
				// The palette is looked up by the handle in parameter 0; the record's whole
				// integer parameter array is then handed to setEntries.
				l_value = l_emrObjects.get(Integer.toString(l_valueInt));
				if (l_value == null)
					break;
				((WinPalette)l_value).setEntries(l_emr.intParams);
				if (logCommands)
					log.add("EMR_SETPALETTEENTRIES");

				break;
			case EmrRecord.EMR_RESIZEPALETTE:
				l_emr.transInt(0);
				l_valueInt = l_emr.getInt(0);
				int l_entries = l_emr.getInt(1);
				// Resizing needs a non-negative handle and a positive entry count; otherwise the
				// record is skipped without logging.
				if (l_valueInt >= 0 && l_entries > 0) {
					l_value = l_emrObjects.get(Integer.toString(l_valueInt));
					if (l_value == null)
						break;
					((WinPalette)l_value).resize(l_entries);

					if (logCommands)
						log.add("EMR_RESIZEPALETTE");
				}

				break;
			case EmrRecord.EMR_REALIZEPALETTE:
				WinPalette l_palette = l_hdc.getPalette();
				// Only the palette selected in the current context is realized, which affects how
				// getRGB resolves PALETTERGB colours from then on.
				if (l_palette != null)
					l_palette.realizePalette();
				if (logCommands)
					log.add("EMR_REALIZEPALETTE");

				break;
			case EmrRecord.EMR_EXTFLOODFILL:
				if (logCommands)
					log.add("EMR_EXTFLOODFILL-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_LINETO:
				l_emr.transInt(0);
				l_iPoint = new Point(l_emr.getInt(0), l_emr.getInt(1));
				l_dPoint = l_hdc.transPoint(l_iPoint);
				if (l_hdc.getPathState() != WinHDC.PATH_EMPATH
						&& l_hdc.getPathState() != WinHDC.PATH_CLOSED)
					l_hdc.pathLineto(l_dPoint);
				else {
					// Outside a path a separate line drawable runs from the current position to
					// the target point, built in device space from transPoint.
					l_shape = new WinShape();
					l_shape.moveTo(l_hdc.getCurrentPosition().x, l_hdc.getCurrentPosition().y);
					l_shape.lineTo(l_dPoint.x, l_dPoint.y);
					drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
					// Advancing the current position lets a chain of LINETO records draw connected
					// segments.
					l_hdc.moveTo(l_dPoint);
				}
				if (logCommands)
					log.add("EMR_LINETO");

				break;
			case EmrRecord.EMR_ARCTO:
				l_shape = l_emr.getPie(Arc2D.OPEN, l_hdc);
				// An arc-to is reduced to an open arc shape and is used only inside an open path,
				// joined to the current figure.
				if (l_shape != null && l_shape.getPath().getPathIterator(null) != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED)
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), true);
				}
				if (logCommands)
					log.add("EMR_ARCTO");

				break;
			case EmrRecord.EMR_POLYDRAW:
				l_shape = l_emr.getPolydraw(l_hdc, 32);
				if (l_shape != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				}

				if (logCommands)
					log.add("EMR_POLYDRAW");

				break;
			case EmrRecord.EMR_SETARCDIRECTION:
				if (logCommands)
					log.add("EMR_SETARCDIRECTION-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_SETMITERLIMIT:
				l_valueInt = l_emr.getInt(0, true);
				l_hdc.setMiterLimit(l_valueInt);
				if (logCommands)
					log.add("EMR_SETMITERLIMIT");

				break;
			case EmrRecord.EMR_BEGINPATH:
				// The begin, end, close and abort records only change the context's path state;
				// the path is drawn or used as a clip by the fill, stroke and clip records below.
				l_hdc.beginPath();
				if (logCommands)
					log.add("EMR_BEGINPATH");

				break;
			case EmrRecord.EMR_ENDPATH:
				l_hdc.endPath();
				if (logCommands)
					log.add("EMR_ENDPATH");

				break;
			case EmrRecord.EMR_CLOSEFIGURE:
				l_hdc.closePath();
				if (logCommands)
					log.add("EMR_CLOSEFIGURE");

				break;
			case EmrRecord.EMR_FILLPATH:
				// The current path is wrapped in a WinShape as it is; the path itself is left in
				// the context.
				l_path = l_hdc.getPath();
				if (l_path != null) {
					l_shape = new WinShape(l_path);
					drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_FILL));
				}
				if (logCommands)
					log.add("EMR_FILLPATH");

				break;
			case EmrRecord.EMR_STROKEANDFILLPATH:
				l_path = l_hdc.getPath();
				if (l_path != null) {
					l_shape = new WinShape(l_path);
					drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}
				if (logCommands)
					log.add("EMR_STROKEANDFILLPATH");

				break;
			case EmrRecord.EMR_STROKEPATH:
				l_path = l_hdc.getPath();
				if (l_path != null) {
					l_shape = new WinShape(l_path);
					drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				}
				if (logCommands)
					log.add("EMR_STROKEPATH");

				break;
			case EmrRecord.EMR_FLATTENPATH:
				if (logCommands)
					log.add("EMR_FLATTENPATH-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_WIDENPATH:
				if (logCommands)
					log.add("EMR_WIDENPATH-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_SELECTCLIPPATH:
				l_valueInt = l_emr.getInt(0, true);
				// Without a recorded path the record is skipped, but the mode parameter has
				// already been read.
				if (l_hdc.getPath() == null)
					break;
				// The path is cloned before it becomes an Area, so later path edits do not change
				// the clip.
				l_path = (GeneralPath)l_hdc.getPath().clone();
				l_hdc.selectClipRegion(l_valueInt, new Area(l_path));
				if (logCommands)
					log.add("EMR_SELECTCLIPPATH");

				break;
			case EmrRecord.EMR_ABORTPATH:
				l_hdc.abortPath();
				if (logCommands)
					log.add("EMR_ABORTPATH");

				break;
			case EmrRecord.EMR_GDICOMMENT:
				if (logCommands)
					log.add("EMR_GDICOMMENT");
				break;
			case EmrRecord.EMR_FILLRGN:
				WinRgn l_rgn = l_emr.getRgn(l_hdc);

				l_shape = l_rgn.getShape();
				if (l_shape == null)
					break;

				// The brush handle stored in the region record is looked up. Only when it names a
				// brush does a clone of that brush replace the one in a cloned context, so l_hdc
				// keeps its own selection.
				l_value = l_emrObjects.get(Integer.toString(l_rgn.getBrushHandle()));
				WinHDC l_hdcCopy = (WinHDC)l_hdc.clone();
				if (l_value instanceof WinBrush)
					l_hdcCopy.setBrush((WinBrush)((WinBrush)l_value).clone());
				drawObjects.add(new WinGDIObj(l_shape, l_hdcCopy, WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_FILL));

				if (logCommands)
					log.add("EMR_FILLRGN");

				break;
			case EmrRecord.EMR_FRAMERGN:
				l_rgn = l_emr.getRgn(l_hdc);

				// Framing uses the region's frame outline, filled with the record's brush in the
				// same way as EMR_FILLRGN.
				l_shape = l_rgn.getFrameShape();
				if (l_shape == null)
					break;

				l_value = l_emrObjects.get(Integer.toString(l_rgn.getBrushHandle()));
				l_hdcCopy = (WinHDC)l_hdc.clone();

				if (l_value instanceof WinBrush)
					l_hdcCopy.setBrush((WinBrush)((WinBrush)l_value).clone());

				drawObjects.add(new WinGDIObj(l_shape, l_hdcCopy, WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_FILL));

				if (logCommands)
					log.add("EMR_FRAMERGN");

				break;
			case EmrRecord.EMR_INVERTRGN:
				l_rgn = l_emr.getRgn(l_hdc);

				l_shape = l_rgn.getShape();
				if (l_shape == null)
					break;

				// The inverting draw mode is set only on the cloned context, so later records keep
				// the current draw mode.
				l_hdcCopy = (WinHDC)l_hdc.clone();
				// R2_NOT
				l_hdcCopy.setDrawMode(6);
				drawObjects.add(new WinGDIObj(l_shape, l_hdcCopy, WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_FILL));

				if (logCommands)
					log.add("EMR_INVERTRGN");

				break;
			case EmrRecord.EMR_PAINTRGN:
				l_rgn = l_emr.getRgn(l_hdc);
				l_shape = l_rgn.getShape();
				if (l_shape != null)
					drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_FILL));
				if (logCommands)
					log.add("EMR_PAINTRGN");

				break;
			case EmrRecord.EMR_EXTSELECTCLIPRGN:
				// The region is read as an Area, and the combine mode comes from integer parameter
				// 1.
				Area l_area = l_emr.getClipRgn(l_hdc);
				l_valueInt = l_emr.getInt(1);
				l_hdc.selectClipRegion(l_valueInt, l_area);
				if (logCommands)
					log.add("EMR_EXTSELECTCLIPRGN");

				break;
			case EmrRecord.EMR_BITBLT:
				WinBlock l_block = l_emr.getBitBlt(l_hdc);
				// Bitmap drawables are tagged GDI_BLOCK, which makes draw render them with
				// antialiasing off.
				if (l_block != null)
					drawObjects.add(new WinGDIObj(l_block, l_hdc.clone(), WinGDIObj.GDI_BLOCK));
				if (logCommands)
					log.add("EMR_BITBLT");

				break;
			case EmrRecord.EMR_STRETCHBLT:
				l_block = l_emr.getStretchBlt(l_hdc);
				if (l_block != null)
					drawObjects.add(new WinGDIObj(l_block, l_hdc.clone(), WinGDIObj.GDI_BLOCK));
				if (logCommands)
					log.add("EMR_STRETCHBLT");

				break;
			case EmrRecord.EMR_MASKBLT:
				if (logCommands)
					log.add("EMR_MASKBLT-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_PLGBLT:
				if (logCommands)
					log.add("EMR_PLGBLT-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_SETDIBITSTODEVICE:
				if (logCommands)
					log.add("EMR_SETDIBITSTODEVI-NOTSUPPORTEDCE");
				break;
			case EmrRecord.EMR_STRETCHDIBITS:
				l_block = l_emr.getStretchDibits(l_hdc);
				if (l_block != null)
					drawObjects.add(new WinGDIObj(l_block, l_hdc.clone(), WinGDIObj.GDI_BLOCK));
				if (logCommands)
					log.add("EMR_STRETCHDIBITS");

				break;
			case EmrRecord.EMR_EXTCREATEFONTINDIRECTW:
				l_value = l_emr.getFont(l_hdc);
				l_valueInt = l_emr.getInt(0);
				if (l_value != null)
					l_emrObjects.put(Integer.toString(l_valueInt), l_value);
				if (logCommands)
					log.add("EMR_EXTCREATEFONTINDIRECTW");

				break;
			case EmrRecord.EMR_EXTTEXTOUTA:
				if (logCommands)
					log.add("EMR_EXTTEXTOUTA-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_EXTTEXTOUTW:
				WinText l_wText = l_emr.getText(l_hdc);
				if (l_wText != null)
					drawObjects.add(new WinGDIObj(l_wText, l_hdc.clone(), WinGDIObj.GDI_TEXT));
				if (logCommands)
					log.add("EMR_EXTTEXTOUTW");

				break;
			case EmrRecord.EMR_POLYBEZIER16:
				// The 16-bit cases mirror the 32-bit ones above and differ only in the coordinate
				// width passed to the EmrRecord getters.
				l_shape = l_emr.getPolybezier(l_hdc, false, 16);
				if (l_shape != null && l_shape.getPath().getPathIterator(null) != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}

				if (logCommands)
					log.add("EMR_POLYBEZIER16");

				break;
			case EmrRecord.EMR_POLYGON16:
				l_shape = l_emr.getPolygon(l_hdc, false, 16);
				if (l_shape != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}

				if (logCommands)
					log.add("EMR_POLYGON16");

				break;
			case EmrRecord.EMR_POLYLINE16:
				l_shape = l_emr.getPolygon(l_hdc, true, 16);
				if (l_shape != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				}

				if (logCommands)
					log.add("EMR_POLYLINE16");

				break;
			case EmrRecord.EMR_POLYBEZIERTO16:
				l_shape = l_emr.getPolybezier(l_hdc, true, 16);
				if (l_shape != null && l_shape.getPath().getPathIterator(null) != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), true);
					}
				}

				if (logCommands)
					log.add("EMR_POLYBEZIERTO16");

				break;
			case EmrRecord.EMR_POLYLINETO16:
				l_shape = l_emr.getPolygon(l_hdc, true, 16);
				if (l_shape != null && l_shape.getPath().getPathIterator(null) != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), true);
					}
				}

				if (logCommands)
					log.add("EMR_POLYLINETO16");

				break;
			case EmrRecord.EMR_POLYPOLYLINE16:
				l_shape = l_emr.getPolypolygon(l_hdc, true, 16);
				if (l_shape != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				}

				if (logCommands)
					log.add("EMR_POLYPOLYLINE16");

				break;
			case EmrRecord.EMR_POLYPOLYGON16:
				l_shape = l_emr.getPolypolygon(l_hdc, false, 16);
				if (l_shape != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_BOTH));
				}

				if (logCommands)
					log.add("EMR_POLYPOLYGON16");

				break;
			case EmrRecord.EMR_POLYDRAW16:
				l_shape = l_emr.getPolydraw(l_hdc, 16);
				if (l_shape != null) {
					if (l_hdc.getPath() != null && l_hdc.getPathState() == WinHDC.PATH_OPENED) {
						l_hdc.appendPath(l_shape.getPath().getPathIterator(null), false);
					}
					else
						drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_DRAW));
				}

				if (logCommands)
					log.add("EMR_POLYDRAW16");

				break;
			case EmrRecord.EMR_CREATEMONOBRUSH:
				l_value = l_emr.getMonoBrush();
				l_valueInt = l_emr.getInt(0);
				if (l_value != null)
					l_emrObjects.put(Integer.toString(l_valueInt), l_value);
				if (logCommands)
					log.add("EMR_CREATEMONOBRUSH");

				break;
			case EmrRecord.EMR_CREATEDIBPATTERNBRUSHPT:
				l_value = l_emr.getDibPatternBrush();
				l_valueInt = l_emr.getInt(0);
				if (l_value != null)
					l_emrObjects.put(Integer.toString(l_valueInt), l_value);
				if (logCommands)
					log.add("EMR_CREATEDIBPATTERNBRUSHPT");

				break;
			case EmrRecord.EMR_EXTCREATEPEN:
				WinPen l_pen = l_emr.getPenExt(l_hdc);
				l_valueInt = l_emr.getInt(0);
				if (l_pen != null)
					l_emrObjects.put(Integer.toString(l_valueInt), l_pen);
				if (logCommands)
					log.add("EMR_EXTCREATEPEN");

				break;
			case EmrRecord.EMR_POLYTEXTOUTA:
				if (logCommands)
					log.add("EMR_POLYTEXTOUTA-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_POLYTEXTOUTW:
				if (logCommands)
					log.add("EMR_POLYTEXTOUTW-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_SETICMMODE:
				l_hdc.setICMMode(l_emr.getInt(0));
				if (logCommands)
					log.add("EMR_SETICMMODE");
				break;
			case EmrRecord.EMR_CREATECOLORSPACE:
				if (logCommands)
					log.add("EMR_CREATECOLORSPACE-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_SETCOLORSPACE:
				if (logCommands)
					log.add("EMR_SETCOLORSPACE-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_DELETECOLORSPACE:
				if (logCommands)
					log.add("EMR_DELETECOLORSPACE-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_GLSRECORD:
				if (logCommands)
					log.add("EMR_GLSRECORD-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_GLSBOUNDEDRECORD:
				if (logCommands)
					log.add("EMR_GLSBOUNDEDRECORD-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_PIXELFORMAT:
				if (logCommands)
					log.add("EMR_PIXELFORMAT-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_DRAWESCAPE:
				if (logCommands)
					log.add("EMR_DRAWESCAPE-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_EXTESCAPE:
				if (logCommands)
					log.add("EMR_EXTESCAPE-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_STARTDOC:
				if (logCommands)
					log.add("EMR_STARTDOC-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_SMALLTEXTOUT:
				if (logCommands)
					log.add("EMR_SMALLTEXTOUT-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_FORCEUFIMAPPING:
				if (logCommands)
					log.add("EMR_FORCEUFIMAPPING-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_NAMEDESCAPE:
				if (logCommands)
					log.add("EMR_NAMEDESCAPE-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_COLORCORRECTPALETTE:
				if (logCommands)
					log.add("EMR_COLORCORRECTPALETTE-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_SETICMPROFILEA:
				if (logCommands)
					log.add("EMR_SETICMPROFILEA-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_SETICMPROFILEW:
				if (logCommands)
					log.add("EMR_SETICMPROFILEW-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_ALPHABLEND:
				// Alpha blend and transparent blit share getAlphaBlend and are told apart by the
				// WinBlock mode constant.
				l_block = l_emr.getAlphaBlend(l_hdc, WinBlock.ALPHABLEND);
				if (l_block != null) {
					drawObjects.add(new WinGDIObj(l_block, l_hdc.clone(), WinGDIObj.GDI_BLOCK));
				}
				if (logCommands)
					log.add("EMR_ALPHABLEND");
				break;
			case EmrRecord.EMR_ALPHADIBBLEND:
				if (logCommands)
					log.add("EMR_ALPHADIBBLEND-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_TRANSPARENTBLT:
				l_block = l_emr.getAlphaBlend(l_hdc, WinBlock.TRANSPARENTBLT);
				if (l_block != null) {
					drawObjects.add(new WinGDIObj(l_block, l_hdc.clone(), WinGDIObj.GDI_BLOCK));
				}

				if (logCommands)
					log.add("EMR_TRANSPARENTBLT");
				break;
			case EmrRecord.EMR_TRANSPARENTDIB:
				if (logCommands)
					log.add("EMR_TRANSPARENTDIB-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_GRADIENTFILL:
				// Gradient fills become fill-only drawables with no stroke.
				l_shape = l_emr.getGradientFillShape(l_hdc);
				if (l_shape != null) {
					drawObjects.add(new WinGDIObj(l_shape, l_hdc.clone(), WinGDIObj.GDI_SHAPE, WinGDIObj.SHAPE_FILL));
				}
				if (logCommands)
					log.add("EMR_GRADIENTFILL");
				break;
			case EmrRecord.EMR_SETLINKEDUFIS:
				if (logCommands)
					log.add("EMR_SETLINKEDUFIS-NOTSUPPORTED");
				break;
			case EmrRecord.EMR_SETTEXTJUSTIFICATION:
				if (logCommands)
					log.add("EMR_SETTEXTJUSTIFICATION-NOTSUPPORTED");
				break;
			default:
				if (logCommands)
					log.add("EMR_OTHER");
				break;
			}
		}

		// Dropping the records frees their data; because drawObjects is now non-null, draw never
		// calls constructEMR again.
		fileRecords = null;

		if (logCommands) {
			// The log is written to a fixed file path, and logging is then switched off for every
			// instance because the flag is static.
			StdMetaFile.outputCommands("C:\\enMetaCommands.txt", log);
			logCommands = false;
		}
	}

	/**
	 * Maps a stock-object index, already reduced to four bits by the caller, to a new pen or
	 * brush. Each call returns a fresh instance.
	 */
	private Object stockObject(int i) {

		switch (i) {
		case WinHDC.WHITE_BRUSH:
			return new WinBrush();
		case WinHDC.LTGRAY_BRUSH:
			return new WinBrush(WinBrush.BS_SOLID, Color.LIGHT_GRAY.getRGB(), 0);
		case WinHDC.GRAY_BRUSH:
			return new WinBrush(WinBrush.BS_SOLID, Color.GRAY.getRGB(), 0);
		case WinHDC.DKGRAY_BRUSH:
			return new WinBrush(WinBrush.BS_SOLID, Color.DARK_GRAY.getRGB(), 0);
		case WinHDC.BLACK_BRUSH:
			return new WinBrush(WinBrush.BS_SOLID, Color.BLACK.getRGB(), 0);
		case WinHDC.HOLLOW_BRUSH:
			return new WinBrush(WinBrush.BS_HOLLOW, Color.BLACK.getRGB(), 0);
		case WinHDC.WHITE_PEN:
			return new WinPen(WinPen.PS_SOLID, 1.0f, 1.0f, Color.WHITE.getRGB());
		case WinHDC.BLACK_PEN:
			return new WinPen(WinPen.PS_SOLID, 1.0f, 1.0f, Color.BLACK.getRGB());
		case WinHDC.NULL_PEN:
			return new WinPen(WinPen.PS_NULL, 1.0f, 1.0f, Color.WHITE.getRGB());
		// Indexes with no case, including any stock font or palette, return null, which
		// EMR_SELECTOBJECT ignores.
		default:
			return null;
		}
	}

	/**
	 * Sets the logical bounds used to set up the device context and map the picture. It takes
	 * effect in construction only if called before the first draw, though draw reads bounds on
	 * every call.
	 */
	public void setImageBound(Rectangle2D.Float rect) {
		// Rectangles narrower or shorter than 1e-5 are ignored, and the previous bounds and
		// resolution stay.
		if (rect.width < 1e-5f || rect.height < 1e-5f)
			return;
		// The resolution changes only when the rectangle is accepted, and it is taken from the
		// default toolkit's screen setting.
		resolution = Toolkit.getDefaultToolkit().getScreenResolution();
		int l_nLeftCorner = Math.round(rect.x);
		int l_nTopCorner = Math.round(rect.y);
		int l_nWidth = Math.round(rect.width);
		int l_nHeight = Math.round(rect.height);
		// Each coordinate is rounded on its own; for example (0.4, 10.6, 99.5, 50.2) becomes (0,
		// 11, 100, 50).
		bounds = new Rectangle(l_nLeftCorner, l_nTopCorner, l_nWidth, l_nHeight);
	}

	/**
	 * Converts a metafile color reference (0x00bbggrr), resolving palette
	 * references through the selected palette, to a 0x00rrggbb value.
	 */
	public static int getRGB(int color, WinHDC hdc) {
		// Bits 24 to 27 of the colour reference pick the mode. Palette indexes resolve through the
		// selected palette when there is one, and palette RGB values only when that palette has
		// been realized.
		switch ((color & 0x0F000000) >> 24) {
		case WinPalette.PALETTEINDEX:
			if (hdc.getPalette() != null)
				color = hdc.getPalette().paletteIndex(color);
			break;
		case WinPalette.PALETTERGB:
			if (hdc.getPalette() != null && hdc.getPalette().ifRealized()) {
				color = hdc.getPalette().paletteRGB(color);
			}
			break;
		default:
			break;
		}
		int red, green, blue;
		// The low byte is red and the third byte blue; masking with 0xFF keeps each channel in 0
		// to 255.
		red = color & 0x000000FF;
		if (red < 0)
			red = 256 + red;

		green = (color >> 8) & 0x000000FF;
		if (green < 0)
			green = 256 + green;

		blue = (color >> 16) & 0x000000FF;
		if (blue < 0)
			blue = 256 + blue;

		// Red and blue swap places and the top byte is dropped; for example 0x00336699 becomes
		// 0x00996633, which new Color(int) treats as opaque.
		color = (red << 16) + (green << 8) + blue;
		return color;
	}

}
