/*
 * Palette panel that shows the objects of the viewer's container in a grid and lets the user pick
 * one. On each paint it asks the viewer to lay the container out for this panel and reads the
 * column count, item count and cell size from the returned rectangle. It then frames the selected
 * cell in blue and draws the objects. A click finds the cell under the pointer and redraws only
 * the old and new frames. On a hit it puts the paint panel into drop mode, so the next release
 * there inserts object selectedIndex.
 */
package Torsavel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class PopupPanel extends Panel {
	
	private PaintPanel paintPanel;
	private int columns = 0;
	private int rows = 0;
	private int itemCount = 0;
	/**
	 * -1 means no cell is selected.
	 */
	private int selectedIndex;
	private int cellWidth;
	private int cellHeight;
    private Color foregroundColor;
    private Color highlightColor;
	private String fontSetting;
	private String containerName;
	
    public  PopupPanel(PaintPanel pnPanel) {
        columns = 0;
        rows = 0;
        itemCount = 0;
        fontSetting = "宋体,plain,12";
        containerName = "myContainer";

        paintPanel = pnPanel;
        foregroundColor = new Color(0x33, 0x66, 0x99);
        highlightColor = new Color(0xf2, 0xd7, 0xd7);
        setForeground(new Color(0x33, 0x66, 0x99));
        setBackground(new Color(250, 243, 220));
        selectedIndex = -1;
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }
    
	public void paint(Graphics g) {
	    int k = 20;
		Rectangle paintBounds = new Rectangle(getSize());
		updateLayout();
		g.clearRect(paintBounds.x, paintBounds.y, paintBounds.width, paintBounds.height);
		g.setColor(Color.BLUE);
		g.drawRect(paintBounds.x, paintBounds.y, paintBounds.x+paintBounds.width-1, paintBounds.y+paintBounds.height-1);

		if(itemCount > 0 && cellWidth > 0){
			if(selectedIndex >= 0){
			    // Cells start 1/20 into 90% of the panel. For example, panel 800x150 gives
			    // 720x135; with cells 100x60 the offset oft is 3, and index 7 with 5 columns gives
			    // r=1, c=2, so the frame is at (233,65), size 100x63.
			    paintBounds.width = paintBounds.width * 9/10;
			    paintBounds.height = paintBounds.height * 9/10;
			    int oft = Math.min(cellWidth,cellHeight)/k;
				int xi = selectedIndex;
				int r = xi/columns;
				int c = xi - r*columns;
				Rectangle rect = new Rectangle(paintBounds.width/k + cellWidth*c - oft, 
						paintBounds.height/k + cellHeight*r - oft/2, cellWidth, cellHeight + oft);
				g.setColor(Color.blue);
				g.drawRect(rect.x, rect.y, rect.width, rect.height);
			}
			
			paintPanel.getViewer().draw(paintPanel.getViewer().getContainer(containerName), (Graphics2D)g);
		}
   }

    //layoutObj returns the column count in x, the item count in y and the cell size
    private void updateLayout(){
	    Rectangle rect = paintPanel.getViewer().layoutObj(this, paintPanel.getViewer().getContainer(containerName));
	    // A null result keeps the previous layout values.
	    if(rect==null)
	        return;
		setColumns(rect.x);
		setItemCount(rect.y);
		cellWidth = rect.width;
		cellHeight = rect.height;
    }

	private void setColumns(int columns){
		this.columns = columns;
	}
	
	private void setItemCount(int itemCount){
		this.itemCount = itemCount;
		// For example, 20 items in 6 columns gives round(3.33) = 3 rows.
		rows = (int)Math.round((double)itemCount/columns);
	}
	
	public int getIndex(){
		return selectedIndex;
	}
	
	/**
	 * Draws directly through getGraphics without a repaint: the first index is redrawn in the
	 * highlight colour, the second in blue.
	 */
	private void redrawCells(int xi1, int xi2){
	    int k = 20, xi;
	    Rectangle prRect = getBounds();
	    
	   	if(itemCount > 0 && cellWidth > 0){
		    Graphics g = getGraphics();
		    prRect.width = prRect.width * 9/10;
		    prRect.height = prRect.height * 9/10;
		    int oft = Math.min(cellWidth, cellHeight)/k;
	        for(int i = 0; i<2; i++){
	           xi = (i==0)?xi1 : xi2;
		   	   if(xi >= 0){
					int r = xi/columns;
					int c = xi - r*columns;
					Rectangle rect = new Rectangle(prRect.width/k + cellWidth*c - oft, 
							prRect.height/k + cellHeight*r - oft/2, cellWidth, cellHeight + oft);
					if(i==0)
					   g.setColor(highlightColor);
					else 
				    	g.setColor(Color.blue);
					g.drawRect(rect.x, rect.y, rect.width, rect.height);
		    	}
		   	}
		}
	}
	
	protected void processMouseEvent(MouseEvent e){
   	    int oldIndex = selectedIndex;
	    int k = 20;
	    Rectangle prRect = getBounds();
	    prRect.width = prRect.width * 9/10;
	    prRect.height = prRect.height * 9/10;
	    int oft = Math.min(cellWidth, cellHeight)/k;
		// Only clicks are handled, and super is not called, so no mouse listeners receive these
		// events.
		if(e.getID()==MouseEvent.MOUSE_CLICKED){
			// A click outside every cell clears the selection.
			selectedIndex = -1;
			for(int xi = 0; xi<itemCount; xi++){
				int r = xi/columns;
				int c = xi - r*columns;
				Rectangle rect = new Rectangle(prRect.width/k + cellWidth*c - oft, 
							prRect.height/k + cellHeight*r - oft, cellWidth, cellHeight + oft);
				if(rect.contains(e.getPoint())){
					selectedIndex = xi;
					break;
				}
			}
			
			if(oldIndex != selectedIndex){
				redrawCells(oldIndex, selectedIndex);
			}
			
			// A miss leaves the paint panel's mode unchanged.
			if(selectedIndex >= 0)
				paintPanel.setMouseOprMode(PaintPanel.DROP_MODE);
		}
	}
	
    /**
     * Skips the default background clear, since paint clears the area itself.
     */
    public void update(Graphics g){
        paint(g);
    }
}
