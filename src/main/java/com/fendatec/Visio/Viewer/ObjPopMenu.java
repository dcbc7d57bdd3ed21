/*
 * Builds the AWT pop-up menu of actions on the selected drawing object: zoom in and out, rotate
 * left or right, reset the angle, toggle its properties, page through its document, remove it, and
 * a purchase item. Each item gets its own ObjPopMenu_mouseAdapter holding a MENUITEM_ code. That
 * adapter runs the action on the shared VisioObjectsContainer and repaints the main panel.
 * handleEnables turns the two page items on or off from the selected object's document, and
 * setLanguage relabels every item.
 */
package com.fendatec.Visio.Viewer;

import com.fendatec.Visio.Interface.VisioPanel;

import java.awt.MenuItem;
import java.awt.PopupMenu;

public class ObjPopMenu extends PopupMenu{
  /**
   * Action codes handed to each listener; ObjPopMenu_mouseAdapter switches on them, so the values
   * must stay distinct.
   */
  protected static final int MENUITEM_INC=1;
  protected static final int MENUITEM_DEC=2;
  protected static final int MENUITEM_LEFT=3;
  protected static final int MENUITEM_RIGHT=4;
  protected static final int MENUITEM_NORMAL=5;
  protected static final int MENUITEM_PROPERTY=6;
  protected static final int MENUITEM_NEXTPAGE=7;
  protected static final int MENUITEM_PREVIOUSPAGE=8;
  protected static final int MENUITEM_CUT=9;
  protected static final int MENUITEM_REG=10;

  private MenuItem increaseItem=new MenuItem();
  private MenuItem decreaseItem=new MenuItem();
  private MenuItem turnLeftItem=new MenuItem();
  private MenuItem turnRightItem=new MenuItem();
  private MenuItem originalItem=new MenuItem();
  private MenuItem propertyItem=new MenuItem();
  private MenuItem nextPageItem=new MenuItem();
  private MenuItem previousPageItem=new MenuItem();
  private MenuItem removeItem=new MenuItem();
  private MenuItem purchaseItem=null;
  private VisioPanel mainPanel;
  private VisioObjectsContainer container;
  /**
   * Defaults to "zh", so the constructor's initLabels call applies the ZH labels.
   */
  private String language="zh";


  public ObjPopMenu(VisioPanel mainFrm,VisioObjectsContainer container){
    super();
    mainPanel=mainFrm;
    this.container=container;
    
    // Created before initLabels, which sets its label and would throw NullPointerException on a
    // null item.
    purchaseItem=new MenuItem();
    initLabels();
    
    increaseItem.addActionListener(new ObjPopMenu_mouseAdapter(this,this.container,MENUITEM_INC));
    decreaseItem.addActionListener(new ObjPopMenu_mouseAdapter(this,this.container,MENUITEM_DEC));
    turnLeftItem.addActionListener(new ObjPopMenu_mouseAdapter(this,this.container,MENUITEM_LEFT));
    turnRightItem.addActionListener(new ObjPopMenu_mouseAdapter(this,this.container,MENUITEM_RIGHT));
    originalItem.addActionListener(new ObjPopMenu_mouseAdapter(this,this.container,MENUITEM_NORMAL));
    propertyItem.addActionListener(new ObjPopMenu_mouseAdapter(this,this.container,MENUITEM_PROPERTY));
    nextPageItem.addActionListener(new ObjPopMenu_mouseAdapter(this,this.container,MENUITEM_NEXTPAGE));
    previousPageItem.addActionListener(new ObjPopMenu_mouseAdapter(this,this.container,MENUITEM_PREVIOUSPAGE));
    removeItem.addActionListener(new ObjPopMenu_mouseAdapter(this,this.container,MENUITEM_CUT));
    purchaseItem.addActionListener(new ObjPopMenu_mouseAdapter(this,this.container,MENUITEM_REG));

    add(increaseItem);
    add(decreaseItem);
    add(turnLeftItem);
    add(turnRightItem);
    add(originalItem);
    add(propertyItem);
    addSeparator();

    add(nextPageItem);
    add(previousPageItem);
    addSeparator();

    add(removeItem);
    addSeparator();
    
    add(purchaseItem);
    
    setEnabled(true);

    // An AWT PopupMenu needs a parent component before it can be shown, so the menu is attached to
    // the main panel here.
    mainPanel.getPanel().add(this);
  }

  protected VisioPanel getMainFrm(){
    return mainPanel;
  }

  public void handleEnables(){
    // With no container or no selection both page items are disabled; the other items are never
    // toggled by this method.
    if (container==null || container.getSelectedIndex()<0){
      nextPageItem.setEnabled(false);
      previousPageItem.setEnabled(false);
    }else{
      if(container.getCurrentVisioObj().getVisioDoc().getCurrentPage()>0){
        previousPageItem.setEnabled(true);
      }
      else{
        previousPageItem.setEnabled(false);
      }
      // Next is enabled only when a page exists after the current one: with 3 pages and current
      // page 2, 2<2 fails, so next is disabled while previous stays enabled.
      if(container.getCurrentVisioObj().getVisioDoc().getPagesCount()>0 && container.getCurrentVisioObj().getVisioDoc().getCurrentPage()<container.getCurrentVisioObj().getVisioDoc().getPagesCount()-1){
        nextPageItem.setEnabled(true);
      }
      else{
        nextPageItem.setEnabled(false);
      }
    }
  }

  public void setLanguage(String lang){
    language=lang;
    // Relabels at once, so a menu that is already built switches language.
    initLabels();
  }

  private void initLabels(){
    // Only "ZH" and "EN" are recognised, case-insensitively; any other code leaves the existing
    // labels untouched, and a null code throws NullPointerException.
    if (language.equalsIgnoreCase("ZH")){
      increaseItem.setLabel("\u653e\u5927");
      decreaseItem.setLabel("\u7f29\u5c0f");
      turnLeftItem.setLabel("\u5de6\u8f6c");
      turnRightItem.setLabel("\u53f3\u8f6c");
      originalItem.setLabel("\u6b63\u89d2");
      propertyItem.setLabel("\u5c5e\u6027");
      nextPageItem.setLabel("\u4e0b\u4e00\u9875");
      previousPageItem.setLabel("\u4e0a\u4e00\u9875");
      removeItem.setLabel("\u5220\u9664");
      purchaseItem.setLabel("\u8d2d\u4e70");
    }
    else if (language.equalsIgnoreCase("EN")){
      increaseItem.setLabel("Increase");
      decreaseItem.setLabel("Decrease");
      turnLeftItem.setLabel("Turn Left");
      turnRightItem.setLabel("Turn Right");
      originalItem.setLabel("Original");
      propertyItem.setLabel("Property");
      nextPageItem.setLabel("Next Page");
      previousPageItem.setLabel("Previous Page");
      removeItem.setLabel("Remove");
      purchaseItem.setLabel("Purchase");
    }
  }
//end class
}
