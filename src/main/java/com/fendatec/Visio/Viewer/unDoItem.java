/*
 * Holds one undo record: a command name, object, rectangle and angle.
 */
package com.fendatec.Visio.Viewer;

import java.awt.geom.Rectangle2D;

class unDoItem {
	String Command = null;
	VisioObject visioObj = null;
	Rectangle2D.Float shapeRect = null;
	float dspAngle = 0;
	unDoItem(){
		
	}
}
