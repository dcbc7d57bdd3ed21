package com.fendatec.Visio;

import com.fendatec.Visio.Interface.VisioPanel;
import com.fendatec.Visio.Viewer.VisioViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

// The host's side in the tests: a panel the viewer draws on, and a paint into an image.
public class TestPanel extends Panel implements VisioPanel {

    public TestPanel() {
        setSize(500, 400);
    }

    public Component getPanel() { return this; }
    public Color getPanelBkColor() { return Color.white; }
    public void actionPerformed(ActionEvent e) { }
    public void mouseClicked(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }

    public static BufferedImage paint(VisioViewer viewer, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        viewer.draw(g);
        g.dispose();
        return img;
    }

    public static int rgb(BufferedImage img, int x, int y) {
        return img.getRGB(x, y) & 0xffffff;
    }

    // pixels of about this colour in a rectangle
    public static int count(BufferedImage img, int x0, int y0, int x1, int y1, int color) {
        int n = 0;
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++) {
                int c = rgb(img, x, y);
                if (Math.abs((c >> 16) - (color >> 16)) < 60 && Math.abs(((c >> 8) & 0xff) - ((color >> 8) & 0xff)) < 60
                        && Math.abs((c & 0xff) - (color & 0xff)) < 60)
                    n++;
            }
        return n;
    }
}
