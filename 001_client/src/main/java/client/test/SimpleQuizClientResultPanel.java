package client.test;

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

/**
 * Part of result visualizer frame (TEST APP, ONLY)
 */
class SimpleQuizClientResultPanel extends JPanel implements MouseMotionListener {

	LinkedList results;
	Image[] resultImages;
	Image[] quizImages;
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
		showQuizImage = false;
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		if (curImage < 0)
			return;

		// load new images

		// load result image
		if (resultImages[curImage] == null)
			resultImages[curImage] = ((QuizItem) results.get(curImage)).getResultGraph(this);

		// load quiz image
		if (quizImages[curImage] == null)
			quizImages[curImage] = ((QuizItem) results.get(curImage)).getFirstImage(this);

		// draw result image scaled to the panel, quiz image centered on top if requested
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.drawImage(resultImages[curImage], 0, 0, getWidth(), getHeight(), 0, 0, 1000, 820, null);
		if (showQuizImage && quizImages[curImage] != null) {
			int w = quizImages[curImage].getWidth(null);
			int h = quizImages[curImage].getHeight(null);
			int x = (getWidth() - w) / 2;
			int y = (getHeight() - h) / 2;
			g.setColor(new Color(120, 120, 200));
			g.fill3DRect(x - 2, y - 2, w + 4, h + 4, true);
			g.drawImage(quizImages[curImage], x, y, null);
		}
	}

	public void mouseDragged(MouseEvent e) {

	}

	public void mouseMoved(MouseEvent e) {
		if (curImage == -1)
			return;
		if (quizImages[curImage] == null)
			return;
		// quiz image is shown while the mouse is in the top right corner
		boolean newShowQuizImage = e.getX() > getWidth() * 4 / 5 && e.getY() < getHeight() / 5;
		if (newShowQuizImage == showQuizImage)
			return;
		showQuizImage = newShowQuizImage;
		repaint();
	}
}
