/*
 * Sets up a viewer that loads a fixed list of twenty XML label documents into one container named
 * myContainer, reporting progress to the applet after each. The viewer is put in internet mode and
 * given the applet's code base as its context URL. Any exception while loading is printed, and the
 * viewer is still constructed.
 */
package Torsavel;

import com.fendatec.Visio.Viewer.VisioObjectsContainer;
import com.fendatec.Visio.Viewer.VisioViewer;

public class MyViewer extends VisioViewer {

	PaintPanel panel = null;
	VisioObjectsContainer container;
	String[] fileNames = {"label1", "label2", "label3", "label4", "label5",
	                      "label6", "label7", "label8", "label9", "label10", 
	                      "label11", "label12", "label13", "label14", "label15", 
	                      "label16", "label17", "label18", "label19", "label20"};
	public MyViewer(PaintPanel pn) {
		super(pn);
		panel = pn;

		setInternetMode();
		setContextURL(panel.getApplet().appletUrl);
		container = newContainer("myContainer");
		
		try{
			readDocuments();  //add every label document to the container
		}catch (Exception e) {
			e.printStackTrace();
		}
	
    }
	
	private void  readDocuments()
	{
		panel.getApplet().showReadingProcess(0, 0, 0, true);
		for(int i=0; i < fileNames.length; i++){
		    // Builds relative paths such as ../VisioLabels/label3.xml; the progress call after it
		    // fills i+1 of 20 segments.
		    addDocument("myContainer", "../VisioLabels/" + fileNames[i] + ".xml");
		    panel.getApplet().showReadingProcess(i+1, fileNames.length, 0, false);
		}
	}
}
