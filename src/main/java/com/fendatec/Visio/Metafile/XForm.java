/*
 * Holds a 2 by 3 affine matrix in float fields and composes two transforms in either order. The
 * static helpers copy both AffineTransforms into XForms, multiply them, and return a new
 * AffineTransform, leaving their arguments unchanged. Values are narrowed to float, so results can
 * differ slightly from AffineTransform's double arithmetic.
 */
package com.fendatec.Visio.Metafile;

import java.awt.geom.AffineTransform;

class XForm {

    public static final int MWT_IDENTITY = 1;

    public static final int MWT_LEFTMULTIPLY = 2;

    public static final int MWT_RIGHTMULTIPLY = 3;

    private float scaleX;

    private float shearY;

    private float shearX;

    private float scaleY;

    private float translateX;

    private float translateY;

    public XForm() {
        this.setToIdentity();
    }

    /**
     * Copies the six matrix entries; as in AffineTransform, shearX is the coefficient of y in x',
     * and shearY is the coefficient of x in y'.
     */
    public XForm(AffineTransform af) {
        scaleX = (float) af.getScaleX();
        shearX = (float) af.getShearX();
        shearY = (float) af.getShearY();
        scaleY = (float) af.getScaleY();
        translateX = (float) af.getTranslateX();
        translateY = (float) af.getTranslateY();
    }

    /**
     * Returns transform1 applied after transform2. Example: transform1 scale 2 with transform2
     * translate (5, 0) gives scale 2 with translate 10, so (1, 0) maps to (12, 0).
     */
    public static AffineTransform leftMultiply(final AffineTransform transform1,
                                               final AffineTransform transform2) {
        XForm xform1 = new XForm(transform1);
        XForm xform2 = new XForm(transform2);
        xform1.leftMultiply(xform2);
        return xform1.getTransform();
    }

    /**
     * Returns transform1 applied first, then transform2; with scale 2 and translate (5, 0) the
     * result maps (1, 0) to (7, 0).
     */
    public static AffineTransform rightMultiply(final AffineTransform transform1,
                                                final AffineTransform transform2) {
        XForm xform1 = new XForm(transform1);
        XForm xform2 = new XForm(transform2);
        xform1.rightMultiply(xform2);
        return xform1.getTransform();
    }

    /**
     * The argument order m00, m10, m01, m11, m02, m12 is what AffineTransform's constructor
     * expects.
     */
    public AffineTransform getTransform() {
        return new AffineTransform(scaleX, shearY, shearX, scaleY, translateX, translateY);
    }

    /**
     * Sets this to xform applied first, then the old matrix, the same as
     * AffineTransform.concatenate(xform).
     */
    public void leftMultiply(final XForm xform) {
        float newScaleX = xform.scaleX * scaleX + xform.shearY * shearX;
        float newShearY = xform.scaleX * shearY + xform.shearY * scaleY;
        float newShearX = xform.shearX * scaleX + xform.scaleY * shearX;
        float newScaleY = xform.shearX * shearY + xform.scaleY * scaleY;
        float newTranslateX = xform.translateX * scaleX + xform.translateY * shearX + translateX;
        float newTranslateY = xform.translateX * shearY + xform.translateY * scaleY + translateY;

        // New values are computed into locals first because every formula reads the old fields.
        scaleX = newScaleX;
        shearY = newShearY;
        shearX = newShearX;
        scaleY = newScaleY;
        translateX = newTranslateX;
        translateY = newTranslateY;
    }

    /**
     * Sets this to the old matrix applied first, then xform, the same as
     * AffineTransform.preConcatenate(xform).
     */
    public void rightMultiply(final XForm xform) {
        float newScaleX = scaleX * xform.scaleX + shearY * xform.shearX;
        float newShearY = scaleX * xform.shearY + shearY * xform.scaleY;
        float newShearX = shearX * xform.scaleX + scaleY * xform.shearX;
        float newScaleY = shearX * xform.shearY + scaleY * xform.scaleY;
        float newTranslateX = translateX * xform.scaleX + translateY * xform.shearX + xform.translateX;
        float newTranslateY = translateX * xform.shearY + translateY * xform.scaleY + xform.translateY;

        scaleX = newScaleX;
        shearY = newShearY;
        shearX = newShearX;
        scaleY = newScaleY;
        translateX = newTranslateX;
        translateY = newTranslateY;
    }

    public void setToIdentity() {
        scaleX = 1.0f;
        shearX = 0.0f;
        shearY = 0.0f;
        scaleY = 1.0f;
        translateX = 0.0f;
        translateY = 0.0f;
    }
}
