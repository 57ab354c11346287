package client.acl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;

import javax.swing.JPanel;

import utility.datamgt.QuizItem;

/******************************************************************************
 Shows the result graph of a quiz item; hovering the top right corner shows
 the quiz image on top of it.
 *****************************************************************************/

class aclgQuizResultPanel extends JPanel implements MouseMotionListener{
	
	LinkedList results;
	Image[] resultImages;
	Image[] quizImages;
	private int curImage = -1;
	boolean showQuizImage=false;
	
	/**
	 * Both image arrays are sized from the list here, so the results list must not grow later: an
	 * index past this size would throw in paint().
	 */
	aclgQuizResultPanel(LinkedList results){
		this.results = results;
		resultImages = new Image[results.size()];
		quizImages = new Image[results.size()];
		addMouseMotionListener(this);
	}
	/**
	 * Selects the result to show and hides the quiz image. The images are
	 * loaded and cached on the next paint().
	 */
	public void switchCurImage(int to) { 
		curImage = to; 
		showQuizImage = false;
	}


	/**
	 * Overridden so repaints go straight to paint(), which clears the panel itself.
	 */
	public void update(Graphics g){ paint(g); } //just paint
	
	public void paint(Graphics g){
		// Nothing is selected until switchCurImage() is called.
		if(curImage<0) return;
		// the quiz image and its frame reach past the graph area, so the whole panel is cleared
		g.clearRect(0, 0, getWidth(), getHeight());
		// try to load the image
		if(resultImages[curImage]==null) 
			resultImages[curImage]=((QuizItem)results.get(curImage)).getResultGraph(this);
		// Each image is fetched once per index and cached; a null result is retried on the next
		// paint.
		if(quizImages[curImage]==null)
			quizImages[curImage]=((QuizItem)results.get(curImage)).getFirstImage(this);
		((Graphics2D)g).setRenderingHint(
			RenderingHints.KEY_INTERPOLATION,
			RenderingHints.VALUE_INTERPOLATION_BICUBIC
		);
		// Scales the 1000x820 source area of the graph into a 625x300 area at the top left.
		g.drawImage(resultImages[curImage], 
		0, 0, 625, 300, 
		0, 0, 1000, 820,
		null);		 
		if(showQuizImage && quizImages[curImage]!=null) {
			int w = quizImages[curImage].getWidth(null), h = quizImages[curImage].getHeight(null);
			int x = (getWidth()-w)/2, y = (getHeight()-h)/2;
			g.setColor(new Color(120,120,200));
			// A 2 pixel raised frame around the centered quiz image.
			g.fill3DRect(x-2,y-2,w+4,h+4,true);
			g.drawImage(quizImages[curImage], x, y, null);
		}
	}
	
	public void mouseDragged(MouseEvent e){ }
	
	public void mouseMoved(MouseEvent e) {
		if(curImage==-1) return;
		// Hovering has no effect until paint() has loaded the quiz image.
		if(quizImages[curImage]==null) return;
		// determine if we should show the quiz image or not
		boolean newShowQuizImage = e.getX()>getWidth()*4/5 && e.getY()<getHeight()/5;
		// Repaints only when the state flips, not on every mouse move.
		if(newShowQuizImage==showQuizImage) return;
		showQuizImage = newShowQuizImage;
		repaint();
	}
		
}
