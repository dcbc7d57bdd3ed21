/*
 * One diagram page that belongs to a VisioDoc and holds page attributes, an optional
 * background-page link, a list of layers and an ordered list of shapes. Layers decide visibility:
 * draw asks ifVisible about each shape for the output device type and draws visible shapes in list
 * order with the caller's transform. arrangeCoord and arrangeMasterCoord rewrite shape pins in
 * place, flipping y so it is measured down from a top edge. arrangeCoord also writes the page span
 * into the document's color table and, on a single-shape page, sets the document's local pin.
 */
package com.fendatec.Visio.Docs;

import com.fendatec.Visio.Docs.PageSheet.Layer;
import com.fendatec.Visio.Docs.PageSheet.PageProps;
import com.fendatec.Visio.Shape.VisioShape;
import com.fendatec.Visio.Shape.VisioShapeContainer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

    // <Page> 页面信息
    public class VisioPage {
        /**
         * Matched by VisioDoc.getPageById when another page names this one as its background.
         */
        private int id;
        private String name = null;
        private String nameU = null;
        private boolean background = false;
        /**
         * Id of this page's background page; -1 means none.
         */
        private int backPage = -1;
        private float viewScale;
        private float viewCenterX;
        private float viewCenterY;
        private int reviewerID;
        private int associatedPage;
        private Vector layers;
        private PageProps pageProps = null;
        private Vector metaShapes = null;

        /**
         * Owning document, passed to every shape drawn and written to by arrangeCoord.
         */
        private VisioDoc doc = null;
        public VisioPage(VisioDoc doc) {
            this.doc = doc;
        }

        public int getID() { return this.id;}
        public String getName() { return this.name; }
        public String getNameU() { return this.nameU; }
        public boolean getBackground() { return this.background;}
        public int getBackPage() { return this.backPage; }
        public float getViewScale() { return this.viewScale; }
        public float getViewCenterX() { return this.viewCenterX; }
        public float getViewCenterY() { return this.viewCenterY; }
        public int getReviewerID() { return this.reviewerID; }
        public int getAssociatedPage() { return this.associatedPage;}
        public PageProps getPageProps() { return this.pageProps; }
        /**
         * Defaults to 1 when there are no page properties.
         */
        public float getScaleRatio() {
            float ratio=1f;
            if (pageProps != null) ratio=pageProps.getScaleRatio();
            return ratio;
        }
        public Vector getMetaShapes() {
            // Creates and keeps an empty list on first call, so shapes added to the returned
            // vector stay on the page.
            if (this.metaShapes==null) this.metaShapes=new Vector();
            return this.metaShapes;
        }
        /**
         * Reads 0 when there are no page properties, as does the height below.
         */
        public float getPageWidth() {
            float pw=0f;
            if (getPageProps() != null)
                pw=getPageProps().getPageWidth();
            return pw;
        }
        public float getPageHeight() {
            float ph=0f;
            if (getPageProps() != null)
                ph=getPageProps().getPageHeight();
            return ph;
        }

        public VisioShape getShapebyName(String uid) {
            // Compares each shape's name with the argument and returns the first match; null for a
            // missing list or null argument.
            if (metaShapes==null || metaShapes.size()<1 || uid==null) return null;
            for (int i=0; i<metaShapes.size(); i++) {
                VisioShape vs=(VisioShape)metaShapes.get(i);
                String nm=vs.getName();
                if (nm!=null && nm.equals(uid)) return vs;
            }
            return null;
        }
        /**
         * Appends a new layer, creating the list on first use; lookups scan in this insertion
         * order.
         */
        public Layer newLayer() {
            Layer l=new Layer();
            if (this.layers == null) layers=new Vector();
            layers.add(l);
            return l;
        }
        public Layer newLayer(int id) {
            Layer l=newLayer();
            l.setIX(id);
            return l;
        }
        public void remove(Layer layer) {
            if (layers == null) return;
            if (layer == null) return;
            layers.remove(layer);
        }

        /**
         * Returns the first layer whose IX equals id; later duplicates are never reached.
         */
        public Layer getLayer(int id) {
            if (layers==null) return null;
            for (int i=0; i<layers.size(); i++) {
                Layer l=(Layer)layers.get(i);
                if (l.getIX()==id) return l;
            }
            return null;
        }
        /**
         * Name match ignores case.
         */
        public Layer getLayer(String ln) {
            if (layers == null) return null;
            for (int i=0; i<layers.size(); i++) {
                Layer l=(Layer)layers.get(i);
                if (l.getName().equalsIgnoreCase(ln)) return l;
            }
            return null;
        }

        public Layer getActiveLayer() {
            if (layers == null) return null;
            for (int i=0; i<layers.size(); i++) {
                Layer l=(Layer)layers.get(i);
                if (l.getActive()) return l;
            }
            return null;
        }

        /**
         * A shape is visible when the page has no layers or the shape belongs to none, and as soon
         * as one member layer is visible for device type dt. Otherwise the last member decides: an
         * unknown layer id gives true and a hidden one false. So members [3,7], with 3 hidden and
         * 7 unknown, give true, while [7,3] gives false.
         */
        public boolean ifVisible(VisioShape vs, int dt) {
            if (vs==null) return false;
            if (layers==null || layers.size()==0) return true;
            boolean r=true;
            int[] mem=vs.getLayerMember();
            if (mem==null || mem.length==0) return true;
            for (int i=0; i<mem.length; i++) {
                Layer l=getLayer(mem[i]);
                if (l==null) r=true;
                else if (l.getVisible(dt)) return true;
                else r=false;
            }
            return r;
        }

        public void setID(int id) { this.id=id; }
        public void setName(String name) { this.name=name; }
        public void setNameU(String nameu) { this.nameU=nameu; }
        public void setBackground(boolean value) { this.background=value; }
        public void setBackPage(int backPage) { this.backPage=backPage; }
        public void setViewScale(float scale) { this.viewScale=scale; }
        public void setViewCenterX(float x) { this.viewCenterX=x; }
        public void setViewCenterY(float y) { this.viewCenterY=y; }
        public void setReviewerID(int rid) { this.reviewerID=rid;}
        public void setAssociatedPage(int page) { this.associatedPage=page; }
        public void setPageProps(PageProps pp) { this.pageProps=pp; }
        public void setMetaShapes(Vector vs) { this.metaShapes=vs; }

        public void draw(AffineTransform at, Graphics2D g,
                         float vpWidth, float vpHeight, boolean asMaster, boolean asGroup, int qualityFlag) {
            if (metaShapes == null) return;
            // 判断是显示器还是打印机
            int deviceType=g.getDeviceConfiguration().getDevice().getType();
            for (int i=0; i<metaShapes.size(); i++) {
                Object shape=metaShapes.get(i);
                if (!ifVisible((VisioShape)shape, deviceType)) continue;         // 如果 layer 标记为非显示，则不处理。
                // Shapes are drawn in list order, so later shapes paint over earlier ones.
                if (shape instanceof VisioShapeContainer)
                    ((VisioShapeContainer)shape).draw(at, g, doc, vpWidth, vpHeight, asMaster, asGroup, qualityFlag);
                else if (shape instanceof VisioShape)
                    ((VisioShape)shape).draw(at, g, doc, vpWidth, vpHeight, asMaster, asGroup, qualityFlag);
            }
        }

        // 获取页面所占据的面积大小……
        public Rectangle2D.Float getBound() {
            // Null when there are no shapes. The accumulator starts as a zero-size rectangle at
            // the first shape's origin, so the union is not pulled toward (0,0): first bounds
            // (5,5,10,10) give (5,5,10,10).
            if (metaShapes==null || metaShapes.size()==0) return null;
            Rectangle2D.Float bound=null;
            Rectangle2D.Float tbound=new Rectangle2D.Float(0f,0f,0f,0f);
            for (int i=0; i<metaShapes.size(); i++) {
                Object shape=metaShapes.get(i);
                if (shape instanceof VisioShapeContainer) {
                    bound=((VisioShapeContainer)shape).getBound();
                    if (i==0) {
                        tbound.x=bound.x;
                        tbound.y=bound.y;
                    }
                }
                else if (shape instanceof VisioShape) {
                    bound=((VisioShape)shape).getBound();
                    if (i==0) {
                        tbound.x=bound.x;
                        tbound.y=bound.y;
                    }
                }
                // A negative x or y in a shape's bounds is raised to 0 before the union.
                if (bound.x<0f) bound.x=0f;
                if (bound.y<0f) bound.y=0f;
                Rectangle2D.union(tbound, bound, tbound);
            }
            return tbound;
        }

        // 规范化各形状的位置坐标……
        public void arrangeCoord() {
            if (metaShapes==null || metaShapes.size()==0) return;
            // Starting from these sentinels, the scan lowers pins_left to the smallest left edge
            // and raises pins_top to the largest y+height among the shapes.
            float pins_left=10000f, pins_top=-100000f, pins_right=-100000f, pins_bottom=10000f;
            // Background pages and pages with a background page use the page origin and page
            // height instead, so both layers of a layered page are flipped against the same frame.
            if (getBackground() || getBackPage()>=0) {
                pins_left=0f;
                pins_top=getPageHeight();
            } else {
                for (int i=0; i<metaShapes.size(); i++) {
                    Object shape=metaShapes.get(i);
                    float a, b;
                    if (shape instanceof VisioShapeContainer
                            || shape instanceof VisioShape) {
                        Rectangle2D.Float rect=((VisioShape)shape).getBound();
                        a = rect.x;
                        b = rect.y + rect.height;
                        if (b > pins_top) pins_top = b;
                        if (a < pins_left) pins_left = a;
                    }
                }
            }
            // Each top-level pin is shifted left by pins_left and flipped against pins_top: with
            // pins_left 2 and pins_top 10, a pin at (5,3) becomes (3,7).
            for (int i=0; i<metaShapes.size(); i++) {
                Object shape=metaShapes.get(i);
                if (shape instanceof VisioShapeContainer) {
                    VisioShapeContainer vsc=(VisioShapeContainer)shape;
                    if (vsc.getVisioShapes() != null) {         // 是组合图形
                        // A group is shifted only when it is not the page's sole shape. Its
                        // members are flipped within the group's own height, and nested groups are
                        // handled through their own arrangeCoord.
                        if (metaShapes.size()>1) {
                            vsc.setPinX(vsc.getPinX() - pins_left);
                            vsc.setPinY(pins_top - vsc.getPinY());
                        }
                        float vscHeight=vsc.getHeight();
                        for (int j=0; j<vsc.getVisioShapes().size(); j++) {
                            Object subshape=vsc.getVisioShapes().get(j);
                            if (subshape instanceof VisioShapeContainer)
                                ((VisioShapeContainer)subshape).arrangeCoord(vscHeight);
                            else {
                                VisioShape vs1=(VisioShape)subshape;
                                vs1.setPinY(vscHeight-vs1.getPinY());
                            }
                        } // 处理组合中的各单一形状……
                    }
                } else if (shape instanceof VisioShape) {
                    VisioShape vs=(VisioShape)shape;
                    vs.setPinX(vs.getPinX() - pins_left);
                    vs.setPinY(pins_top - vs.getPinY());
                }
            }
            // The larger side of the rearranged bounds is stored as a string under "Span" in the
            // document's color table, so that table must be non-null here.
            Rectangle2D.Float rect1=getBound();
            float span=(float)Math.max(rect1.getWidth(), rect1.getHeight());
            String sp=Float.toString(span);
            doc.getColorEntries().put("Span", sp);
            // 计算页面中心点系数……
            if (metaShapes.size()==1) {
                Object shape=metaShapes.get(0);
                if (((VisioShape)shape).getWidth()>1.0e-8f)
                    doc.setLocPinX(((VisioShape)shape).getLocPinX()
                            /((VisioShape)shape).getWidth());
                if (((VisioShape)shape).getHeight()>1.0e-8f)
                    doc.setLocPinY(1.0f-((VisioShape)shape).getLocPinY()
                            /((VisioShape)shape).getHeight());
            }
        }
        /**
         * Places every top-level shape with pinX equal to its own local pin x and pinY at 0,
         * without searching for extremes. Group members are flipped inside the group height, as in
         * arrangeCoord.
         */
        public void arrangeMasterCoord() {
            if (metaShapes==null) return;
            float pins_left=0f, pins_bottom=0f;

            for (int i=0; i<metaShapes.size(); i++) {
                Object shape=metaShapes.get(i);
                if (shape instanceof VisioShapeContainer) {
                    VisioShapeContainer vsc=(VisioShapeContainer)shape;
                    if (vsc.getVisioShapes() != null) {         // 是组合图形
                        vsc.setPinX(vsc.getLocPinX());
                        vsc.setPinY(0f);
                        float vscHeight=vsc.getHeight();
                        for (int j=0; j<vsc.getVisioShapes().size(); j++) {
                            Object subshape=vsc.getVisioShapes().get(j);
                            if (subshape instanceof VisioShapeContainer)
                                ((VisioShapeContainer)subshape).arrangeCoord(vscHeight);
                            else {
                                VisioShape vs1=(VisioShape)subshape;
                                vs1.setPinY(vscHeight-vs1.getPinY());
                            }
                        } // 处理组合中的各单一形状……
                    }
                } else if (shape instanceof VisioShape) {
                    VisioShape vs=(VisioShape)shape;
                    vs.setPinX(vs.getLocPinX());
                    vs.setPinY(0f);
                }
            }
        }
    }
