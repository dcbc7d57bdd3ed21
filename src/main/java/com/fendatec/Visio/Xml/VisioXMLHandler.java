/*
 * Builds a VisioDoc from an XML Visio drawing as a SAX2 event handler. startDocument creates the
 * document, startElement turns each recognised element's attributes into model objects, characters
 * collects text and Base64 payloads, and endElement attaches the finished objects to their
 * parents. Integer section flags (0 before, 1 inside, 2 after) and the booleans inGeom, inText and
 * inForeignData decide which branch handles an element name, so most elements are read only while
 * their section is open. The current page, shape, style entry, geometry command, text paragraph
 * and foreign object stay in fields between callbacks, and a stack of group shapes tracks nesting.
 * getDocument hands out the result only after endDocument has run.
 */
package com.fendatec.Visio.Xml;

import com.fendatec.Visio.Docs.PageSheet.Layer;
import com.fendatec.Visio.Docs.PageSheet.PageProps;
import com.fendatec.Visio.Docs.VisioDoc;
import com.fendatec.Visio.Docs.VisioPage;
import com.fendatec.Visio.Shape.ForeignObject;
import com.fendatec.Visio.Shape.GeomCommand;
import com.fendatec.Visio.Shape.GeomInstructor;
import com.fendatec.Visio.Shape.Style.CharStyle;
import com.fendatec.Visio.Shape.Style.FillStyle;
import com.fendatec.Visio.Shape.Style.FontEntry;
import com.fendatec.Visio.Shape.Style.LineStyle;
import com.fendatec.Visio.Shape.Style.ParaStyle;
import com.fendatec.Visio.Shape.Style.StyleEntry;
import com.fendatec.Visio.Shape.Style.TabStyle;
import com.fendatec.Visio.Shape.Style.TextStyle;
import com.fendatec.Visio.Shape.Style.VisioField;
import com.fendatec.Visio.Shape.TextForm;
import com.fendatec.Visio.Shape.TextParagraph;
import com.fendatec.Visio.Shape.VisioShape;
import com.fendatec.Visio.Shape.VisioShapeContainer;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Base64;

/**
 * 采用SAX2解析XML格式visio图文件的处理器类
 */
public class VisioXMLHandler
    extends DefaultHandler {
  /**
   * Set only by endDocument and cleared by startDocument; getDocument returns null while it is
   * false, so a parse that stops early yields no document.
   */
  private boolean documentEnded = false; //置于visio解析完后返回的标志

  /**
   * True from a Geom start tag to its end tag; while set, any element that no earlier branch of
   * startElement claims and that carries an X attribute becomes a drawing instruction.
   */
  private boolean inGeom = false; //是否正在解析绘图命令

  /**
   * True between the start and end of a Text element; characters then appends to textBuffer, and
   * the cp, tp, pp and fld markers record offsets into it.
   */
  private boolean inText = false; //是否正在读取文本

  /**
   * True between ForeignData start and end tags; characters then copies the Base64 text into
   * foreignBuffer, but only when inText is false, because the text branch returns first.
   */
  private boolean inForeignData = false; //是否进行OLE/ActiveX等文件开始解析

  private VisioDoc doc = null;

  /**
   * Takes the value 1 inside either section, 2 after Pages closes, and 0 again after MasterShapes
   * closes; every shape-level branch requires 1.
   */
  private int pageSheetSection; //Pages/MasterShapes的解析状态：1为进行中

  /**
   * 0 before, 1 inside and 2 after StylesDesc; Colors, Fonts, FaceNames, Styles and MasterShapes
   * are recognised only while it is 1.
   */
  private int stylesDescSection; //StylesDesc的解析状态

  private int colorsSection; //Colors的解析状态

  private int fontsSection; //Fonts/FaceNames的解析状态

  private int stylesSection; //Styles的解析状态

  /**
   * 1 inside PageSheet and 2 after it; PageProps and Layer elements are read only while it is 1.
   */
  private int pageSheetState; //PageSheet的解析状态

  /**
   * Holds the cps count while a Text start tag is read, then is reset to 0 and used as the index
   * of the next cp marker, so after Text closes it equals the number of cp markers seen. tabCount,
   * paraCount and fieldCount follow the same pattern.
   */
  private int charCount = 0;

  private int tabCount = 0;

  private int paraCount = 0;

  private int fieldCount = 0;

  /**
   * Static, so it is shared by every handler in the JVM and is not reset by startDocument: indices
   * keep rising across parses, starting from 500 in the first one.
   */
  private static int nextColorIndex = 500; //直接给出RGB的颜色所分配的下一个颜色索引

  /**
   * value, attrValue, attrValue2, intValue and floatValue are scratch slots overwritten by each
   * branch and carry no meaning between callbacks.
   */
  private String value;

  private String attrValue;

  private String attrValue2;

  private String uuid;

  /**
   * Holds the text read so far in the current Text element, with tab and line-break markers
   * already replaced; its length at a marker tag is the offset stored for that run.
   */
  private String textBuffer; //当前读入的文本

  private StyleEntry styleEntry;

  /**
   * Receives page properties, layers and top-level shapes; set by each Page start tag and by
   * MasterShapes.
   */
  private VisioPage page;

  /**
   * Group shape whose Shapes children are being read, or null at the top level of a page; it is
   * pushed onto containerStack when its Shapes element opens.
   */
  private VisioShapeContainer container = null; //当前组合形状

  /**
   * Shape currently being filled: set at Shape start, cleared at Shape end, and set back to a
   * group when that group's Shapes element closes.
   */
  private VisioShape shape; //当前形状

  private FontEntry fontEntry;

  /**
   * Holds VisioShapeContainer objects; each push comes with depth++ and each removal with depth--,
   * so its size equals depth and index depth - 1 is the group that receives a finished child
   * shape.
   */
  private Vector containerStack; //嵌套的组合形状

  /**
   * Collects instructions between a Geom start tag and its end tag.
   */
  private GeomCommand geomCommand;

  private ForeignObject foreignObject; //其他OLE/ActiveX等对象

  /**
   * Paragraph built for the current Text element; its run starts and ends are filled in as markers
   * arrive.
   */
  private TextParagraph textParagraph;

  private PageProps pageProps;

  /**
   * Allocated once at 4096 * 1024 = 4,194,304 chars on the first ForeignData and reused for later
   * ones; characters grows it when an object's text does not fit.
   */
  private char[] foreignBuffer = null; //ForeignData的Base64字符

  private int foreignBufferLength = 0; //foreignBuffer中已用的长度

  private int intValue;

  private float floatValue;

  /**
   * Raised when a Shapes element opens inside a group and lowered when it closes; 0 means finished
   * shapes go straight to the page's meta shapes.
   */
  private int depth = 0; //组合形状的嵌套层数

  private byte[] tabBytes = {
      9};

  /**
   * One-character string for the tab character built from byte 9; characters substitutes it for
   * each ";&tabs" marker.
   */
  private String tabString = new String(tabBytes);

  byte[] lineBreakBytes = {
      10};

  /**
   * One-character string for the line feed built from byte 10; characters substitutes it for each
   * ";&lbrk" marker.
   */
  String lineBreak = new String(lineBreakBytes);

  public VisioXMLHandler() {
  }

  /**
   * Resets the per-parse state before the first element: the new VisioDoc gets type 3, every
   * section flag goes back to 0, and the group stack and depth start empty together.
   */
  public void startDocument() {
    documentEnded = false;
    doc = new VisioDoc();
    doc.setType(3);
    pageSheetState = 0;
    stylesDescSection = 0;
    pageSheetSection = 0;
    colorsSection = 0;
    fontsSection = 0;
    stylesSection = 0;
    styleEntry = null;
    depth = 0;
    containerStack = new Vector();
  }

  /**
   * Dispatches on the qualified name through one else-if chain, so only the first matching branch
   * runs and branch order matters; names are compared case-sensitively. Shape-level branches call
   * methods on the current shape, PageProps and Layer on the current page, and style parts on the
   * enclosing Style entry. Numeric attributes go through Integer.parseInt or Float.parseFloat, so
   * a value that is present but not numeric throws NumberFormatException out of the handler.
   */
  public void startElement(String uri, String localName, String qName,
                           Attributes attributes) {
    if (qName.equals("MapVisioDoc")) {
      attrValue = attributes.getValue("Texts");
      attrValue2 = attributes.getValue("HRScale");
      uuid = attributes.getValue("UUID");

      // Texts="Included" (trimmed, so surrounding spaces still match) enables the Fonts,
      // FaceNames, style-level TextStyle, CharStyle and ParaStyle, TextBlock, TextXForm and Text
      // branches; any other value, or none, clears the flag.
      if ( (attrValue != null) && (attrValue.trim().equals("Included"))) {
        doc.setIfCharsIncluded(true);
      }
      else {
        doc.setIfCharsIncluded(false);
      }

      if ( (attrValue2 != null) && (attrValue2.trim().equals("Locked"))) {
        doc.setIfHVScaleLocked(true);
      }
      else {
        doc.setIfHVScaleLocked(false);
      }
      doc.setUUID(uuid);
    }
    else if (qName.equals("StylesDesc")) {
      stylesDescSection = 1;
    }
    else if (qName.equals("Pages")) {
      // Gives the document a fresh page list; each Page is appended to it when its end tag
      // arrives.
      pageSheetSection = 1;
      doc.setVisioPages(new Vector());
    }
    else if ( (qName.equals("Page")) && (pageSheetSection == 1)) {
      page = doc.getNewPage();
      value = attributes.getValue("ID");
      if ( (value != null)) {
        intValue = Integer.parseInt(value);
        page.setID(intValue);
      }
      value = attributes.getValue("Name");
      if (value != null) {
        page.setName(value);
      }
      value = attributes.getValue("Background");
      if (value != null) {
        intValue = Integer.parseInt(value);
        // Background is set only for the value 1; any other number leaves the page's default.
        if (intValue == 1) {
          page.setBackground(true);
        }
      }
      value = attributes.getValue("BackPage");
      if (value != null) {
        intValue = Integer.parseInt(value);
        page.setBackPage(intValue);
      }
      value = attributes.getValue("ViewScale");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        page.setViewScale(floatValue);
      }
      value = attributes.getValue("ViewCenterX");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        page.setViewCenterX(floatValue);
      }
      value = attributes.getValue("ViewCenterY");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        page.setViewCenterY(floatValue);
      }
      value = attributes.getValue("ReviewerID");
      if (value != null) {
        intValue = Integer.parseInt(value);
        page.setReviewerID(intValue);
      }
      value = attributes.getValue("AssociatedPage");
      if (value != null) {
        intValue = Integer.parseInt(value);
        page.setAssociatedPage(intValue);
      }
      // Each page starts at the top level with no current group or shape, so its first Shapes
      // element pushes nothing onto the group stack.
      container = null;
      shape = null;
      depth = 0;
    }
    else if (qName.equals("PageSheet")) {
      pageSheetState = 1;
    }
    else if (qName.equals("Colors") && (stylesDescSection == 1)) {
      colorsSection = 1;
      // The colour map is keyed by the ID attribute; resolveColor later adds "#" colours to the
      // same map, so it must exist before any style or shape colour is resolved.
      doc.setColorEntries(new HashMap());
    }
    else if ( (qName.equals("Fonts") || qName.equals("FaceNames"))
             && (stylesDescSection == 1) && (doc.getIfCharsIncluded())) {
      // Fonts and FaceNames share one branch and one map; without included text, this map is never
      // created.
      fontsSection = 1;
      doc.setFontEntries(new HashMap());
    }
    else if (qName.equals("Styles") && (stylesDescSection == 1)) {
      stylesSection = 1;
      doc.setStyleEntries(new Vector());
    }
    else if (qName.equals("MasterShapes") && (stylesDescSection == 1)) {
      // MasterShapes reuses the page-section flag, so the Shape, Geom, Text and other shape
      // branches below fill the master page exactly as they fill ordinary pages.
      doc.newMasterPage();
      page = doc.getMasterPage();
      pageSheetSection = 1;
    }
    else if (qName.equals("PageProps") && (pageSheetState == 1)) {
      pageProps = new PageProps();
      value = attributes.getValue("PageWidth");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        pageProps.setPageWidth(floatValue);
      }
      value = attributes.getValue("PageHeight");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        pageProps.setPageHeight(floatValue);
      }
      value = attributes.getValue("ShdwOffsetX");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        pageProps.setShdwOffsetX(floatValue);
      }
      value = attributes.getValue("ShdwOffsetY");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        pageProps.setShdwOffsetY(floatValue);
      }
      value = attributes.getValue("PageScale");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        pageProps.setPageScale(floatValue);
      }
      value = attributes.getValue("DrawingScale");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        pageProps.setDrawingScale(floatValue);
      }
      value = attributes.getValue("DrawingSizeType");
      if (value != null) {
        intValue = Integer.parseInt(value);
        pageProps.setDrawingSizeType(intValue);
      }
      value = attributes.getValue("DrawingScaleType");
      if (value != null) {
        intValue = Integer.parseInt(value);
        pageProps.setDrawingScaleType(intValue);
      }
      value = attributes.getValue("InhibitSnap");
      if (value != null) {
        intValue = Integer.parseInt(value);
        pageProps.setInhibitSnap(intValue);
      }
      value = attributes.getValue("UIVisibility");
      if (value != null) {
        intValue = Integer.parseInt(value);
        pageProps.setUIVisibility(intValue);
      }
      value = attributes.getValue("ShdwType");
      if (value != null) {
        intValue = Integer.parseInt(value);
        pageProps.setShdwType(intValue);
      }
      value = attributes.getValue("ShdwObliqueAngle");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        pageProps.setShdwObliqueAngle(floatValue);
      }
      value = attributes.getValue("ShdwScaleFactor");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        pageProps.setShdwScaleFactor(floatValue);
      }
      page.setPageProps(pageProps);
    }
    else if (qName.equals("Layer") && (pageSheetState == 1)) {
      // The layer is added to the page first and removed again when it is rejected below, so a
      // rejected layer does not remain in the page's list.
      Layer layer = page.newLayer();
      value = attributes.getValue("IX");
      if (value == null) { //没有IX的层不保留
        page.remove(layer);
        return;
      }
      else {
        intValue = Integer.parseInt(value);
        layer.setIX(intValue);
      }
      value = attributes.getValue("Name");
      if (value != null) {
        layer.setName(value);
      }
      value = attributes.getValue("Color");
      if (value != null) {
        layer.setColor(value);
      }
      value = attributes.getValue("Status");
      if (value != null) {
        intValue = Integer.parseInt(value);
        if (intValue > 0) { //Status大于0的层不保留
          page.remove(layer);
          return;
        }
        else {
          layer.setStatus(intValue);
        }
      }
      value = attributes.getValue("Visible");
      if (value != null) {
        // Visible, Print, Active, Lock, Snap and Glue each become true only for "1" after
        // trimming; any other value sets false, and an absent attribute leaves the layer's
        // default.
        if (value.trim().equalsIgnoreCase("1")) {
          layer.setVisible(true);
        }
        else {
          layer.setVisible(false);
        }
      }
      value = attributes.getValue("Print");
      if (value != null) {
        if (value.trim().equalsIgnoreCase("1")) {
          layer.setPrint(true);
        }
        else {
          layer.setPrint(false);
        }
      }
      value = attributes.getValue("Active");
      if (value != null) {
        if (value.trim().equalsIgnoreCase("1")) {
          layer.setActive(true);
        }
        else {
          layer.setActive(false);
        }
      }
      value = attributes.getValue("Lock");
      if (value != null) {
        if (value.trim().equalsIgnoreCase("1")) {
          layer.setLock(true);
        }
        else {
          layer.setLock(false);
        }
      }
      value = attributes.getValue("Snap");
      if (value != null) {
        if (value.trim().equalsIgnoreCase("1")) {
          layer.setSnaped(true);
        }
        else {
          layer.setSnaped(false);
        }
      }
      value = attributes.getValue("Glue");
      if (value != null) {
        if (value.trim().equalsIgnoreCase("1")) {
          layer.setGlued(true);
        }
        else {
          layer.setGlued(false);
        }
      }
      value = attributes.getValue("NameUniv");
      if (value != null) {
        layer.setNameUniv(value);
      }
      value = attributes.getValue("ColorTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        layer.setColorTrans(floatValue);
      }
    }
    else if ( (qName.equals("Color")) && (colorsSection == 1)) {
      // Every Color needs an RGB attribute; its first character is dropped and the rest is stored
      // under the ID, so "#00FF00" is stored as "00FF00".
      attrValue = attributes.getValue("ID");
      attrValue2 = attributes.getValue("RGB");
      attrValue2 = attrValue2.substring(1);

      doc.getColorEntries().put(attrValue, attrValue2);
    }
    else if ( (qName.equals("Font")) && (fontsSection == 1)
             && doc.getIfCharsIncluded()) {
      fontEntry = new FontEntry();
      attrValue = attributes.getValue("ID");

      value = attributes.getValue("CharSet");
      fontEntry.setCharSet(value);

      value = attributes.getValue("PitchAndFamily");
      fontEntry.setPitchAndFamily(value);

      value = attributes.getValue("Attributes");
      fontEntry.setAttributes(value);

      value = attributes.getValue("Name");
      fontEntry.setName(value);

      // Weight and Unicode are parsed without a null check, so both must be present and numeric
      // for a Font to be stored under its ID.
      value = attributes.getValue("Weight");
      floatValue = Float.parseFloat(value);
      fontEntry.setWeight(floatValue);

      value = attributes.getValue("Unicode");
      intValue = Integer.parseInt(value);
      fontEntry.setUnicode(intValue);

      doc.getFontEntries().put(attrValue, fontEntry);
    }
    else if ( (qName.equals("FaceName")) && (fontsSection == 1)
             && doc.getIfCharsIncluded()) {
      // FaceName entries go into the same map as Font entries; CharSets is stored through the same
      // setter as a Font's CharSet, and Flags must be present and numeric.
      fontEntry = new FontEntry();
      attrValue = attributes.getValue("ID");

      value = attributes.getValue("CharSets");
      fontEntry.setCharSet(value);

      value = attributes.getValue("UnicodeRanges");
      fontEntry.setUnicodeRanges(value);

      value = attributes.getValue("Panos");
      fontEntry.setPanos(value);

      value = attributes.getValue("Name");
      fontEntry.setName(value);

      value = attributes.getValue("Flags");
      intValue = Integer.parseInt(value);
      fontEntry.setFlags(intValue);

      doc.getFontEntries().put(attrValue, fontEntry);
    }
    else if ( (qName.equals("Style")) && (stylesSection == 1)) {
      // Starts a style entry that the LineStyle, FillStyle, TextStyle, CharStyle and ParaStyle
      // elements below fill in; endElement appends it to the document's style list when Style
      // closes, and absent attributes keep the entry's defaults.
      styleEntry = new StyleEntry();
      value = attributes.getValue("ID");
      if (value != null) {
        intValue = Integer.parseInt(value);
        styleEntry.setStyleID(intValue);
      }

      value = attributes.getValue("LineStyle");
      if (value != null) {
        intValue = Integer.parseInt(value);
        styleEntry.setLineStyle(intValue);
      }

      value = attributes.getValue("FillStyle");
      if (value != null) {
        intValue = Integer.parseInt(value);
        styleEntry.setFillStyle(intValue);
      }

      value = attributes.getValue("TextStyle");
      if (value != null) {
        intValue = Integer.parseInt(value);
        styleEntry.setTextStyle(intValue);
      }

      value = attributes.getValue("LineMode");
      if (value != null) {
        styleEntry.setLineMode(value);
      }

      value = attributes.getValue("FillMode");
      if (value != null) {
        styleEntry.setFillMode(value);
      }

      value = attributes.getValue("TextMode");
      if (value != null) {
        styleEntry.setTextMode(value);
      }

      value = attributes.getValue("ParaMode");
      if (value != null) {
        styleEntry.setParaMode(value);
      }

      value = attributes.getValue("CharMode");
      if (value != null) {
        styleEntry.setCharMode(value);
      }
    }
    else if ( (qName.equals("LineStyle") && (stylesSection == 1))) {
      // Style-level line properties go to the enclosing Style entry, so this element must appear
      // inside a Style.
      LineStyle lineStyle = new LineStyle();

      value = attributes.getValue("LineWeight");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        lineStyle.setLineWeight(floatValue);
      }

      // LineColor may be a colour index or a "#" RGB value; resolveColor maps an absent attribute
      // to -1.
      value = attributes.getValue("LineColor");
      lineStyle.setLineColor(resolveColor(value));

      value = attributes.getValue("LinePattern");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setLinePattern(intValue);
        // Pattern numbers above 45 also read LinePatternUse, while 45 or below leaves it unset;
        // both arrowheads use the same cut-off.
        if (intValue > 45) {
          value = attributes.getValue("LinePatternUse");
          if (value != null) {
            lineStyle.setLinePatternUse(value);
          }
        }
      }

      value = attributes.getValue("LineCap");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setLineCap(intValue);
      }

      value = attributes.getValue("Rounding");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        lineStyle.setRounding(floatValue);
      }

      value = attributes.getValue("BeginArrow");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setBeginArrow(intValue);
        if (intValue > 45) {
          value = attributes.getValue("BeginArrowUse");
          if (value != null) {
            lineStyle.setBeginArrowUse(value);
          }
        }
      }

      value = attributes.getValue("EndArrow");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setEndArrow(intValue);
        if (intValue > 45) {
          value = attributes.getValue("EndArrowUse");
          if (value != null) {
            lineStyle.setEndArrowUse(value);
          }
        }
      }

      value = attributes.getValue("BeginArrowSize");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setBeginArrowSize(intValue);
      }

      value = attributes.getValue("EndArrowSize");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setEndArrowSize(intValue);
      }

      value = attributes.getValue("LineColorTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        lineStyle.setLineColorTrans(floatValue);
      }
      styleEntry.setTheLineStyle(lineStyle);
    }
    else if ( (qName.equals("FillStyle") && (stylesSection == 1))) {
      FillStyle fillStyle = new FillStyle();

      value = attributes.getValue("FillForegnd");
      // Colours go through resolveColor, so FillForegnd="3" stores index 3 while a "#"-prefixed
      // value registers a new colour entry and stores its new index.
      fillStyle.setFillForegnd(resolveColor(value));

      value = attributes.getValue("FillBkgnd");
      fillStyle.setFillBkgnd(resolveColor(value));

      value = attributes.getValue("FillPattern");
      if (value != null) {
        intValue = Integer.parseInt(value);
        fillStyle.setFillPattern(intValue);
      }

      value = attributes.getValue("ShdwForegnd");
      fillStyle.setShdwForegnd(resolveColor(value));

      value = attributes.getValue("ShdwBkgnd");
      fillStyle.setShdwBkgnd(resolveColor(value));

      value = attributes.getValue("ShdwPattern");
      if (value != null) {
        intValue = Integer.parseInt(value);
        fillStyle.setShdwPattern(intValue);
      }

      value = attributes.getValue("ShapeShdwType");
      if (value != null) {
        intValue = Integer.parseInt(value);
        fillStyle.setShapeShdwType(intValue);
      }

      value = attributes.getValue("FillForegndTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setFillForegndTrans(floatValue);
      }

      value = attributes.getValue("FillBkgndTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setFillBkgndTrans(floatValue);
      }

      value = attributes.getValue("ShdwForegndTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShdwForegndTrans(floatValue);
      }

      value = attributes.getValue("ShdwBkgndTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShdwBkgndTrans(floatValue);
      }

      value = attributes.getValue("ShapeShdwOffsetX");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShapeShdwOffsetX(floatValue);
      }

      value = attributes.getValue("ShapeShdwOffsetY");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShapeShdwOffsetY(floatValue);
      }

      value = attributes.getValue("ShapeShdwObliqueAngle");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShapeShdwObliqueAngle(floatValue);
      }

      value = attributes.getValue("ShapeShdwScaleFactor");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShapeShdwScaleFactor(floatValue);
      }
      styleEntry.setTheFillStyle(fillStyle);
    }
    else if ( (qName.equals("TextStyle") && (stylesSection == 1))
             && doc.getIfCharsIncluded()) {
      // Style-level text block settings are read only when text is included; TextDirection is true
      // only for "1" after trimming and false otherwise, including when the attribute is absent.
      TextStyle textStyle = new TextStyle();
      value = attributes.getValue("LeftMargin");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        textStyle.setLeftMargin(floatValue);
      }

      value = attributes.getValue("RightMargin");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        textStyle.setRightMargin(floatValue);
      }

      value = attributes.getValue("TopMargin");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        textStyle.setTopMargin(floatValue);
      }

      value = attributes.getValue("BottomMargin");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        textStyle.setBottomMargin(floatValue);
      }

      value = attributes.getValue("VerticalAlign");
      if (value != null) {
        intValue = Integer.parseInt(value);
        textStyle.setVerticalAlign(intValue);
      }

      value = attributes.getValue("TextBkgnd");
      if (value != null) {
        textStyle.setTextBkgnd(value);
      }

      value = attributes.getValue("DefaultTabStop");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        textStyle.setDefaultTabStop(floatValue);
      }

      value = attributes.getValue("TextDirection");
      if (value != null && value.trim().equals("1")) {
        textStyle.setTextDirection(true);
      }
      else {
        textStyle.setTextDirection(false);
      }

      value = attributes.getValue("TextBkgndTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        textStyle.setTextBkgndTrans(floatValue);
      }
      styleEntry.setTheTextStyle(textStyle);
    }
    else if (qName.equals("CharStyle") && (stylesSection == 1)
             && doc.getIfCharsIncluded()) {
      // Boolean attributes such as DblUnderline are set only for exactly "1", with no trimming,
      // and otherwise keep their defaults; ColorTrans defaults to 0 when absent.
      CharStyle charStyle = new CharStyle();
      value = attributes.getValue("Font");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setFont(intValue);
      }

      value = attributes.getValue("Color");
      if (value != null) {
        charStyle.setColor(value);
      }

      value = attributes.getValue("Style");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setStyle(intValue);
      }

      value = attributes.getValue("Case");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setCase(intValue);
      }

      value = attributes.getValue("Pos");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setPos(intValue);
      }

      value = attributes.getValue("FontScale");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        charStyle.setFontScale(floatValue);
      }

      value = attributes.getValue("Size");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        charStyle.setSize(floatValue);
      }

      value = attributes.getValue("DblUnderline");
      if (value != null && value.equals("1")) {
        charStyle.setDblUnderline(true);
      }

      value = attributes.getValue("Overline");
      if (value != null && value.equals("1")) {
        charStyle.setOverline(true);
      }

      value = attributes.getValue("Strikethru");
      if (value != null && value.equals("1")) {
        charStyle.setStrikethru(true);
      }

      value = attributes.getValue("DoubleStrikethrough");
      if (value != null && value.equals("1")) {
        charStyle.setDoubleStrikethrough(true);
      }

      value = attributes.getValue("RTLText");
      if (value != null && value.equals("1")) {
        charStyle.setRTLText(true);
      }

      value = attributes.getValue("UseVertical");
      if (value != null && value.equals("1")) {
        charStyle.setUseVertical(true);
      }

      value = attributes.getValue("Letterspace");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        charStyle.setLetterspace(floatValue);
      }

      value = attributes.getValue("ColorTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        charStyle.setColorTrans(floatValue);
      }
      else {
        charStyle.setColorTrans(0.0f);
      }

      value = attributes.getValue("AsianFont");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setAsianFont(intValue);
      }

      value = attributes.getValue("ComplexScriptFont");
      if (value != null) {
        charStyle.setComplexScriptFont(value);
      }

      value = attributes.getValue("LocalizeFont");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setLocalizeFont(intValue);
      }

      value = attributes.getValue("AsianFont");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setAsianFont(intValue);
      }

      value = attributes.getValue("ComplexScriptSize");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setComplexScriptSize(intValue);
      }

      value = attributes.getValue("LangID");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setLangID(intValue);
      }
      styleEntry.setTheCharStyle(charStyle);
    }
    else if (qName.equals("ParaStyle") && (stylesSection == 1)
             && doc.getIfCharsIncluded()) {
      // Flags is set only for exactly "1"; other attributes that are absent keep the ParaStyle
      // defaults.
      ParaStyle paraStyle = new ParaStyle();
      value = attributes.getValue("IndFirst");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setIndFirst(floatValue);
      }

      value = attributes.getValue("IndLeft");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setIndLeft(floatValue);
      }

      value = attributes.getValue("IndRight");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setIndRight(floatValue);
      }

      value = attributes.getValue("SpLine");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setSpLine(floatValue);
      }

      value = attributes.getValue("SpBefore");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setSpBefore(floatValue);
      }

      value = attributes.getValue("SpAfter");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setSpAfter(floatValue);
      }

      value = attributes.getValue("HorzAlign");
      if (value != null) {
        intValue = Integer.parseInt(value);
        paraStyle.setHorzAlign(intValue);
      }

      value = attributes.getValue("Bullet");
      if (value != null) {
        intValue = Integer.parseInt(value);
        paraStyle.setBullet(intValue);
      }

      value = attributes.getValue("BulletStr");
      if (value != null) {
        paraStyle.setBulletStr(value);
      }

      value = attributes.getValue("BulletFont");
      if (value != null) {
        intValue = Integer.parseInt(value);
        paraStyle.setBulletFont(intValue);
      }

      value = attributes.getValue("LocalizeBulletFont");
      if (value != null) {
        intValue = Integer.parseInt(value);
        paraStyle.setLocalizeBulletFont(intValue);
      }

      value = attributes.getValue("BulletFontSize");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setBulletFontSize(floatValue);
      }

      value = attributes.getValue("TextPosAfterBullet");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setTextPosAfterBullet(floatValue);
      }

      value = attributes.getValue("Flags");
      if (value != null && value.equals("1")) {
        paraStyle.setFlags(true);
      }
      styleEntry.setTheParaStyle(paraStyle);
    }
    else if ( (qName.equals("Shapes")) && (pageSheetSection == 1)) {
      // A Shapes element directly under a page finds no current group and pushes nothing; one
      // inside a group pushes that group and raises depth. Example: group G then Shapes gives
      // depth 1 and stack [G]; a group H inside it, then Shapes, gives depth 2 and stack [G, H].
      if (container != null) { //进入组合形状的子形状
        depth++;
        containerStack.add(container);
      }
    }
    else if ( (qName.equals("Shape")) && (pageSheetSection == 1)) {
      value = attributes.getValue("Type");
      // Type="Group" makes the shape a container with its own child list and also the current
      // group, so its following Shapes element nests under it; any other type yields a plain
      // shape.
      if (value != null && value.equals("Group")) {
        shape = new VisioShapeContainer();
        container = (VisioShapeContainer) shape;
        container.newVisioShapes();
        attrValue = attributes.getValue("DisplayMode");
        if (attrValue != null) {
          intValue = Integer.parseInt(attrValue);
          container.setDisplayMode(intValue);
        }
      }
      else {
        shape = new VisioShape();
      }
      shape.setScaleRatio(page.getScaleRatio()); //Page.scaleRatio
      shape.setCharsIncluded(doc.getIfCharsIncluded()); //VisioDoc.charsIncluded
      // Every shape gets its own geometry list and style entry before its child elements arrive;
      // the Line, Fill and TextBlock branches below write into that entry.
      shape.newGeomCommands();
      shape.setStyleEntry(new StyleEntry());

      // Style indices from the shape tag are kept twice, in the shape's style entry and as its
      // defaults.
      value = attributes.getValue("LineStyle");
      if (value != null) {
        intValue = Integer.parseInt(value);
        shape.getStyleEntry().setLineStyle(intValue);
        shape.setDefaultLineStyle(intValue);
      }

      value = attributes.getValue("FillStyle");
      if (value != null) {
        intValue = Integer.parseInt(value);
        shape.getStyleEntry().setFillStyle(intValue);
        shape.setDefaultFillStyle(intValue);
      }

      value = attributes.getValue("TextStyle");
      if (value != null) {
        intValue = Integer.parseInt(value);
        shape.getStyleEntry().setTextStyle(intValue);
        shape.setDefaultTextStyle(intValue);
      }

      value = attributes.getValue("HideText");
      if (value != null) {
        intValue = Integer.parseInt(value);
        // Only the value 1 hides the text; any other number leaves the shape's default.
        if (intValue == 1) {
          shape.setHideText(true);
        }
      }

      value = attributes.getValue("Name");
      if (value != null) {
        shape.setName(value);
      }

      value = attributes.getValue("PatternFlags");
      if (value != null) {
        intValue = Integer.parseInt(value);
        shape.setPatternFlags(intValue);
      }
    }
    else if ( (qName.equals("Line") && (pageSheetSection == 1))) {
      // Parsed like the style-level LineStyle, but attached to the current shape's style entry.
      LineStyle lineStyle = new LineStyle();

      value = attributes.getValue("LineWeight");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        lineStyle.setLineWeight(floatValue);
      }

      value = attributes.getValue("LineColor");
      lineStyle.setLineColor(resolveColor(value));

      value = attributes.getValue("LinePattern");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setLinePattern(intValue);
        if (intValue > 45) {
          value = attributes.getValue("LinePatternUse");
          if (value != null) {
            lineStyle.setLinePatternUse(value);
          }
        }
      }

      value = attributes.getValue("LineCap");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setLineCap(intValue);
      }

      value = attributes.getValue("Rounding");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        lineStyle.setRounding(floatValue);
      }

      value = attributes.getValue("BeginArrow");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setBeginArrow(intValue);
        if (intValue > 45) {
          value = attributes.getValue("BeginArrowUse");
          if (value != null) {
            lineStyle.setBeginArrowUse(value);
          }
        }
      }

      value = attributes.getValue("EndArrow");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setEndArrow(intValue);
        if (intValue > 45) {
          value = attributes.getValue("EndArrowUse");
          if (value != null) {
            lineStyle.setEndArrowUse(value);
          }
        }
      }

      value = attributes.getValue("BeginArrowSize");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setBeginArrowSize(intValue);
      }

      value = attributes.getValue("EndArrowSize");
      if (value != null) {
        intValue = Integer.parseInt(value);
        lineStyle.setEndArrowSize(intValue);
      }

      value = attributes.getValue("LineColorTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        lineStyle.setLineColorTrans(floatValue);
      }

      shape.getStyleEntry().setTheLineStyle(lineStyle);
    }
    else if ( (qName.equals("Fill") && (pageSheetSection == 1))) {
      FillStyle fillStyle = new FillStyle();

      value = attributes.getValue("FillForegnd");
      fillStyle.setFillForegnd(resolveColor(value));

      value = attributes.getValue("FillBkgnd");
      fillStyle.setFillBkgnd(resolveColor(value));

      value = attributes.getValue("FillPattern");
      if (value != null) {
        intValue = Integer.parseInt(value);
        fillStyle.setFillPattern(intValue);
        // Unlike the style-level FillStyle, a shape Fill also reads FillPatternUse when
        // FillPattern is above 45.
        if (intValue > 45) {
          value = attributes.getValue("FillPatternUse");
          if (value != null) {
            fillStyle.setFillPatternUse(value);
          }
        }
      }

      value = attributes.getValue("ShdwForegnd");
      fillStyle.setShdwForegnd(resolveColor(value));

      value = attributes.getValue("ShdwBkgnd");
      fillStyle.setShdwBkgnd(resolveColor(value));

      value = attributes.getValue("ShdwPattern");
      if (value != null) {
        intValue = Integer.parseInt(value);
        fillStyle.setShdwPattern(intValue);
      }

      value = attributes.getValue("ShapeShdwType");
      if (value != null) {
        intValue = Integer.parseInt(value);
        fillStyle.setShapeShdwType(intValue);
      }

      value = attributes.getValue("FillForegndTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setFillForegndTrans(floatValue);
      }

      value = attributes.getValue("FillBkgndTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setFillBkgndTrans(floatValue);
      }

      value = attributes.getValue("ShdwForegndTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShdwForegndTrans(floatValue);
      }

      value = attributes.getValue("ShdwBkgndTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShdwBkgndTrans(floatValue);
      }

      value = attributes.getValue("ShapeShdwOffsetX");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShapeShdwOffsetX(floatValue);
      }

      value = attributes.getValue("ShapeShdwOffsetY");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShapeShdwOffsetY(floatValue);
      }

      value = attributes.getValue("ShapeShdwObliqueAngle");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShapeShdwObliqueAngle(floatValue);
      }

      value = attributes.getValue("ShapeShdwScaleFactor");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        fillStyle.setShapeShdwScaleFactor(floatValue);
      }

      shape.getStyleEntry().setTheFillStyle(fillStyle);
    }
    else if ( (qName.equals("TextBlock") && (pageSheetSection == 1))) {
      // Margins and other text block settings are kept only when text is included; otherwise the
      // element is ignored.
      if (doc.getIfCharsIncluded()) {
        TextStyle textStyle = new TextStyle();
        value = attributes.getValue("LeftMargin");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          textStyle.setLeftMargin(floatValue);
        }

        value = attributes.getValue("RightMargin");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          textStyle.setRightMargin(floatValue);
        }

        value = attributes.getValue("TopMargin");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          textStyle.setTopMargin(floatValue);
        }

        value = attributes.getValue("BottomMargin");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          textStyle.setBottomMargin(floatValue);
        }

        value = attributes.getValue("VerticalAlign");
        if (value != null) {
          intValue = Integer.parseInt(value);
          textStyle.setVerticalAlign(intValue);
        }

        value = attributes.getValue("TextBkgnd");
        if (value != null) {
          textStyle.setTextBkgnd(value);
        }

        value = attributes.getValue("DefaultTabStop");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          textStyle.setDefaultTabStop(floatValue);
        }

        value = attributes.getValue("TextDirection");
        if (value != null && value.trim().equals("1")) {
          textStyle.setTextDirection(true);
        }
        else {
          textStyle.setTextDirection(false);
        }

        value = attributes.getValue("TextBkgndTrans");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          textStyle.setTextBkgndTrans(floatValue);
        }
        shape.getStyleEntry().setTheTextStyle(textStyle);
      }
    }
    else if ( (qName.equals("XForm") && (pageSheetSection == 1))) {
      // Width and Height set here are also the size that a later Foreign element passes to its
      // ForeignObject, so XForm must come before Foreign in a shape.
      value = attributes.getValue("Angle");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        shape.setAngle(floatValue);
      }

      value = attributes.getValue("PinX");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        shape.setPinX(floatValue);
      }

      value = attributes.getValue("PinY");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        shape.setPinY(floatValue);
      }

      value = attributes.getValue("LocPinX");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        shape.setLocPinX(floatValue);
      }

      value = attributes.getValue("LocPinY");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        shape.setLocPinY(floatValue);
      }

      value = attributes.getValue("FlipX");
      if (value != null) {
        intValue = Integer.parseInt(value);
        shape.setFlipX(intValue);
      }

      value = attributes.getValue("FlipY");
      if (value != null) {
        intValue = Integer.parseInt(value);
        shape.setFlipY(intValue);
      }

      value = attributes.getValue("Width");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        shape.setWidth(floatValue);
      }

      value = attributes.getValue("Height");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        shape.setHeight(floatValue);
      }
    }
    else if ( (qName.equals("TextXForm") && (pageSheetSection == 1))) {
      // A new TextForm replaces any earlier one on the shape, and it is created only when text is
      // included.
      if (doc.getIfCharsIncluded()) {
        shape.setTextForm(new TextForm());
        value = attributes.getValue("TxtPinX");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          shape.getTextForm().setTxtPinX(floatValue);
        }

        value = attributes.getValue("TxtPinY");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          shape.getTextForm().setTxtPinY(floatValue);
        }

        value = attributes.getValue("TxtWidth");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          shape.getTextForm().setTxtWidth(floatValue);
        }

        value = attributes.getValue("TxtHeight");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          shape.getTextForm().setTxtHeight(floatValue);
        }

        value = attributes.getValue("TxtLocPinX");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          shape.getTextForm().setTxtLocPinX(floatValue);
        }

        value = attributes.getValue("TxtLocPinY");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          shape.getTextForm().setTxtLocPinY(floatValue);
        }

        value = attributes.getValue("TxtAngle");
        if (value != null) {
          floatValue = Float.parseFloat(value);
          shape.getTextForm().setTxtAngle(floatValue);
        }
      }
    }
    else if ( (qName.equals("LayerMem") && (pageSheetSection == 1))) {
      value = attributes.getValue("LayerMember");
      // Stored as given; an absent attribute stores null.
      shape.setLayerMember(value);
    }

    else if ( (qName.equals("Geom") && (pageSheetSection == 1))) {
      // inGeom stays true until Geom closes, and endElement then appends this command to the
      // shape's geometry list.
      geomCommand = new GeomCommand();
      geomCommand.newInstructor();
      inGeom = true;

      value = attributes.getValue("NoFill");
      if (value != null) {
        intValue = Integer.parseInt(value);
        geomCommand.setNoFill(intValue);
      }

      value = attributes.getValue("NoLine");
      if (value != null) {
        intValue = Integer.parseInt(value);
        geomCommand.setNoLine(intValue);
      }

      value = attributes.getValue("NoShow");
      if (value != null) {
        intValue = Integer.parseInt(value);
        geomCommand.setNoShow(intValue);
      }
    }

    else if ( (pageSheetSection == 1) && inGeom) { //Geom中的绘图命令，元素名即命令名
      value = attributes.getValue("X");
      if (value != null) {
        GeomInstructor instructor = new GeomInstructor();
        // The element name is kept unchanged as the instruction, for example MoveTo or LineTo.
        instructor.instruct = qName;
        floatValue = Float.parseFloat(value);
        instructor.x = floatValue;
        attrValue = attributes.getValue("Y");
        if (attrValue != null) {
          floatValue = Float.parseFloat(attrValue);
          instructor.y = floatValue;
        }
        attrValue = attributes.getValue("A");
        if (attrValue != null) {
          // A POLYLINE formula keeps only the text after the first "(" without its last character,
          // so "POLYLINE(0,0,1,1)" becomes "0,0,1,1"; any other A must parse as a float.
          if (attrValue.toUpperCase().startsWith("POLYLINE")) {
            intValue = attrValue.indexOf("(");
            attrValue = attrValue.substring(intValue + 1);
            attrValue = attrValue.substring(0, attrValue.length() - 1);
            instructor.polyCoords = attrValue;
          }
          else {
            floatValue = Float.parseFloat(attrValue);
            instructor.a = floatValue;

            // An ArcTo whose A is exactly the string "0" is renamed LineTo and so treated as a
            // straight segment; "0.0" also parses to zero but keeps the ArcTo name.
            if (instructor.instruct.toUpperCase().equals("ARCTO")) {
              if (attrValue.equals("0")) {
                instructor.instruct = "LineTo";
              }
            }
          }
        }
        attrValue = attributes.getValue("B");
        if (attrValue != null) {
          floatValue = Float.parseFloat(attrValue);
          instructor.b = floatValue;
        }

        attrValue = attributes.getValue("C");
        if (attrValue != null) {
          floatValue = Float.parseFloat(attrValue);
          instructor.c = floatValue;
        }

        attrValue = attributes.getValue("D");
        if (attrValue != null) {
          floatValue = Float.parseFloat(attrValue);
          instructor.d = floatValue;
        }

        attrValue = attributes.getValue("E");
        if (attrValue != null) {
          // E is kept as raw text.
          instructor.e = attrValue;
        }
        geomCommand.add(instructor);
      }
    }

    else if ( (qName.equals("Tabs") && (pageSheetSection == 1))) {
      TabStyle tabStyle = new TabStyle();
      value = attributes.getValue("IX");
      if (value != null) {
        intValue = Integer.parseInt(value);
        tabStyle.setID(intValue);
      }

      value = attributes.getValue("Position");
      tabStyle.setPosition(value);

      value = attributes.getValue("Alignment");
      tabStyle.setAlignment(value);

      // The tab, character, paragraph and field lists on the shape are each created on the first
      // entry of their kind.
      if (shape.getTabsStyles() == null) {
        shape.newTabsStyles();
      }
      shape.getTabsStyles().add(tabStyle);
    }
    else if ( (qName.equals("Char") && (pageSheetSection == 1))) {
      CharStyle charStyle = new CharStyle();
      value = attributes.getValue("IX");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setID(intValue);
      }

      value = attributes.getValue("Font");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setFont(intValue);
      }

      value = attributes.getValue("Color");
      if (value != null) {
        charStyle.setColor(value);
      }

      value = attributes.getValue("Style");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setStyle(intValue);
      }

      value = attributes.getValue("Case");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setCase(intValue);
      }

      value = attributes.getValue("Pos");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setPos(intValue);
      }

      value = attributes.getValue("FontScale");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        charStyle.setFontScale(floatValue);
      }

      value = attributes.getValue("Size");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        charStyle.setSize(floatValue);
      }

      value = attributes.getValue("DblUnderline");
      if (value != null && value.equals("1")) {
        charStyle.setDblUnderline(true);
      }

      value = attributes.getValue("Overline");
      if (value != null && value.equals("1")) {
        charStyle.setOverline(true);
      }

      value = attributes.getValue("Strikethru");
      if (value != null && value.equals("1")) {
        charStyle.setStrikethru(true);
      }

      value = attributes.getValue("DoubleStrikethrough");
      if (value != null && value.equals("1")) {
        charStyle.setDoubleStrikethrough(true);
      }

      value = attributes.getValue("RTLText");
      if (value != null && value.equals("1")) {
        charStyle.setRTLText(true);
      }

      value = attributes.getValue("UseVertical");
      if (value != null && value.equals("1")) {
        charStyle.setUseVertical(true);
      }

      value = attributes.getValue("Letterspace");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        charStyle.setLetterspace(floatValue);
      }

      value = attributes.getValue("ColorTrans");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        charStyle.setColorTrans(floatValue);
      }
      else {
        charStyle.setColorTrans(0.0f);
      }

      value = attributes.getValue("AsianFont");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setAsianFont(intValue);
      }

      value = attributes.getValue("ComplexScriptFont");
      if (value != null) {
        charStyle.setComplexScriptFont(value);
      }

      value = attributes.getValue("LocalizeFont");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setLocalizeFont(intValue);
      }

      value = attributes.getValue("ComplexScriptSize");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setComplexScriptSize(intValue);
      }

      value = attributes.getValue("LangID");
      if (value != null) {
        intValue = Integer.parseInt(value);
        charStyle.setLangID(intValue);
      }

      if (shape.getCharStyles() == null) {
        shape.newCharStyles();
      }
      shape.getCharStyles().add(charStyle);
    }

    else if ( (qName.equals("Para") && (pageSheetSection == 1))) {
      ParaStyle paraStyle = new ParaStyle();
      value = attributes.getValue("IX");
      if (value != null) {
        intValue = Integer.parseInt(value);
        paraStyle.setID(intValue);
      }

      value = attributes.getValue("IndFirst");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setIndFirst(floatValue);
      }

      value = attributes.getValue("IndLeft");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setIndLeft(floatValue);
      }

      value = attributes.getValue("IndRight");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setIndRight(floatValue);
      }

      value = attributes.getValue("SpLine");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setSpLine(floatValue);
      }

      value = attributes.getValue("SpBefore");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setSpBefore(floatValue);
      }

      value = attributes.getValue("SpAfter");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setSpAfter(floatValue);
      }

      value = attributes.getValue("HorzAlign");
      if (value != null) {
        intValue = Integer.parseInt(value);
        paraStyle.setHorzAlign(intValue);
      }

      value = attributes.getValue("Bullet");
      if (value != null) {
        intValue = Integer.parseInt(value);
        paraStyle.setBullet(intValue);
      }

      value = attributes.getValue("BulletStr");
      if (value != null) {
        paraStyle.setBulletStr(value);
      }

      value = attributes.getValue("BulletFont");
      if (value != null) {
        intValue = Integer.parseInt(value);
        paraStyle.setBulletFont(intValue);
      }

      value = attributes.getValue("LocalizeBulletFont");
      if (value != null) {
        intValue = Integer.parseInt(value);
        paraStyle.setLocalizeBulletFont(intValue);
      }

      value = attributes.getValue("BulletFontSize");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setBulletFontSize(floatValue);
      }

      value = attributes.getValue("TextPosAfterBullet");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        paraStyle.setTextPosAfterBullet(floatValue);
      }

      value = attributes.getValue("Flags");
      if (value != null && value.equals("1")) {
        paraStyle.setFlags(true);
      }

      if (shape.getParaStyles() == null) {
        shape.newParaStyles();
      }
      shape.getParaStyles().add(paraStyle);
    }

    else if ( (qName.equals("Field") && (pageSheetSection == 1))) {
      VisioField visioField = new VisioField();
      value = attributes.getValue("IX");
      if (value != null) {
        intValue = Integer.parseInt(value);
        visioField.setIX(intValue);
      }

      value = attributes.getValue("Value");
      if (value != null) {
        visioField.setValue(value);
      }

      value = attributes.getValue("EditMode");
      if (value != null) {
        intValue = Integer.parseInt(value);
        visioField.setEditMode(intValue);
      }

      value = attributes.getValue("Format");
      if (value != null) {
        visioField.setFormat(value);
      }

      value = attributes.getValue("Type");
      if (value != null) {
        intValue = Integer.parseInt(value);
        visioField.setType(intValue);
      }

      value = attributes.getValue("UICat");
      if (value != null) {
        intValue = Integer.parseInt(value);
        visioField.setUICat(intValue);
      }

      value = attributes.getValue("UICod");
      if (value != null) {
        intValue = Integer.parseInt(value);
        visioField.setUICod(intValue);
      }

      value = attributes.getValue("UIFmt");
      if (value != null) {
        intValue = Integer.parseInt(value);
        visioField.setUIFmt(intValue);
      }

      value = attributes.getValue("Calendar");
      if (value != null) {
        intValue = Integer.parseInt(value);
        visioField.setCalendar(intValue);
      }

      value = attributes.getValue("ObjectKind");
      if (value != null) {
        intValue = Integer.parseInt(value);
        visioField.setObjectKind(intValue);
      }

      if (shape.getVisioFields() == null) {
        shape.newVisioFields();
      }
      shape.getVisioFields().add(visioField);
    }

    else if ( (qName.equals("Text") && (pageSheetSection == 1))
             &&  (doc.getIfCharsIncluded())) {

      // The cps, tps, pps and fps counts are passed to the TextParagraph constructor; a missing
      // count defaults to 1.
      value = attributes.getValue("cps");
      if (value != null) {
        charCount = Integer.parseInt(value);
      }
      else {
        charCount = 1;
      }

      value = attributes.getValue("tps");
      if (value != null) {
        tabCount = Integer.parseInt(value);
      }
      else {
        tabCount = 1;
      }

      value = attributes.getValue("pps");
      if (value != null) {
        paraCount = Integer.parseInt(value);
      }
      else {
        paraCount = 1;
      }

      value = attributes.getValue("fps");
      if (value != null) {
        fieldCount = Integer.parseInt(value);
      }
      else {
        fieldCount = 1;
      }

      textParagraph = new TextParagraph(charCount, tabCount, paraCount,
                                        fieldCount);

      // After construction the four counters become running indices for the markers inside this
      // Text, so they restart at 0.
      charCount = 0;
      tabCount = 0;
      paraCount = 0;
      fieldCount = 0;
      inText = true;
      // textBuffer starts empty, so marker offsets count from the first character of this text.
      textBuffer = "";
    }

    else if ( (qName.equals("cp") && (pageSheetSection == 1) && inText)
             &&  (doc.getIfCharsIncluded())) {
      value = attributes.getValue("IX");
      if (value != null) {
        intValue = Integer.parseInt(value);
      }
      else {
        intValue = 0;
      }
      // A cp marker records its IX (0 if absent) and the current text length as the start of run
      // charCount; after "Hello" has been read, the next cp starts at 5. tp and pp below work the
      // same way.
      textParagraph.setCharPointer(charCount, intValue);
      textParagraph.setCharStart(charCount, textBuffer.length()); //从0开始记
      charCount++;
    }
    else if ( (qName.equals("tp") && (pageSheetSection == 1) && inText)
             &&  (doc.getIfCharsIncluded())) {
      value = attributes.getValue("IX");
      if (value != null) {
        intValue = Integer.parseInt(value);
      }
      else {
        intValue = 0;
      }
      textParagraph.setTabsPointer(tabCount, intValue);
      textParagraph.setTabStart(tabCount, textBuffer.length()); //从0开始记
      tabCount++;
    }
    else if ( (qName.equals("pp") && (pageSheetSection == 1) && inText)
             &&  (doc.getIfCharsIncluded())) {
      value = attributes.getValue("IX");
      if (value != null) {
        intValue = Integer.parseInt(value);
      }
      else {
        intValue = 0;
      }
      textParagraph.setParaPointer(paraCount, intValue);
      textParagraph.setParaStart(paraCount, textBuffer.length()); //从0开始记
      paraCount++;
    }
    else if ( (qName.equals("fld") && (pageSheetSection == 1) && inText)
             &&  (doc.getIfCharsIncluded())) {
      value = attributes.getValue("IX");
      if (value != null) {
        intValue = Integer.parseInt(value);
      }
      else {
        intValue = 0;
      }

      // The start is recorded here without advancing fieldCount; endElement sets the end for the
      // same index and then advances it, so a field spans from its start tag to its end tag.
      textParagraph.setFieldPointer(fieldCount, intValue);
      textParagraph.setFieldStart(fieldCount, textBuffer.length()); //从0开始记
    }
    else if ( (qName.equals("Foreign") && (pageSheetSection == 1))) {
      // The foreign object takes the shape's width and height as set by an earlier XForm in the
      // same shape.
      foreignObject = new ForeignObject(shape.getWidth(), shape.getHeight()
          );
      value = attributes.getValue("ImgOffsetX");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        foreignObject.setImgOffsetX(floatValue);
      }

      value = attributes.getValue("ImgOffsetY");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        foreignObject.setImgOffsetY(floatValue);
      }

      value = attributes.getValue("ImgWidth");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        foreignObject.setImgWidth(floatValue);
      }

      value = attributes.getValue("ImgHeight");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        foreignObject.setImgHeight(floatValue);
      }
    }
    else if ( (qName.equals("ForeignData") && (pageSheetSection == 1) &&
               (foreignObject != null))) {

      value = attributes.getValue("ForeignType");
      if (value != null) {
        foreignObject.setForeignType(value);
      }

      value = attributes.getValue("ObjectType");
      if (value != null) {
        intValue = Integer.parseInt(value);
        foreignObject.setObjectType(intValue);
      }

      value = attributes.getValue("ShowAsIcon");
      if (value != null) {
        intValue = Integer.parseInt(value);
        if (intValue == 1) {
          foreignObject.setShowAsIcon(true);
        }
      }

      value = attributes.getValue("ObjectWidth");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        foreignObject.setObjectWidth(floatValue);
      }

      value = attributes.getValue("ObjectHeight");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        foreignObject.setObjectHeight(floatValue);
      }

      value = attributes.getValue("MappingMode");
      if (value != null) {
        intValue = Integer.parseInt(value);
        foreignObject.setMappingMode(intValue);
      }

      value = attributes.getValue("ExtentX");

      if (value != null) {
        floatValue = Float.parseFloat(value);
        // Extents below zero are shifted by 65536, turning a signed 16-bit value into its unsigned
        // value: -1 becomes 65535 and -32768 becomes 32768.
        if (floatValue < 0) {
          floatValue = floatValue + 65536;
        }
        foreignObject.setExtentX(floatValue);
      }

      value = attributes.getValue("ExtentY");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        if (floatValue < 0) {
          floatValue = floatValue + 65536;
        }
        foreignObject.setExtentY(floatValue);
      }

      value = attributes.getValue("CompressionType");
      if (value != null) {
        foreignObject.setCompressionType(value);
      }

      value = attributes.getValue("CompressionLevel");
      if (value != null) {
        floatValue = Float.parseFloat(value);
        foreignObject.setCompressionLevel(floatValue);
      }

      if (foreignBuffer == null) { //首次使用时分配缓冲区，之后重复使用
        foreignBuffer = new char[4096 * 1024];
      }
      // Each ForeignData starts writing at offset 0; leftover characters from an earlier object
      // are never decoded, because only foreignBufferLength chars are read.
      foreignBufferLength = 0;
      inForeignData = true;
    }
  }

  /**
   * The parser chooses the chunk boundaries, so one text may arrive over several calls; text
   * inside Text goes to textBuffer and returns early.
   */
  public void characters(char[] ch, int start, int length) {
    if (inText) {
      textBuffer = textBuffer + new String(ch, start, length);

      // The whole buffer is searched after each append, so a marker split across two chunks is
      // replaced once its second half arrives; ";&tabs" and ";&lbrk" hold no regex metacharacters,
      // so replaceAll matches them literally.
      if (textBuffer.indexOf(";&tabs") >= 0) { //替换为制表符
        textBuffer = textBuffer.replaceAll(";&tabs", tabString);
      }

      if (textBuffer.indexOf(";&lbrk") >= 0) { //替换为换行符
        textBuffer = textBuffer.replaceAll(";&lbrk", lineBreak);
      }
      return;
    }

    if (inForeignData) {
      // When a chunk does not fit, the capacity becomes the larger of double the old size and
      // exactly what is needed. Example: a capacity of 4,194,304 with 4,194,000 used leaves 304
      // free, so a 500-char chunk grows the buffer to 8,388,608 and copies the used part over.
      if (length > foreignBuffer.length - foreignBufferLength) {
        int newLength = Math.max(foreignBuffer.length * 2,
                                 foreignBufferLength + length);
        char[] grown = new char[newLength];
        System.arraycopy(foreignBuffer, 0, grown, 0, foreignBufferLength);
        foreignBuffer = grown;
      }
      System.arraycopy(ch, start, foreignBuffer, foreignBufferLength, length);
      foreignBufferLength += length;
    }
  }

  /**
   * Closes what startElement opened, using the same section flags; finished pages, styles, shapes,
   * geometry, text and foreign objects are attached to their parents here.
   */
  public void endElement(String uri, String localName, String qName) {
    if (qName.equals("PageSheet") && (pageSheetState == 1)) {
      pageSheetState = 2;
    }
    else if (qName.equals("StylesDesc") && (stylesDescSection == 1)) {
      stylesDescSection = 2;
    }
    else if (qName.equals("Pages") && (pageSheetSection == 1)) {
      pageSheetSection = 2;
    }
    else if ( (qName.equals("Page")) && (pageSheetSection == 1)) {
      // A page is added to the list only when it closes, after all its shapes have been attached.
      doc.getVisioPages().add(page);
    }

    else if (qName.equals("Colors") && (colorsSection == 1)) {
      colorsSection = 2;
    }

    else if (qName.equals("Styles") && (stylesSection == 1)) {
      stylesSection = 2;
    }
    else if (qName.equals("MasterShapes") && (pageSheetSection == 1)) {
      (doc.getMasterPage()).arrangeMasterCoord();
      // After the master shapes are read, the master page rearranges its coordinates, and the
      // section flag returns to 0 rather than 2.
      pageSheetSection = 0;
    }
    else if (qName.equals("Style") && (stylesSection == 1)) {
      // Appends the entry built by the Style start tag, together with any style parts read inside
      // it.
      doc.getStyleEntries().add(styleEntry);
    }
    else if ( (qName.equals("Shapes")) && (pageSheetSection == 1)) {
      //子形状结束，回到外层组合形状
      {
        // Undoes the push made at the matching Shapes start; the top-level Shapes of a page pushed
        // nothing, so depth drops from 0 to -1 and is clamped back to 0.
        depth--;
        if (depth < 0) {
          depth = 0;
        }
        else {
          // The group just finished becomes the current shape again, so its own Shape end tag
          // attaches it to its parent, and the outer group, if any, becomes the container. With
          // stack [G, H] and depth 2, closing H's Shapes gives depth 1, shape H, stack [G] and
          // container G.
          container = (VisioShapeContainer) containerStack.get(depth);
          shape = container;
          containerStack.remove(depth);
          if (depth == 0) {
            container = null;
          }
          else {
            container = (VisioShapeContainer) containerStack.get(depth - 1);
          }
        }
      }
    }
    else if ( (qName.equals("Shape")) && (pageSheetSection == 1)) {
      // A finished shape goes to the group at index depth - 1 when depth > 0, and otherwise to the
      // page's meta shapes.
      if (shape != null) {
        if (depth > 0) {
          ( (VisioShapeContainer) containerStack.get(depth - 1)).getVisioShapes().
              add(shape);
        }
        else {
          page.getMetaShapes().add(shape);
        }
      }
      // Once shape is cleared, any shape-level element must sit inside a Shape element.
      shape = null;
    }
    else if ( (qName.equals("Geom") && (pageSheetSection == 1))) {
      // Geometry, text and foreign data each record a comSequence value (1, 2 and 3) on the shape
      // when they close, and a later one overwrites an earlier one.
      shape.getGeomCommands().add(geomCommand);
      shape.setComSequence(1);
      inGeom = false;
    }

    else if ( (qName.equals("fld") && (pageSheetSection == 1) && inText)) {
      // Uses the same fieldCount index as the fld start tag, then advances it for the next field.
      textParagraph.setFieldEnd(fieldCount, textBuffer.length());
      fieldCount++;
    }
    else if ( (qName.equals("Text") && (pageSheetSection == 1))
             &&  (doc.getIfCharsIncluded())) {
      // The text is stored after all marker replacements; only the last char, tab and paragraph
      // runs get an end here, set to text length + 10, past the final character, so a 12-character
      // text ends its last run at 22.
      textParagraph.setText(textBuffer);
      if (charCount > 0) {
        textParagraph.setCharEnd(charCount - 1, textBuffer.length() + 10);
      }
      if (tabCount > 0) {
        textParagraph.setTabEnd(tabCount - 1, textBuffer.length() + 10);
      }
      if (paraCount > 0) {
        textParagraph.setParaEnd(paraCount - 1, textBuffer.length() + 10);
      }
      // The paragraph is linked to its shape before arrangePointers runs and is then attached to
      // the shape.
      textParagraph.setParent(shape);
      textParagraph.arrangePointers();
      shape.setTextParagraph(textParagraph);
      shape.setComSequence(2);
      inText = false;
    }

    else if ( (qName.equals("ForeignData") && (pageSheetSection == 1) &&
               inForeignData)) {
      inForeignData = false;
      // An empty ForeignData leaves the foreign object without decoded bytes.
      if (foreignBufferLength > 0) {
        value = String.copyValueOf(foreignBuffer, 0, foreignBufferLength);

        try {
          // The MIME decoder ignores characters outside the Base64 alphabet, such as line breaks;
          // on a decoding error the stack trace is printed and parsing continues without assigning
          // foreignDataByte.
          foreignObject.foreignDataByte = Base64.getMimeDecoder().decode(value);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        foreignBufferLength = 0;
      }
      shape.setComSequence(3);
    }
    else if ( (qName.equals("Foreign") && (pageSheetSection == 1))) {

      // The foreign object is attached only when Foreign closes, after its ForeignData has been
      // decoded.
      shape.setForeignObject(foreignObject);
    }

  }

  /**
   * Runs only when the parser reaches the end of the input, marking the document as ready for
   * getDocument.
   */
  public void endDocument() {
    documentEnded = true;
  }

  /**
   * 解析完成后返回文档，否则返回null
   * @return VisioDoc
   */
  public VisioDoc getDocument() {
    if (documentEnded) {
      return doc;
    }
    return null;
  }

  /**
   * Turns a colour attribute into a colour index: null gives -1, "#"-prefixed text is stored in
   * the document's colour map under the next index and that index is returned, and any other text
   * is parsed as an index. On a first parse "#FF8000" stores "FF8000" under "500" and returns 500,
   * the next "#" colour gets 501, and "4" returns 4. The map must already exist from a Colors
   * element.
   */
  private int resolveColor(String s) {
    int color = -1;
    if (s != null) {
      if (s.charAt(0) == '#') {
        // 直接给出的RGB颜色，登记为新的颜色项
        String colorId = Integer.toString(nextColorIndex);
        String colorValue = s.substring(1);
        doc.getColorEntries().put(colorId, colorValue);
        color = nextColorIndex;
        nextColorIndex++;
      }
      else {
        // 颜色索引
        color = Integer.parseInt(s);
      }
    }
    return color;
  }
}
