/*
 * Holds a fill flag that defaults to true and an end point that is null until set; both are
 * visible only within the package.
 */
package com.fendatec.Visio.Shape;

import java.awt.geom.Point2D;

public class ArrowHandleResult {
	boolean ifFill = true;
	Point2D.Float endPoint = null;
}
