package utility.datamgt;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/** An extended JPanel, which is able to paint an image */
class ImagePanel extends JPanel {
 public void paint(Graphics g){ 
  // Nothing is painted until an image is set.
  if(QuizItem_MMC.image==null) return;
  ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
  // Stretches the image to the panel size, ignoring aspect ratio.
  g.drawImage(QuizItem_MMC.image,0,0,getWidth(),getHeight(),0,0,QuizItem_MMC.image.getWidth(null),QuizItem_MMC.image.getHeight(null),null);
 }
}
