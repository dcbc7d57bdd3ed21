/*
 * Base class for documents placed on a canvas, holding a pin point, a size, a local pin given as
 * fractions of that size, an identifier, a type code and two flags. Subclasses override the
 * page-navigation, hit-test, drawing and bounds hooks. By default those hooks describe one page,
 * report no hit, draw nothing and return no bounds.
 */
package com.fendatec.Visio.Docs;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

    public abstract class Doc {
        /**
         * Pin point in canvas coordinates; VisioDoc.draw translates to these values rounded to
         * whole units.
         */
        private float pinX;
        private float pinY;
        private float width;
        private float height;

        /**
         * Local pin as fractions of width and height; the default 0.5 centres the document on its
         * pin, since drawing offsets by width*locPinX and height*locPinY.
         */
        private float locPinX = 0.5f;
        private float locPinY = 0.5f;

        private String uuid;

        /**
         * Holds one of the type codes below and is written only through setType.
         */
        private int type;
        // DOC类别
        public static final int CHAR_DOC = 1;
        public static final int IMAGE_DOC = 2;
        public static final int VISIO_DOC = 3;

        private boolean ifCharsIncluded = false;
        private boolean ifHVScaleLocked = true;

        public Doc() {
            super();
        }

        // 页面处理函数
        public int getPagesCount() { return 1;}
        /**
         * Single-page defaults: one page, index 0, and navigation calls that change nothing.
         */
        public int getCurrentPage() { return 0;}
        public void nextPage() {}
        public void previousPage() {}
        public void firstPage() {}
        public void lastPage() {}
        public void setPage(int page) {}

        // 取值函数
        public final float getPinX() { return this.pinX; }
        public final float getPinY() { return this.pinY; }
        public final float getWidth() { return this.width; }
        public final float getHeight() { return this.height; }
        public final float getLocPinX() { return locPinX; }
        public final float getLocPinY() { return locPinY; }
        public final boolean getIfCharsIncluded() { return this.ifCharsIncluded; }
        public final boolean getIfHVScaleLocked() { return this.ifHVScaleLocked; }

        // 赋值函数
        public final void setPinX(float x) { this.pinX = x; }
        public final void setPinY(float y) { this.pinY = y; }
        public final void setWidth(float w) { this.width = w; }
        public final void setHeight(float h) { this.height = h; }
        public final void setType(int type) { this.type = type; }
        public final void setLocPinX(float x) { this.locPinX = x; }
        public final void setLocPinY(float y) { this.locPinY = y; }

        /**
         * Adds the arguments to the pin instead of assigning them, so pin (10,5) moved by (2,-1)
         * ends at (12,4).
         */
        public final void moveToPosi(float x, float y) {
            this.pinX += x;
            this.pinY += y;
        }

        public void setLineColor() {}

        public void setFillColor() {}

        public void setFillMode() {}

        public boolean ifContain(int x, int y) { return false; }

        public boolean ifIntersectWithWin() { return false; }

        public void draw(Graphics2D g, int qualityFlag, float cumulativeRotation) {}

        public void drawInformation(Graphics2D g, String caption, float cumulativeRotation) {}

        public Rectangle2D.Float getBound() { return null;}

        public final String getUUID() { return uuid; }

        public final void setUUID(String uuid) { this.uuid = uuid; }

        public final void setIfCharsIncluded(boolean value) { this.ifCharsIncluded = value; }

        public final void setIfHVScaleLocked(boolean value) {this.ifHVScaleLocked = value; }
    }
