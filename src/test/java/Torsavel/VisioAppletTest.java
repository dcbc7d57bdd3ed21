/*
 * Runs the applet through one full session. Setup hosts it in a frame and waits for its panel. The
 * test then reads the label palette, drops a label with synthetic mouse events, and checks undo,
 * redo, layout, clear and a stop/start cycle. Each test gets a new frame and applet, and teardown
 * disposes the frame.
 */
package Torsavel;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fendatec.Visio.Viewer.VisioObjectsContainer;

// Hosts the applet in a frame as its host does, with the served applet folder as its code base.
public class VisioAppletTest {

    Frame frame;
    VisioApplet applet;

    @BeforeEach
    public void start() throws Exception {
        // The stub hands back this folder as both document base and code base, so anything the
        // applet resolves against either one is looked up under web/applet.
        final URL codeBase = new File("web/applet/").toURI().toURL();
        applet = new VisioApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            // Every parameter reads as null and the context is null, so the applet runs with no
            // page parameters and no browser context.
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        frame = new Frame();
        frame.add(applet);
        frame.setSize(800, 600);
        frame.setVisible(true);
        applet.init();
        // The panel can appear after init returns, so this polls every 100 ms for at most 300
        // rounds, about 30 seconds, before the assertion below gives up.
        for (int i = 0; i < 300 && (applet.panel == null || !applet.panel.isVisible()); i++)
            Thread.sleep(100);
        assertNotNull(applet.panel, "the applet started");
    }

    @AfterEach
    public void close() {
        frame.dispose();
    }

    static void click(java.awt.Component c, int id, int x, int y) {
        // dispatchEvent delivers this left-button, single-click event with no modifiers on the
        // calling thread, so its effect is visible as soon as click returns.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void readsPalettesAndDropsArrangesAndClearsLabels() throws Exception {
        PaintPanel panel = applet.panel;
        MyViewer viewer = panel.viewer;
        VisioObjectsContainer labels = viewer.getContainer("myContainer");
        assertEquals(20, labels.getLength(), "twenty label documents read");
        assertEquals(20, viewer.getVisioLib().getlength());

        // the "open" item of the canvas menu opens the palette, which lays the labels out in a grid
        new PopMenuItemsAdapter(panel, PopMenu.POPMENUITEM_VIEW).mouseReleased(null);
        PopupPanel palette = panel.popupPanel;
        assertTrue(palette.isVisible());
        BufferedImage img = new BufferedImage(palette.getWidth(), palette.getHeight(), BufferedImage.TYPE_INT_RGB);
        Rectangle2D.Float[] cells = new Rectangle2D.Float[20];
        // The image only serves to run paint, which places the cells; reading every cell in the
        // same event-thread task sees the layout that paint just made.
        EventQueue.invokeAndWait(() -> {
            palette.paint(img.getGraphics());
            for (int i = 0; i < 20; i++)
                cells[i] = labels.getVisioObj(i).transCoord();
        });
        assertEquals(cells[0].getCenterY(), cells[1].getCenterY(), 0.5, "cells side by side");
        assertTrue(cells[1].getCenterX() > cells[0].getCenterX() + 20);
        // With 20 cells the grid wraps, so the last cell lies more than 20 pixels below the first.
        assertTrue(cells[19].getCenterY() > cells[0].getCenterY() + 20, "in more than one row");

        // click the third label, then the canvas: that label is added there
        click(palette, MouseEvent.MOUSE_CLICKED, (int) cells[2].getCenterX(), (int) cells[2].getCenterY());
        // The index is zero-based, so 2 is the third cell clicked above.
        assertEquals(2, palette.getIndex());
        click(panel, MouseEvent.MOUSE_RELEASED, 300, 350);
        VisioObjectsContainer canvas = viewer.getContainer();
        assertEquals(1, canvas.getLength());
        assertEquals(2, canvas.getVisioObj(0).getDocIndex());
        // The dropped object's rectangle starts at the release x of 300, within half a pixel.
        assertEquals(300f, canvas.getVisioObj(0).transCoord().x, 0.5f);

        panel.undo(null);
        assertEquals(0, canvas.getLength(), "undo takes the drop back");
        panel.redo(null);
        assertEquals(1, canvas.getLength(), "redo drops it again");

        // A second label, document 5, goes to the same spot, so layout must set them more than a
        // pixel apart in x.
        viewer.addVisioObject(5, new Rectangle2D.Float(300, 350, 50, 50));
        panel.layout(null);
        assertNotEquals(canvas.getVisioObj(0).transCoord().x, canvas.getVisioObj(1).transCoord().x, 1f,
            "layout puts them side by side");

        panel.clearAll(null);
        assertEquals(0, canvas.getLength());

        // the host stops the applet when the page is left and starts it on return
        applet.stop();
        applet.start();
        assertSame(panel, applet.panel, "the canvas is still there");
        assertTrue(applet.thrd.isAlive());
    }
}
