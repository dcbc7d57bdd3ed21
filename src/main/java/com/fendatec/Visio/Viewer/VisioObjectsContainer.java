/*
 * Holds a viewer's drawing objects in paint order, tracks which one is selected, and keeps undo
 * and redo stacks of add, remove and position entries. handleMouseEvent offers mouse events to the
 * objects, and a press selects an object and moves it to the end so draw paints it last, on top.
 * Editing methods act on the selected object and return whether anything changed. add and remove
 * push undo entries and empty the redo stack, while unDo and reDo move entries between the two
 * stacks.
 */
package com.fendatec.Visio.Viewer;

import com.fendatec.Visio.Interface.VisioListener;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class VisioObjectsContainer implements VisioListener {
  private Vector visioObjs;
  private Vector undoVector;
  private Vector redoVector;
  /**
   * Index of the selected object, or -1 for none.
   */
  private int selectedIndex;
  /**
   * Cursor for next and previous; every getVisioObj call moves it, including the loops in draw,
   * toString and handleMouseEvent.
   */
  private int currentIndex;
  private VisioLib visioLib;

  public VisioObjectsContainer() {
    visioObjs=new Vector();
    undoVector=new Vector();
    redoVector=new Vector();
    currentIndex=0;
    selectedIndex=-1;
  }

  public VisioObjectsContainer(VisioLib visioLib) {
    visioObjs=new Vector();
    undoVector=new Vector();
    redoVector=new Vector();
    currentIndex=0;
    this.visioLib=visioLib;
    selectedIndex=-1;
  }

  public MouseHandleState handleMouseEvent(int id,MouseEvent e,Component c){
    VisioObject visioObj;
    MouseHandleState mouseHandleState=new MouseHandleState();

    // Objects are asked in list order, and the first whose result has ifDone or ifNextProcess ends
    // the scan; the returned state is that of the last object asked.
    for(int i=0;i<this.getLength();i++){
      visioObj=getVisioObj(i);
      // While an object is selected, drags and releases go only to that object.
      if ((id==MouseEvent.MOUSE_DRAGGED||id==MouseEvent.MOUSE_RELEASED) &&
          selectedIndex>=0 && i!=selectedIndex){
        continue;
      }
      if (visioObj!=null) mouseHandleState=visioObj.handleMouseEvent(id,e,c);
      if (mouseHandleState.ifDone||mouseHandleState.ifNextProcess){
        switch (id){
          case MouseEvent.MOUSE_PRESSED:
            // Only a press changes the selection, and the loop breaks at once, so the indices
            // shifted by moveSelectedToEnd are never used.
            this.selectedIndex=i;
            moveSelectedToEnd();
            break;
        }
        break;
      }
    }
    // A release that no object processed while something was selected clears the selection and
    // asks for a repaint.
    if (mouseHandleState.ifProcessed==false&&
        id==MouseEvent.MOUSE_RELEASED&&selectedIndex>=0){
      this.setSelectedIndex(-1);
      mouseHandleState.ifRepaint=true;
    }
    return mouseHandleState;
  }

  public boolean unDo(){
    // Works on the newest undo entry; an entry lacking a command or object returns false and stays
    // on the stack.
    int i=undoVector.size()-1;
    if(i<0) return false;
    unDoItem unDoItem=(unDoItem)undoVector.get(i);
    if(unDoItem.Command!=null&&unDoItem.visioObj!=null){
      if(unDoItem.Command.equals("remove")){
        // The object is appended, so it returns at the end of the paint order, not at its old
        // position.
        unDoItem.visioObj.setVisioLibrary(visioLib);
        visioObjs.add(unDoItem.visioObj);
        redoVector.add(unDoItem);
      }
      else if(unDoItem.Command.equals("add")){
        for(int j=0;j<getLength();j++){
          if (getVisioObj(j).equals(unDoItem.visioObj)){
            visioObjs.remove(j);
            // Keeps the selection on the same object: with 3 selected and object 1 removed, the
            // selection becomes 2.
            if (j==selectedIndex) selectedIndex=-1;
            else if (j<selectedIndex) selectedIndex--;
            break;
          }
        }
        redoVector.add(unDoItem);
      }
      else if(unDoItem.Command.equals("arrangePosi")){
        int j=0;
        while(j<getLength()){
          if (getVisioObj(j).equals(unDoItem.visioObj)) break;
          j++;
        }

        if (j<getLength()){
          VisioObject visioObj=getVisioObj(j);
          Rectangle2D.Float tempRect1=visioObj.transCoord();
          float tempAngle1=visioObj.getDspAngle();

          // Swaps the stored bounds and angle with the current ones, so the same entry can later
          // be redone with the values just replaced.
          visioObj.reSetGeogBound(unDoItem.shapeRect);
          unDoItem.shapeRect=tempRect1;
          visioObj.setDspAngle(unDoItem.dspAngle);
          unDoItem.dspAngle=tempAngle1;

          // If the object is no longer in the list, the entry is dropped without reaching the redo
          // stack.
          redoVector.add(unDoItem);
        }
      }
      else if(unDoItem.Command.equals("clearall")){
      }

      // Every branch pops the entry, including the empty "clearall" one.
      undoVector.remove(i);
      return true;
    }
    else return false;
  }

  public boolean reDo(){
    // Mirrors unDo on the newest redo entry; a command other than the three handled is popped with
    // no effect.
    int i=redoVector.size()-1;
    if(i<0) return false;
    unDoItem unDoItem=(unDoItem)redoVector.get(i);
    if(unDoItem.Command!=null&&unDoItem.visioObj!=null){
      if(unDoItem.Command.equals("remove")){
        for(int j=0;j<getLength();j++){
          if (getVisioObj(j).equals(unDoItem.visioObj)){
            visioObjs.remove(j);
            if (j==selectedIndex) selectedIndex=-1;
            else if (j<selectedIndex) selectedIndex--;
            break;
         }
       }
       undoVector.add(unDoItem);
      }
      else if(unDoItem.Command.equals("add")){
        unDoItem.visioObj.setVisioLibrary(visioLib);
        visioObjs.add(unDoItem.visioObj);
        undoVector.add(unDoItem);
      }
      else if(unDoItem.Command.equals("arrangePosi")){
        int j=0;
        while(j<getLength()){
          if (getVisioObj(j).equals(unDoItem.visioObj)) break;
          j++;
        }
        if (j<getLength()){
          VisioObject visioObj=getVisioObj(j);
          Rectangle2D.Float tempRect1=visioObj.transCoord();
          float tempAngle1=visioObj.getDspAngle();

          visioObj.reSetGeogBound(unDoItem.shapeRect);
          unDoItem.shapeRect=tempRect1;
          visioObj.setDspAngle(unDoItem.dspAngle);
          unDoItem.dspAngle=tempAngle1;

          undoVector.add(unDoItem);
        }
      }
      redoVector.remove(i);
      return true;
    }
    else return false;
  }

  public boolean clearAll(){
    if (this.getLength()<=0) return false;

    // Removing from the end keeps lower indices valid; each remove pushes its own "remove" entry,
    // so one unDo call restores one object.
    for(int i=getLength()-1;i>=0;i--){
      remove(i);
    }
    selectedIndex=-1;
    return true;
  }

  public boolean ifUndoValidate(){
    if (undoVector.size()>0) return true;
    else return false;
  }

  public boolean ifRedoValidate(){
    if (redoVector.size()>0) return true;
    else return false;
  }

  public int getLength(){
    return visioObjs.size();
  }

  public void add(VisioObject visioObj){
    visioObj.setVisioLibrary(visioLib);
    visioObjs.add(visioObj);
    unDoItem unDoItem=new unDoItem();
    unDoItem.Command="add";
    unDoItem.visioObj=visioObj;
    undoVector.add(unDoItem);
    redoVector.clear(); // a new action ends the redo history
  }

  public void remove(int idx){
    // Indices at or past the length are ignored, a negative one throws in getVisioObj, and the
    // selection is not adjusted here, so callers reset it.
    if(getLength()<=idx) return;
    VisioObject lnd=getVisioObj(idx);

    unDoItem unDoItem=new unDoItem();
    unDoItem.Command="remove";
    unDoItem.visioObj=lnd;
    undoVector.add(unDoItem);
    redoVector.clear();
    visioObjs.remove(idx);
  }

  public boolean removeCurrentObj(){
    if (this.selectedIndex>=0){
      remove(selectedIndex);
      selectedIndex=-1;
      return true;
    }
    else{
      return false;
    }
  }

  public boolean rotateCurrentObj(int whichItem){
    VisioObject visioObj;

    if (this.selectedIndex>=0){
      visioObj=this.getVisioObj(selectedIndex);
      // Called whenever an object is selected, before the angle changes, even on paths that then
      // return false.
      visioObj.arrangeUndoVector();
      switch (whichItem){
        case VisioViewer.TURN_RIGHT:
          // Angles are in radians: right subtracts a quarter turn and left adds one.
          visioObj.setDspAngle(visioObj.getDspAngle()-(float)(Math.PI/2));
          break;
        case VisioViewer.TURN_LEFT:
          visioObj.setDspAngle(visioObj.getDspAngle()+(float)(Math.PI/2));
          break;
        case VisioViewer.TURN_ORIGIN:
          // Resets only when the angle differs from 0 by more than 1E-08, so an upright object
          // reports no change and no repaint follows.
          if (Math.abs(visioObj.getDspAngle())>1E-08f){
            visioObj.setDspAngle(0f);
          }
          else{
            return false;
          }
          break;
        default:
          return false;
      }
      return true;
    }
    else{
      return false;
    }
  }

  public boolean increaseCurrentObj(){
    VisioObject visioObj;
    Rectangle2D.Float tempNode,newTempNode;

    if (this.selectedIndex>=0){
      visioObj=this.getVisioObj(selectedIndex);
      visioObj.arrangeUndoVector();
      tempNode=visioObj.transCoord(visioObj.getBound());
      // Grows by 25% about the centre: x=100,y=100,w=80,h=40 becomes x=90,y=95,w=100,h=50, and the
      // centre stays at 140,120.
      newTempNode=new Rectangle2D.Float(
          tempNode.x-tempNode.width/8,tempNode.y-tempNode.height/8,
          tempNode.width*1.25f,tempNode.height*1.25f);
      visioObj.setBound(visioObj.inverseTransCoord(newTempNode));
      return true;
    }
    else{
      return false;
    }
  }

  public boolean decreaseCurrentObj(){
    VisioObject visioObj;
    Rectangle2D.Float tempNode,newTempNode;

    if (this.selectedIndex>=0){
      visioObj=this.getVisioObj(selectedIndex);
      visioObj.arrangeUndoVector();
      tempNode=visioObj.transCoord(visioObj.getBound());
      // Shrinks by 25% about the centre: w=80 becomes 60 with x moved right by 10. This does not
      // undo an increase: 80 becomes 100, then 75.
      newTempNode=new Rectangle2D.Float(
          tempNode.x+tempNode.width/8,tempNode.y+tempNode.height/8,
          tempNode.width*0.75f,tempNode.height*0.75f);
      visioObj.setBound(visioObj.inverseTransCoord(newTempNode));
      return true;
    }
    else{
      return false;
    }
  }

  public boolean showinfoCurrentObj(){
    if (this.selectedIndex>=0){
      this.getVisioObj(selectedIndex).inverseInfoState();
      return true;
    }
    else{
      return false;
    }
  }

  public VisioObject getCurrentVisioObj(){
    if (visioObjs==null) return null;
    // Returns null rather than throwing when nothing is selected or the index is stale.
    if (this.selectedIndex<0 || this.selectedIndex>=visioObjs.size()) return null;

    return (VisioObject)visioObjs.get(selectedIndex);
  }

  public VisioObject getVisioObj(int i){
    // An index at or past the end gives null, a negative one throws from Vector.get, and only a
    // valid index moves the cursor.
    if(i>=visioObjs.size()) return null;
    currentIndex=i;
    return (VisioObject)visioObjs.get(i);
  }

  public VisioObject next(){
    currentIndex++;
    if(currentIndex<visioObjs.size()){
      return getVisioObj(currentIndex);
    }
    else{
      currentIndex--;
      return null;
    }
  }
  public VisioObject previous(){
    if(currentIndex<=0){
      currentIndex=0;
      return null;
    }
    else{
      currentIndex--;
      return getVisioObj(currentIndex);
    }
  }

  /*
  VisioObjectsContainer management functions
   */
  public void setSelectedIndex(int i){
    if (i<0||i>=this.getLength()){
      this.selectedIndex=-1;
    }
    else{
      this.selectedIndex=i;
    }
  }

  public int getSelectedIndex(){
    return this.selectedIndex;
  }

  public void invalidateSelection(){
    this.selectedIndex=-1;
  }

  private void moveSelectedToEnd(){
    if (selectedIndex<0) return;
    // With 4 objects and selection 1, that object moves to index 3, the others shift down and
    // selectedIndex becomes 3.
    int len=getLength()-1;
    if (selectedIndex>len) return;
    if (selectedIndex!=len){
      VisioObject visioObj=getVisioObj(selectedIndex);
      visioObjs.remove(selectedIndex);
      visioObjs.add(visioObj);
      selectedIndex=len;
    }
  }

  public void draw(Graphics2D g){
    VisioObject visioObj;
    for(int i=0;i<this.getLength();i++){
      visioObj=this.getVisioObj(i);
      // Painting in list order puts later objects on top, and the selection frame is drawn right
      // after its object.
      visioObj.draw(g,0);
      if (i==this.getSelectedIndex()) visioObj.drawFrame(g);
    }
  }

  public void manageUndoVector(){
    int i;
    int length;

    // keep only the 20 newest entries by dropping the oldest ones
    if (undoVector.size()>20){
      // The size is read once before removing, because each removal shrinks the vector: 25 entries
      // drop the first 5.
      length=undoVector.size();
      for (i=0;i<length-20;i++){
        undoVector.remove(0);
      }
    }

    if (redoVector.size()>20){
      length=redoVector.size();
      for (i=0;i<length-20;i++){
        redoVector.remove(0);
      }
    }
  }

  public Vector getUndoVector(){
    // Returns the live stack, so changes made by callers affect undo directly.
    return this.undoVector;
  }

  public Vector getRedoVector(){
    return this.redoVector;
  }

  public String toString(){
    int i=0,len=this.getLength();
    String theString="";
    VisioObject visioObj;

    for(i=0;i<len;i++){
      visioObj=getVisioObj(i);
      // Entries are joined with "|", and an empty container gives an empty string.
      if (i>0) theString+="|";
      theString+=visioObj.toString();
    }
    return theString;
  }

}
