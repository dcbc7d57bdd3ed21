/*
 * Holds a record vector and a validity flag; as shown, the constructors, draw and both setters
 * have empty bodies, and read always returns true without reading the stream.
 */
package com.fendatec.Visio.Metafile;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.util.Vector;

public class MetaFile {
    Vector fileRecords = null;
    boolean ifValid = true;

    public MetaFile() {
    }

    public MetaFile(byte[] bs) {

    }

    public MetaFile(DataInputStream is) {

    }

    public boolean read(DataInputStream dis) {
        return true;
    }

    public void draw(Graphics2D g2, AffineTransform Matrix, float llx, float lly, int bk_Color) {

    }

    public void setMappingMode(int mappingMode) {

    }

    public void setImageBound(Rectangle2D.Float rect) {

    }
}
