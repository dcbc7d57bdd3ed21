/*
 * Connects one popup menu item to the paint panel. Each instance stores one item code and, on
 * mouse release, calls the matching panel method; a code with no case does nothing.
 */
package Torsavel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopMenuItemsAdapter extends MouseAdapter {
  PaintPanel adaptee;
  int selectedItem;
  PopMenuItemsAdapter(PaintPanel adaptee, int selectedItem) {
    this.adaptee = adaptee;
    this.selectedItem = selectedItem;
  }

  public void mouseReleased(MouseEvent e) {
       switch (selectedItem) {
	        case PopMenu.POPMENUITEM_UNDO:	adaptee.undo(e);
	        	break;
	        case PopMenu.POPMENUITEM_REDO:	adaptee.redo(e);
	        	break;
	        case PopMenu.POPMENUITEM_VIEW:	adaptee.showPopupPanel(true);
	        	break;
	        case PopMenu.POPMENUITEM_LAYOUT:	adaptee.layout(e);
	        	break;
	        case PopMenu.POPMENUITEM_CLEAR:	adaptee.clearAll(e);
	        	break;
       }
  }
}
