/*
 * Converts an XML file whose root element is VisioDocument into a smaller XML file rooted at
 * MapVisioDoc, then writes it with a JAXP identity transform. The output holds colors, optional
 * fonts or face names, style sheets, pages, layers and shapes with their geometry, plus shape text
 * when texts are enabled. A caller gets a parser from getInstance, sets paths and options with
 * setTransFile and setTransMode, starts the thread and, once it ends, reads ifTransCorrect; run
 * copies the request into static fields and calls doTrans while holding the class lock. Tree walks
 * step through descendants with nextNode and stop when isWithin reports that the walk has left the
 * starting node. Sections a shape lacks are taken from its master shape, and names found in
 * USE("...") formulas are gathered in masterShapeNames so the matching masters can be emitted
 * under MasterShapes at the end.
 */
package com.fendatec.Visio.Xml;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Extends Thread so a conversion can run off the caller's thread; instance fields hold just the
 * request and its outcome, while the DOM trees and node references used during conversion are
 * static and shared by every instance.
 */
public class VisioXMLParser extends Thread{
    /**
     * Creates a new parser on every call, so each conversion gets its own thread object and
     * request fields, with the defaults texts ignored and HRScale locked; the static instance
     * field just keeps the last one created.
     */
    public static VisioXMLParser getInstance(){
        instance=new VisioXMLParser();
        return instance;
    }
    // each parser keeps its own files and mode until its run hands them to doTrans
    public void setTransFile(String source,String target){
        // The paths are only stored; nothing is opened or checked until run. A null source makes
        // readDocument throw there, so the run ends with ifTransCorrect false, and the target is
        // written by saveXMLFile only after the rest of the conversion succeeded.
        transSource=source;
        transTarget=target;
    }
    /**
     * includeTexts decides whether Fonts or FaceNames, the TextBlock, TextXForm and Text sections
     * of shapes, and the text, character and paragraph parts of style sheets are copied;
     * lockHRScale only selects the HRScale value written on the root element.
     */
    public void setTransMode(boolean includeTexts,boolean lockHRScale){
        transTexts=includeTexts;
        transLockHRScale=lockHRScale;
    }
    /**
     * transCorrect is cleared first so a caller polling during the run sees false until doTrans
     * returns. Copying the request into the static fields and converting both happen in one block
     * locked on the class, the same lock doTrans takes, so another parser thread cannot swap
     * sourceFile or the options between the copy and the conversion. Any exception leaves the flag
     * false and sets this thread's interrupt status; the exception itself is not passed on.
     */
    public void run(){
        try {
            transCorrect = false;
            synchronized (VisioXMLParser.class) {
                sourceFile=transSource;
                targetFile=transTarget;
                includeTexts=transTexts;
                lockHRScale=transLockHRScale;
                doTrans();
            }
            transCorrect = true;
        }
        catch (Exception e) {
            this.interrupt();
            transCorrect = false;
        }
    }
    /**
     * True only after doTrans returned without an exception; false means either failed or not
     * finished yet, so callers join the thread before relying on it.
     */
    public boolean ifTransCorrect(){
        return transCorrect;
    }
    private static VisioXMLParser instance=null;
    /**
     * Static working copies of the current request, written by run under the class lock and read
     * by doTrans and the transfer helpers for the whole conversion.
     */
    private static String sourceFile;
    private static String targetFile;
    private static boolean includeTexts = false;
    private static boolean lockHRScale = true;
    /**
     * Parsed input and the output being built; the helpers create every output node through
     * outputDocument, so it has to exist before any transfer method runs.
     */
    private static Document sourceDocument;
    private static Document outputDocument;
    private static Element stylesDescElement, masterShapesElement;
    /**
     * Template node cloned by appendNewLine; it belongs to outputDocument, which is why doTrans
     * creates it right after each new output document.
     */
    private static Text newLineText = null;
    /**
     * appendNewLine adds text only while this is true; with the initial false value the output
     * gets no newline text nodes between elements.
     */
    private static boolean prettyPrint = false;
    /**
     * Per-instance outcome flag, set by run and read through ifTransCorrect.
     */
    private boolean transCorrect = false;
    /**
     * Request fields filled by setTransFile and setTransMode and copied to the static fields only
     * when run starts.
     */
    private String transSource, transTarget;
    private boolean transTexts = false, transLockHRScale = true;
    /**
     * Used as a set of names taken from USE("...") formulas: the keys are the names and every
     * value is the same marker string. extractUseName creates and fills it, doTrans reads it after
     * the pages are done, and the finally block resets it to null.
     */
    private static Hashtable masterShapeNames = null;
    /**
     * Runs one conversion from the static request fields, which must be set first, as run does.
     * The source is parsed, the VisioDocument, Pages, Page and Shapes chain is checked, the
     * MapVisioDoc root is built, then styles, pages and finally the master shapes named by USE
     * formulas are transferred before the file is saved. Being static synchronized it takes the
     * class lock, which run already holds, so the nested acquisition is reentrant.
     */
    synchronized public static void doTrans() throws Exception {
        // read source file
        sourceDocument = readDocument(sourceFile);
        // readDocument returns null for any parse or builder failure, so this single check covers
        // a missing file, malformed XML and an unsupported parser feature alike.
        if (sourceDocument == null) {
            throw new Exception("an error occur in reading file or build enviorment!");
        }

        // initialize infomation for output document
        try {
            // createDocument reports failure by returning null rather than throwing, so a failed
            // builder shows up here as an exception from createTextNode, which the catch rethrows
            // unchanged.
            outputDocument = createDocument();
            newLineText = outputDocument.createTextNode("\n");
        }
        catch (Exception e) {
            throw e;
        }

        // create output document node and attrbute values
        Node tmpNode = sourceDocument;
        // Walks the whole input in document order from the Document node until the first element
        // named VisioDocument; isElementNamed returns false on null, so reaching the end leaves
        // tmpNode null and the second test stops the loop.
        do {
            tmpNode = nextNode(tmpNode);
        }
        while (!isElementNamed(tmpNode, "VisioDocument") && tmpNode != null);

        if (tmpNode == null) {
            throw new Exception("the document is not a correct VISIO XML file!");
        }

        // These lookups use findChild, which matches descendants at any depth, not only direct
        // children. Masters is optional here while Pages, a Page and Shapes are required, and the
        // references are static so findMasterShape and findMasterByName can reach Masters without
        // parameters.
        visioDocumentNode = tmpNode;
        mastersNode = findChild(visioDocumentNode, "Masters");
        pagesNode = findChild(visioDocumentNode, "Pages");
        if (pagesNode == null) {
            throw new Exception("the document is not a correct VISIO XML file!");
        }
        // Only the first Page found is checked for Shapes here; transferPages later walks every
        // Page.
        pageNode = findChild(pagesNode, "Page");
        if (pageNode == null) {
            throw new Exception("the document is not a correct VISIO XML file!");
        }
        shapesNode = findChild(pageNode, "Shapes");
        if (shapesNode == null) {
            throw new Exception("the document is not a correct VISIO XML file!");
        }
        // UUID comes from createUuid, a random number joined to the current time; Texts and
        // HRScale record the chosen mode so a reader of the output can tell whether text data was
        // copied.
        mapVisioDocElement = outputDocument.createElement("MapVisioDoc");
        mapVisioDocElement.setAttribute("UUID", createUuid());
        mapVisioDocElement.setAttribute("Project", "Universal VisioViewer");
        mapVisioDocElement.setAttribute("Author", "Sample Author");
        mapVisioDocElement.setAttribute("Contact", "www.viewer.example");
        if (includeTexts) {
            mapVisioDocElement.setAttribute("Texts", "Included");
        }
        else {
            mapVisioDocElement.setAttribute("Texts", "Ignored");
        }
        if (lockHRScale) {
            mapVisioDocElement.setAttribute("HRScale", "Locked");
        }
        else {
            mapVisioDocElement.setAttribute("HRScale", "Free");
        }

        // make output document fixed interface
        outputDocument.appendChild(mapVisioDocElement);
        appendNewLine(mapVisioDocElement);

        // do transfer
        try {

            // transfer style information
            stylesDescElement = outputDocument.createElement("StylesDesc");
            mapVisioDocElement.appendChild(stylesDescElement);
            appendNewLine(stylesDescElement);
            appendNewLine(mapVisioDocElement);
            // StylesDesc is filled in the order of these calls: Colors, then fonts when texts are
            // included, then Styles, with MasterShapes appended last after the pages. Fonts are
            // preferred; FaceNames is used only when transferFonts finds no Fonts element and
            // returns false.
            transferColors(visioDocumentNode, stylesDescElement);
            if (includeTexts) {
                if (!transferFonts(visioDocumentNode, stylesDescElement)) {
                    transferFaceNames(visioDocumentNode, stylesDescElement);
                }
            }
            transferStyleSheets(visioDocumentNode, stylesDescElement);

            // transfer page information
            pagesElement = outputDocument.createElement("Pages");
            mapVisioDocElement.appendChild(pagesElement);
            appendNewLine(pagesElement);
            appendNewLine(mapVisioDocElement);
            // Style sheets converted above and the shapes converted here record USE names through
            // transferLineStyle, the Fill branch and resolveUses; the master step below depends on
            // those names.
            transferPages(pagesNode, pagesElement);

            // get master shapes
            if (masterShapeNames != null && masterShapeNames.size() > 0) {
                masterShapesElement = outputDocument.createElement(
                        "MasterShapes");
                stylesDescElement.appendChild(masterShapesElement);
                appendNewLine(masterShapesElement);
                appendNewLine(stylesDescElement);
                Object masterShapeNameArray[] = masterShapeNames.keySet().
                                                toArray();
                for (int i = 0; i < masterShapeNameArray.length; i++) {
                    String masterShapeName = null;
                    String patternFlags = null;
                    String keyMasterShapeName = (String) masterShapeNameArray[i];
                    tmpNode = findMasterByName(keyMasterShapeName);
                    if (tmpNode != null) {
                        // The output Name is NameU when it equals the key ignoring case, otherwise
                        // Name; e.g. key "Dash" with NameU "dash" gives "dash", while key "Dots"
                        // matched through Name, with NameU "Dot", gives the Name value "Dots".
                        masterShapeName = tmpNode.getAttributes().getNamedItem(
                                "NameU").getNodeValue();
                        if (!masterShapeName.equalsIgnoreCase(keyMasterShapeName)) {
                            masterShapeName = tmpNode.getAttributes().getNamedItem(
                                    "Name").getNodeValue();
                        }
                        if (tmpNode.getAttributes().getNamedItem("PatternFlags") != null) {
                            patternFlags = tmpNode.getAttributes().getNamedItem(
                                    "PatternFlags").getNodeValue();
                        }
                        // tmpNode becomes the master's Shapes element, or stays null when no
                        // master matched, in which case nothing is emitted for this name.
                        tmpNode = findChild(tmpNode, "Shapes");
                    }
                    if (tmpNode != null) {
                        // createShapes false makes transferShapes append Shape elements directly
                        // into MasterShapes; the attributes below go on getLastChild, so with
                        // several shapes in one master only the last one receives Name and
                        // PatternFlags.
                        transferShapes(tmpNode, masterShapesElement,keyMasterShapeName,false);
                        ((Element) masterShapesElement.getLastChild()).
                                setAttribute("Name", masterShapeName);
                        if (patternFlags != null)
                            ((Element) masterShapesElement.getLastChild()).
                                    setAttribute("PatternFlags", patternFlags);
                    }
                }
            }

            // save transfered document
            saveXMLFile(targetFile, outputDocument);
        }
        catch (Exception e) {
            throw e;
        }
        finally {

            // clear temporary variables
            outputDocument = null;
            // These resets run on success and failure alike. Clearing masterShapeNames matters
            // most: extractUseName creates the table only when it is null, so leftover names would
            // otherwise make the next file emit masters it never referenced.
            visioDocumentNode=null;
            mastersNode=null;
            masterShapeNames = null;
            pageNode = null;
            shapesNode = null;
            mapVisioDocElement = null;
            stylesDescElement = null;
            pagesElement = null;
        }
    }

    // transfer pages
    private static void  transferPages(Node parentNode,
                                             Element outputParentNode) throws
            Exception {
        // Walks the nodes under Pages in document order and rebuilds the page structure: a Page
        // opens a new output Page, while PageSheet, PageProps and Layer attach to the latest open
        // ones. A Shapes element is handed whole to transferShapes. A continue inside this
        // do-while goes to the isWithin test, so the loop still ends once the walk leaves Pages.
        Node tmpNode = null;
        Element pageElement = null;
        Element pageSheetElement = null;
        Element pagePropsElement = null;
        Element layerElement = null;
        // Pages without any Page descendant is treated as a format error and aborts the
        // conversion.
        tmpNode = findChild(parentNode, "Page");
        if (tmpNode == null) {
            throw new Exception("The file to be transfered has a wrong format!");
        }
        Node tmpNode1=tmpNode;
        do {
            if (tmpNode1.getNodeName().equals("Page")) {
                pageElement = outputDocument.createElement("Page");
                appendNewLine(pageElement);
                outputParentNode.appendChild(pageElement);
                // copyAttributes copies every attribute of the source Page under the same names,
                // so the output Page keeps its ID, Name and the rest unchanged.
                copyAttributes(tmpNode1, pageElement);
            }
            else if (tmpNode1.getNodeName().equals("PageSheet") && pageElement != null) {
                pageSheetElement = outputDocument.createElement("PageSheet");
                pageElement.appendChild(pageSheetElement);
                appendNewLine(pageElement);
                copyAttributes(tmpNode1, pageSheetElement);
            }
            else if (tmpNode1.getNodeName().equals("PageProps") && pageSheetElement != null) {
                pagePropsElement = outputDocument.createElement("PageProps");
                pageSheetElement.appendChild(pagePropsElement);
                appendNewLine(pagePropsElement);
                // copyChildElements turns each cell below PageProps into an attribute, e.g.
                // <PageWidth>8.5</PageWidth> becomes PageWidth="8.5" on the output PageProps.
                copyChildElements(tmpNode1, pagePropsElement);
            }
            else if (tmpNode1.getNodeName().equals("Layer") && pageSheetElement != null) {
                String ix = "";
                String del = null;
                if (tmpNode1.getAttributes().getNamedItem("Del") != null) {
                    del = tmpNode1.getAttributes().getNamedItem("Del").
                          getNodeValue();
                }
                // A layer whose Del attribute trims to 1 is left out; stepping with nextNode then
                // enters its children, which match none of these names and are passed over.
                if (del != null && (del.trim().equalsIgnoreCase("1"))) {
                    // skip deleted layers
                    tmpNode1 = nextNode(tmpNode1);
                    continue;
                }
                // IX is required on every kept Layer and is the only source attribute copied; the
                // rest of the layer comes from its child cells.
                ix = tmpNode1.getAttributes().getNamedItem("IX").getNodeValue();
                layerElement = outputDocument.createElement("Layer");
                layerElement.setAttribute("IX", ix);
                pageSheetElement.appendChild(layerElement);
                appendNewLine(pagePropsElement);
                copyChildElements(tmpNode1, layerElement);
            }
            else if(tmpNode1.getNodeName().equals("Shapes")){
                appendNewLine(pageElement);
                transferShapes(tmpNode1,pageElement,"",true);
                // After the shapes, the walk moves to the sibling after the Shapes element's
                // parent, the Page in the expected layout, and a null there ends the method;
                // anything that follows Shapes inside the same Page is therefore not visited.
                tmpNode = tmpNode1.getParentNode().getNextSibling();
                tmpNode1=tmpNode;
                if(tmpNode1==null){
                    return;
                }
                continue;
            }
            tmpNode1 = nextNode(tmpNode1);
        }
        while (isWithin(parentNode, tmpNode1));
    }

    /**
     * Converts the first Shape found below parentNode and each following sibling Shape. parentNode
     * is either a Shapes element or, in group recursion, the group Shape itself, since findChild
     * locates the first Shape descendant either way. createShapes true wraps the results in a new
     * Shapes under parentElement; false appends them straight to parentElement, as for master
     * shapes. masterId is the master ID inherited from an enclosing group, used when a shape names
     * only a MasterShape.
     */
    private static void transferShapes(Node parentNode,Element parentElement,String masterId,boolean createShapes) throws Exception {
        Node tmpNode1 = parentNode, tmpNode = null;
        Element shapeElement = null;
        Element shapesElement = null;
        String currentMasterId = masterId;
        String currentMasterShapeId = "";
        String shapeId = "";
        Node masterShapeNode = null;
        String type="";
        tmpNode=findChild(parentNode,"Shape");
        // A Shapes node without any Shape descendant counts as a format error and aborts the whole
        // conversion.
        if(tmpNode==null){
            throw new Exception("The file to be transfered has a wrong format!");
        }
        if(createShapes){
            shapesElement=outputDocument.createElement("Shapes");
            parentElement.appendChild(shapesElement);
            appendNewLine(parentElement);
        }
        else{
            shapesElement=parentElement;
        }
        tmpNode1 = tmpNode;
        do {
            if (tmpNode1.getNodeName().equals("Shape")) {
                Element xformElement = null, lineElement = null,
                fillElement = null, pagePropsElement = null,
                textXFormElement = null, textBlockElement = null,
                textElement = null, geomElement = null,
                foreignElement = null, foreignDataElement = null,
                groupElement = null, charElement = null, paraElement = null,
                tabsElement = null, layerMemElement = null;
                boolean geomFlag = false, miscFlag = false, groupFlag = false,
                        tabsFlag = false, charFlag = false, paraFlag = false,
                        fieldFlag = false;
                // tmpNode2 keeps the source Shape because the second pass repoints tmpNode1 at the
                // master shape; it is restored after both passes so the sibling step continues
                // from the source.
                Node tmpNode2=tmpNode1;
                shapeElement = outputDocument.createElement("Shape");
                // The output Shape is appended before the Type and Del checks and removed again
                // when the shape is skipped.
                appendNewLine(shapesElement);
                shapesElement.appendChild(shapeElement);
                appendNewLine(shapeElement);
                // Shapes without a Type attribute are skipped; getNextSibling may land on a
                // whitespace text node, which the name tests below simply pass over.
                if (tmpNode1.getAttributes().getNamedItem("Type") == null) {
                    shapesElement.removeChild(shapeElement);
                    tmpNode1 = tmpNode1.getNextSibling();
                    if (tmpNode1 == null) {
                        return;
                    }
                    continue;
                }
                type = tmpNode1.getAttributes().getNamedItem("Type").
                        getNodeValue();
                shapeElement.setAttribute("Type", type);
                if (tmpNode1.getAttributes().getNamedItem("Del") != null) {
                    String del = tmpNode1.getAttributes().getNamedItem("Del").
                                 getNodeValue();
                    // Del is compared after trimming, so a value of " 1" also marks the shape as
                    // deleted.
                    if (del != null && del.trim().equals("1")) {
                        shapesElement.removeChild(shapeElement);
                        tmpNode1 = tmpNode1.getNextSibling();
                        if (tmpNode1 == null) {
                            return;
                        }
                        continue;
                    }
                }
                // first pass reads the shape itself, second pass fills gaps from its master shape
                for (int I = 0; I < 2; I++) {
                    // The second pass runs only when the first pass resolved a master shape; it
                    // then reads attributes and children from that master node instead of the
                    // source shape.
                    if (I == 1) {
                        if (masterShapeNode == null) {
                            continue;
                        }
                        else {
                            tmpNode1 = masterShapeNode;
                        }
                    }
                    NamedNodeMap attributeMap = tmpNode1.getAttributes();
                    if (I == 0) {
                        if (attributeMap != null) {

                            // setting ID attrbute
                            if (attributeMap.getNamedItem("ID") != null) {
                                shapeElement.setAttribute("ID",
                                        attributeMap.getNamedItem("ID").
                                        getNodeValue());
                            }

                            // setting style attrbutes
                            if (attributeMap.getNamedItem("LineStyle") != null) {
                                shapeElement.setAttribute("LineStyle",
                                                          attributeMap.
                                                          getNamedItem(
                                        "LineStyle").getNodeValue());
                            }
                            if (attributeMap.getNamedItem("FillStyle") != null) {
                                shapeElement.setAttribute("FillStyle",
                                                          attributeMap.
                                                          getNamedItem(
                                        "FillStyle").getNodeValue());
                            }
                            if (attributeMap.getNamedItem("TextStyle") != null) {
                                shapeElement.setAttribute("TextStyle",
                                                          attributeMap.
                                                          getNamedItem(
                                        "TextStyle").getNodeValue());
                            }

                            // get master shape
                            if (type.equals("Group")) {
                                if (attributeMap.getNamedItem("Master") != null) {
                                    currentMasterId = attributeMap.getNamedItem(
                                            "Master").getNodeValue();
                                    if (currentMasterId.length() > 0) {
                                        if (attributeMap.getNamedItem(
                                                "MasterShape") != null) {
                                            currentMasterShapeId = attributeMap.
                                                    getNamedItem("MasterShape").
                                                    getNodeValue();
                                        }
                                        else {
                                            currentMasterShapeId = "";
                                        }
                                        // An empty MasterShape id makes findMasterShape return the
                                        // master's first Shape, so a group with Master="2" and no
                                        // MasterShape takes its gaps from the first shape of
                                        // master 2.
                                        masterShapeNode = findMasterShape(
                                                currentMasterId,
                                                currentMasterShapeId);
                                    }
                                    else {
                                        masterShapeNode = null;
                                    }
                                }
                                else if (currentMasterId == null ||
                                         currentMasterId.length() <= 0) {
                                    masterShapeNode = null;
                                }
                                else {
                                    if (attributeMap.getNamedItem("MasterShape") != null) {
                                        currentMasterShapeId = attributeMap.
                                                getNamedItem("MasterShape").
                                                getNodeValue();
                                        masterShapeNode = findMasterShape(
                                                currentMasterId,
                                                currentMasterShapeId);
                                    }
                                    else {
                                        masterShapeNode = null;
                                    }
                                }
                            }
                            else {
                                // For other shapes their own Master wins, e.g. Master="4"
                                // MasterShape="6" looks up shape 6 in master 4; a MasterShape
                                // alone falls back to currentMasterId; with neither, or with no
                                // inherited master, no master shape is used.
                                String shapeMasterId = "";
                                String masterShapeId = "";
                                if (attributeMap.getNamedItem("Master") != null) {
                                    shapeMasterId = attributeMap.getNamedItem(
                                            "Master").getNodeValue();
                                }
                                if (attributeMap.getNamedItem("MasterShape") != null) {
                                    masterShapeId = attributeMap.getNamedItem(
                                            "MasterShape").getNodeValue();
                                }
                                if (shapeMasterId.length() == 0 &&
                                    masterShapeId.length() == 0) {
                                    masterShapeNode = null;
                                }
                                else if (shapeMasterId.length() > 0) {
                                    masterShapeNode = findMasterShape(shapeMasterId,
                                            masterShapeId);
                                }
                                else if (currentMasterId.length() > 0) {
                                    masterShapeNode = findMasterShape(
                                            currentMasterId, masterShapeId);
                                }
                                else {
                                    masterShapeNode = null;
                                }
                            }
                        }
                    }
                    else {
                        // In the master pass a style is copied only when the shape left it unset;
                        // getAttribute returns an empty string for a missing attribute, so the
                        // length test is what decides. A shape with only FillStyle="3" whose
                        // master has LineStyle="1" ends with both.
                        if (attributeMap != null) {
                            if (attributeMap.getNamedItem("LineStyle") != null &&
                                (shapeElement.getAttribute("LineStyle") == null ||
                                 shapeElement.getAttribute("LineStyle").
                                 length() == 0)) {
                                shapeElement.setAttribute("LineStyle",
                                        attributeMap.getNamedItem("LineStyle").
                                        getNodeValue());
                            }
                            if (attributeMap.getNamedItem("FillStyle") != null &&
                                (shapeElement.getAttribute("FillStyle") == null ||
                                 shapeElement.getAttribute("FillStyle").
                                 length() == 0)) {
                                shapeElement.setAttribute("FillStyle",
                                        attributeMap.getNamedItem("FillStyle").
                                        getNodeValue());
                            }
                            if (attributeMap.getNamedItem("TextStyle") != null &&
                                (shapeElement.getAttribute("TextStyle") == null ||
                                 shapeElement.getAttribute("TextStyle").
                                 length() == 0)) {
                                shapeElement.setAttribute("TextStyle",
                                        attributeMap.getNamedItem("TextStyle").
                                        getNodeValue());
                            }
                        }
                    }
                    // Children are visited one level deep with getFirstChild and getNextSibling,
                    // not nextNode, so nested cells are left to the section helpers and
                    // non-element children are passed over.
                    tmpNode = tmpNode1.getFirstChild();

                    // transfer shape children
                    while (tmpNode != null) {
                        if (tmpNode.getNodeType() != Node.ELEMENT_NODE) {
                            tmpNode = tmpNode.getNextSibling();
                            continue;
                        }

                        // XForm properties
                        if (tmpNode.getNodeName().equals("XForm")) {
                            // Single sections such as XForm keep the shape's own copy: in the
                            // master pass they are created only when the shape had none, e.g. a
                            // shape without XForm takes its master's XForm.
                            if (I == 1 && xformElement != null) {
                                // do nothing
                            }
                            else {
                                xformElement = 
                                               outputDocument.createElement(
                                        "XForm");
                                shapeElement.appendChild(xformElement);
                                appendNewLine(shapeElement);
                                copyChildElements(tmpNode, xformElement);
                            }
                        }

                        // Line properties
                        else if (tmpNode.getNodeName().equals("Line")) {
                            // When both the shape and its master have a Line, the master's cells
                            // are used only by resolveUses, to fill missing Use names or reset
                            // such values to 1; other line cells of the master are not merged.
                            if (I == 1 && lineElement != null) {

                                // resolve Use references
                                resolveUses(tmpNode, lineElement);
                            }
                            else {
                                lineElement = 
                                              outputDocument.createElement(
                                        "Line");
                                shapeElement.appendChild(lineElement);
                                appendNewLine(shapeElement);
                                // transferLineStyle also records USE names in masterShapeNames for
                                // pattern and arrow values above 45.
                                transferLineStyle(tmpNode, lineElement);
                            }
                        }

                        // Fill properties
                        else if (tmpNode.getNodeName().equals("Fill")) {
                            if (I == 1 && fillElement != null) {
                                // do nothing
                            }
                            else {
                                fillElement = 
                                              outputDocument.createElement(
                                        "Fill");
                                shapeElement.appendChild(fillElement);
                                appendNewLine(shapeElement);
                                copyChildElements(tmpNode, fillElement);
                                // A FillPattern above 45 gets FillPatternUse from the F formula of
                                // the FillPattern cell, e.g. 50 with F USE("Hatch") gives
                                // FillPatternUse="Hatch" and registers that name; a non-numeric
                                // value makes parseInt throw and ends the conversion.
                                if (fillElement.getAttribute("FillPattern").length() > 0 &&
                                    Integer.parseInt(fillElement.getAttribute(
                                        "FillPattern")) > 45) {

                                    // resolve shared fill pattern
                                    fillElement.setAttribute("FillPatternUse",
                                            extractUseName(
                                                    findChild(tmpNode,
                                            "FillPattern").getAttributes().
                                            getNamedItem("F").getNodeValue()));
                                }
                            }
                        }

                        // TextBlock properties
                        else if (tmpNode.getNodeName().equals("TextBlock") &&
                                 includeTexts) {
                            // TextBlock, TextXForm and Text are handled only with includeTexts;
                            // otherwise their names fall through every test and the elements are
                            // skipped.
                            if (I == 1 && textBlockElement != null) {
                                // do nothing
                            }
                            else {
                                textBlockElement = 
                                                   outputDocument.createElement(
                                        "TextBlock");
                                shapeElement.appendChild(textBlockElement);
                                appendNewLine(shapeElement);
                                copyChildElements(tmpNode, textBlockElement);
                            }
                        }

                        // PageProps properties
                        else if (tmpNode.getNodeName().equals("PageProps")) {
                            if (I == 1 && pagePropsElement != null) {
                                // do nothing
                            }
                            else {
                                pagePropsElement = 
                                                   outputDocument.createElement(
                                        "PageProps");
                                shapeElement.appendChild(pagePropsElement);
                                appendNewLine(shapeElement);
                                copyChildElements(tmpNode, pagePropsElement);
                            }
                        }

                        // TextXForm properties
                        else if (tmpNode.getNodeName().equals("TextXForm") &&
                                 includeTexts) {
                            if (I == 1 && textXFormElement != null) {
                                // do nothing
                            }
                            else {
                                textXFormElement = 
                                                   outputDocument.createElement(
                                        "TextXForm");
                                shapeElement.appendChild(textXFormElement);
                                appendNewLine(shapeElement);
                                copyChildElements(tmpNode, textXFormElement);
                            }
                        }

                        // geometry properties
                        else if (tmpNode.getNodeName().equals("Geom")) {
                            // Geom, Para, Field, Char, Tabs, Misc and Group use flags set only in
                            // the first pass: the shape's own sections are all copied, and the
                            // master's are copied only when the shape had none of that kind, in
                            // which case every master instance is taken because the flag stays
                            // false during the master pass.
                            if (I == 1 && geomFlag) {
                                // do nothing
                            }
                            else {
                                geomElement = 
                                              outputDocument.createElement(
                                        "Geom");
                                shapeElement.appendChild(geomElement);
                                appendNewLine(shapeElement);
                                appendNewLine(geomElement);
                                // transferGeometry adds one child per row type it knows and puts
                                // NoFill, NoLine and NoShow on the Geom element itself.
                                transferGeometry(tmpNode, geomElement);
                                if (I == 0) {
                                    geomFlag = true;
                                }
                            }
                        }

                        // text properties
                        else if (tmpNode.getNodeName().equals("Text") &&
                                 includeTexts) {
                            if (I == 1 && textElement != null) {
                                // do nothing
                            }
                            else {
                                textElement = 
                                              outputDocument.createElement(
                                        "Text");
                                shapeElement.appendChild(textElement);
                                appendNewLine(shapeElement);
                                if (I == 0) {
                                    transferText(tmpNode, tmpNode1,
                                                 masterShapeNode, textElement);
                                }
                                else {
                                    transferText(tmpNode, tmpNode1, null,
                                                 textElement);
                                }
                            }
                        }

                        // miscellaneous properties
                        else if (tmpNode.getNodeName().equals("Misc")) {
                            if (I == 1 && miscFlag) {
                                // do nothing
                            }
                            else {
                                // transferMisc puts only HideText on the Shape element, so no Misc
                                // child element is created.
                                transferMisc(tmpNode, shapeElement);
                                if (I == 0) {
                                    miscFlag = true;
                                }
                            }
                        }

                        // foreign properties
                        else if (tmpNode.getNodeName().equals("Foreign")) {
                            if (I == 1 && foreignElement != null) {
                                // do nothing
                            }
                            else {
                                foreignElement = 
                                                 outputDocument.createElement(
                                        "Foreign");
                                shapeElement.appendChild(foreignElement);
                                appendNewLine(shapeElement);
                                copyChildElements(tmpNode, foreignElement);
                                appendNewLine(foreignElement);
                            }
                        }
                        else if (tmpNode.getNodeName().equals("ForeignData")) {
                            // ForeignData is kept only when a Foreign element already exists in
                            // this shape's output, so it has to follow Foreign among the children;
                            // in the master pass the master's ForeignData is also appended to the
                            // shape's existing Foreign.
                            if (foreignElement != null) {
                                transferForeignData(tmpNode,
                                                    foreignElement);
                            }
                        }

                        // group properties
                        else if (tmpNode.getNodeName().equals("Group")) {
                            if (I == 1 && groupFlag) {
                                // do nothing
                            }
                            else {
                                // transferGroup copies DisplayMode onto the Shape element itself
                                // rather than a child.
                                transferGroup(tmpNode, shapeElement);
                                if (I == 0) {
                                    groupFlag = true;
                                }
                            }
                        }

                        else if (tmpNode.getNodeName().equals("Para")) {
                            if (I == 1 && paraFlag) {

                                // do nothing
                            }
                            else {
                                // IX is required on each Para, Field and Char row and is set on
                                // the output element, so two Char rows with IX 0 and 1 become two
                                // Char elements carrying those IX values.
                                String charIx = tmpNode.getAttributes().
                                                getNamedItem("IX").
                                                getNodeValue();
                                paraElement = transferPara(tmpNode);
                                paraElement.setAttribute("IX", charIx);
                                shapeElement.appendChild(paraElement);
                                appendNewLine(shapeElement);
                                if (I == 0) {
                                    paraFlag = true;
                                }
                            }
                        }

                        else if (tmpNode.getNodeName().equals("Field")) {
                            if (I == 1 && fieldFlag) {

                                // do nothing
                            }
                            else {
                                String charIx = tmpNode.getAttributes().
                                                getNamedItem("IX").
                                                getNodeValue();
                                paraElement = outputDocument.createElement("Field");
                                paraElement.setAttribute("IX", charIx);
                                // Field rows are flattened with copyChildElements instead of a
                                // dedicated helper, so every cell inside them becomes an
                                // attribute.
                                copyChildElements(tmpNode,paraElement);
                                shapeElement.appendChild(paraElement);
                                appendNewLine(shapeElement);
                                if (I == 0) {
                                    fieldFlag = true;
                                }
                            }
                        }

                        else if (tmpNode.getNodeName().equals("Char")) {
                            if (I == 1 && charFlag) {

                                // do nothing
                            }
                            else {
                                String charIx = tmpNode.getAttributes().
                                                getNamedItem("IX").
                                                getNodeValue();
                                charElement = transferChar(tmpNode);
                                charElement.setAttribute("IX", charIx);
                                shapeElement.appendChild(charElement);
                                appendNewLine(shapeElement);
                                if (I == 0) {
                                    charFlag = true;
                                }
                            }
                        }

                        else if (tmpNode.getNodeName().equals("Tabs")) {
                            if (I == 1 && tabsFlag) {
                                // do nothing
                            }
                            else {
                                tabsElement = outputDocument.
                                              createElement("Tabs");
                                shapeElement.appendChild(tabsElement);
                                appendNewLine(shapeElement);
                                // transferTabs writes the IX and the joined Position and Alignment
                                // lists onto the Tabs element.
                                transferTabs(tmpNode, tabsElement);
                                if (I == 0) {
                                    tabsFlag = true;
                                }
                            }
                        }


                        else if (tmpNode.getNodeName().equals("LayerMem")) {
                            if (I == 1 && layerMemElement != null) {
                                // do nothing
                            }
                            else {
                                layerMemElement = 
                                                 outputDocument.createElement(
                                        "LayerMem");
                                shapeElement.appendChild(layerMemElement);
                                appendNewLine(shapeElement);
                                copyChildElements(tmpNode, layerMemElement);

                            }
                        }

                        // shapes properties of a group
                        else if (tmpNode.getNodeName().equals("Shapes")) {
                            // Nested shapes of a group are converted only from the shape itself,
                            // never from the master. The group Shape node, not the Shapes child,
                            // is passed so that findChild finds its first inner Shape, and the
                            // inner output Shapes goes inside this group's Shape element.
                            if (I == 0) {

                                transferShapes(tmpNode1, shapeElement,
                                        currentMasterId, true);
                            }
                        }
                        tmpNode = tmpNode.getNextSibling();
                    }
                }
                tmpNode1=tmpNode2;
            }
            else if(tmpNode1.getNodeName().equals("Shapes")){
                transferShapes(tmpNode1,shapeElement,currentMasterId,true);
            }
            // Stepping with getNextSibling keeps this loop on one level; whitespace siblings match
            // neither branch and are passed over.
            tmpNode1 = tmpNode1.getNextSibling();
        } while (tmpNode1 != null);
    }

    // copy shape child element properties
    private static void copyChildElements(Node parentNode,
                                                 Element outputParentNode) {
        // Flattens every descendant element of parentNode, at any depth, into an attribute named
        // after the element and valued with its first child's text, or "" when that child is
        // missing or not text. For <XForm><PinX>1.5</PinX><Angle/></XForm> the result is
        // PinX="1.5" Angle=""; a name met twice keeps the later value.
        String name, value;
        Node tmpNode = nextNode(parentNode);
        while (isWithin(parentNode, tmpNode)) {
            if (tmpNode != null && tmpNode.getNodeType() == Node.ELEMENT_NODE) {
                name = tmpNode.getNodeName();
                if (tmpNode.getFirstChild() != null &&
                    tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    value = tmpNode.getFirstChild().getNodeValue();
                }
                else {
                    value = "";
                }
                outputParentNode.setAttribute(name, value);
            }
            tmpNode = nextNode(tmpNode);
        }
    }

    // copy node attribute properties
    private static void copyAttributes(Node parentNode,
                                              Element outputParentNode) {
        // Copies each attribute by name and value; getAttributes is non-null for element nodes,
        // which is what the callers pass.
        NamedNodeMap nodeMap = parentNode.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            outputParentNode.setAttribute(nodeMap.item(i).getNodeName(),
                                          nodeMap.item(i).getNodeValue());
        }
    }

    // transfer line style properties
    private static void transferLineStyle(Node parentNode,
                                                 Element outputParentNode) throws
            Exception {
        // Walks all descendants of a Line node, from a shape or a style sheet, and copies the
        // known cells to same-named attributes, ignoring other names. LinePattern, BeginArrow and
        // EndArrow above 45 also take the name inside the cell's USE("...") formula, e.g.
        // LinePattern 47 with F USE("Dash") yields LinePattern="47" LinePatternUse="Dash". These
        // three must be integers, since parseInt throws otherwise.
        Node tmpNode = parentNode;
        do {
            tmpNode = nextNode(tmpNode);
            if (tmpNode != null && tmpNode.getNodeType() == Node.ELEMENT_NODE) {
                String lsValue = "";
                if (tmpNode.getFirstChild() != null &&
                    tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    lsValue = tmpNode.getFirstChild().getNodeValue();
                }
                if (tmpNode.getNodeName().equals("LineWeight")) {
                    outputParentNode.setAttribute("LineWeight", lsValue);
                }
                else if (tmpNode.getNodeName().equals("LineColor")) {
                    outputParentNode.setAttribute("LineColor", lsValue);
                }
                else if (tmpNode.getNodeName().equals("LinePattern")) {
                    outputParentNode.setAttribute("LinePattern", lsValue);
                    if (Integer.parseInt(lsValue) > 45) {
                        String temStr = extractUseName(tmpNode.getAttributes().
                                getNamedItem("F").getNodeValue());
                        // extractUseName returns null when the formula has no USE("...") part, in
                        // which case only the number is kept.
                        if (temStr != null) {
                            outputParentNode.setAttribute(
                                    "LinePatternUse", temStr);
                        }
                    }
                }
                else if (tmpNode.getNodeName().equals("Rounding")) {
                    outputParentNode.setAttribute("Rounding", lsValue);
                }
                else if (tmpNode.getNodeName().equals("BeginArrow")) {
                    outputParentNode.setAttribute("BeginArrow", lsValue);
                    if (Integer.parseInt(lsValue) > 45) {
                        String temStr = extractUseName(tmpNode.getAttributes().
                                getNamedItem("F").getNodeValue());
                        if (temStr != null) {
                            outputParentNode.setAttribute(
                                    "BeginArrowUse", temStr);
                        }
                    }
                }
                else if (tmpNode.getNodeName().equals("EndArrow")) {
                    outputParentNode.setAttribute("EndArrow", lsValue);
                    if (Integer.parseInt(lsValue) > 45) {
                        String temStr = extractUseName(tmpNode.getAttributes().
                                getNamedItem("F").getNodeValue());
                        if (temStr != null) {
                            outputParentNode.setAttribute(
                                    "EndArrowUse", temStr);
                        }
                    }
                }
                else if (tmpNode.getNodeName().equals("BeginArrowSize")) {
                    outputParentNode.setAttribute("BeginArrowSize", lsValue);
                }
                else if (tmpNode.getNodeName().equals("EndArrowSize")) {
                    outputParentNode.setAttribute("EndArrowSize", lsValue);
                }
                else if (tmpNode.getNodeName().equals("LineCap")) {
                    outputParentNode.setAttribute("LineCap", lsValue);
                }
                else if (tmpNode.getNodeName().equals("LineColorTrans")) {
                    outputParentNode.setAttribute("LineColorTrans", lsValue);
                }
            }
        }
        while (isWithin(parentNode, tmpNode));
    }

    // resolve Use references
    private static void resolveUses(Node parentNode, Element outputParentNode) throws
            Exception {
        // Completes the Use names of a shape's Line from its master's Line node. For each of
        // LinePattern, BeginArrow and EndArrow above 45 with no Use name yet, the master's F
        // formula supplies one; if the master lacks that cell, its F attribute or a USE part, the
        // value is reset to 1. A shape LinePattern 47 with no Use name and a master formula
        // USE("Dots") gives LinePatternUse="Dots".
        Node tmpNode = null;
        String lineStyleValue = outputParentNode.getAttribute("LinePattern");
        // An empty value is passed over before parseInt is reached, but a non-numeric value still
        // makes parseInt throw.
        if (lineStyleValue.length() > 0 && Integer.parseInt(lineStyleValue) > 45 &&
            (outputParentNode.getAttribute("LinePatternUse") == null ||
             outputParentNode.getAttribute("LinePatternUse").trim().length() == 0)) {
            tmpNode = findChild(parentNode, "LinePattern");
            if (tmpNode != null && tmpNode.getAttributes().getNamedItem("F") != null) {
                String useValue = extractUseName(tmpNode.getAttributes().
                                                 getNamedItem("F").getNodeValue());
                if (useValue != null) {
                    outputParentNode.setAttribute("LinePatternUse", useValue);
                }
                else {
                    outputParentNode.setAttribute("LinePattern", "1");
                }
            }
            else {
                outputParentNode.setAttribute("LinePattern", "1");
            }
        }
        lineStyleValue = outputParentNode.getAttribute("BeginArrow");
        if (lineStyleValue.length() > 0 && Integer.parseInt(lineStyleValue) > 45 &&
            (outputParentNode.getAttribute("BeginArrowUse") == null ||
             outputParentNode.getAttribute("BeginArrowUse").trim().length() == 0)) {
            tmpNode = findChild(parentNode, "BeginArrow");
            if (tmpNode != null && tmpNode.getAttributes().getNamedItem("F") != null) {
                String useValue = extractUseName(tmpNode.getAttributes().
                                                 getNamedItem("F").getNodeValue());
                if (useValue != null) {
                    outputParentNode.setAttribute("BeginArrowUse", useValue);
                }
                else {
                    outputParentNode.setAttribute("BeginArrow", "1");
                }
            }
            else {
                outputParentNode.setAttribute("BeginArrow", "1");
            }
        }
        lineStyleValue = outputParentNode.getAttribute("EndArrow");
        if (lineStyleValue.length() > 0 && Integer.parseInt(lineStyleValue) > 45 &&
            (outputParentNode.getAttribute("EndArrowUse") == null ||
             outputParentNode.getAttribute("EndArrowUse").trim().length() == 0)) {
            tmpNode = findChild(parentNode, "EndArrow");
            if (tmpNode != null && tmpNode.getAttributes().getNamedItem("F") != null) {
                String useValue = extractUseName(tmpNode.getAttributes().
                                                 getNamedItem("F").getNodeValue());
                if (useValue != null) {
                    outputParentNode.setAttribute("EndArrowUse", useValue);
                }
                else {
                    outputParentNode.setAttribute("EndArrow", "1");
                }
            }
            else {
                outputParentNode.setAttribute("EndArrow", "1");
            }
        }
    }

    // extract use name
    private static String extractUseName(String formula) {
        // Returns the text between USE(" and the next "), e.g. 'USE("Arrow 3")' gives "Arrow 3":
        // the search resumes 5 characters after the start of USE(" and the closing pair sits at
        // index 7 of the rest. Null, no USE(", no closing pair or an empty name all give null.
        // Each found name is also recorded in masterShapeNames, creating the table on first use,
        // so doTrans can later emit the matching master.
        if (formula == null) {
            return null;
        }
        int pos = formula.indexOf("USE(\"");
        if (pos < 0) {
            return null;
        }
        String useValue = formula.substring(pos + 5);
        pos = useValue.indexOf("\")");
        if (pos <= 0) {
            return null;
        }
        useValue = useValue.substring(0, pos);
        if (masterShapeNames == null) {
            masterShapeNames = new Hashtable();
        }
        if (masterShapeNames.get(useValue) == null) {
            masterShapeNames.put(useValue, "masterShapes");
        }
        return useValue;
    }

    // geometry properties
    private static void transferGeometry(Node parentNode,
                                                Element outputParentNode) throws
            Exception {
        // Walks every descendant of a Geom node. Row elements of the listed kinds become
        // same-named output children, while NoFill, NoLine and NoShow become attributes of the
        // Geom output. Any other node, including the cells inside rows, is passed by continue,
        // which in this do-while jumps to the isWithin test.
        Node tmpNode = parentNode, childNode;
        Element outputTmpNode;
        do {
            tmpNode = nextNode(tmpNode);
            if (tmpNode != null && tmpNode.getNodeType() == Node.ELEMENT_NODE) {
                if (tmpNode.getNodeName().equals("MoveTo")) {
                    outputTmpNode = outputDocument.createElement("MoveTo");
                }
                else if (tmpNode.getNodeName().equals("LineTo")) {
                    outputTmpNode = outputDocument.createElement("LineTo");
                }
                else if (tmpNode.getNodeName().equals("EllipticalArcTo")) {
                    outputTmpNode = outputDocument.createElement("EllipticalArcTo");
                }
                else if (tmpNode.getNodeName().equals("Ellipse")) {
                    outputTmpNode = outputDocument.createElement("Ellipse");
                }
                else if (tmpNode.getNodeName().equals("ArcTo")) {
                    outputTmpNode = outputDocument.createElement("ArcTo");
                }
                else if (tmpNode.getNodeName().equals("PolylineTo")) {
                    outputTmpNode = outputDocument.createElement("PolylineTo");
                }
                else if (tmpNode.getNodeName().equals("SplineStart")) {
                    outputTmpNode = outputDocument.createElement("SplineStart");
                }
                else if (tmpNode.getNodeName().equals("SplineKnot")) {
                    outputTmpNode = outputDocument.createElement("SplineKnot");
                }
                else if (tmpNode.getNodeName().equals("NURBSTo")) {
                    outputTmpNode = outputDocument.createElement("NURBSTo");
                }
                else if (tmpNode.getNodeName().equals("NoFill")) {
                    // A geometry flag whose first child is not text aborts the conversion with the
                    // generic read error.
                    if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                        outputParentNode.setAttribute("NoFill",tmpNode.getFirstChild().getNodeValue());
                    }
                    else{
                        throw new Exception("an error occur in reading file or build enviorment!");
                    }
                    continue;
                }
                else if (tmpNode.getNodeName().equals("NoLine")) {
                    if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                        outputParentNode.setAttribute("NoLine",tmpNode.getFirstChild().getNodeValue());
                    }
                    else{
                        throw new Exception("an error occur in reading file or build enviorment!");
                    }
                    continue;
                }
                else if (tmpNode.getNodeName().equals("NoShow")) {
                    if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                        outputParentNode.setAttribute("NoShow",tmpNode.getFirstChild().getNodeValue());
                    }
                    else{
                        throw new Exception("an error occur in reading file or build enviorment!");
                    }
                    continue;
                }
                else{
                    continue;
                }

                // copy X and Y coordinates
                childNode = findChild(tmpNode, "X");
                if (childNode != null) {
                    childNode = childNode.getFirstChild();
                    if (childNode != null &&
                        childNode.getNodeType() == Node.TEXT_NODE) {
                        outputTmpNode.setAttribute("X",
                                                   childNode.
                                                   getNodeValue());
                        childNode = findChild(tmpNode, "Y");
                        if (childNode != null) {
                            childNode = childNode.getFirstChild();
                            if (childNode != null &&
                                childNode.getNodeType() == Node.TEXT_NODE) {
                                outputTmpNode.setAttribute("Y",
                                        childNode.getNodeValue());
                                outputParentNode.appendChild(outputTmpNode);
                                appendNewLine(outputTmpNode);

                                // copy the remaining attributes
                                if (tmpNode.getNodeName().equals("EllipticalArcTo") ||
                                    tmpNode.getNodeName().equals("Ellipse") ||
                                    tmpNode.getNodeName().equals("ArcTo") ||
                                    tmpNode.getNodeName().equals("PolylineTo") ||
                                    tmpNode.getNodeName().equals("SplineStart") ||
                                    tmpNode.getNodeName().equals("SplineKnot") ||
                                    tmpNode.getNodeName().equals("NURBSTo")) {
                                    // A is read for every kind in the condition above, and B, C
                                    // and D only for EllipticalArcTo, Ellipse, SplineStart and
                                    // NURBSTo, so MoveTo and LineTo keep just X and Y.
                                    childNode = findChild(tmpNode, "A").getFirstChild();
                                    if (childNode.getNodeType() == Node.TEXT_NODE) {
                                        outputTmpNode.setAttribute("A",
                                                childNode.getNodeValue());
                                    }
                                }
                                if (tmpNode.getNodeName().equals("EllipticalArcTo") ||
                                    tmpNode.getNodeName().equals("Ellipse") ||
                                    tmpNode.getNodeName().equals("SplineStart") ||
                                    tmpNode.getNodeName().equals("NURBSTo")) {
                                    childNode = findChild(tmpNode, "B").getFirstChild();
                                    if (childNode.getNodeType() == Node.TEXT_NODE) {
                                        outputTmpNode.setAttribute("B",
                                                childNode.getNodeValue());
                                    }
                                    childNode = findChild(tmpNode, "C").getFirstChild();
                                    if (childNode.getNodeType() == Node.TEXT_NODE) {
                                        outputTmpNode.setAttribute("C",
                                                childNode.getNodeValue());
                                    }
                                    childNode = findChild(tmpNode, "D").getFirstChild();
                                    if (childNode.getNodeType() == Node.TEXT_NODE) {
                                        outputTmpNode.setAttribute("D",
                                                childNode.getNodeValue());
                                    }
                                }
                                if (tmpNode.getNodeName().equals("NURBSTo")) {
                                    childNode = findChild(tmpNode, "E").getFirstChild();
                                    if (childNode.getNodeType() == Node.TEXT_NODE) {
                                        outputTmpNode.setAttribute("E",
                                                childNode.getNodeValue());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }while(isWithin(parentNode,tmpNode));
    }

    // tabs
    private static void transferTabs(Node parentNode,
                                            Element outputParentNode) throws Exception {
        // Sets IX from the Tabs node, where it is required, then walks its descendants collecting
        // Position and Alignment texts into two comma-separated lists; text nodes and empty
        // elements are passed over.
        Node tmpNode = parentNode;
        String ix = (tmpNode.getAttributes().getNamedItem("IX").getNodeValue());
        if (ix == null) {
            ix = "0";
        }
        outputParentNode.setAttribute("IX", ix);
        String aligns = "", posions = "";
        do {
            tmpNode = nextNode(tmpNode);
            if ((tmpNode.getNodeName().equals("#text")) ||
                (tmpNode.getFirstChild() == null)) {
                continue;
            }
            // A comma goes into both lists when a further Position arrives, so each Alignment has
            // to come after its Position: tabs (Position 0.5, Alignment 0) and (Position 1,
            // Alignment 2) give Position="0.5,1" and Alignment="0,2".
            if (tmpNode.getNodeName().equals("Position")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE &&
                    (posions.length() > 0)) {
                    posions += ",";
                    aligns += ",";
                }
                posions += tmpNode.getFirstChild().getNodeValue();
            }
            else if (tmpNode.getNodeName().equals("Alignment")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    aligns += tmpNode.getFirstChild().getNodeValue();
                }
            }
        }while(isWithin(parentNode,tmpNode));
        outputParentNode.setAttribute("Position",posions);
        outputParentNode.setAttribute("Alignment",aligns);

    }

    // foreign data
    private static void transferForeignData(Node parentNode, Element outputParentNode) throws Exception{
        // Appends a ForeignData child to the Foreign output, copies the listed descriptive
        // attributes when present, and joins the text of every text node below the source element
        // into one string.
        String foreignData = "";
        Node tmpNode = parentNode;
        Element foreignDataElement = outputDocument.createElement("ForeignData");
        outputParentNode.appendChild(foreignDataElement);

        // copy attributes
        NamedNodeMap attributeMap= parentNode.getAttributes();
        if(attributeMap.getNamedItem("ForeignType")!=null){
            foreignDataElement.setAttribute("ForeignType",attributeMap.getNamedItem("ForeignType").getNodeValue());
        }
        if(attributeMap.getNamedItem("ObjectType")!=null){
            foreignDataElement.setAttribute("ObjectType",attributeMap.getNamedItem("ObjectType").getNodeValue());
        }
        if(attributeMap.getNamedItem("ShowAsIcon")!=null){
            foreignDataElement.setAttribute("ShowAsIcon",attributeMap.getNamedItem("ShowAsIcon").getNodeValue());
        }
        if(attributeMap.getNamedItem("ObjectWidth")!=null){
            foreignDataElement.setAttribute("ObjectWidth",attributeMap.getNamedItem("ObjectWidth").getNodeValue());
        }
        if(attributeMap.getNamedItem("ObjectHeight")!=null){
            foreignDataElement.setAttribute("ObjectHeight",attributeMap.getNamedItem("ObjectHeight").getNodeValue());
        }
        if(attributeMap.getNamedItem("MappingMode")!=null){
            foreignDataElement.setAttribute("MappingMode",attributeMap.getNamedItem("MappingMode").getNodeValue());
        }
        if(attributeMap.getNamedItem("ExtentX")!=null){
            foreignDataElement.setAttribute("ExtentX",attributeMap.getNamedItem("ExtentX").getNodeValue());
        }
        if(attributeMap.getNamedItem("ExtentY")!=null){
            foreignDataElement.setAttribute("ExtentY",attributeMap.getNamedItem("ExtentY").getNodeValue());
        }
        if(attributeMap.getNamedItem("CompressionType")!=null){
            foreignDataElement.setAttribute("CompressionType",attributeMap.getNamedItem("CompressionType").getNodeValue());
        }
        if(attributeMap.getNamedItem("CompressionLevel")!=null){
            foreignDataElement.setAttribute("CompressionLevel",attributeMap.getNamedItem("CompressionLevel").getNodeValue());
        }

        do {
            tmpNode = nextNode(tmpNode);
            // The isWithin test inside the body keeps the first text node after the element out of
            // the data, because the loop condition is only checked after the body has run.
            if (tmpNode != null && tmpNode.getNodeType() == Node.TEXT_NODE && isWithin(parentNode,tmpNode)) {
                foreignData += tmpNode.getNodeValue();
            }
        }
        while(isWithin(parentNode,tmpNode));
        // The one-byte array gives a line-feed string; removing line feeds joins data wrapped over
        // several lines into one text value, e.g. "AB\nCD" becomes "ABCD".
        byte bytes[] = new byte[1];
        bytes[0] = 10;
        foreignData=foreignData.replaceAll(new String(bytes),"");
        foreignDataElement.appendChild(outputDocument.createTextNode(foreignData));
    }

    // text element
    private static void transferText(Node parentNode, Node shapeNode, Node masterShapeNode, Element outputParentNode) throws Exception
    {
        // Walks the Text node with nextDomNode, so unlike nextNode it keeps line-feed-only text
        // nodes, and stops as soon as it leaves that node. Markers cp, pp, tp and fld are copied
        // with their IX and counted. A text node goes into the marker created just before it,
        // otherwise straight into Text. The counts end up as cps, tps, pps and fps attributes,
        // each set only when non-zero.
        Node tmpNode = parentNode;
        String tmpText;
        Element tmpElement=null;
        int cpCount=0, ppCount=0, tpCount=0, fldCount=0;
        byte bytes[] = new byte[1];
        bytes[0] = 10;
        // Single-character strings built from bytes 10 and 9, the line feed and tab, serve as the
        // patterns for replaceAll below.
        String lineText = new String(bytes);
        byte tabBytes[] = new byte[1];
        tabBytes[0]=9;
        String tabText=new String(tabBytes);
        do {
            tmpNode=nextDomNode(tmpNode);
            if(tmpNode==null || !isWithin(parentNode,tmpNode)){
                break;
            }
            if (tmpNode.getNodeType() == Node.TEXT_NODE) {
                tmpText = tmpNode.getNodeValue();
                // Source text "Name\tValue\n" after a cp with IX 0 gives <cp
                // IX="0">Name;&tabsValue;&lbrk</cp> and cps="1"; when serialized, the ampersand is
                // written escaped as &amp;.
                if (tmpText.indexOf(tabBytes[0]) >= 0) {
                    tmpText = tmpText.replaceAll(tabText,";&tabs");
                }
                if (tmpText.indexOf(bytes[0]) >= 0) {
                    tmpText = tmpText.replaceAll(lineText, ";&lbrk");
                }
                Node ndd= outputDocument.createTextNode(tmpText) ;
                if(tmpElement==null)
                    outputParentNode.appendChild(ndd);
                else
                    tmpElement.appendChild(ndd);
                // Releasing the marker means only the first text node after cp, pp or tp goes
                // inside it; later text goes back to the Text element.
                tmpElement=null;
            }
            else if (tmpNode.getNodeName().equals("cp")) {
                String IX = tmpNode.getAttributes().getNamedItem("IX").getNodeValue();
                tmpElement=outputDocument.createElement("cp");
                tmpElement.setAttribute("IX",IX);
                outputParentNode.appendChild(tmpElement);
                cpCount++;
            }
            else if (tmpNode.getNodeName().equals("pp")) {
                String IX = tmpNode.getAttributes().getNamedItem("IX").getNodeValue();
                tmpElement=outputDocument.createElement("pp");
                tmpElement.setAttribute("IX",IX);
                outputParentNode.appendChild(tmpElement);
                ppCount++;
            }
            else if (tmpNode.getNodeName().equals("tp")) {
                String IX = tmpNode.getAttributes().getNamedItem("IX").getNodeValue();
                tmpElement=outputDocument.createElement("tp");
                tmpElement.setAttribute("IX",IX);
                outputParentNode.appendChild(tmpElement);
                tpCount++;
            }
            else if (tmpNode.getNodeName().equals("fld")) {
                String IX = tmpNode.getAttributes().getNamedItem("IX").getNodeValue();
                tmpElement=outputDocument.createElement("fld");
                tmpElement.setAttribute("IX",IX);
                outputParentNode.appendChild(tmpElement);
                // An fld with no children has no text of its own, so the marker is released at
                // once and the next text node goes to the Text element instead.
                if(tmpNode.getFirstChild()==null){
                    tmpElement=null;
                }
                fldCount++;
            }
        }
        while(isWithin(parentNode,tmpNode));
        if(cpCount>0)
            outputParentNode.setAttribute("cps",Integer.toString(cpCount));
        if(tpCount>0)
            outputParentNode.setAttribute("tps",Integer.toString(tpCount));
        if(ppCount>0)
            outputParentNode.setAttribute("pps",Integer.toString(ppCount));
        if(fldCount>0)
            outputParentNode.setAttribute("fps",Integer.toString(fldCount));
    }

    //character
    private static Element transferChar(Node parentNode) {
        // Creates a Char element and copies the known character cells found below parentNode to
        // same-named attributes, leaving IX to the caller. For the names from Font to ColorTrans a
        // first child that is not text is skipped, while AsianFont, LocalizeFont and LangID take
        // the first child's value whatever its type. Reaching the document end returns what was
        // collected so far.
        Node tmpNode = null;
        tmpNode = parentNode;
         Element charElement=null;
        if(tmpNode!=null){
            charElement = outputDocument.createElement("Char");
        }
        else{
            return charElement;
        }
        do {
            tmpNode = nextNode(tmpNode);
            if(tmpNode==null)
                return charElement;
            else if (tmpNode.getNodeName().equals("Font")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("Font", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("Color")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("Color", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("Style")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("Style", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("Case")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("Case", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("Pos")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("Pos", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("FontScale")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("FontScale", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("Locale")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("Locale", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("Size")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("Size", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("DblUnderline")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("DblUnderline", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("Overline")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("Overline", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("Strikethru")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("Strikethru", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("Perpendicular")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("Perpendicular", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("Letterspace")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("Letterspace", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("ColorTrans")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    charElement.setAttribute("ColorTrans", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("AsianFont")) {
                charElement.setAttribute("AsianFont", tmpNode.getFirstChild().getNodeValue());
            }
            else if (tmpNode.getNodeName().equals("LocalizeFont")) {
                charElement.setAttribute("LocalizeFont", tmpNode.getFirstChild().getNodeValue());
            }
            else if (tmpNode.getNodeName().equals("LangID")) {
                charElement.setAttribute("LangID", tmpNode.getFirstChild().getNodeValue());
            }

        }
        while (isWithin(parentNode, tmpNode));

        return charElement;
    }

    // paragraph
    private static Element transferPara(Node parentNode) {
        // Same pattern as transferChar for paragraph cells, except that text nodes and empty
        // elements are passed over before the name tests, so an empty cell leaves its attribute
        // unset.
        Node tmpNode = null;
        tmpNode = parentNode;
        Element paraElement = null;
        if(tmpNode!=null){
            paraElement=outputDocument.createElement("Para");
        }
        else{
            return paraElement;
        }
        do {
            tmpNode = nextNode(tmpNode);
            if ((tmpNode.getNodeName().equals("#text")) ||
                (tmpNode.getFirstChild() == null)) {
                continue;
            }
            else if (tmpNode.getNodeName().equals("IndFirst")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("IndFirst", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("IndLeft")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("IndLeft", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("IndRight")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("IndRight", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("SpLine")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("SpLine", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("SpBefore")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("SpBefore", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("SpAfter")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("SpAfter", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("HorzAlign")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("HorzAlign", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("Bullet")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("Bullet", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("BulletStr")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("BulletStr", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("BulletFont")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("BulletFont", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("LocalizeBulletFont")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("LocalizeBulletFont", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("BulletFontSize")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("BulletFontSize", tmpNode.getFirstChild().getNodeValue());
                }
            }
            else if (tmpNode.getNodeName().equals("TextPosAfterBullet")) {
                if (tmpNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    paraElement.setAttribute("TextPosAfterBullet", tmpNode.getFirstChild().getNodeValue());
                }
            }
        }
        while (isWithin(parentNode, tmpNode));

        return paraElement;
    }

    /**
     * Searches the Misc subtree for the first HideText and copies its text onto the Shape element
     * passed in; the break stops after that match, and a Misc without HideText adds nothing.
     */
    private static void transferMisc(Node parentNode,Element outputParentNode){
        Node tmpNode=null;
        tmpNode=nextNode(parentNode);
        while(isWithin(parentNode,tmpNode)){
            if(tmpNode!=null && tmpNode.getNodeType()==Node.ELEMENT_NODE &&
               tmpNode.getNodeName().equals("HideText")){
                if(tmpNode.getFirstChild().getNodeType()==Node.TEXT_NODE)
                    outputParentNode.setAttribute("HideText",tmpNode.getFirstChild().getNodeValue());
                break;
            }
            tmpNode=nextNode(tmpNode);
        }
    }

    /**
     * Same search as transferMisc, here for DisplayMode, copied onto the group's Shape element.
     */
    private static void transferGroup(Node parentNode,Element outputParentNode){
        Node tmpNode=null;
        tmpNode=nextNode(parentNode);
        while(isWithin(parentNode,tmpNode)){
            if(tmpNode!=null && tmpNode.getNodeType()==Node.ELEMENT_NODE &&
               tmpNode.getNodeName().equals("DisplayMode")){
                if(tmpNode.getFirstChild().getNodeType()==Node.TEXT_NODE)
                    outputParentNode.setAttribute("DisplayMode",tmpNode.getFirstChild().getNodeValue());
                break;
            }
            tmpNode=nextNode(tmpNode);
        }
    }

    /**
     * Finds a Colors element below VisioDocument and emits a Colors list; each ColorEntry becomes
     * a Color whose IX is written as ID and whose RGB is copied, e.g. IX="2" RGB="#00FF00" gives
     * Color ID="2" RGB="#00FF00". Without Colors nothing is emitted; the walk ends at the document
     * end or when it leaves Colors.
     */
    private static void transferColors(Node parentNode, Element outputParentNode) throws Exception{
        Node tmpNode=null;
        tmpNode=findChild(parentNode,"Colors");
        if(tmpNode==null){
            return;
        }
        Element colorsElement=outputDocument.createElement("Colors");
        outputParentNode.appendChild(colorsElement);
        appendNewLine(outputParentNode);
        Element colorElement;
        Node colorNode=tmpNode;
        do{
            colorNode=nextNode(colorNode);
            if(colorNode==null){
                return;
            }
            if(colorNode.getNodeName().equals("ColorEntry")){
                colorElement=outputDocument.createElement("Color");
                colorsElement.appendChild(colorElement);
                appendNewLine(colorsElement);
                NamedNodeMap attributeMap=colorNode.getAttributes();
                if(attributeMap!=null){
                    if(attributeMap.getNamedItem("IX")!=null)
                        colorElement.setAttribute("ID",attributeMap.getNamedItem("IX").getNodeValue());
                    if(attributeMap.getNamedItem("RGB")!=null)
                        colorElement.setAttribute("RGB",attributeMap.getNamedItem("RGB").getNodeValue());
                }
            }
        }
        while(colorNode!=null && isWithin(tmpNode,colorNode));
    }

    /**
     * Emits a Fonts list with one Font per FontEntry, copying the listed attributes as they are.
     * It returns false only when there is no Fonts element, which is when doTrans falls back to
     * FaceNames; an empty Fonts still returns true and adds an empty list.
     */
    private static boolean transferFonts(Node parentNode, Element outputParentNode) throws Exception{
        Node tmpNode=null;
        tmpNode=findChild(parentNode,"Fonts");
        if(tmpNode==null){
            return false;
        }
        Element fontsElement=outputDocument.createElement("Fonts");
        outputParentNode.appendChild(fontsElement);
        appendNewLine(outputParentNode);
        Element fontElement=null;
        Node fontNode=tmpNode;
        do{
            fontNode=nextNode(fontNode);
            if(fontNode==null){
                return true;
            }
            if(fontNode.getNodeName().equals("FontEntry")){
                fontElement=outputDocument.createElement("Font");
                fontsElement.appendChild(fontElement);
                appendNewLine(fontsElement);
                NamedNodeMap attributeMap=fontNode.getAttributes();
                if(attributeMap!=null){
                    if(attributeMap.getNamedItem("ID")!=null)
                        fontElement.setAttribute("ID",attributeMap.getNamedItem("ID").getNodeValue());
                    if(attributeMap.getNamedItem("CharSet")!=null)
                        fontElement.setAttribute("CharSet",attributeMap.getNamedItem("CharSet").getNodeValue());
                    if(attributeMap.getNamedItem("PitchAndFamily")!=null)
                        fontElement.setAttribute("PitchAndFamily",attributeMap.getNamedItem("PitchAndFamily").getNodeValue());
                    if(attributeMap.getNamedItem("Attributes")!=null)
                        fontElement.setAttribute("Attributes",attributeMap.getNamedItem("Attributes").getNodeValue());
                    if(attributeMap.getNamedItem("Name")!=null)
                        fontElement.setAttribute("Name",attributeMap.getNamedItem("Name").getNodeValue());
                    if(attributeMap.getNamedItem("Weight")!=null)
                        fontElement.setAttribute("Weight",attributeMap.getNamedItem("Weight").getNodeValue());
                    if(attributeMap.getNamedItem("Unicode")!=null)
                        fontElement.setAttribute("Unicode",attributeMap.getNamedItem("Unicode").getNodeValue());
                }
            }
        }
        while(fontNode!=null && isWithin(tmpNode,fontNode));
        return true;
    }

    /**
     * Same walk as transferFonts for FaceName entries under FaceNames, copying ID, CharSets,
     * UnicodeRanges, Panos, Name and Flags when present.
     */
    private static boolean transferFaceNames(Node parentNode, Element outputParentNode) throws Exception{
        Node tmpNode=null;
        tmpNode=findChild(parentNode,"FaceNames");
        if(tmpNode==null){
            return false;
        }
        Element faceNamesElement=outputDocument.createElement("FaceNames");
        outputParentNode.appendChild(faceNamesElement);
        appendNewLine(outputParentNode);
        Element faceNameElement=null;
        Node faceNameNode=tmpNode;
        do{
            faceNameNode=nextNode(faceNameNode);
            if(faceNameNode==null){
                return true;
            }
            if(faceNameNode.getNodeName().equals("FaceName")){
                faceNameElement=outputDocument.createElement("FaceName");
                faceNamesElement.appendChild(faceNameElement);
                appendNewLine(faceNamesElement);
                NamedNodeMap attributeMap=faceNameNode.getAttributes();
                if(attributeMap!=null){
                    if(attributeMap.getNamedItem("ID")!=null)
                        faceNameElement.setAttribute("ID",attributeMap.getNamedItem("ID").getNodeValue());
                    if(attributeMap.getNamedItem("CharSets")!=null)
                        faceNameElement.setAttribute("CharSets",attributeMap.getNamedItem("CharSets").getNodeValue());
                    if(attributeMap.getNamedItem("UnicodeRanges")!=null)
                        faceNameElement.setAttribute("UnicodeRanges",attributeMap.getNamedItem("UnicodeRanges").getNodeValue());
                    if(attributeMap.getNamedItem("Panos")!=null)
                        faceNameElement.setAttribute("Panos",attributeMap.getNamedItem("Panos").getNodeValue());
                    if(attributeMap.getNamedItem("Name")!=null)
                        faceNameElement.setAttribute("Name",attributeMap.getNamedItem("Name").getNodeValue());
                    if(attributeMap.getNamedItem("Flags")!=null)
                        faceNameElement.setAttribute("Flags",attributeMap.getNamedItem("Flags").getNodeValue());
                }
            }
        }
        while(faceNameNode!=null && isWithin(tmpNode,faceNameNode));
        return true;
    }

    /**
     * Emits a Styles list with one Style per StyleSheet, copying ID and the LineStyle, FillStyle
     * and TextStyle references. Line goes through transferLineStyle, which also records USE names;
     * Fill is flattened, and with includeTexts TextBlock, Char and Para are flattened too.
     */
    private static void transferStyleSheets(Node parentNode, Element outputParentNode) throws Exception{
        Node tmpNode1=null;
        tmpNode1=findChild(parentNode,"StyleSheets");
        if(tmpNode1==null){
            return;
        }
        Element stylesElement=outputDocument.createElement("Styles");
        outputParentNode.appendChild(stylesElement);
        appendNewLine(stylesElement);
        appendNewLine(outputParentNode);
        Element styleElement=null;
        Node styleSheetNode=findChild(tmpNode1,"StyleSheet");
        do{
            if(styleSheetNode==null){
                return;
            }
            styleElement=outputDocument.createElement("Style");
            stylesElement.appendChild(styleElement);
            appendNewLine(styleElement);
            appendNewLine(stylesElement);
            NamedNodeMap attributeMap=styleSheetNode.getAttributes();
            if(attributeMap!=null){
                if(attributeMap.getNamedItem("ID")!=null)
                    styleElement.setAttribute("ID",attributeMap.getNamedItem("ID").getNodeValue());
                if(attributeMap.getNamedItem("LineStyle")!=null)
                    styleElement.setAttribute("LineStyle",attributeMap.getNamedItem("LineStyle").getNodeValue());
                if(attributeMap.getNamedItem("FillStyle")!=null)
                    styleElement.setAttribute("FillStyle",attributeMap.getNamedItem("FillStyle").getNodeValue());
                if(attributeMap.getNamedItem("TextStyle")!=null)
                    styleElement.setAttribute("TextStyle",attributeMap.getNamedItem("TextStyle").getNodeValue());
            }
            Element tmpElement;
            Node lineNode=findChild(styleSheetNode,"Line");
            if(lineNode==null){
                // Each section is marked Defined when the sheet has it, with the values in a child
                // element such as LineStyle, and Refered when the sheet has none of that section.
                styleElement.setAttribute("LineMode","Refered");
            }
            else{
                styleElement.setAttribute("LineMode","Defined");
                tmpElement=outputDocument.createElement("LineStyle");
                styleElement.appendChild(tmpElement);
                appendNewLine(styleElement);
                transferLineStyle(lineNode,tmpElement);
            }
            Node fillStyleNode=findChild(styleSheetNode,"Fill");
            if(fillStyleNode==null){
                styleElement.setAttribute("FillMode","Refered");
            }
            else{
                styleElement.setAttribute("FillMode","Defined");
                tmpElement=outputDocument.createElement("FillStyle");
                styleElement.appendChild(tmpElement);
                appendNewLine(styleElement);
                copyChildElements(fillStyleNode,tmpElement);
            }
            if(includeTexts){
                Node textBlockStyleNode=findChild(styleSheetNode,"TextBlock");
                if(textBlockStyleNode==null){
                    styleElement.setAttribute("TextMode","Refered");
                }
                else{
                    styleElement.setAttribute("TextMode","Defined");
                    tmpElement=outputDocument.createElement("TextStyle");
                    styleElement.appendChild(tmpElement);
                    appendNewLine(styleElement);
                    copyChildElements(textBlockStyleNode,tmpElement);
                }
                Node charNode=findChild(styleSheetNode,"Char");
                if(charNode==null){
                    styleElement.setAttribute("CharMode","Refered");
                }
                else{
                    styleElement.setAttribute("CharMode","Defined");
                    tmpElement=outputDocument.createElement("CharStyle");
                    styleElement.appendChild(tmpElement);
                    appendNewLine(styleElement);
                    copyChildElements(charNode,tmpElement);
                }
                Node paraNode=findChild(styleSheetNode,"Para");
                if(paraNode==null){
                    styleElement.setAttribute("ParaMode","Refered");
                }
                else{
                    styleElement.setAttribute("ParaMode","Defined");
                    tmpElement=outputDocument.createElement("ParaStyle");
                    styleElement.appendChild(tmpElement);
                    appendNewLine(styleElement);
                    copyChildElements(paraNode,tmpElement);
                }
            }
            // The next StyleSheet is searched from the first node inside the current one;
            // findNextSibling can return a match just past StyleSheets, which the isWithin test in
            // the loop condition rejects.
            styleSheetNode=nextNode(styleSheetNode);
            styleSheetNode=findNextSibling(tmpNode1,styleSheetNode,"StyleSheet");
        }
        while(styleSheetNode!=null && isWithin(tmpNode1,styleSheetNode));
    }
    /**
     * Rejects a null name with an exception, so doTrans reports a missing path instead of
     * receiving a null document.
     */
    private static Document readDocument(String fileName) throws Exception {
        if (fileName == null) {
            throw new Exception("no File Exists");
        }
        return readDocument(new File(fileName));
    }

    /**
     * Parses without validation and with external general and parameter entities and external DTD
     * loading switched off. Any failure, including a parser that does not support one of these
     * features, returns null instead of throwing, so callers only learn that no document was
     * produced.
     */
    private static Document readDocument(File file) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(file);
            return document;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an empty DOM document for the output; on builder failure it returns null rather than
     * throwing.
     */
    public static Document createDocument() throws Exception {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.newDocument();
            return document;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Serializes the document to the file with a default identity Transformer, so no indentation
     * or encoding is set here. Configuration and transform failures are replaced by plain
     * Exceptions with fixed messages; other exceptions pass through.
     */
    public static void saveXMLFile(String fileName, Document document) throws Exception {
        Source source = new DOMSource(document);
        File outFile = new File(fileName);
        Result result = new StreamResult(outFile);
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            t.transform(source, result);
        }
        catch (TransformerConfigurationException e) {
            throw new Exception("Transformer Configuration Exception\n-----");
        }
        catch (TransformerException e) {
            throw new Exception("Transformer Exception\n" + "---------");
        }
        catch (Exception e) {
            throw e;
        }
    }

    // visio processing methods
    private static Node findChild(Node parentNode, String childName) {
        // Returns the first element with the exact name lying anywhere below parentNode in
        // document order, not only among its direct children, or null once the walk leaves
        // parentNode. For example findChild(visioDocumentNode, "Page") finds a Page nested under
        // Pages.
        Node tmpNode1 = parentNode;
        do {
            tmpNode1 = nextNode(tmpNode1);
            if (isElementNamed(tmpNode1, childName) &&
                isWithin(parentNode, tmpNode1)) {
                return tmpNode1;
            }
        }
        while (tmpNode1 != null && isWithin(parentNode, tmpNode1));
        return null;
    }

    private static Node findNextSibling(Node parentNode, Node childNode,
                                        String nextSiblingName) {
        // Returns the next element with the given name after childNode in document order, at any
        // depth. The name is tested before the isWithin bound, so the first node after leaving
        // parentNode can still be returned; callers that need containment check it again.
        Node tmpNode1 = childNode;
        do {
            tmpNode1 = nextNode(tmpNode1);
            if (isElementNamed(tmpNode1, nextSiblingName)) {
                return tmpNode1;
            }
        }
        while (tmpNode1 != null && isWithin(parentNode, tmpNode1));
        return null;
    }

    // next node in document order, skipping single line-break text nodes
    private static Node nextNode(Node currentNode) {
        // nextDomNode is repeated while the step lands on a text node holding a single line feed;
        // "\n" is skipped, but "\n  " with indentation is three characters long and is returned,
        // so callers filter the remaining text nodes themselves.
        Node tmpNode = currentNode;
        do {
            tmpNode = nextDomNode(tmpNode);
        } while (tmpNode != null && tmpNode.getNodeType() == Node.TEXT_NODE &&
                 tmpNode.getNodeValue() != null &&
                 tmpNode.getNodeValue().length() < 2 &&
                 tmpNode.getNodeValue().charAt(0) == 10);
        return tmpNode;
    }

    /**
     * Returns the pre-order successor: the first child when there is one, otherwise the next
     * sibling of the node or of its nearest ancestor that has one, and null past the last node. In
     * <R><A><B/><C/></A><D/></R>, B is followed by C, and C, having neither children nor a
     * sibling, by D.
     */
    private static Node nextDomNode(Node currentNode) {
        Node tmpNode = currentNode;
        if (tmpNode.hasChildNodes()) {
            return tmpNode.getFirstChild();
        }
        else {
            Node parentNode;
            while ((parentNode = tmpNode.getParentNode()) != null) {
                if (tmpNode.getNextSibling() != null) {
                    return tmpNode.getNextSibling();
                }
                tmpNode = parentNode;
            }
        }
        return null;
    }

    /**
     * Tests whether parentNode is a strict ancestor of childNode by climbing getParentNode. A node
     * is not within itself, and a null childNode gives false, which lets the walking loops end
     * when nextNode reaches the document end.
     */
    private static boolean isWithin(Node parentNode, Node childNode) {
        Node tmpNode = childNode;
        Node parentNode1 = tmpNode;
        while (parentNode1 != null) {
            parentNode1 = tmpNode.getParentNode();
            if (parentNode1 == parentNode) {
                return true;
            }
            tmpNode = parentNode1;
        }
        return false;
    }

    /**
     * Null-tolerant, case-sensitive test that a node is an element with exactly this name.
     */
    private static boolean isElementNamed(Node currentNode, String childName) {
        if (currentNode == null) {
            return false;
        }
        else if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
            return false;
        }
        else if (!currentNode.getNodeName().equals(childName)) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Scans the Master elements below mastersNode in document order and returns the first whose
     * Name or NameU equals masterName exactly, case included, or null. Because && binds tighter
     * than ||, each side pairs its own null check with its own comparison.
     */
    private static Node findMasterByName(String masterName) {
        Node tmpNode1 = null;
        tmpNode1 = findChild(mastersNode, "Master");
        while (tmpNode1 != null) {
            NamedNodeMap attrbuteMap = tmpNode1.getAttributes();
            if (attrbuteMap != null) {
                if (attrbuteMap.getNamedItem("Name") != null &&
                    attrbuteMap.getNamedItem("Name").getNodeValue().equals(
                            masterName) ||
                    attrbuteMap.getNamedItem("NameU") != null &&
                    attrbuteMap.getNamedItem("NameU").getNodeValue().equals(
                            masterName)) {
                    break;
                }
            }
            tmpNode1 = findNextSibling(mastersNode, tmpNode1,
                                       "Master");
        }
        return tmpNode1;
    }

    /**
     * Finds the Master whose ID equals masterId, then the Shape below it whose ID equals
     * masterShapeId; an empty masterShapeId returns the master's first Shape. Both searches
     * descend at any depth, so shapes nested in a master group are candidates too. For "2" and "5"
     * the result is shape 5 of master 2, or null when either is not found.
     */
    private static Node findMasterShape(String masterId,
                                               String masterShapeId) {
        Node tmpNode1 = null, masterNode;
        tmpNode1 = findChild(mastersNode, "Master");
        while (tmpNode1 != null) {
            NamedNodeMap attrbuteMap = tmpNode1.getAttributes();
            if (attrbuteMap != null) {
                if (attrbuteMap.getNamedItem("ID") != null &&
                    attrbuteMap.getNamedItem("ID").getNodeValue().equals(
                            masterId)) {
                    break;
                }
            }
            tmpNode1 = findNextSibling(mastersNode, tmpNode1,
                                       "Master");
        }
        if (tmpNode1 == null) {
            return null;
        }
        masterNode = tmpNode1;
        tmpNode1 = findChild(masterNode, "Shape");
        if (masterShapeId.length() == 0) {
            return tmpNode1;
        }
        while (tmpNode1 != null) {
            NamedNodeMap attrbuteMap = tmpNode1.getAttributes();
            if (attrbuteMap != null) {
                if (attrbuteMap.getNamedItem("ID") != null &&
                    attrbuteMap.getNamedItem("ID").getNodeValue().equals(
                            masterShapeId)) {
                    break;
                }
            }
            tmpNode1 = findNextSibling(masterNode, tmpNode1,
                                       "Shape");
        }
        return tmpNode1;
    }

    // add new line to XML
    private static void appendNewLine(Element outputParentNode) {
        if (!prettyPrint) {
            return;
        }
        if (outputParentNode == null) {
            return;
        }
        // The template is cloned rather than appended itself, since one DOM node can have only one
        // parent.
        Node newlineNode = newLineText.cloneNode(false);
        outputParentNode.appendChild((Text) newlineNode);
    }

    // create document id from a random number and the current time
    private static String createUuid() {
        // Joins a random integer from 1000000 to 1999999, obtained by scaling 1 plus Math.random()
        // by a million, with the current time in milliseconds, e.g. "1534210-" followed by the
        // millisecond count. The result does not follow the standard UUID layout.
        String uuid = "";
        int magic = 0;
        long timestamp = 0;
        magic = (int) ((1 + Math.random()) * 1000000);
        timestamp = (new Date()).getTime();
        uuid = Integer.toString(magic) + "-" + Long.toString(timestamp);
        return uuid;
    }

    // temporary variables
    private static Node visioDocumentNode;
    /**
     * mastersNode is read by findMasterByName and findMasterShape, so those lookups depend on
     * doTrans having set it for the current document.
     */
    private static Node mastersNode;
    private static Node pagesNode;
    private static Node pageNode;
    private static Node shapesNode;
    /**
     * Output roots kept static for the span of one doTrans call and reset in its finally block.
     */
    private static Element mapVisioDocElement, pagesElement;

}
