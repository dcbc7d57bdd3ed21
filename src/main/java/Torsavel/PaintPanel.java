/*
 * Main drawing surface of the applet, which paints the viewer's objects and a red triangular tab
 * at the top centre. It builds the viewer, whose construction loads the documents, and routes
 * mouse input to both the viewer and itself. Hovering over the tab shows a palette panel at the
 * bottom. Clicking a cell in that palette switches this panel to drop mode, so its next qualifying
 * release adds the chosen object at the pointer and returns to select mode. A release with a
 * button other than the first opens the context menu.
 */
package Torsavel;

import com.fendatec.Visio.Interface.VisioPanel;
import com.fendatec.Visio.Viewer.VisioViewer;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

public class PaintPanel extends Panel implements VisioPanel {

	/**
	 * Mouse modes: select is the default, and drop is set only by PopupPanel after a cell is
	 * picked.
	 */
	public static final int SELECT_MOD = 1;
	public static final int DROP_MODE = 2;
	
	private int mouseOprMode = SELECT_MOD;
	
	private PopMenu popMenu = null;
	VisioApplet mainApplet = null;
	PopupPanel popupPanel = null;
	MyViewer viewer = null;
	
	public PaintPanel(Applet applet) 
	{
	    // Must be assigned before the viewer is built, because MyViewer's constructor calls
	    // getApplet() for the code base and for progress drawing.
	    mainApplet = (VisioApplet)applet; 

		viewer = new MyViewer(this);
		viewer.setLanguage("EN");

        popMenu = new PopMenu(this); 
        
		setBackground(new Color(255, 255, 255));
		setForeground(new Color(0x33, 0x66, 0x99));
		super.setLayout(new BorderLayout());
		
        // Enables mouse and motion events so the processMouseMotionEvent override receives them.
        enableEvents(AWTEvent.ADJUSTMENT_EVENT_MASK 
        			| AWTEvent.MOUSE_EVENT_MASK 
        			| AWTEvent.MOUSE_MOTION_EVENT_MASK);
		
        // The viewer is registered before this panel, so it sees each event first.
        addMouseListener(viewer);
        addMouseMotionListener(viewer);
		this.addMouseListener(this);
		validate();
	}

	//Paint the visio objects of the viewer and the popup arrow.
	public void paint(Graphics g){
	
		Rectangle paintBounds = new Rectangle(getSize());
		g.clearRect(paintBounds.x, paintBounds.y, paintBounds.width, paintBounds.height);
		g.drawRect(paintBounds.x, paintBounds.y, paintBounds.x+paintBounds.width-1, paintBounds.y+paintBounds.height-1);

		if (viewer != null){
			// The cast assumes the AWT graphics passed in is a Graphics2D.
			viewer.draw((Graphics2D)g);
		}
		
		//Draw area of the popup panel.
		drawArrow(g);
	}
	
	//user moved the mouse
	protected void processMouseMotionEvent(MouseEvent e){
		Rectangle applBounds = getBounds();
		Point pt = e.getPoint();
		// Same triangle as drawArrow's outer arrow; with width 600 the points are (260,0),
		// (300,15) and (340,0).
		Polygon area = new Polygon();
		area.addPoint(applBounds.width/2 - 40, 0);
		area.addPoint(applBounds.width/2, 15);
		area.addPoint(applBounds.width/2 + 40, 0);
		if(area.contains(pt.x, pt.y))
			showPopupPanel(true);
		else{
			showPopupPanel(false);
			// Only motion outside the tab reaches the listeners, including the viewer.
			super.processMouseMotionEvent(e);
		}
			
	}

	public void showPopupPanel(boolean visible){
	    Rectangle bounds = getBounds();
	    // Without a loaded container no palette is created or shown.
	    if(viewer.getContainer("myContainer")==null)
	        return;
		// Created once, added hidden to the South region, and reused afterwards.
		if(popupPanel == null){
			popupPanel = new PopupPanel(this);
			popupPanel.setBounds(0, 0, bounds.width, bounds.height/4);
			add("South", popupPanel);
			popupPanel.setVisible(false);
			validate();
		}
		popupPanel.setVisible(visible);
		// Focus goes to whichever panel is visible.
		if(visible)
			popupPanel.requestFocus();
		else
			requestFocus();
	}

	private void drawArrow(Graphics g){
		Rectangle applBounds = getBounds();
		
		Polygon outerArrow = new Polygon();
		outerArrow.addPoint(applBounds.width/2 - 40, 0);
		outerArrow.addPoint(applBounds.width/2, 15);
		outerArrow.addPoint(applBounds.width/2 + 40, 0);
		g.setColor(Color.red);
		g.fillPolygon(outerArrow);
		g.setColor(Color.black);
		g.drawPolygon(outerArrow);

		Polygon innerArrow = new Polygon();
		innerArrow.addPoint(applBounds.width/2 - 25, 0);
		innerArrow.addPoint(applBounds.width/2, 8);
		innerArrow.addPoint(applBounds.width/2 + 25, 0);
		g.setColor(Color.orange);
		g.fillPolygon(innerArrow);
	}

	public VisioViewer getViewer() {
		return viewer;
	}

	public Component getPanel() {
		return this;
	}
	public Color getPanelBkColor(){
		return new Color(255, 25, 255);
	}

	public VisioApplet getApplet(){
		return mainApplet;	}

	
	public void  undo(MouseEvent e){
		if(viewer == null)
			return;
		viewer.unDo();
	}

	public void  redo(MouseEvent e){
		if(viewer==null)
			return;
		
		viewer.reDo();
			
	}

	public void  layout(MouseEvent e){
		if(viewer==null)
			return;
		viewer.layoutObj();
	}
	
	public void  clearAll(MouseEvent e){
		if(viewer==null)
			return;
		viewer.clearAll();
	}
	
	public void setMouseOprMode(int oprMode){
		mouseOprMode = oprMode;
	}
	
//--------------------------Event Handling Section-----------------------------------
    public void actionPerformed(ActionEvent e) 
    {
    }

    void AboutBtn_actionPerformed(ActionEvent e) 
    {
        
    }
    
//--------------------------Mouse Event Handling Section-----------------------------------
	public void mouseClicked(MouseEvent e){}
	public void mousePressed(MouseEvent e){}

	public void mouseReleased(MouseEvent e){
		// A release already consumed by an earlier listener does not open the menu.
		if(!e.isConsumed() && e.getButton()!=MouseEvent.BUTTON1){
			Point pt = e.getPoint();
			popMenu.setVisible(true);
			popMenu.show(this, pt.x, pt.y);	
			e.consume();
		}else{
			popMenu.setVisible(false);
			if(mouseOprMode == DROP_MODE){
				Point pt = e.getPoint();
				Rectangle2D.Float rect = new Rectangle2D.Float(pt.x, pt.y, 50, 50);
				// popupPanel is non-null here, because drop mode is set only from a click inside
				// it; the new object is 50 by 50 at the pointer.
				viewer.addVisioObject(popupPanel.getIndex(), rect);
				mouseOprMode = SELECT_MOD;
			}
		}	
	}
	
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}    
}
