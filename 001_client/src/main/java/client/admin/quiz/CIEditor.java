package client.admin.quiz;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;

import javax.swing.JPanel;

/**
 * Panel on which the user marks an elliptical answer area over an image. The area is kept in
 * percent of the scaled image so it survives resizing.
 */
public class CIEditor
	extends JPanel
	implements MouseListener, MouseMotionListener
{
	
	Image img, resized;
	int cursizex=-1, cursizey=-1;
	int maxX=-1, maxY=-1;
	int originX=-1, originY=-1;
	int width=-1, height=-1;
	boolean hotspot=false, approved=false;
	Ellipse2D shape = null;
	
	static final Color COL_DIS_INNER = new Color(255, 0, 0, 127);
	static final Color COL_APP_INNER = new Color(0, 255, 0, 127);
	static final Color COL_DIS_OUTER = new Color(255, 0, 0, 0);
	static final Color COL_APP_OUTER = new Color(0, 255, 0, 0);
	
	CIEditor(){
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	/**sets a new hotspot on the image (only ellipses allowed) */
	public void setShape(Shape shape){
		this.shape = (Ellipse2D)shape;
		hotspot = true;
		approved = true;
	}

	/** returns the shape that was set or drawn by the user */
	public Ellipse2D getShape(){
		return shape;
	}

	/**takes the original image and resizes it to match the current defined size of this
	 * panel on the screen. Not a very sophisticated algorithm, but light on memory. */
	public void resizeImg(){
		
		// Rescales only when the panel size changed; setting cursizex to -1 forces it. Example: an
		// 800x300 image in a 400x250 panel gets factor 0.5 and becomes 400x150, so the height
		// check then does nothing.
		if(getWidth()!=cursizex || getHeight()!=cursizey){
			int orX = img.getWidth(null);
			int orY = img.getHeight(null);
			
			cursizex=getWidth();
			cursizey=getHeight();

			if(orX>cursizex){
				double factor = (1.0/orX)*cursizex;
				orX = (int)(orX*factor);
				orY = (int)(orY*factor);
			}			
			if(orY>cursizey){
				double factor = (1.0/orY)*cursizey;
				orX = (int)(orX*factor);
				orY = (int)(orY*factor);
			}			
			
			resized = img.getScaledInstance(orX, orY, Image.SCALE_AREA_AVERAGING);
			
			maxX = orX;
			maxY = orY;
			
			// Blocks until the scaled image is ready so it can be drawn at once.
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(resized, 0);
			try{mt.waitForAll();}
			catch(Exception e){}
			
			// shape is stored in percent of the image size
			if(shape!=null){
				// Example: maxX 400 and a center at 50 percent give originX 200.
				double factorX = maxX/100.0;
				double factorY = maxY/100.0;
				originX = (int)(shape.getCenterX()*factorX);
				originY = (int)(shape.getCenterY()*factorY);
				width = (int)(shape.getWidth()*factorX);
				height = (int)(shape.getHeight()*factorY);
			}
		}	
	}
	
	/**paints a plain white panel as long as no image has been set, later
	 * the image, the possible answer area and grey borders around the image.
	 */
	public void paint(Graphics g){
		Graphics2D g2 = (Graphics2D)g;
		
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
	
		if (img != null) {
			resizeImg();
	
			g.drawImage(resized, 0, 0, null);

			if(hotspot){
				g2.setColor(approved ? COL_APP_INNER : COL_DIS_INNER);
				g2.fillOval(originX-width/2, originY-height/2, width, height);
				g2.setColor(approved ? COL_APP_OUTER : COL_DIS_OUTER);
				g2.drawOval(originX-width/2, originY-height/2, width, height);
			}
			
			g.setColor(Color.GRAY);
			// Grey covers everything right of and below the scaled image, where presses are
			// ignored.
			g.fillRect(maxX+1, 0, cursizex, cursizey);
			g.fillRect(0, maxY+1, cursizex, cursizey);
		}
	}
	
	boolean dragmode=false;

	public void mouseClicked(MouseEvent e) {}
	
	public void mousePressed(MouseEvent e) {
		// don't bother if no image is shown
		
		if(img==null) return;		
		
		// Only presses inside the scaled image start a drag.
		dragmode = (e.getX()<maxX && e.getY()<maxY); 
		
		if(!dragmode) return;
		
		originX = e.getX();
		originY = e.getY();
		hotspot=false;
		repaint();
	}
	
	public void mouseReleased(MouseEvent e) {
		// only allow correct answer to exist if area is big enough
		if(!dragmode || !approved || img==null)
			hotspot=false;
		
		repaint();		

		// A press without a drag leaves hotspot false, so the stored shape stays unchanged.
		if(hotspot){
			// Example: maxX 400, originX 200 and width 80 give an ellipse 20 percent wide, from x
			// 40 to 60.
			double factorX = 100.0/maxX;
			double factorY = 100.0/maxY;
			
			int eX = (int)(originX*factorX);
			int eY = (int)(originY*factorY);
			int eW = (int)(width*factorX);
			int eH = (int)(height*factorY);
			
			shape = new Ellipse2D.Float(eX-eW/2, eY-eH/2, eW, eH);
		}
	}
	
	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}
	
	public void mouseDragged(MouseEvent e) {
		if(!dragmode) return;
		
		hotspot=true;
		// The press point is the center, so the size is twice the distance to it.
		width = Math.abs(e.getX()-originX)*2;
		height = Math.abs(e.getY()-originY)*2;
		// With a 400x250 panel the area needs a width over 20 and a height over 12 pixels.
		approved = width>(cursizex/20) && height>(cursizey/20);
		repaint();
	}
	
	public void mouseMoved(MouseEvent e) {}

}
