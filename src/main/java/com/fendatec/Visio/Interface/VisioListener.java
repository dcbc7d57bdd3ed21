/*
 * Hands a mouse event, an int type code and its component to a handler returning a
 * MouseHandleState.
 */
package com.fendatec.Visio.Interface;

import com.fendatec.Visio.Viewer.MouseHandleState;

import java.awt.Component;
import java.awt.event.MouseEvent;

public interface VisioListener {
    public MouseHandleState handleMouseEvent(int type, MouseEvent arg ,Component view );
}
