/*
 * Applet entry point. init stores the code base, shows a loading label and starts a background
 * thread. The thread builds the paint panel, whose viewer reads the documents and draws progress
 * through showReadingProcess, then replaces the label with the panel. Afterwards the thread sleeps
 * in one-second steps until destroy interrupts it.
 */
package Torsavel;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Label;
import java.awt.Rectangle;
import java.net.URL;

public class VisioApplet extends java.applet.Applet implements Runnable {
        public Thread thrd;
	    PaintPanel panel = null;
	    private Label loadingLabel;
        public URL appletUrl;
  
    public VisioApplet() throws HeadlessException 
    {
        super();
    }

    public void init(){
    	super.init();
    	// Must be set before the thread starts, because MyViewer reads it while loading.
    	appletUrl = this.getCodeBase();
        loadingLabel = new Label("Reading the files of Visio documents on the server, Please wait...");
        Font fnt = new Font("Default", Font.PLAIN, 20);
        loadingLabel.setFont(fnt);
    	add("Center", loadingLabel);
		thrd = new Thread(this,"CONTENT");  
        thrd.start();
    }

    public void run(){
        try{
    	    panel = new PaintPanel(this);
            Rectangle bounds = this.getBounds();
            panel.setBounds(bounds);
            panel.setVisible(false);
	        remove(loadingLabel);
	        add("Center", panel);

		    panel.setVisible(true);
	        panel.requestFocus();
        } catch (Exception e) {  
			destroy();  
			return;  
        }
	    // Keeps the thread alive; the interrupt sent by destroy ends it.
	    while (true) {
            try {  
				Thread.sleep(1000);  
            } catch( InterruptedException e ) {
				return;
            }  
        }
    }

    // leaving the page only stops the applet; the panel and thread are released when it is destroyed
    public void destroy(){
    	if(panel != null)
    		panel.removeAll();
    	removeAll();
    	panel = null;
    	if(thrd != null)
    		thrd.interrupt();
    	thrd = null;
    	super.destroy();
    }


    
    //Draw the progress bar shown while the documents are being read
    public void showReadingProcess(int seg, int total, int threshold, boolean drawFrame)
	{
		float percent;
		Graphics g = getGraphics();		
		Rectangle oprBounds = this.getBounds();
        // For bounds 800x600 at the origin this is (30,270,740,60); the bar sits 39 pixels down
        // and is 20 high, so 5 of 20 fills 185 pixels.
        Rectangle rect = new Rectangle(30 + oprBounds.x, oprBounds.height/2 - 30 + oprBounds.y, oprBounds.width - 60, 60);
        
        if(drawFrame){
			g.setColor(Color.white);
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
			g.setColor(Color.pink);
			g.drawRect(rect.x, rect.y, rect.width, rect.height);
			g.setColor(Color.blue);
			g.drawString("percentage Completion", rect.x+10, rect.y+20);
    	}else{
    	    percent = 0.0f;
    		// A total of zero leaves an empty bar instead of dividing by zero.
    		if(total > 0)
    			percent = ((float)seg)/total;
			g.setColor(Color.blue);
			g.fillRect(rect.x, rect.y+39, (int)(percent*rect.width), 20);
    	}
    }


}
