package utility.datamgt;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/** An extended JPanel, which is able to paint an image */
class ImagePanel extends JPanel {

	/**
	 * Stretches the shared image (of QuizItem_MC, else of QuizItem_MMC) to fill the panel,
	 * ignoring aspect ratio; draws nothing while both are null.
	 */
	public void paint(Graphics g) {
		Image image = (QuizItem_MC.image != null) ? QuizItem_MC.image : QuizItem_MMC.image;
		if (image == null) return;
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.drawImage(image, 0, 0, getWidth(), getHeight(), 0, 0, image.getWidth(null), image.getHeight(null), null);
	}
}
