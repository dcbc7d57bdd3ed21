package com.fendatec.Visio.Xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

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

        String text = d.getElementsByTagName("Text").item(0).getTextContent();
        assertEquals("Total 00;&lbrkend", text, "the text ends as written");

        String data = d.getElementsByTagName("ForeignData").item(0).getTextContent();
        assertTrue(data.startsWith("iVBOR") && data.endsWith("QmCC"), data);

        // a master used as an arrow head without PatternFlags gets no empty attribute
        Element master = (Element) d.getElementsByTagName("MasterShapes").item(0).getFirstChild();
        assertEquals("Marker", master.getAttribute("Name"));
        assertFalse(master.hasAttribute("PatternFlags"));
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
