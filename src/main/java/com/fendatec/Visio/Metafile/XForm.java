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

    public XForm(AffineTransform af) {
        scaleX = (float) af.getScaleX();
        shearX = (float) af.getShearX();
        shearY = (float) af.getShearY();
        scaleY = (float) af.getScaleY();
        translateX = (float) af.getTranslateX();
        translateY = (float) af.getTranslateY();
    }

    public static AffineTransform leftMultiply(final AffineTransform xlone1,
                                               final AffineTransform xlone2) {
        XForm xform1 = new XForm(xlone1);
        XForm xform2 = new XForm(xlone2);
        xform1.leftMultiply(xform2);
        return xform1.getTransform();
    }

    public static AffineTransform rightMultiply(final AffineTransform xlone1,
                                                final AffineTransform xlone2) {
        XForm xform1 = new XForm(xlone1);
        XForm xform2 = new XForm(xlone2);
        xform1.rightMultiply(xform2);
        return xform1.getTransform();
    }

    public AffineTransform getTransform() {
        return new AffineTransform(scaleX, shearY, shearX, scaleY, translateX, translateY);
    }

    public void leftMultiply(final XForm xlone) {
        float sx = xlone.scaleX * scaleX + xlone.shearY * shearX;
        float hy = xlone.scaleX * shearY + xlone.shearY * scaleY;
        float sy = xlone.shearX * scaleX + xlone.scaleY * shearX;
        float hx = xlone.shearX * shearY + xlone.scaleY * scaleY;
        float tx = xlone.translateX * scaleX + xlone.translateY * shearX + translateX;
        float ty = xlone.translateX * shearY + xlone.translateY * scaleY + translateY;

        scaleX = sx;
        shearY = hy;
        shearX = sy;
        scaleY = hx;
        translateX = tx;
        translateY = ty;
    }

    public void rightMultiply(final XForm xlone) {
        float sx = scaleX * xlone.scaleX + shearY * xlone.shearX;
        float hy = scaleX * xlone.shearY + shearY * xlone.scaleY;
        float sy = shearX * xlone.scaleX + scaleY * xlone.shearX;
        float hx = shearX * xlone.shearY + scaleY * xlone.scaleY;
        float tx = translateX * xlone.scaleX + translateY * xlone.shearX + xlone.translateX;
        float ty = translateX * xlone.shearY + translateY * xlone.scaleY + xlone.translateY;

        scaleX = sx;
        shearY = hy;
        shearX = sy;
        scaleY = hx;
        translateX = tx;
        translateY = ty;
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
