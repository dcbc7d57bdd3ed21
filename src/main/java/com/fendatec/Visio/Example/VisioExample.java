/*
 * Opens each file named on the command line in a VisioViewer hosted by this AWT panel, inside an
 * 800x600 frame. The panel hands itself to the viewer as its VisioPanel, forwards every paint to
 * viewer.draw and passes its mouse events to the viewer, so its own VisioPanel callbacks can stay
 * empty.
 */
package com.fendatec.Visio.Example;

import com.fendatec.Visio.Interface.VisioPanel;
import com.fendatec.Visio.Viewer.VisioViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * 宿主程序的简短示例：在窗口中打开并画出命令行给出的.vdx或MapVisioDoc文件。
 */
public class VisioExample extends Panel implements VisioPanel {
    private VisioViewer viewer;

    public VisioExample() {
        setBackground(Color.white);
        viewer = new VisioViewer(this);
        viewer.setNativeMode();
        viewer.setLanguage("EN");
        // The viewer gets the panel's mouse and motion events, so all interaction is handled there
        // and not in the empty callbacks below.
        addMouseListener(viewer);
        addMouseMotionListener(viewer);
    }

    public void paint(Graphics g) {
        viewer.draw((Graphics2D) g);
    }

    public Component getPanel() { return this; }
    public Color getPanelBkColor() { return Color.white; }
    public void actionPerformed(ActionEvent e) { }
    public void mouseClicked(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }

    public static void main(String[] args) {
        Frame frame = new Frame("Visio viewer");
        VisioExample panel = new VisioExample();
        frame.add(panel);
        frame.setSize(800, 600);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        // Documents are added only after the frame is shown, and the repaint that follows makes
        // paint draw them.
        frame.setVisible(true);
        // Each argument is made absolute first, so relative names resolve against the working
        // directory.
        for (int i = 0; i < args.length; i++)
            panel.viewer.addDocument(new File(args[i]).getAbsolutePath());
        panel.repaint();
    }
}
