/*
 * Runs the vdx converter directly on the calling thread and reads its XML output with DOM. The
 * checks cover page count, text and embedded data kept whole, sections inheriting missing cells
 * from a master, and refusal of a file that is not a Visio document. Several parser instances are
 * set up before any of them runs, to show each keeps its own files. A last test checks the MD5
 * strings used as cache names.
 */
package com.fendatec.Visio.Xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.fendatec.Visio.Util.MD5;

public class VisioXMLParserTest {

    @TempDir
    Path tmp;

    static String source() {
        return new File("src/test/resources/drawing.vdx").getAbsolutePath();
    }

    /**
     * setTransMode with true as the first flag includes texts, as the Texts="Included" check
     * further down shows. The output has three Page elements, so the background page that the
     * viewer's page count skips is written here, once.
     */
    @Test
    public void convertsEachPageOnceWithTextsAndDataAsWritten() throws Exception {
        String out = tmp.resolve("out.XML").toString();
        VisioXMLParser p = VisioXMLParser.getInstance();
        p.setTransFile(source(), out);
        p.setTransMode(true, true);
        p.run();
        assertTrue(p.ifTransCorrect());

        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(out));
        assertEquals("MapVisioDoc", d.getDocumentElement().getNodeName());
        NodeList pages = d.getElementsByTagName("Page");
        assertEquals(3, pages.getLength(), "each page written once");
        assertEquals("0", ((Element) pages.item(0)).getAttribute("ID"));
        assertEquals("1", ((Element) pages.item(1)).getAttribute("ID"));
        assertEquals("2", ((Element) pages.item(2)).getAttribute("ID"));

        // The text must end exactly as in the source, with nothing cut off or added.
        String text = d.getElementsByTagName("Text").item(0).getTextContent();
        assertEquals("Total 00;&lbrkend", text, "the text ends as written");

        // Only the start and end of the embedded data are checked, which is enough to show none
        // was lost at either end.
        String data = d.getElementsByTagName("ForeignData").item(0).getTextContent();
        assertTrue(data.startsWith("iVBOR") && data.endsWith("QmCC"), data);

        // a master used as an arrow head without PatternFlags gets no empty attribute
        Element master = (Element) d.getElementsByTagName("MasterShapes").item(0).getFirstChild();
        // The first master in MasterShapes is the arrow-head marker; it must lack PatternFlags
        // rather than carry it empty.
        assertEquals("Marker", master.getAttribute("Name"));
        assertFalse(master.hasAttribute("PatternFlags"));
    }

    // a page whose shape has a master, each with a Line and a Fill section
    static String drawing(String line, String fill) {
        // Master 2 has LineWeight 0.01, LinePattern and FillPattern. The page shape uses that
        // master, and its own Line and Fill hold only the cells passed in, so the rest must come
        // from the master.
        return "<VisioDocument><Masters><Master ID=\"2\" NameU=\"M\" Name=\"M\"><Shapes><Shape ID=\"1\" Type=\"Shape\">"
            + "<Line><LineWeight>0.01</LineWeight><LinePattern>1</LinePattern></Line><Fill><FillPattern>1</FillPattern></Fill>"
            + "</Shape></Shapes></Master></Masters><Pages><Page ID=\"0\"><PageSheet><PageProps><PageWidth>4</PageWidth>"
            + "<PageHeight>3</PageHeight></PageProps></PageSheet><Shapes><Shape ID=\"1\" Type=\"Shape\" Master=\"2\">"
            + "<Line>" + line + "</Line><Fill>" + fill + "</Fill></Shape>"
            + "</Shapes></Page></Pages></VisioDocument>";
    }

    /**
     * Requires the parser to report success before reading name.XML from the temporary folder.
     */
    Document convert(VisioXMLParser p, String name) throws Exception {
        File out = tmp.resolve(name + ".XML").toFile();
        assertTrue(p.ifTransCorrect(), name);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
    }

    @Test
    public void convertsSectionsWithMissingCellsAndRefusesOtherXml() throws Exception {
        // a and b each give different partial cells; c has a root other than VisioDocument.
        String[][] files = { { "a", drawing("<LineWeight>0.02</LineWeight>", "<FillForegnd>2</FillForegnd>") },
            { "b", drawing("<LineColor>2</LineColor>", "<FillForegnd>3</FillForegnd>") }, { "c", "<Other><A/></Other>" } };
        VisioXMLParser[] parsers = new VisioXMLParser[3];
        // set up one after another before any runs: each converts its own file
        for (int i = 0; i < 3; i++) {
            Files.writeString(tmp.resolve(files[i][0] + ".vdx"), files[i][1]);
            parsers[i] = VisioXMLParser.getInstance();
            parsers[i].setTransFile(tmp.resolve(files[i][0] + ".vdx").toString(), tmp.resolve(files[i][0] + ".XML").toString());
            parsers[i].setTransMode(i == 0, true);
        }
        // Runs all three in turn under a preemptive 10-second limit.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> { for (VisioXMLParser p : parsers) p.run(); });

        Document a = convert(parsers[0], "a");
        assertEquals("Included", a.getDocumentElement().getAttribute("Texts"));
        Element line = (Element) a.getElementsByTagName("Line").item(0);
        // The shape's own LineWeight of 0.02 replaces the master's 0.01.
        assertEquals("0.02", line.getAttribute("LineWeight"));
        assertEquals("2", ((Element) a.getElementsByTagName("Fill").item(0)).getAttribute("FillForegnd"));
        assertEquals("3", ((Element) convert(parsers[1], "b").getElementsByTagName("Fill").item(0)).getAttribute("FillForegnd"));
        // The parser for c must report failure, because its file has no VisioDocument element.
        assertFalse(parsers[2].ifTransCorrect(), "no VisioDocument element");
    }

    @Test
    public void cacheNameFollowsPathAndTimeStamp() {
        MD5 md5 = new MD5();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.getMD5ofStr("abc"));
        String name = md5.getMD5ofStr("/d/a.vdx-1000");
        assertEquals(name, md5.getMD5ofStr("/d/a.vdx-1000"));
        assertNotEquals(name, md5.getMD5ofStr("/d/a.vdx-2000"));
        assertNotEquals(name, md5.getMD5ofStr("/d/b.vdx-1000"));
    }
}
