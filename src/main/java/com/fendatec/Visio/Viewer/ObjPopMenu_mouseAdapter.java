/*
 * Runs the action for one pop-up menu item on the VisioObjectsContainer. ObjPopMenu creates one
 * instance per item and fixes its MENUITEM_ code at construction, and actionPerformed switches on
 * that code. Most actions report whether anything changed, and the panel is repainted only then.
 * The page and information actions always repaint.
 */
package com.fendatec.Visio.Viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ObjPopMenu_mouseAdapter implements ActionListener{
  ObjPopMenu objPopMenu;
  VisioObjectsContainer adaptee;
  /**
   * One of the ObjPopMenu.MENUITEM_ codes; a value matching no case makes actionPerformed do
   * nothing.
   */
  int selectedItem;

  ObjPopMenu_mouseAdapter(ObjPopMenu adapter,VisioObjectsContainer adaptee,int item) {
    this.objPopMenu=adapter;
    this.adaptee=adaptee;
    selectedItem=item;
  }

  public void actionPerformed(ActionEvent e) {
    switch (selectedItem){
      case ObjPopMenu.MENUITEM_INC:
        if(adaptee.increaseCurrentObj()){
          objPopMenu.getMainFrm().getPanel().repaint();
        }
        break;
      case ObjPopMenu.MENUITEM_DEC:
        if(adaptee.decreaseCurrentObj()){
          objPopMenu.getMainFrm().getPanel().repaint();
        }
        break;
      case ObjPopMenu.MENUITEM_LEFT:
        if(adaptee.rotateCurrentObj(VisioViewer.TURN_LEFT)){
          objPopMenu.getMainFrm().getPanel().repaint();
        }
        break;
      case ObjPopMenu.MENUITEM_RIGHT:
        if(adaptee.rotateCurrentObj(VisioViewer.TURN_RIGHT)){
          objPopMenu.getMainFrm().getPanel().repaint();
        }
        break;
      case ObjPopMenu.MENUITEM_NORMAL:
        if(adaptee.rotateCurrentObj(VisioViewer.TURN_ORIGIN)){
          objPopMenu.getMainFrm().getPanel().repaint();
        }
        break;
      case ObjPopMenu.MENUITEM_PROPERTY:
        if(adaptee.showinfoCurrentObj()){
          objPopMenu.getMainFrm().getPanel().repaint();
        }
        break;
      // These branches call into getCurrentVisioObj directly, which returns null when nothing is
      // selected, so they depend on an object being selected.
      case ObjPopMenu.MENUITEM_NEXTPAGE:
        adaptee.getCurrentVisioObj().getVisioDoc().nextPage();
        objPopMenu.getMainFrm().getPanel().repaint();
        break;
      case ObjPopMenu.MENUITEM_PREVIOUSPAGE:
        adaptee.getCurrentVisioObj().getVisioDoc().previousPage();
        objPopMenu.getMainFrm().getPanel().repaint();
        break;
      case ObjPopMenu.MENUITEM_CUT:
        if(adaptee.removeCurrentObj()){
          objPopMenu.getMainFrm().getPanel().repaint();
        }
        break;
      case ObjPopMenu.MENUITEM_REG:
        // Toggles the information display; the information text is set only when switching it on,
        // and switching off leaves that text in place.
        if (!adaptee.getCurrentVisioObj().getIfShowInformation()){
          adaptee.getCurrentVisioObj().setDocInformation("Reg & Support: http://www.vendor.example");
          adaptee.getCurrentVisioObj().setIfShowInformation(true);
        }
        else{
          adaptee.getCurrentVisioObj().setIfShowInformation(false);
        }
        objPopMenu.getMainFrm().getPanel().repaint();
        break;
    }
  }

}
