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

	public static final int ETO_OPAQUE = 0x2;
	public static final int ETO_CLIPPED = 0x4;
	public static final int ETO_GLYPH_INDEX = 0x10;
	public static final int ETO_RTLREADING = 0x80;
	public static final int ETO_NUMERICSLOCAL = 0x400;
	public static final int ETO_NUMERICSLATIN= 0x800;
	public static final int ETO_IGNORELANGUAGE = 0x1000;
	public static final int ETO_PDY = 0x2000;

	private float x;
	private float y;
	private int options = 0;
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

	public void drawText(Graphics2D g2, AffineTransform tr, WinHDC hdc) {
		float angle = 0;
		Point2D.Float drawPos1 = new Point2D.Float();

		if (text == null) {
			return;
		}

		AffineTransform save = g2.getTransform();
		AffineTransform save1 = (AffineTransform)tr.clone();
		save1.preConcatenate(save);
		Font font;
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
			font = new Font("Arial", Font.BOLD, 8);
		}

		AttributedString aString = new AttributedString(text);
		aString.addAttribute(TextAttribute.FONT, font);
		if (hdc.font != null) {
			// background mode 2 is OPAQUE
			if ((options & ETO_OPAQUE) != 0 ||
				hdc.getBkMode() == 2) {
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
		if ((hdc.getTextAlign() & TA_RTLREADING) != 0) {
			aString.addAttribute(TextAttribute.RUN_DIRECTION,
				TextAttribute.RUN_DIRECTION_RTL);
		}

		FontRenderContext context = g2.getFontRenderContext();
		TextLayout layout = new TextLayout(aString.getIterator(), context);

		float x1 = x;
		float y1 = y;
		AffineTransform tr1 = new AffineTransform();

		if (hdc.font != null && Math.abs(hdc.font.fOrientation) > 0) {
			// clockwise relative normal coordinate axis
			angle = hdc.font.fOrientation;
			angle = (float)(angle/1800.0F*Math.PI);
			tr1.rotate(-angle);
		}
		// text alignment: TA_LEFT/TA_RIGHT/TA_CENTER combined with TA_TOP/TA_BOTTOM/TA_BASELINE;
		// the update and reading flags are masked out
		int align = hdc.getTextAlign() & (TA_CENTER | TA_BASELINE);
		switch(align) {
			case 0:
			case 2:
			case 6:
				if (Math.abs(angle) > 1e-7F) {
					tr1.transform(new Point2D.Float(0, layout.getAscent()),
						drawPos1);
					x1 += drawPos1.x;
					y1 += drawPos1.y;
				} else {
					y1 += layout.getAscent();
				}
				if (align == 2) {
					if (Math.abs(angle) > 1e-7F) {
						tr1.transform(new Point2D.Float(-layout.
							getVisibleAdvance(), 0), drawPos1);
						x1 += drawPos1.x;
						y1 += drawPos1.y;
					} else {
						x1 -= layout.getVisibleAdvance();
					}
				} else if (align == 6) {
					tr1.transform(new Point2D.Float(-layout.getVisibleAdvance()/2, 0),
						drawPos1);
					x1 += drawPos1.x;
					y1 += drawPos1.y;
				}
				break;

			case 8:
			case 10:
			case 14:
				if (Math.abs(angle) > 1e-7F) {
					tr1.transform(new Point2D.Float(0, -layout.getDescent()),
						drawPos1);
					x1 += drawPos1.x;
					y1 += drawPos1.y;
				} else {
					y1 -= layout.getDescent();
				}
				if (align == 10) {
					if (Math.abs(angle) > 1e-7F) {
						tr1.transform(new Point2D.Float(-layout.
							getVisibleAdvance(), 0), drawPos1);
						x1 += drawPos1.x;
						y1 += drawPos1.y;
					} else {
						x1 -= layout.getVisibleAdvance();
					}
				} else if (align == 14) {
					tr1.transform(new Point2D.Float(-layout.getVisibleAdvance()/2, 0),
						drawPos1);
					x1 += drawPos1.x;
					y1 += drawPos1.y;
				}
				break;

			case 24:
				break;

			case 26:
				if (Math.abs(angle) > 1e-7F) {
					tr1.transform(new Point2D.Float(-layout.
						getVisibleAdvance(), 0), drawPos1);
					x1 += drawPos1.x;
					y1 += drawPos1.y;
				} else {
					x1 -= layout.getVisibleAdvance();
				}
				break;

			case 30:
				if (Math.abs(angle) > 1e-7F) {
					tr1.transform(new Point2D.Float(-layout.getVisibleAdvance()/2, 0),
						drawPos1);
					x1 += drawPos1.x;
					y1 += drawPos1.y;
				} else {
					x1 -= layout.getVisibleAdvance()/2;
				}
				break;
		}

		Shape sh = g2.getClip();

		if ((options & ETO_CLIPPED) != 0) {
			g2.setClip(Util.transformRect2D(clipRect, save1));
		} else {
			g2.setClip(hdc.getClip(tr));
		}

		if (Math.abs(angle) > 1e-8F) {
			save1.translate(x1, y1);
			save1.rotate(-angle);
			x1 = y1 = 0;
		}
		g2.setTransform(save1);
		layout.draw(g2, x1, y1);

		g2.setTransform(save);

		g2.setClip(sh);
	}

	public String getTextStr() {
		return text;
	}
}
