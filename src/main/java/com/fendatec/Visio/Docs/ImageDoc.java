/*
 * Document kind whose containment and window-intersection checks both return false and whose
 * no-argument draw does nothing.
 */
package com.fendatec.Visio.Docs;

    class ImageDoc extends Doc {
        public ImageDoc() {
        }

        public boolean ifContain(int x, int y) {
            return false;
        }

        public boolean ifIntersectWithWin() {
            return false;
        }

        public void draw() {
        }
    }
