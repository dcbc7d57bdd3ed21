/*
 * Multi-page diagram document holding color, font and style tables, an ordered page list that
 * mixes foreground and background pages, a current page index and an optional master page.
 * Navigation counts only foreground pages, and getCurVisioPage maps the index onto the list by
 * skipping background pages. Drawing builds one transform that fits the current page's bounds into
 * this document's pin, size and rotation. In high quality it draws the page's background page
 * first, then the page itself.
 */
package com.fendatec.Visio.Docs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Vector;

    public class VisioDoc extends Doc {

        /**
         * VisioPage.arrangeCoord puts a "Span" string into this table, so the table must be set
         * before that runs.
         */
        private HashMap colorEntries;
        private HashMap fontEntries;
        private Vector styleEntries;
        private Vector visioPages;
        private int currentPage=0;
        private VisioPage masterPage=null;

        public VisioDoc() {
            super();
        }

        public HashMap getColorEntries() { return this.colorEntries; }

        /**
         * When no table is set, a fresh empty map is returned and not stored, so entries put into
         * it are lost.
         */
        public HashMap getFontEntries() {
            if (this.fontEntries != null) {
                return this.fontEntries;
            }
            return new HashMap();
        }

        public Vector getStyleEntries() { return this.styleEntries; }

        public Vector getVisioPages() { return this.visioPages; }

        /**
         * The new page is linked to this document but not added to the page list.
         */
        public VisioPage getNewPage() {
            return new VisioPage(this);
        }

        /**
         * Counts only non-background pages; the current index is bounded by this count.
         */
        public int getPagesCount() {
            int count = 0;
            if (visioPages == null) return count;
            for (int i=0; i<visioPages.size(); i++) {
                if (!((VisioPage)visioPages.get(i)).getBackground()) count++;
            }
            return count;
        }

        public int getCurrentPage() {return currentPage;}

        public VisioPage getMasterPage() { return this.masterPage; }

        public void nextPage() {
            if (currentPage<getPagesCount()-1) currentPage++;
        }

        public void previousPage() {
            if (currentPage>0) currentPage--;
        }

        public void firstPage() { currentPage=0;}
        /**
         * With no foreground pages this sets the index to -1.
         */
        public void lastPage() { currentPage=getPagesCount()-1; }
        public void setPage(int curpage) {
            // Out-of-range requests are ignored and the current page is kept.
            if (curpage<0 || curpage>=getPagesCount()) return;
            this.currentPage=curpage;
        }
        public void setMasterPage(VisioPage masterpage) { this.masterPage=masterpage; }
        public void newMasterPage() { masterPage=new VisioPage(this);}
        /**
         * Linear search returning the first page with this id, or null when the list is unset or
         * nothing matches.
         */
        private VisioPage getPageById(int id) {
            VisioPage page=null;
            if (visioPages == null) return page;
            for (int i=0; i<visioPages.size(); i++) {
                if (((VisioPage)visioPages.get(i)).getID()==id) {
                    page=(VisioPage)visioPages.get(i);
                    break;
                }
            }
            return page;
        }

        /**
         * Counts foreground pages from -1 and returns the first page at which the count reaches
         * currentPage: for [background, A, B] and currentPage 1 the count runs -1, 0, 1 and B is
         * returned. The size guard compares against all pages, background ones included.
         */
        public VisioPage getCurVisioPage() {
            VisioPage vpg=null;
            if (visioPages == null || visioPages.size()<=currentPage) return vpg;
            int count=-1;
            for (int i=0; i<visioPages.size(); i++) {
                if (!((VisioPage)visioPages.get(i)).getBackground()) count++;
                if (count>=currentPage) {
                    vpg=(VisioPage)visioPages.get(i);
                    break;
                }
            }
            return vpg;
        }

        public Rectangle2D.Float getBound() {
            VisioPage page=getCurVisioPage();
            if (page==null) return null;
            return page.getBound();
        }

        public void setColorEntries(HashMap cl) { this.colorEntries=cl; }
        public void setFontEntries(HashMap fe) { this.fontEntries=fe; }
        public void setStyleEntries(Vector se) { this.styleEntries=se; }
        public void setVisioPages(Vector vp) { this.visioPages=vp; }

        public boolean ifContain(int x, int y) {
            return false;
        }

        public boolean ifIntersectWithWin() {
            return false;
        }

        public void draw(Graphics2D g, int qualityFlag, float cumulativeRotation) {
            if (getCurVisioPage() == null)
                return;
            Rectangle2D.Float bound=getBound();
            float hscale, vscale;
            // Scale is document size over bounds size: a 200x100 document showing 400x200 bounds
            // gets 0.5 on both axes. A near-zero bound width or height borrows the other axis's
            // ratio instead.
            if (bound.width<1.0e-07f) hscale=getHeight()/bound.height;
            else hscale=getWidth()/bound.width;
            if (bound.height<0.000001f) vscale=getWidth()/bound.width;
            else vscale=getHeight()/bound.height;
            g.setPaintMode();
            // qualityFlag 0 selects antialiased, quality-oriented hints; any other value switches
            // them off for speed.
            if (qualityFlag==0) { // 高等品质的绘图
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            } else { // 普通品质的绘图
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
                g.setRenderingHint(RenderingHints.KEY_RENDERING,  RenderingHints.VALUE_RENDER_SPEED);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            }
            // Applied to a page point, the steps run in reverse: scale, shift the bounds origin to
            // zero, offset by the local pin so that point lands on the pin, rotate by the negated
            // rotation, then move to the rounded pin.
            AffineTransform at1=new AffineTransform();
            at1.setToTranslation(Math.round(getPinX()), Math.round(getPinY()));
            if (Math.abs(cumulativeRotation)>1.0e-9f) at1.rotate(cumulativeRotation*(-1.0f));
            at1.translate(0.0f-Math.round((getWidth()*getLocPinX())),
                    0.0f-Math.round(getHeight()*getLocPinY()));
            at1.translate(0.0f-bound.x*hscale, 0.0f-bound.y*vscale);
            at1.scale(hscale, vscale);
            VisioPage curpage=getCurVisioPage();
            //如果是多层页面，第一遍先显示背景层
            if (qualityFlag==0 && curpage.getBackPage()>=0) {
                VisioPage backpage=getPageById(curpage.getBackPage());
                if (backpage != null && backpage.getBackground()) {
                    backpage.draw(at1, g, bound.width, bound.height, false, false, qualityFlag);
                }
            }
            curpage.draw(at1, g, bound.width, bound.height, false, false, qualityFlag);
        }

        public void drawInformation(Graphics2D g, String caption, float cumulativeRotation) {
            if (caption == null || caption.length()<1 || getCurVisioPage() == null)
                return;
            Rectangle2D.Float bound=getBound();
            float hscale=getWidth()/bound.width;
            float vscale=getHeight()/bound.height;
            // The caller's transform is saved here and restored at the end, so the caption
            // transform does not leak into later drawing.
            AffineTransform at=g.getTransform();
            AffineTransform at1=new AffineTransform();
            at1.setToTranslation(Math.round(getPinX()), Math.round(getPinY()));
            if (Math.abs(cumulativeRotation)>1.0e-9f) at1.rotate(cumulativeRotation*(-1.0f));
            at1.translate(0.0f-Math.round((getWidth()*getLocPinX())),
                    0.0f-Math.round(getHeight()*getLocPinY()));
            at1.scale(hscale, vscale);
            // dr is the larger magnitude of x scale and x shear, at least 1. Scaling back by 1/dr
            // cancels the magnification, so a scale of 3 gives dr 3 and the layout below
            // multiplies lengths by dr.
            float dr=(float)Math.max(Math.abs(at1.getScaleX()), Math.abs(at1.getShearX()));
            if (dr<1.0f) dr=1.0f;
            at1.scale(1.0/dr,1.0/dr);
            // preConcatenate applies the saved transform after at1, so the caption follows any
            // view transform already on g.
            at1.preConcatenate(at);
            g.setTransform(at1);
            Font fn=null;
            // Font size spreads the caption over the scaled bound width: width 100, dr 2 and five
            // characters give size 40. A size below 1 draws nothing.
            int fw=(int)(bound.width*dr/caption.length());
            if (fw>0) {
                fn=new Font("@SimSun", Font.PLAIN, fw);
                g.setFont(fn);
                Rectangle2D rect=fn.getStringBounds(caption,
                        g.getFontRenderContext());
                // l centres the text horizontally; the box sits below the scaled bound and extends
                // one unit past the text on each side.
                int l=(int)bound.x+(int)((bound.width*dr-rect.getWidth())/2.0);
                g.setColor(Color.white);
                g.fillRoundRect(l-1,
                        (int)(bound.y+bound.height*dr),
                        (int)rect.getWidth()+2, (int)rect.getHeight()+2,
                        l/4, l/4);
                g.setColor(Color.black);
                g.setStroke(new BasicStroke(1f));
                g.drawRoundRect(l-1,
                        (int)(bound.y+bound.height*dr),
                        (int)rect.getWidth()+2, (int)rect.getHeight()+2,
                        l/8, l/8);
                g.drawString(caption,
                        l,
                        bound.y+bound.height*dr+(int)rect.getHeight()/1.5f);
            }
            g.setTransform(at);
        }

        // 规范化各形状的位置坐标……
        public void arrangeCoord() {
            // Runs for every page in list order, background pages included.
            if (visioPages == null) return;
            for (int i=0; i<visioPages.size(); i++) {
                ((VisioPage)visioPages.get(i)).arrangeCoord();
            }
        }
    }
