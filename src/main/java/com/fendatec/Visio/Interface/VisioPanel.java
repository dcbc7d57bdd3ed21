/*
 * Joins action and mouse listening with access to a panel component and its background colour.
 */
package com.fendatec.Visio.Interface;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

public interface VisioPanel extends ActionListener, MouseListener {
    public Component getPanel();
    public Color getPanelBkColor();
}
