package com.fendatec.Visio;

import com.fendatec.Visio.Viewer.VisioViewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

// The host's paint in the tests: the viewer draws into an image, whose colours are read.
public class TestPicture {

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
