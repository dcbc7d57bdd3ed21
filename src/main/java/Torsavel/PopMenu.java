/*
 * Context menu for the paint panel, with undo and redo, then open and layout, then clearAll,
 * separated into three groups. Each item gets its own PopMenuItemsAdapter holding one of the code
 * constants. A mouse release on an item, rather than an action event, calls the matching panel
 * method. The open item uses the view code, which shows the palette panel.
 */
package Torsavel;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class  PopMenu extends JPopupMenu{
	
	/**
	 * These codes are the case labels in PopMenuItemsAdapter's switch, so they must stay distinct
	 * compile-time constants.
	 */
	protected static final int POPMENUITEM_UNDO = 1;
	protected static final int POPMENUITEM_REDO = 2;
	protected static final int POPMENUITEM_VIEW = 3;
	protected static final int POPMENUITEM_LAYOUT = 4;
	protected static final int POPMENUITEM_SAVE = 5;
	protected static final int POPMENUITEM_CLEAR = 6;

    private JMenuItem undoItem = new JMenuItem();
    private JMenuItem redoItem = new JMenuItem();
    private JMenuItem openItem = new JMenuItem();
    private JMenuItem layoutItem = new JMenuItem();
    private JMenuItem clearAllItem = new JMenuItem();

    private PaintPanel paintPanel; 

  public PopMenu(PaintPanel pnPanel){
	  super();
	  paintPanel = pnPanel;
      undoItem.setText("undo");
      redoItem.setText("redo");
      openItem.setText("open");
      layoutItem.setText("layout");
      clearAllItem.setText("clearAll");

      undoItem.addMouseListener(new PopMenuItemsAdapter(paintPanel, POPMENUITEM_UNDO));
      redoItem.addMouseListener(new PopMenuItemsAdapter(paintPanel, POPMENUITEM_REDO));
      openItem.addMouseListener(new PopMenuItemsAdapter(paintPanel, POPMENUITEM_VIEW));
      layoutItem.addMouseListener(new PopMenuItemsAdapter(paintPanel, POPMENUITEM_LAYOUT));
      clearAllItem.addMouseListener(new PopMenuItemsAdapter(paintPanel, POPMENUITEM_CLEAR));

      this.add(undoItem);
      this.add(redoItem);
      this.addSeparator();
      this.add(openItem);
      this.add(layoutItem);
      this.addSeparator();
      this.add(clearAllItem);
     }
}
