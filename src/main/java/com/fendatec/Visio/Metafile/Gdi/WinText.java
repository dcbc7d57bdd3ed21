/*
 * Draws one positioned string onto a Graphics2D using the font, colors, background mode, alignment
 * and clip held in a WinHDC. drawText builds an AttributedString from the text and the DC font,
 * lays it out with TextLayout, and moves the reference point (x, y) so that the chosen top, bottom
 * or baseline and left, right or center alignment lands on it. If the font has an orientation, the
 * offsets are turned by that angle and the layout is drawn rotated. The graphics' transform and
 * clip are replaced for the draw and restored before the method returns, so the caller's
 * Graphics2D state is the same afterwards. The TA_ and ETO_ constants are the bit flags tested
 * against the DC alignment and the record options.
 */
package com.fendatec.Visio.Metafile.Gdi;

import com.fendatec.Visio.Util.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

public class WinText {
	/**
	 * Alignment flags combine by OR. Horizontal values use bits 2 and 4 and vertical values use
	 * bits 8 and 16, so TA_CENTER (6) contains the TA_RIGHT bit and TA_BASELINE (24) contains the
	 * TA_BOTTOM bit. Each group must be compared as a whole value, not tested bit by bit.
	 */
	public static final int TA_NOUPDATECP = 0;
	public static final int TA_UPDATECP = 1;
	public static final int TA_LEFT = 0;
	public static final int TA_RIGHT = 2;
	public static final int TA_CENTER = 6;
	public static final int TA_TOP = 0;
	public static final int TA_BOTTOM = 8;
	public static final int TA_BASELINE = 24;
	public static final int TA_RTLREADING = 256;

	public static final int VTA_BASELINE = 24;
	public static final int VTA_LEFT = 8;
	public static final int VTA_RIGHT = 0;
	public static final int VTA_CENTER = 6;
	public static final int VTA_BOTTOM = 2;
	public static final int VTA_TOP = 0;

	/**
	 * Of these option bits, drawText acts on ETO_OPAQUE (paint the background) and ETO_CLIPPED
	 * (use clipRect).
	 */
	public static final int ETO_OPAQUE = 0x2;
	public static final int ETO_CLIPPED = 0x4;
	public static final int ETO_GLYPH_INDEX = 0x10;
	public static final int ETO_RTLREADING = 0x80;
	public static final int ETO_NUMERICSLOCAL = 0x400;
	public static final int ETO_NUMERICSLATIN= 0x800;
	public static final int ETO_IGNORELANGUAGE = 0x1000;
	public static final int ETO_PDY = 0x2000;

	/**
	 * Reference point before tr is applied; drawText shifts it so that the alignment chosen in the
	 * DC lands on it.
	 */
	private float x;
	private float y;
	private int options = 0;
	/**
	 * Set only by the second constructor and read only when options contains ETO_CLIPPED.
	 */
	private Rectangle2D.Float clipRect;
	private int count;
	private String text = null;
	private int dx[] = null;

	public WinText() {
	}

	public WinText(float x, float y, int options, int count, String text, int dx[]) {
		this.x = x;
		this.y = y;
		this.options = options;
		this.count = count;
		this.text = text;
		this.dx = dx;
	}

	public WinText(float x, float y, int options, Rectangle2D.Float clipRect, int count, String text, int dx[]) {
		this.x = x;
		this.y = y;
		this.options = options;
		this.clipRect = clipRect;
		this.count = count;
		this.text = text;
		this.dx = dx;
	}

	/**
	 * Whenever text is non-null, tr and hdc must be non-null, because both are dereferenced.
	 */
	public void drawText(Graphics2D g2, AffineTransform tr, WinHDC hdc) {
		float angle = 0;
		Point2D.Float offset = new Point2D.Float();

		if (text == null) {
			return;
		}

		AffineTransform oldTransform = g2.getTransform();
		AffineTransform textTransform = (AffineTransform)tr.clone();
		// textTransform becomes the current transform times tr, so record coordinates go through
		// tr first and then through whatever transform the caller had installed.
		textTransform.preConcatenate(oldTransform);
		Font font;
		// Any positive fItalic gives italic, and a weight of 700 or more gives bold; for example,
		// fWeight 650 yields a plain style.
		if (hdc.font != null) {
			int style = 0;
			if (hdc.font.fItalic > 0) {
				style |= Font.ITALIC;
			}
			if (hdc.font.fWeight >= 700) {
				style |= Font.BOLD;
			}
			font = new Font(hdc.font.fTypeFace, style, 1).
				deriveFont(hdc.font.fHeight);
		} else {
			// Without a DC font the text uses a fixed bold 8-point Arial and is later drawn black
			// on green.
			font = new Font("Arial", Font.BOLD, 8);
		}

		AttributedString aString = new AttributedString(text);
		aString.addAttribute(TextAttribute.FONT, font);
		if (hdc.font != null) {
			// The background is painted only if the record asks for ETO_OPAQUE or the DC is in
			// opaque mode, and only when a background color exists.
			if ((options & ETO_OPAQUE) != 0 ||
				hdc.getBkMode() == WinHDC.OPAQUE) {
				if (hdc.getBkColor() != null) {
					aString.addAttribute(TextAttribute.BACKGROUND,
						hdc.getBkColor());
				}
			}
			aString.addAttribute(TextAttribute.FOREGROUND,
				hdc.getTextColor());
			if (hdc.font.fUnderline > 0) {
				aString.addAttribute(TextAttribute.UNDERLINE,
					TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
			}
			if (hdc.font.fStrikeout > 0) {
				aString.addAttribute(TextAttribute.STRIKETHROUGH,
					TextAttribute.STRIKETHROUGH_ON);
			}
			// Exact hundreds map to the matching weight attribute; any other value, such as 450,
			// falls back to regular weight.
			switch (hdc.font.fWeight) {
				case 200:
					aString.addAttribute(TextAttribute.WEIGHT,
						TextAttribute.WEIGHT_EXTRA_LIGHT);
					break;
				case 300:
					aString.addAttribute(TextAttribute.WEIGHT,
						TextAttribute.WEIGHT_LIGHT);
					break;
				case 400:
					aString.addAttribute(TextAttribute.WEIGHT,
						TextAttribute.WEIGHT_REGULAR);
					break;
				case 500:
					aString.addAttribute(TextAttribute.WEIGHT,
						TextAttribute.WEIGHT_MEDIUM);
					break;
				case 600:
					aString.addAttribute(TextAttribute.WEIGHT,
						TextAttribute.WEIGHT_SEMIBOLD);
					break;
				case 700:
					aString.addAttribute(TextAttribute.WEIGHT,
						TextAttribute.WEIGHT_BOLD);
					break;
				case 800:
					aString.addAttribute(TextAttribute.WEIGHT,
						TextAttribute.WEIGHT_EXTRABOLD);
					break;
				case 900:
					aString.addAttribute(TextAttribute.WEIGHT,
						TextAttribute.WEIGHT_HEAVY);
					break;
				default:
					aString.addAttribute(TextAttribute.WEIGHT,
						TextAttribute.WEIGHT_REGULAR);
					break;
			}
		} else {
			aString.addAttribute(TextAttribute.BACKGROUND, Color.GREEN);
			aString.addAttribute(TextAttribute.FOREGROUND, Color.BLACK);
		}
		// Right-to-left run direction follows the DC alignment flag even when there is no DC font.
		if ((hdc.getTextAlign() & TA_RTLREADING) != 0) {
			aString.addAttribute(TextAttribute.RUN_DIRECTION,
				TextAttribute.RUN_DIRECTION_RTL);
		}

		FontRenderContext context = g2.getFontRenderContext();
		TextLayout layout = new TextLayout(aString.getIterator(), context);

		float drawX = x;
		float drawY = y;
		AffineTransform rotation = new AffineTransform();

		// fOrientation is in tenths of a degree: 1800 gives PI and 900 gives PI/2. rotation holds
		// the negative angle so that offsets along the text's own axes become page offsets; with
		// zero orientation it stays the identity.
		if (hdc.font != null && Math.abs(hdc.font.fOrientation) > 0) {
			// clockwise relative normal coordinate axis
			angle = hdc.font.fOrientation;
			angle = (float)(angle/1800.0F*Math.PI);
			rotation.rotate(-angle);
		}
		// text alignment: TA_LEFT/TA_RIGHT/TA_CENTER combined with TA_TOP/TA_BOTTOM/TA_BASELINE;
		// the update and reading flags are masked out
		int align = hdc.getTextAlign() & (TA_CENTER | TA_BASELINE);
		// The mask is 30, so TA_RTLREADING|TA_BASELINE|TA_RIGHT (282) becomes 26. Values that
		// match no case, such as 4 or 16, leave the point unchanged.
		switch(align) {
			case TA_TOP | TA_LEFT:
			case TA_TOP | TA_RIGHT:
			case TA_TOP | TA_CENTER:
				// TextLayout draws at the baseline, so top alignment moves the point down by the
				// ascent along the text's rotated vertical axis.
				if (Math.abs(angle) > 1e-7F) {
					rotation.transform(new Point2D.Float(0, layout.getAscent()),
						offset);
					drawX += offset.x;
					drawY += offset.y;
				} else {
					drawY += layout.getAscent();
				}
				// Right alignment then steps back by the visible advance, which excludes trailing
				// whitespace, so the text ends at the reference point.
				if (align == (TA_TOP | TA_RIGHT)) {
					if (Math.abs(angle) > 1e-7F) {
						rotation.transform(new Point2D.Float(-layout.
							getVisibleAdvance(), 0), offset);
						drawX += offset.x;
						drawY += offset.y;
					} else {
						drawX -= layout.getVisibleAdvance();
					}
				} else if (align == (TA_TOP | TA_CENTER)) {
					// This step rotates even at zero angle; rotation is then the identity and the
					// offset is simply (-advance/2, 0).
					rotation.transform(new Point2D.Float(-layout.getVisibleAdvance()/2, 0),
						offset);
					drawX += offset.x;
					drawY += offset.y;
				}
				break;

			case TA_BOTTOM | TA_LEFT:
			case TA_BOTTOM | TA_RIGHT:
			case TA_BOTTOM | TA_CENTER:
				// Bottom alignment lifts the baseline by the descent so that the lowest part of
				// the glyphs sits on y.
				if (Math.abs(angle) > 1e-7F) {
					rotation.transform(new Point2D.Float(0, -layout.getDescent()),
						offset);
					drawX += offset.x;
					drawY += offset.y;
				} else {
					drawY -= layout.getDescent();
				}
				if (align == (TA_BOTTOM | TA_RIGHT)) {
					if (Math.abs(angle) > 1e-7F) {
						rotation.transform(new Point2D.Float(-layout.
							getVisibleAdvance(), 0), offset);
						drawX += offset.x;
						drawY += offset.y;
					} else {
						drawX -= layout.getVisibleAdvance();
					}
				} else if (align == (TA_BOTTOM | TA_CENTER)) {
					rotation.transform(new Point2D.Float(-layout.getVisibleAdvance()/2, 0),
						offset);
					drawX += offset.x;
					drawY += offset.y;
				}
				break;

			// Baseline-left is TextLayout's own anchor, so no offset is needed.
			case TA_BASELINE | TA_LEFT:
				break;

			case TA_BASELINE | TA_RIGHT:
				if (Math.abs(angle) > 1e-7F) {
					rotation.transform(new Point2D.Float(-layout.
						getVisibleAdvance(), 0), offset);
					drawX += offset.x;
					drawY += offset.y;
				} else {
					drawX -= layout.getVisibleAdvance();
				}
				break;

			case TA_BASELINE | TA_CENTER:
				if (Math.abs(angle) > 1e-7F) {
					rotation.transform(new Point2D.Float(-layout.getVisibleAdvance()/2, 0),
						offset);
					drawX += offset.x;
					drawY += offset.y;
				} else {
					drawX -= layout.getVisibleAdvance()/2;
				}
				break;
		}

		Shape oldClip = g2.getClip();

		// With ETO_CLIPPED, the record's clipRect, passed with textTransform to
		// Util.transformRect2D, replaces the clip; otherwise the DC's clip for tr is used.
		if ((options & ETO_CLIPPED) != 0) {
			g2.setClip(Util.transformRect2D(clipRect, textTransform));
		} else {
			g2.setClip(hdc.getClip(tr));
		}

		// For rotated text, the aligned point becomes the origin and the rotation is applied
		// around it, so the layout is then drawn at (0, 0).
		if (Math.abs(angle) > 1e-8F) {
			textTransform.translate(drawX, drawY);
			textTransform.rotate(-angle);
			drawX = drawY = 0;
		}
		g2.setTransform(textTransform);
		layout.draw(g2, drawX, drawY);

		// Restoring the transform and clip keeps later drawing on the same Graphics2D unaffected.
		g2.setTransform(oldTransform);

		g2.setClip(oldClip);
	}

	/**
	 * Returns the stored string unchanged, which may be null.
	 */
	public String getTextStr() {
		return text;
	}
}
