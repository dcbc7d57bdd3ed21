/*
 * Drives the viewer as a host program would, on an example panel in a visible frame. Tests open
 * drawings and labels, turn pages, save and restore the arrangement, print, draw, and edit with
 * mouse and menu under undo. Each test gets a fresh frame, panel and viewer from host, and close
 * disposes the frame. Mouse input goes straight to the viewer's listener methods. Converted
 * drawings are copied into a per-test temporary folder so their caches stay apart.
 */
package com.fendatec.Visio.Viewer;

import static com.fendatec.Visio.TestPicture.count;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendatec.Visio.TestPicture;
import com.fendatec.Visio.Example.VisioExample;

// The library's jobs, each through the viewer as a host program uses it.
public class VisioViewerTest {

    @TempDir
    Path tmp;

    Frame frame;
    VisioExample panel;
    VisioViewer viewer;

    /**
     * The frame is shown before the viewer is built on the panel, so the panel has its real size.
     * Native mode makes addDocument read plain file paths.
     */
    @BeforeEach
    public void host() {
        panel = new VisioExample();
        frame = new Frame();
        frame.add(panel);
        frame.setSize(500, 400);
        frame.setVisible(true);
        viewer = new VisioViewer(panel);
        viewer.setNativeMode();
        viewer.setLanguage("EN");
    }

    @AfterEach
    public void close() {
        frame.dispose();
    }

    /**
     * The sample labels are read by absolute path from the web folder.
     */
    static String label(int i) {
        return new File("web/VisioLabels/label" + i + ".xml").getAbsolutePath();
    }

    /**
     * The copy puts the drawing in this test's temporary folder; the first test expects the
     * conversion cache to appear in a tmpVisioDoc folder beside it.
     */
    String drawing() throws Exception {
        Path vdx = tmp.resolve("drawing.vdx");
        Files.copy(new File("src/test/resources/drawing.vdx").toPath(), vdx);
        return vdx.toString();
    }

    /**
     * The new object is the container's last one; its bound is set to 200×100 at the given point,
     * which later asserts compare with transCoord.
     */
    VisioObject label(int i, float x, float y) {
        viewer.addDocument(label(i));
        VisioObject o = viewer.getContainer().getVisioObj(viewer.getContainer().getLength() - 1);
        o.setBound(new Rectangle2D.Float(x, y, 200, 100));
        return o;
    }

    /**
     * Each event has a click count of 1 and no modifiers. Any id other than pressed or dragged
     * counts as a release.
     */
    void mouse(int id, int x, int y, int button) {
        MouseEvent e = new MouseEvent(panel, id, System.currentTimeMillis(), 0, x, y, 1, false, button);
        if (id == MouseEvent.MOUSE_PRESSED) viewer.mousePressed(e);
        else if (id == MouseEvent.MOUSE_DRAGGED) viewer.mouseDragged(e);
        else viewer.mouseReleased(e);
    }

    /**
     * Drags through the midpoint, so (150,150) to (180,170) passes (165,160) before it ends.
     */
    void drag(int x0, int y0, int x1, int y1, int button) {
        mouse(MouseEvent.MOUSE_PRESSED, x0, y0, button);
        mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, button);
        mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, button);
        mouse(MouseEvent.MOUSE_RELEASED, x1, y1, button);
    }

    @Test
    public void opensVdxThenFromItsCache() throws Exception {
        String vdx = drawing();
        viewer.addDocument(vdx);
        File[] cached = tmp.resolve("tmpVisioDoc").toFile().listFiles();
        assertEquals(1, cached.length);
        // the second time the cached conversion is read
        Files.writeString(cached[0].toPath(), Files.readString(cached[0].toPath()).replaceFirst("UUID=\"[^\"]*\"", "UUID=\"cached\""));
        // This second open finds the cached file, whose UUID was changed to "cached", and reads it
        // instead of converting again.
        viewer.addDocument(vdx);
        assertEquals(2, viewer.getContainer().getLength());
        assertEquals("cached", viewer.getContainer().getVisioObj(1).getUUID());
    }

    /**
     * The progress dialog is modal. If addDocument waited on it on this thread, the 60-second
     * preemptive timeout would fail. After the call returns the dialog must be hidden, and the
     * cache folder set by setTempDir must hold exactly one file.
     */
    @Test
    public void convertsInItsOwnThreadWhileTheProgressDialogShows() throws Exception {
        String vdx = drawing();
        Dialog dialog = new Dialog(frame, "Converting", true);
        dialog.setSize(200, 80);
        viewer.setProcessDlg(dialog);
        viewer.setTempDir(tmp.resolve("cache").toString());
        tmp.resolve("cache").toFile().mkdir();
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> viewer.addDocument(vdx));
        assertEquals(1, viewer.getContainer().getLength());
        assertFalse(dialog.isVisible(), "the monitor closed the dialog");
        assertEquals(1, tmp.resolve("cache").toFile().list().length);
    }

    /**
     * In native mode the absolute path is read from disk. In internet mode the bare name is
     * resolved against the context URL, here a file URL to the same folder.
     */
    @Test
    public void opensXmlFromDiskAndFromUrl() throws Exception {
        viewer.addDocument(label(1));
        viewer.setInternetMode();
        viewer.setContextURL(new File("web/VisioLabels/").toURI().toURL());
        viewer.addDocument("label2.xml");
        assertEquals(2, viewer.getContainer().getLength());
        assertEquals("label1", viewer.getContainer().getVisioObj(0).getUUID());
        assertEquals("label2", viewer.getContainer().getVisioObj(1).getUUID());
    }

    /**
     * Neither a missing XML file nor a missing vdx may add an object or a library entry. A named
     * container must stay empty too.
     */
    @Test
    public void missingFileLeavesTheViewerAsItWas() throws Exception {
        viewer.addDocument(label(1));
        viewer.addDocument(tmp.resolve("none.xml").toString());
        viewer.addDocument(tmp.resolve("none.vdx").toString());
        assertEquals(1, viewer.getContainer().getLength());
        assertEquals(1, viewer.getVisioLib().getlength());
        // the same into a named container
        VisioObjectsContainer named = viewer.newContainer("named");
        viewer.addDocument("named", tmp.resolve("none.xml").toString());
        assertEquals(0, named.getLength());
    }

    /**
     * With no context URL, internet mode reads nothing, not even a default container, so
     * getContainer stays null. After one native load, a second internet load still adds nothing.
     */
    @Test
    public void internetModeWithoutContextUrlReadsNothing() {
        viewer.setInternetMode();
        viewer.addDocument("label1.xml");
        assertNull(viewer.getContainer());
        assertEquals(0, viewer.getVisioLib().getlength());
        viewer.setNativeMode();
        viewer.addDocument(label(1));
        viewer.setInternetMode();
        viewer.addDocument("label2.xml");
        assertEquals(1, viewer.getContainer().getLength());
        assertEquals(1, viewer.getVisioLib().getlength());
    }

    /**
     * Page moves stop at the ends: next on the last page and previous on the first leave the page
     * as it was. The popup menu's adapters turn pages of the selected object in the same way; they
     * do not use their event, so null is passed.
     */
    @Test
    public void turnsPagesOfTheSelectedObject() throws Exception {
        viewer.addDocument(drawing());
        VisioObjectsContainer c = viewer.getContainer();
        c.setSelectedIndex(0);
        com.fendatec.Visio.Docs.Doc doc = c.getVisioObj(0).getVisioDoc();
        assertEquals(2, doc.getPagesCount(), "the background page is not counted");
        viewer.nextPageCurrentObj();
        assertEquals(1, doc.getCurrentPage());
        viewer.nextPageCurrentObj();
        assertEquals(1, doc.getCurrentPage(), "no page after the last");
        viewer.previousPageCurrentObj();
        assertEquals(0, doc.getCurrentPage());
        viewer.lastPageCurrentObj();
        assertEquals(1, doc.getCurrentPage());
        viewer.firstPageCurrentObj();
        assertEquals(0, doc.getCurrentPage());

        ObjPopMenu menu = new ObjPopMenu(panel, c);
        new ObjPopMenu_mouseAdapter(menu, c, ObjPopMenu.MENUITEM_NEXTPAGE).actionPerformed(null);
        assertEquals(1, doc.getCurrentPage());
        new ObjPopMenu_mouseAdapter(menu, c, ObjPopMenu.MENUITEM_PREVIOUSPAGE).actionPerformed(null);
        assertEquals(0, doc.getCurrentPage());
    }

    /**
     * Object 0 has no comment; object 1 has an angle and a comment containing a comma. toString
     * writes one '|'-separated entry per object. After clearAll and restoreContainer, each value
     * must come back. Serialising again must give the same string, so the round trip is exact.
     */
    @Test
    public void savesAndRestoresTheArrangement() {
        label(1, 10, 20).setDocInformation(null);
        VisioObject second = label(2, 250, 150);
        second.setDspAngle(0.5f);
        second.setDocInformation("Hall, door 2");
        String saved = viewer.toString();
        assertEquals(2, saved.split("\\|").length, "a line per object");

        viewer.clearAll();
        assertEquals(0, viewer.getContainer().getLength());
        assertTrue(viewer.restoreContainer(saved));
        VisioObjectsContainer c = viewer.getContainer();
        assertEquals(2, c.getLength());
        assertEquals(1, c.getVisioObj(1).getDocIndex());
        assertEquals(new Rectangle2D.Float(250, 150, 200, 100), c.getVisioObj(1).transCoord());
        assertEquals(0.5f, c.getVisioObj(1).getDspAngle(), 1e-6);
        assertEquals("Hall, door 2", c.getVisioObj(1).getDocInformation(), "a comment with its comma");
        assertNull(c.getVisioObj(0).getDocInformation(), "no comment stays none");
        assertEquals(saved, viewer.toString());
    }

    /**
     * The image is the size of the whole page, so marks outside the imageable area would show.
     * Page index 0 prints the drawing's first page in blue inside that area, with none above it.
     * Index 1 prints the second page in green. Index 2 ends the job with NO_SUCH_PAGE.
     */
    @Test
    public void printsTheSelectedObjectsPageIntoThePrintableArea() throws Exception {
        viewer.addDocument(drawing());
        PageFormat format = new PageFormat();
        int x = (int) format.getImageableX(), y = (int) format.getImageableY();
        int w = (int) format.getImageableWidth(), h = (int) format.getImageableHeight();
        BufferedImage img = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());

        assertEquals(Printable.PAGE_EXISTS, viewer.print(g, format, 0));
        assertTrue(count(img, x, y, x + w, y + h, 0x0000FF) > 1000, "page 1's box in the printable area");
        assertEquals(0, count(img, 0, 0, img.getWidth(), y, 0x0000FF), "nothing above it");

        assertEquals(Printable.PAGE_EXISTS, viewer.print(g, format, 1));
        assertTrue(count(img, x, y, x + w, y + h, 0x00FF00) > 1000, "page 2's picture");
        assertEquals(Printable.NO_SUCH_PAGE, viewer.print(g, format, 2), "a print job ends after the last page");
    }

    /**
     * The label starts at (100,100), 200×100. A press inside selects it. The drag adds (30,20),
     * moving it to (130,120). Its bottom-right corner is then (330,220); grabbing beside it and
     * dragging by (40,20) makes it 240×120. A right-button corner drag turns it. Three undos
     * reverse turn, resize and move in that order, and one redo repeats only the move.
     */
    @Test
    public void editsWithTheMouseAndUndoesEachChange() {
        VisioObject o = label(1, 100, 100);
        VisioObjectsContainer c = viewer.getContainer();

        mouse(MouseEvent.MOUSE_PRESSED, 150, 150, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_RELEASED, 150, 150, MouseEvent.BUTTON1);
        assertEquals(0, c.getSelectedIndex(), "a press selects");

        drag(150, 150, 180, 170, MouseEvent.BUTTON1);
        assertEquals(new Rectangle2D.Float(130, 120, 200, 100), o.transCoord(), "moved");

        drag(331, 222, 371, 242, MouseEvent.BUTTON1);
        assertEquals(new Rectangle2D.Float(130, 120, 240, 120), o.transCoord(), "resized by its corner");

        drag(371, 242, 300, 300, MouseEvent.BUTTON3);
        assertTrue(Math.abs(o.getDspAngle()) > 0.1f, "turned by the right button on a corner");

        viewer.unDo();
        assertEquals(0f, o.getDspAngle(), 1e-6);
        viewer.unDo();
        assertEquals(new Rectangle2D.Float(130, 120, 200, 100), o.transCoord());
        viewer.unDo();
        assertEquals(new Rectangle2D.Float(100, 100, 200, 100), o.transCoord());
        viewer.reDo();
        assertEquals(new Rectangle2D.Float(130, 120, 200, 100), o.transCoord());

        // turned half round, its bottom right corner lies at the top left; the opposite corner stays
        o.setDspAngle((float) Math.PI);
        drag(129, 118, 149, 128, MouseEvent.BUTTON1);
        Rectangle2D.Float r = o.transCoord();
        assertArrayEquals(new float[] {150, 130, 180, 90}, new float[] {r.x, r.y, r.width, r.height}, 0.01f, "resized as the preview showed");
    }

    /**
     * The label starting at x=400 is wider than the space left in the panel. It is drawn selected
     * on the real screen, then read back with Robot. The capture starts 10 px inside the label and
     * ends 10 px before the panel's right edge. At least 40 of its 80 rows' worth of pixels must
     * be the fill colour.
     */
    @Test
    public void aSelectedObjectCutByThePanelsEdgeKeepsItsFillOnScreen() throws Exception {
        label(1, 400, 100);
        viewer.getContainer().setSelectedIndex(0);
        Robot robot = new Robot();
        robot.waitForIdle();
        Graphics2D g = (Graphics2D) panel.getGraphics();
        viewer.draw(g);
        g.dispose();
        Toolkit.getDefaultToolkit().sync();
        Point at = panel.getLocationOnScreen();
        BufferedImage shot = robot.createScreenCapture(new Rectangle(at.x + 410, at.y + 110, panel.getWidth() - 420, 80));
        assertTrue(count(shot, 0, 0, shot.getWidth(), shot.getHeight(), 0xFFFFCC) > shot.getWidth() * 40, "the fill, not a black box");
    }

    /**
     * Undo reverses the remove and then the add, and redo repeats the add. Undoing the add of a
     * selected object clears the selection to -1, so increaseCurrentObj has nothing to act on.
     * Adding a new label empties the redo history, so the following reDo changes nothing.
     */
    @Test
    public void undoesAddAndRemove() {
        label(1, 100, 100);
        VisioObjectsContainer c = viewer.getContainer();
        c.setSelectedIndex(0);
        viewer.removeCurrentObj();
        assertEquals(0, c.getLength());
        viewer.unDo();
        assertEquals(1, c.getLength(), "remove undone");
        viewer.unDo();
        assertEquals(0, c.getLength(), "add undone");
        viewer.reDo();
        assertEquals(1, c.getLength(), "add redone");

        // undoing the selected object's addition leaves nothing selected
        c.setSelectedIndex(0);
        viewer.unDo();
        assertEquals(-1, c.getSelectedIndex());
        assertFalse(c.increaseCurrentObj());
        // a new action ends the redo history
        label(2, 100, 100);
        viewer.reDo();
        assertEquals(1, c.getLength(), "nothing redone after a new action");
    }

    /**
     * INC scales 1.25 about the centre (200,150): 200×100 becomes 250×125 at (75,87.5). DEC then
     * scales by 0.75, giving a width of 187.5. LEFT adds π/2 and RIGHT subtracts π/2, so two
     * RIGHTs end at -π/2. NORMAL resets the angle to 0, PROPERTY turns on the information display,
     * and CUT removes the object.
     */
    @Test
    public void objectMenuChangesTheSelectedObject() {
        VisioObject o = label(1, 100, 100);
        VisioObjectsContainer c = viewer.getContainer();
        c.setSelectedIndex(0);
        ObjPopMenu menu = new ObjPopMenu(panel, c);

        new ObjPopMenu_mouseAdapter(menu, c, ObjPopMenu.MENUITEM_INC).actionPerformed(null);
        assertEquals(new Rectangle2D.Float(75, 87.5f, 250, 125), o.transCoord());
        new ObjPopMenu_mouseAdapter(menu, c, ObjPopMenu.MENUITEM_DEC).actionPerformed(null);
        assertEquals(187.5f, o.transCoord().width, 1e-3);
        new ObjPopMenu_mouseAdapter(menu, c, ObjPopMenu.MENUITEM_LEFT).actionPerformed(null);
        assertEquals(Math.PI / 2, o.getDspAngle(), 1e-6);
        new ObjPopMenu_mouseAdapter(menu, c, ObjPopMenu.MENUITEM_RIGHT).actionPerformed(null);
        new ObjPopMenu_mouseAdapter(menu, c, ObjPopMenu.MENUITEM_RIGHT).actionPerformed(null);
        assertEquals(-Math.PI / 2, o.getDspAngle(), 1e-6);
        new ObjPopMenu_mouseAdapter(menu, c, ObjPopMenu.MENUITEM_NORMAL).actionPerformed(null);
        assertEquals(0f, o.getDspAngle());
        new ObjPopMenu_mouseAdapter(menu, c, ObjPopMenu.MENUITEM_PROPERTY).actionPerformed(null);
        assertTrue(o.getIfShowInformation());
        new ObjPopMenu_mouseAdapter(menu, c, ObjPopMenu.MENUITEM_CUT).actionPerformed(null);
        assertEquals(0, c.getLength());
    }

    /**
     * All three labels start on the same spot, so only the layout can separate them. clearAll
     * empties the same container object that c still holds.
     */
    @Test
    public void laysOutInAGridAndClearsAll() {
        label(1, 10, 10);
        label(2, 10, 10);
        label(3, 10, 10);
        viewer.layoutObj();
        VisioObjectsContainer c = viewer.getContainer();
        Rectangle2D.Float a = c.getVisioObj(0).transCoord(), b = c.getVisioObj(1).transCoord(), d = c.getVisioObj(2).transCoord();
        assertFalse(a.intersects(b) || b.intersects(d) || a.intersects(d), "no two overlap");
        assertTrue(d.getMaxX() <= panel.getWidth() && d.getMaxY() <= panel.getHeight(), "inside the panel");
        viewer.clearAll();
        assertEquals(0, c.getLength());
    }
}
