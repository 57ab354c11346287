package utility.datamgt;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

class ImagePanel extends JPanel {

	/**
	 * Stretches the shared image to fill the panel; draws nothing while it is null.
	 */
	public void paint(Graphics g) {
		if (QuizItem_MC.image == null) return;
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.drawImage(QuizItem_MC.image, 0, 0, getWidth(), getHeight(), 0, 0, QuizItem_MC.image.getWidth(null), QuizItem_MC.image.getHeight(null), null);
	}
}
