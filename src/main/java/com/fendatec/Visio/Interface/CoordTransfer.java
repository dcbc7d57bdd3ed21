/*
 * Declares mapping a rectangle in each direction and testing whether a rectangle intersects the
 * window.
 */
package com.fendatec.Visio.Interface;

import java.awt.geom.Rectangle2D;

public interface CoordTransfer{
    Rectangle2D.Float transCoord( Rectangle2D.Float inRectIn );
	Rectangle2D.Float inverseTransCoord( Rectangle2D.Float outRectIn );
	boolean ifIntersectWithWin( Rectangle2D.Float rect );
}
