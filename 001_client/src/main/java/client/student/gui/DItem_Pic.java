/*
 * Shows one image centered on the page and, when built as pointable, lets clicks set or clear a
 * marker whose position is kept as whole percentages of the image size. calcHeight reads the image
 * size and resets the marker and value. render computes the origin and draws the image and marker
 * there. The three-argument mouseaction turns a click into image-relative coordinates using that
 * origin, so render must run before clicks are handled.
 */
package client.student.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class DItem_Pic extends DItem {
	public final static String VERSION = "2.0.0001";
	int height;
	int width;
	int originx, originy;
	int xpointer, ypointer;
	/**
	 * Only when true does render build the click region and draw the marker; otherwise the image
	 * is just drawn.
	 */
	boolean pointable = false; 
	
	Image pic;
	
	public DItem_Pic() {} 

	
	public DItem_Pic( Image pic ) {
		this.pic = pic;
	}
	
	public DItem_Pic( Image pic, boolean pointable) {
		this.pic = pic;
		this.pointable = pointable; 
	}

	public int calcHeight() {
		
		this.height = pic.getHeight(page.toolkit.mainWin);
		this.width  = pic.getWidth(page.toolkit.mainWin);
				
		this.content = pic;
		
		this.xpointer = -1;
		this.ypointer = -1;

		value = null;

		return height;
	}

	public boolean render(Graphics pad, int yPos) {
		
		// Centers the image, e.g. page width 400 and image width 300 give the page margin plus 50.
		this.originx = pLayout("pagemargin") + ((page.width - width) / 2);
		this.originy = yPos;
		
		pad.drawImage(pic, originx,originy,width,height,page.toolkit.mainWin);
		
		if(pointable) {
		
			// The single click region is built once, at the position of the first render.
			if (firstRendering())  {
	
				actReg    = new Rectangle[1];
				actReg[0] = easyBlock(pad, originx, originy, width, height, null, null);
	
				firstrender = false;
				
		    }
	
		    // A pointer of -1 means no marker is set.
		    if(xpointer > 0 && ypointer > 0)
		    {
		    	pad.setColor(Color.red);
				pad.drawRect(originx + xpointer - 4, originy + ypointer - 4, 9, 9);
		    	pad.drawRect(originx + xpointer - 2, originy + ypointer - 2, 5, 5);
		    	pad.setColor(Color.white);
				pad.drawRect(originx + xpointer - 3, originy + ypointer - 3, 7, 7);
				pad.setColor(Color.black);
				pad.drawRect(originx + xpointer - 5, originy + ypointer - 5, 11, 11);

		    }
		
		}
		return true;
	}

	public boolean keyboardaction(KeyEvent e) {

		return false;
	}

	public boolean mouseaction(int num) {
		page.renderImg();
		return true;
	}

	public boolean mouseaction(int num, int xc, int yc) {
		
		xc -= originx;
		yc -= originy; 
		
		// Clicks within 5 pixels of the top or left edge, or 7 of the bottom or right edge, are
		// ignored but still reported as handled.
		if ( xc < 5 ) { return true;  }
		if ( yc < 5 ) { return true;  }
		
		if ( xc > width -7 )  {return true;}
		if ( yc > height -7 ) {return true;}

		// A click within 5 pixels of the current marker removes it and clears value; any other
		// click moves the marker there.
		if ( xpointer >= 0 && 
			 Math.abs(xpointer - xc)<6 &&
			 ypointer >= 0 &&
			 Math.abs(ypointer - yc)<6) 
		
		{ 
			xpointer = -1; 
			ypointer = -1;
			value = null;
		} else {
			
			xpointer = xc;
			ypointer = yc;
		
			// With width 200 and height 80, a click at 150, 20 gives 75 and 25, so value becomes
			// "75,25".
			int xrel = (int) (100.0 / width * xpointer);
			int yrel = (int) (100.0 / height * ypointer);
	
			value = new StringBuffer(String.valueOf(xrel)).append(",").append(yrel).toString();
		}
		
		this.update();
		page.renderImg();
		return true;
	}
}
