/*
 * Builds a one-page drawing as Visio XML text, writes it to a temporary file, opens it through a
 * native-mode viewer, paints it and samples pixels where each shape must land. The shapes cover
 * fill and outline, dashes, arrow heads, rotation, flipping, a group, a hidden layer, text, the
 * EMF and WMF built by MetaFileTest, a bitmap and a flat arc. Two more tests open the same text
 * with its page marked as background, and a VDX resource with a second page.
 */
package com.fendatec.Visio.Shape;

import static com.fendatec.Visio.TestPicture.count;
import static com.fendatec.Visio.TestPicture.rgb;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendatec.Visio.TestPicture;
import com.fendatec.Visio.Example.VisioExample;
import com.fendatec.Visio.Metafile.MetaFileTest;
import com.fendatec.Visio.Viewer.VisioViewer;

// Draws test drawings through the viewer as a host does, and checks colours where the shapes lie.
public class VisioShapeTest {

    /**
     * JUnit gives each test a fresh directory; the VDX test expects the viewer's conversion cache
     * folder to appear here beside the copied file.
     */
    @TempDir
    Path tmp;

    static final int RED = 0xFF0000, BLUE = 0x0000FF, GREEN = 0x00FF00, WHITE = 0xFFFFFF;

    // A 4 x 3 inch page; drawn at 100 pixels an inch, a point (X, Y) lies at pixel (100 X, 100 (3 - Y)).
    static String shape(String attrs, String xform, String body) {
        // Every shape names style 0 for line, fill and text, so whatever it does not set itself
        // comes from the one style the document defines.
        return "<Shape Type=\"Shape\" LineStyle=\"0\" FillStyle=\"0\" TextStyle=\"0\" " + attrs + ">"
            + "<XForm " + xform + "/>" + body + "</Shape>";
    }

    /**
     * A closed rectangle path from the local origin, w by h inches; fill goes into NoFill, so "0"
     * fills the box and "1" leaves it hollow.
     */
    static String box(float w, float h, String fill) {
        return "<Geom NoFill=\"" + fill + "\" NoLine=\"0\" NoShow=\"0\"><MoveTo X=\"0\" Y=\"0\"/><LineTo X=\"" + w + "\" Y=\"0\"/>"
            + "<LineTo X=\"" + w + "\" Y=\"" + h + "\"/><LineTo X=\"0\" Y=\"" + h + "\"/><LineTo X=\"0\" Y=\"0\"/></Geom>";
    }

    static String line(float w) {
        return "<Geom NoFill=\"1\" NoLine=\"0\" NoShow=\"0\"><MoveTo X=\"0\" Y=\"0\"/><LineTo X=\"" + w + "\" Y=\"0\"/></Geom>";
    }

    String shapesDocument() {
        String emf = Base64.getEncoder().encodeToString(MetaFileTest.emf());
        // a placeable WMF: its 22-byte header before the metafile
        byte[] wmf = MetaFileTest.wmf(), placeable = new byte[22 + wmf.length];
        // Only the four key bytes of the placeable header are set, little-endian; its bounds,
        // units and checksum stay zero, and the plain WMF follows at byte 22.
        placeable[0] = (byte) 0xD7; placeable[1] = (byte) 0xCD; placeable[2] = (byte) 0xC6; placeable[3] = (byte) 0x9A;
        System.arraycopy(wmf, 0, placeable, 22, wmf.length);
        // a packed DIB of 2 x 2 red pixels, 24 bits, rows padded to 8 bytes
        byte[] dib = new byte[40 + 16];
        // Header fields are size 40 at offset 0, width 2 at 4, height 2 at 8, one plane at 12 and
        // 24 bits at 14, with compression left zero. Each row holds 2 x 3 = 6 pixel bytes padded
        // to 8, so two rows add 16 bytes.
        dib[0] = 40; dib[4] = 2; dib[8] = 2; dib[12] = 1; dib[14] = 24;
        // A 24-bit pixel is stored blue, green, red, so offset +2 sets full red and leaves the
        // other two bytes zero.
        for (int row = 0; row < 2; row++)
            for (int px = 0; px < 2; px++)
                dib[40 + row * 8 + px * 3 + 2] = (byte) 0xFF;
        // Colour IDs 0 to 4 are black, white, red, green and blue; shapes pick them by ID or give
        // a #RRGGBB value. Style 0 fills with colour 1, so the paper shape is white, and layer 0,
        // which is invisible, holds only shape 10.
        return "<MapVisioDoc Texts=\"Included\" HRScale=\"Locked\" UUID=\"shapes\"><StylesDesc>"
            + "<Colors><Color ID=\"0\" RGB=\"#000000\"/><Color ID=\"1\" RGB=\"#FFFFFF\"/><Color ID=\"2\" RGB=\"#FF0000\"/>"
            + "<Color ID=\"3\" RGB=\"#00FF00\"/><Color ID=\"4\" RGB=\"#0000FF\"/></Colors>"
            + "<FaceNames><FaceName ID=\"1\" Name=\"Dialog\" Flags=\"0\"/></FaceNames>"
            + "<Styles><Style ID=\"0\" LineMode=\"Defined\" FillMode=\"Defined\" TextMode=\"Defined\" CharMode=\"Defined\" ParaMode=\"Defined\">"
            + "<LineStyle LineWeight=\"0.01\" LineColor=\"0\" LinePattern=\"1\" Rounding=\"0\" BeginArrow=\"0\" EndArrow=\"0\" BeginArrowSize=\"2\" EndArrowSize=\"2\"/>"
            + "<FillStyle FillForegnd=\"1\" FillBkgnd=\"0\" FillPattern=\"1\" ShdwPattern=\"0\"/>"
            + "<TextStyle VerticalAlign=\"1\" LeftMargin=\"0\" RightMargin=\"0\" TopMargin=\"0\" BottomMargin=\"0\"/>"
            + "<CharStyle Font=\"1\" Color=\"0\" Style=\"0\" Size=\"0.1667\"/><ParaStyle HorzAlign=\"1\"/></Style></Styles>"
            + "</StylesDesc><Pages><Page ID=\"0\" Name=\"Page-1\"><PageSheet><PageProps PageWidth=\"4\" PageHeight=\"3\"/>"
            + "<Layer IX=\"0\" Name=\"hidden\" Visible=\"0\" Print=\"0\"/></PageSheet><Shapes>"
            // the paper
            + shape("ID=\"1\"", "PinX=\"2\" PinY=\"1.5\" Width=\"4\" Height=\"3\" LocPinX=\"2\" LocPinY=\"1.5\"",
                "<Geom NoFill=\"0\" NoLine=\"1\" NoShow=\"0\"><MoveTo X=\"0\" Y=\"0\"/><LineTo X=\"4\" Y=\"0\"/><LineTo X=\"4\" Y=\"3\"/>"
                + "<LineTo X=\"0\" Y=\"3\"/><LineTo X=\"0\" Y=\"0\"/></Geom>")
            // filled and outlined: blue inside, a 4 pixel red edge
            + shape("ID=\"2\"", "PinX=\"0.75\" PinY=\"2.5\" Width=\"1\" Height=\"0.6\" LocPinX=\"0.5\" LocPinY=\"0.3\"",
                "<Line LineColor=\"2\" LineWeight=\"0.04\"/><Fill FillForegnd=\"4\" FillPattern=\"1\"/>" + box(1f, 0.6f, "0"))
            // a dashed line
            + shape("ID=\"3\"", "PinX=\"2.65\" PinY=\"2.5\" Width=\"2.3\" Height=\"0\" LocPinX=\"1.15\" LocPinY=\"0\"",
                "<Line LinePattern=\"2\" LineWeight=\"0.03\"/>" + line(2.3f))
            // a line with a filled arrow head
            + shape("ID=\"4\"", "PinX=\"1\" PinY=\"1.75\" Width=\"1.5\" Height=\"0\" LocPinX=\"0.75\" LocPinY=\"0\"",
                "<Line LineColor=\"2\" LineWeight=\"0.02\" EndArrow=\"4\" EndArrowSize=\"4\"/>" + line(1.5f))
            // a bar turned upright
            + shape("ID=\"5\"", "PinX=\"2.5\" PinY=\"1.5\" Width=\"1\" Height=\"0.2\" LocPinX=\"0.5\" LocPinY=\"0.1\" Angle=\"1.5707963\"",
                "<Fill FillForegnd=\"3\" FillPattern=\"1\"/>" + box(1f, 0.2f, "0"))
            // a triangle in its lower left corner, flipped to the lower right
            + shape("ID=\"6\"", "PinX=\"3.5\" PinY=\"1.5\" Width=\"0.6\" Height=\"0.6\" LocPinX=\"0.3\" LocPinY=\"0.3\" FlipX=\"1\"",
                "<Fill FillForegnd=\"#FF00FF\" FillPattern=\"1\"/><Geom NoFill=\"0\" NoLine=\"0\" NoShow=\"0\"><MoveTo X=\"0\" Y=\"0\"/>"
                + "<LineTo X=\"0.6\" Y=\"0\"/><LineTo X=\"0\" Y=\"0.6\"/><LineTo X=\"0\" Y=\"0\"/></Geom>")
            // a group of two halves
            + "<Shape Type=\"Group\" ID=\"7\" LineStyle=\"0\" FillStyle=\"0\" TextStyle=\"0\"><XForm PinX=\"0.75\" PinY=\"0.6\" Width=\"1\" Height=\"0.6\""
            + " LocPinX=\"0.5\" LocPinY=\"0.3\"/><Shapes>"
            + shape("ID=\"8\"", "PinX=\"0.25\" PinY=\"0.3\" Width=\"0.5\" Height=\"0.6\" LocPinX=\"0.25\" LocPinY=\"0.3\"",
                "<Fill FillForegnd=\"#00FFFF\" FillPattern=\"1\"/>" + box(0.5f, 0.6f, "0"))
            + shape("ID=\"9\"", "PinX=\"0.75\" PinY=\"0.3\" Width=\"0.5\" Height=\"0.6\" LocPinX=\"0.25\" LocPinY=\"0.3\"",
                "<Fill FillForegnd=\"#FF8000\" FillPattern=\"1\"/>" + box(0.5f, 0.6f, "0"))
            + "</Shapes></Shape>"
            // on the hidden layer
            + shape("ID=\"10\"", "PinX=\"1.75\" PinY=\"1.3\" Width=\"0.5\" Height=\"0.4\" LocPinX=\"0.25\" LocPinY=\"0.2\"",
                "<Fill FillForegnd=\"2\" FillPattern=\"1\"/><LayerMem LayerMember=\"0\"/>" + box(0.5f, 0.4f, "0"))
            // magenta text in its block
            + shape("ID=\"11\"", "PinX=\"3.2\" PinY=\"0.6\" Width=\"1.2\" Height=\"0.8\" LocPinX=\"0.6\" LocPinY=\"0.4\"",
                "<Char IX=\"0\" Color=\"#FF00FF\" Style=\"1\" Size=\"0.3\"/><Text>WW</Text>")
            // an embedded EMF
            + shape("ID=\"12\"", "PinX=\"1.9\" PinY=\"0.55\" Width=\"1\" Height=\"1\" LocPinX=\"0.5\" LocPinY=\"0.5\"",
                "<Foreign ImgOffsetX=\"0\" ImgOffsetY=\"0\" ImgWidth=\"1\" ImgHeight=\"1\"><ForeignData ForeignType=\"EnhMetaFile\">"
                + emf + "</ForeignData></Foreign>")
            // an embedded placeable WMF and a bitmap
            + shape("ID=\"13\"", "PinX=\"1\" PinY=\"2\" Width=\"0.6\" Height=\"0.3\" LocPinX=\"0.3\" LocPinY=\"0.15\"",
                "<Foreign ImgOffsetX=\"0\" ImgOffsetY=\"0\" ImgWidth=\"0.6\" ImgHeight=\"0.3\"><ForeignData ForeignType=\"MetaFile\">"
                + Base64.getEncoder().encodeToString(placeable) + "</ForeignData></Foreign>")
            + shape("ID=\"14\"", "PinX=\"0.45\" PinY=\"2\" Width=\"0.3\" Height=\"0.3\" LocPinX=\"0.15\" LocPinY=\"0.15\"",
                "<Foreign ImgOffsetX=\"0\" ImgOffsetY=\"0\" ImgWidth=\"0.3\" ImgHeight=\"0.3\"><ForeignData ForeignType=\"Bitmap\">"
                + Base64.getEncoder().encodeToString(dib) + "</ForeignData></Foreign>")
            // an arc without bulge: a straight blue line along the top
            + shape("ID=\"15\"", "PinX=\"2.65\" PinY=\"2.9\" Width=\"2.3\" Height=\"0\" LocPinX=\"1.15\" LocPinY=\"0\"",
                "<Line LineColor=\"4\" LineWeight=\"0.04\"/><Geom NoFill=\"1\" NoLine=\"0\" NoShow=\"0\"><MoveTo X=\"0\" Y=\"0\"/>"
                + "<ArcTo X=\"2.3\" Y=\"0\" A=\"0.0\"/></Geom>")
            + "</Shapes></Page></Pages></MapVisioDoc>";
    }

    /**
     * Each test opens through here, switching the viewer to native mode before the document is
     * added.
     */
    static VisioViewer open(String path) {
        VisioViewer viewer = new VisioViewer(new VisioExample());
        viewer.setNativeMode();
        viewer.addDocument(path);
        return viewer;
    }

    @Test
    public void drawsShapesAsTheyAreDescribed() throws Exception {
        File file = tmp.resolve("shapes.xml").toFile();
        Files.writeString(file.toPath(), shapesDocument());
        VisioViewer viewer = open(file.getPath());
        assertEquals(1, viewer.getContainer().getLength());
        // A 400 x 300 bound over the 4 x 3 inch page gives 100 pixels an inch.
        viewer.getContainer().getVisioObj(0).setBound(new Rectangle2D.Float(0, 0, 400, 300));
        BufferedImage img = TestPicture.paint(viewer, 400, 300);

        // Shape 2 spans X 0.25..1.25 and Y 2.2..2.8, so pixels x 25..125 and y 20..80, with (75,
        // 50) in its middle. Its 0.04 inch red line is centred on x 25 and covers about 23..27, so
        // x 20 is clear.
        assertEquals(BLUE, rgb(img, 75, 50), "fill inside");
        assertEquals(RED, rgb(img, 25, 50), "line on the edge");
        assertEquals(WHITE, rgb(img, 20, 50), "nothing beyond the edge");

        // The dashed line lies at Y 2.5, pixel y 50, from X 1.5 to 3.8, so x 150..380; a thin band
        // there must hold over 150 black and over 150 white pixels.
        int dark = count(img, 150, 49, 380, 52, 0), light = count(img, 150, 49, 380, 52, WHITE);
        assertTrue(dark > 150 && light > 150, "dashes and gaps: " + dark + " " + light);

        // Shape 4 runs from x 25 to 175 at y 125 (Y 1.75). (166, 122) sits in the head near the
        // end, while at x 100 the 2-pixel shaft leaves y 122 white.
        assertEquals(RED, rgb(img, 166, 122), "arrow head filled in the line colour");
        assertEquals(WHITE, rgb(img, 100, 122), "the shaft is thin");

        // Turned a quarter turn about its pin (2.5, 1.5), the 1 x 0.2 bar covers x 240..260 and y
        // 100..200. Lying, it would cover x 200..300 and y 140..160, which takes in (290, 150).
        assertEquals(GREEN, rgb(img, 250, 110), "turned bar upright");
        assertEquals(WHITE, rgb(img, 290, 150), "turned bar not lying");

        // Shape 6 covers x 320..380 and y 120..180, with its right angle at local (0, 0), the
        // lower left. Flipping in X sends it to the lower right, so (325, 135) falls inside only
        // the unflipped triangle and (375, 175) inside the flipped one.
        assertEquals(0xFF00FF, rgb(img, 375, 175), "flipped triangle on the right");
        assertEquals(WHITE, rgb(img, 325, 135), "nothing left where it was before the flip");

        // The group spans x 25..125 and y 210..270. Its children split it at x 75, so (50, 240)
        // falls in the first and (100, 240) in the second.
        assertEquals(0x00FFFF, rgb(img, 50, 240), "first child of the group");
        assertEquals(0xFF8000, rgb(img, 100, 240), "second child of the group");

        // Shape 10 would fill x 150..200, y 150..190 red, but it belongs to layer 0, whose Visible
        // is 0.
        assertEquals(WHITE, rgb(img, 175, 170), "a shape on a hidden layer is not drawn");

        // The text block spans x 260..380 and y 200..280, and 0.3 inch characters are about 30
        // pixels tall. Centred vertically in 80 pixels, none reach the top 15.
        assertTrue(count(img, 260, 200, 380, 280, 0xFF00FF) > 30, "text in its colour inside its block");
        assertEquals(0, count(img, 260, 200, 380, 215, 0xFF00FF), "text middle-aligned, not at the top");

        // Shape 12 maps the 100 x 100 EMF onto x 140..240, y 195..295 at one pixel a unit. Its
        // rectangle 10..50 lands at x 150..190, y 205..245, and its ellipse at x 200..230.
        assertEquals(0x00C800, rgb(img, 150, 220), "the EMF's palette-coloured rectangle");
        assertEquals(BLUE, rgb(img, 215, 225), "the EMF's ellipse");
        // Shape 13 squeezes the 100 x 100 WMF into x 70..130, y 85..115, at 0.6 and 0.3 pixels a
        // unit. The rectangle falls at x 76..100, y 88..100 and the ellipse at x 106..124.
        assertEquals(0x00C800, rgb(img, 88, 94), "the WMF's rectangle");
        assertEquals(BLUE, rgb(img, 115, 94), "the WMF's ellipse");
        // Shape 14 stretches the 2 x 2 red bitmap over x 30..60 and y 85..115; (45, 100) is its
        // middle.
        assertEquals(RED, rgb(img, 45, 100), "the bitmap");
        // An arc A of 0 gives no bulge, so shape 15 is a straight line at Y 2.9, pixel y 10, from
        // x 150 to 380.
        assertEquals(BLUE, rgb(img, 250, 10), "an arc without bulge drawn straight");
    }

    @Test
    public void aDocumentWithOnlyABackgroundPageDrawsNothing() throws Exception {
        File file = tmp.resolve("background.xml").toFile();
        // Only the single page gets Background="1", so no foreground page is left to show.
        Files.writeString(file.toPath(), shapesDocument().replace("<Page ID=\"0\"", "<Page ID=\"0\" Background=\"1\""));
        VisioViewer viewer = open(file.getPath());
        BufferedImage img = TestPicture.paint(viewer, 400, 300);
        // The shapes include blue ones, so no blue pixel shows none were drawn; painting must also
        // finish without an exception.
        assertEquals(0, count(img, 0, 0, 400, 300, BLUE), "nothing drawn, and no failure");
    }

    @Test
    public void opensVdxOnTheFirstTryWithBackgroundMasterArrowAndImage() throws Exception {
        Path vdx = tmp.resolve("drawing.vdx");
        // The resource is copied into the temporary directory, so the conversion written beside it
        // lands there and not among the test resources.
        Files.copy(new File("src/test/resources/drawing.vdx").toPath(), vdx, StandardCopyOption.REPLACE_EXISTING);
        VisioViewer viewer = open(vdx.toString());
        assertNotNull(viewer.getContainer(), "opened on the first try");
        assertEquals(1, viewer.getContainer().getLength());
        assertEquals(1, tmp.resolve("tmpVisioDoc").toFile().list().length, "the conversion is cached");

        // page 1 spans X 0.25..3 and Y' 0.5..2.25; at 100 pixels an inch
        viewer.getContainer().getVisioObj(0).setBound(new Rectangle2D.Float(0, 0, 275, 175));
        // With this 275 x 175 bound the page's 2.75 x 1.75 inches are again drawn at 100 pixels an
        // inch.
        BufferedImage img = TestPicture.paint(viewer, 400, 300);
        assertEquals(BLUE, rgb(img, 40, 80), "the page's box");
        assertTrue(count(img, 30, 20, 120, 80, 0) > 20, "its text with the field's value");
        assertEquals(0xFFFF00, rgb(img, 175, 50), "the background page under the page");
        assertEquals(GREEN, rgb(img, 262, 175), "the master shape as arrow head, named by the line's style sheet");

        viewer.getContainer().getVisioObj(0).getVisioDoc().nextPage();
        // This repaint after nextPage shows the second page; more than 10000 of the 120000 pixels
        // must then be green.
        img = TestPicture.paint(viewer, 400, 300);
        assertTrue(count(img, 0, 0, 400, 300, GREEN) > 10000, "the embedded PNG fills its shape");
    }
}
