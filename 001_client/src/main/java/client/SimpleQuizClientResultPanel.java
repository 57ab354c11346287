/*
 * Draws the selected item's result graph stretched over the whole panel, and overlays the item's
 * first image, centred, while the mouse is in the top-right corner. Both images are fetched from
 * the item on first paint and cached in arrays indexed like the result list.
 */
package client;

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

class SimpleQuizClientResultPanel extends JPanel implements MouseMotionListener {
	LinkedList results;
	Image[] resultImages;
	Image[] quizImages;
	/**
	 * -1 means nothing is selected, and paint and mouseMoved then do nothing.
	 */
	private int curImage = -1;
	boolean showQuizImage = false;

	SimpleQuizClientResultPanel(LinkedList results) {
		this.results = results;
		resultImages = new Image[results.size()];
		quizImages = new Image[results.size()];

		addMouseMotionListener(this);
	}

	public void switchCurImage(int to) {
		curImage = to;
		// Each page change starts without the overlay, even if the mouse is still in the corner.
		showQuizImage = false; // default: show results
	}

	/**
	 * just call the paint method.
	 */
	public void update(Graphics g) {
		// Calling paint directly skips the default background clear, which the full-size result
		// image covers anyway.
		paint(g);
	}

	public void paint(Graphics g) {
		if (curImage < 0)
			return;
		if (resultImages[curImage] == null)
			resultImages[curImage] = ((QuizItem) results.get(curImage)).getResultGraph(this);
		if (quizImages[curImage] == null) {
			quizImages[curImage] = ((QuizItem) results.get(curImage)).getFirstImage(this);
		}

		// resulting image will fill whole panel
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		// The fixed source rectangle from (0,0) to (1000,820) of the result image is scaled to the
		// panel's current size.
		g.drawImage(resultImages[curImage], 0, 0, getWidth(), getHeight(), 0, 0, 1000, 820, null);

		if (showQuizImage && quizImages[curImage] != null) {
			int w = quizImages[curImage].getWidth(null);
			int h = quizImages[curImage].getHeight(null);
			int x = (getWidth() - w) / 2;
			int y = (getHeight() - h) / 2;
			g.setColor(new Color(120, 120, 200));
			// A raised frame 2 pixels wide surrounds the overlay image.
			g.fill3DRect(x - 2, y - 2, w + 4, h + 4, true);
			g.drawImage(quizImages[curImage], x, y, null);
		}
	}

	public void mouseDragged(MouseEvent e) {
		// do nothing
	}

	// shows quiz image on demand
	public void mouseMoved(MouseEvent e) {
		if (curImage == -1)
			return;
		if (quizImages[curImage] == null) {
			return;
		}
		// The corner is the right fifth and top fifth: on a 700x700 panel, x > 560 and y < 140. A
		// repaint happens only when this state changes.
		boolean newShowQuizImage = e.getX() > (getWidth() * 4 / 5) && e.getY() < (getHeight() / 5);
		if (newShowQuizImage == showQuizImage)
			return;
		showQuizImage = newShowQuizImage;
		repaint();
	}

}
