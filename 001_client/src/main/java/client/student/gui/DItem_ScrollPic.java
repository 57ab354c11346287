/*
 * Shows a small picture and, once activated, overlays a window of a larger picture that the user
 * pans with the arrow keys or by clicking five regions around and inside it. x and y hold the
 * scroll offset into the large picture; they are set from the first render's origin and move by
 * picstepwidth, while xpointer and ypointer move by picovalwidth with each pan. render draws the
 * small picture and, while the "active" parameter is not FALSE, the large-picture window,
 * navigation triangles and optionally a dot at the last click, then rebuilds the click regions.
 * Every successful pan sets active, makes this item the page's keyboard zone and re-renders; code
 * -1 deactivates it and resets the offset.
 */
package client.student.gui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

public class DItem_ScrollPic extends DItem  {
	
	public final static String VERSION = "2.0.0001";
	
	

	/**
	 * The plain sizes belong to the small picture; heightg and widthg hold the large picture's
	 * size, read in calcHeight.
	 */
	int height, heightg; 
	int width, widthg; 

	int x,y;
	int originx, originy;
	/**
	 * Last click position from mouseaction, used for the dot in drawCirc and added to the pointer
	 * to give the values returned by getXClick and getYClick.
	 */
	int mausx, mausy;
	int xposabsolut, yposabsolut; 
	int xpointer, ypointer;
	/**
	 * Direction of the last pan (1 right, 2 down, 3 left, 4 up), passed to moveImage and reset to
	 * 0 after every render.
	 */
	int dir;
	boolean set = false;
	/**
	 * While true, render draws the dot at the last click; pan clicks clear it and a click in the
	 * inner region sets it again.
	 */
	boolean movePoint = true; 
	Image picsmall;
	Image piclarge;
	String smallname;
	String largename; 
	
	public DItem_ScrollPic() { 
		
	}
	
	/**
	 * Loads both images from the given file names and waits until they are loaded.
	 * @param SmallName
	 * @param LargeName
	 */
	public DItem_ScrollPic(String SmallName, String LargeName) {
		this.smallname = SmallName; 
		this.largename = LargeName;
		
		picsmall = Toolkit.getDefaultToolkit().getImage(smallname);
		piclarge = Toolkit.getDefaultToolkit().getImage(largename);
		
		// waitForAll blocks until both pictures are loaded so calcHeight can read their sizes; an
		// exception while waiting is ignored.
		MediaTracker mt = new MediaTracker(page.toolkit.mainWin);
        mt.addImage(picsmall, 0);
        mt.addImage(piclarge, 1);
        try {
            mt.waitForAll();
        } catch (Exception e) { }
		
	}
	
	public DItem_ScrollPic( Image picsmall, Image piclarge ) {
		
		this.picsmall = picsmall; 
		this.piclarge = piclarge;
		
	}

	/**
	 * Returns the small picture's height. Each call also deactivates the view and resets the
	 * pointer to 0, 0.
	 */
	public int calcHeight() {
		
		height = picsmall.getHeight(page.toolkit.mainWin);
		width  = picsmall.getWidth(page.toolkit.mainWin);
		
		if(piclarge != null)
		{
		
			heightg = piclarge.getHeight(page.toolkit.mainWin);
			widthg  = piclarge.getWidth(page.toolkit.mainWin);
		}
		
		// render casts content back to an Image and shows it through the window.
		content = piclarge;
		
		this.setParameter("active", FALSE);
		
		xpointer = 0;
		ypointer = 0; 
		
		return height;
	}

	public boolean render(Graphics pad, int yPos) {
		
		Image img = (Image)content;
		
		// The start position is taken only once, so later renders keep the current scroll
		// position. It is the origin that the left step stops at and that -1 returns to.
		if(!set)
		{
			x = pLayout("pagemargin") + ((page.width - width) / 2);
			y = yPos;
			set = true;
		}
		
		// The origin is recomputed on every render, while x and y keep the scroll position between
		// renders.
		originx = pLayout("pagemargin") + ((page.width - width) / 2);

		originy = yPos;
		
		pad.drawImage(picsmall, originx, originy,width,height,page.toolkit.mainWin);
		
		if(this.getParameter("active") != FALSE)
		{
			moveImage(pad, img, x, y, originx, originy, dir);
			if(movePoint){
				drawCirc(pad);
				// The absolute click is the pointer offset plus the last click position.
				xposabsolut = xpointer + mausx;
				yposabsolut = ypointer + mausy;
				System.out.println("AbsX = "+xposabsolut);
				System.out.println("AbsY = "+yposabsolut);
			}
		}
		
		dir = 0;
		
		// Regions 0 to 3 are the left, top, right and bottom strips of width picnavwidth, and
		// region 4 is the inner area, each shifted 6 pixels left; their indices arrive as num in
		// mouseaction and match its cases 0 to 4.
		actReg    = new Rectangle[5];
					
		actReg[0] = easyBlock(pad, originx -6, originy, pLayout("picnavwidth"), 
				height, null, null);
		actReg[1] = easyBlock(pad, originx -6, originy, width, 
							  pLayout("picnavwidth"), null, null);
		actReg[2] = easyBlock(pad, originx -pLayout("picnavwidth")-6+width, 
				 originy, pLayout("picnavwidth"), height, null, null);
		actReg[3] = easyBlock(pad, originx -6, originy+height-
				pLayout("picnavwidth"), width, pLayout("picnavwidth"), null, null);
		actReg[4] = easyBlock(pad, originx+pLayout("picnavwidth") -6, 
				originy+pLayout("picnavwidth"), width-2*pLayout("picnavwidth"), 
								height-2*pLayout("picnavwidth"), null, null);
		
		
		return true;
	}
	
	public int getXClick(){
		return xposabsolut;
	}

	public int getYClick(){
		return yposabsolut;
	}

	/**
	 * Draws the visible section of the large image starting at
	 * aktuellxPos/aktuellyPos, plus the navigation triangles.
	 * @param pad
	 * @param img
	 * @param aktuellxPos
	 * @param aktuellyPos
	 * @param originxpos
	 * @param originypos
	 * @param direction
	 */
	public void moveImage( Graphics pad, Image img, int aktuellxPos, 
						   int aktuellyPos, int originxpos, int originypos, 
						   int direction )
	{
		// The source-rectangle form of drawImage copies a width by height area of the large
		// picture, starting at the scroll offset, onto the small picture's place, so the window
		// always has the small picture's size.
		pad.drawImage(img, originxpos, originypos,
				      originxpos+width, originypos+height,
				      aktuellxPos, aktuellyPos, 
				      aktuellxPos+width, aktuellyPos+height, page.toolkit.mainWin);
		 
		// Codes 1 to 4 point left, up, right and down, and each triangle sits in the middle of the
		// matching strip.
		drawTriangle(pad, originx + 3*pLayout("picnavwidth") / 4,       
 			   	      originy + 7 * height / 16, 20, 10, 1);
		drawTriangle(pad, originx + 7 * width / 16,                   
	             	   originy + 3*pLayout("picnavwidth")/4, 20, 10, 2);
		drawTriangle(pad, originx - 3*pLayout("picnavwidth") / 4 + width,
		   			  originy + 7 * height / 16, 20, 10, 3);
		drawTriangle(pad, originx + 7 * width / 16,                   
					   originy + height - 3*pLayout("picnavwidth")/4, 20, 10, 4);
		

		 	
	}
	
	
	/**
	 * This is a simple method to draw one of the triangles on the 
	 * navigation elements of the image. They are used to navigate 
	 * through the image
	 * @param pad
	 * @param xt
	 * @param yt
	 * @param size
	 * @param twidth
	 * @param showto
	 */
	public void drawTriangle( Graphics pad, int xt, int yt, int size, int twidth, 
							  int showto )
	{
		
		// Two corners form a base of length size; the tip lies opposite its midpoint, twidth away
		// for codes 1, 2 and 4 and size/2 away for code 3. Any other code draws nothing.
		switch(showto) {
			case 1: 	int[] xp1 = {xt, xt, xt - twidth};
						int[] yp1 = {yt, yt + size, yt + size / 2};
						Polygon p1 = new Polygon(xp1, yp1, 3);
						pad.fillPolygon(p1);
						break;
			case 2:		int[] xp2 = {xt, xt + size, xt + size / 2};
						int[] yp2 = {yt, yt, yt - twidth};
						Polygon p2 = new Polygon(xp2, yp2, 3);
						pad.fillPolygon(p2);
						break;
			case 3:     int[] xp3 = {xt, xt, xt + size / 2};
						int[] yp3 = {yt, yt + size, yt + size / 2};
						Polygon p3 = new Polygon(xp3, yp3, 3);
						pad.fillPolygon(p3);
						break;
			case 4:		int[] xp4 = {xt, xt + size, xt + size / 2};
						int[] yp4 = {yt, yt, yt + twidth};
						Polygon p4 = new Polygon(xp4, yp4, 3);
						pad.fillPolygon(p4);
				
		}
			
	}
	

	public boolean keyboardaction(KeyEvent e) 
	{
		// Codes 37 to 40 are the AWT arrow keys left, up, right and down, the same values as
		// KeyEvent.VK_LEFT to VK_DOWN.
		int key = e.getKeyCode();
		switch(key)
		{
			//Scrolling left
			case 37:
				dir = 3;
				x -= pLayout("picstepwidth");
				// A step that would move the offset before the starting origin is undone; the key
				// still counts as handled, but nothing is re-rendered.
				if(x < originx)
				{
				  x += pLayout("picstepwidth");
				  return true;
				}
				// The pointer moves with the pan, but only while above 0 for left and up, or below
				// the large size for right and down.
				if((xpointer > 0))
				{
					xpointer -= pLayout("picovalwidth");
				}
				setParameter("active",TRUE);
				this.update();
				page.activeKBZone = this;
				page.renderImg();
				return true;
				//Scrolling up
			case 38:
				dir = 4;
				y -= pLayout("picstepwidth");
				if(y < originy)
				{
					y += pLayout("picstepwidth");
					return true;
				}
				if((ypointer > 0))
				{
					ypointer -= pLayout("picovalwidth");
				}
				setParameter("active",TRUE);
				this.update();
				page.activeKBZone = this;
				page.renderImg();
				return true;
				//Scrolling right
			case 39:
				dir = 1;
				x += pLayout("picstepwidth");
				// Right panning stops at the large picture's edge, e.g. width 200, widthg 600 and
				// step 50: x 350 moves to 400 (400+200 = 600 passes), but 450+200 = 650 is undone.
				if((Math.abs(x) + width) > widthg)
				{
				   	x -= pLayout("picstepwidth");
				   	return true;
				}
				if(xpointer < widthg)
				{
				  	xpointer += pLayout("picovalwidth");
				}
				setParameter("active",TRUE);
				this.update();
				page.activeKBZone = this;
				page.renderImg();
				return true;
				//Scrolling down
			case 40:
				dir = 2;
				y += pLayout("picstepwidth");
				if((Math.abs(y) + height) > this.heightg)
				{
					y -= pLayout("picstepwidth");
					return true;
				}
				if(ypointer < heightg)
				{
					ypointer += pLayout("picovalwidth");
				}
				setParameter("active",TRUE);
				this.update();
				page.activeKBZone = this;
				page.renderImg();
				return true;
		}
		
		return false;
	}
	
	/**
	 * Draw the point
	 * @param pad
	 */
	
	public void drawCirc( Graphics pad )
	{
		pad.fillOval(mausx,mausy,pLayout("picovalwidth"),pLayout("picovalwidth"));
	}

	
	/**
	 * The one-argument form only re-renders the page.
	 */
	public boolean mouseaction(int num) {
		
		page.renderImg();
		return true;
	}

	public boolean mouseaction(int num, int xc, int yc) {
		
		// The click is stored before the switch, so every code, -1 included, records it for the
		// dot.
		this.mausx = xc; 
		this.mausy = yc;
		
		switch(num){
			
			// Deactivates, returns the offset to the current origin and gives up the keyboard
			// zone, but only if this item holds it.
			case -1:
				
				this.setParameter("active",FALSE);
				x = originx;
				y = originy;
				this.update();
				if(page.activeKBZone == this)
				{
					page.activeKBZone = null;
				}
				page.renderImg();
				return true;
				
			//Scrolling left
			case 0:
				// Cases 0 to 3 pan like the arrow keys and also turn the dot off.
				dir = 3;
				x -= pLayout("picstepwidth");
				if(x < originx)
				{
				  x += pLayout("picstepwidth");
				  return true;
				}
				if((xpointer > 0))
				{
					xpointer -= pLayout("picovalwidth");
				}
				this.setParameter("active",TRUE);
				this.movePoint = false;
				this.update();
				page.activeKBZone = this;
				page.renderImg();
				return true;
				//Scrolling up
			case 1:
				dir = 4;
				y -= pLayout("picstepwidth");
				if(y < originy)
				{
					y += pLayout("picstepwidth");
					return true;
				}
				if((ypointer > 0))
				{
					ypointer -= pLayout("picovalwidth");
				}
				setParameter("active",TRUE);
				this.movePoint = false;
				this.update();
				page.activeKBZone = this;
				page.renderImg();
				return true;
				//Scrolling right
			case 2:
				dir = 1;
				x += pLayout("picstepwidth");
				if((Math.abs(x) + width) > widthg)
				{
				   	x -= pLayout("picstepwidth");
				   	return true;
				}
				if(xpointer < widthg)
				{
				  	xpointer += pLayout("picovalwidth");
				}
				setParameter("active",TRUE);
				this.movePoint = false;
				this.update();
				page.activeKBZone = this;
				page.renderImg();
				return true;
				//Scrolling down
			case 3:
				dir = 2;
				y += pLayout("picstepwidth");
				if((Math.abs(y) + height) > this.heightg)
				{
					y -= pLayout("picstepwidth");
					return true;
				}
				if(ypointer < heightg)
				{
					ypointer += pLayout("picovalwidth");
				}
				setParameter("active",TRUE);
				this.movePoint = false;
				this.update();
				page.activeKBZone = this;
				page.renderImg();
				return true;
				
				
			case 4:
				// The inner region activates the view only when a large picture exists, and turns
				// the dot back on.
				if(piclarge != null){
					setParameter("active",TRUE);
					this.movePoint = true;
					this.update();
					page.activeKBZone = this;
					page.renderImg();
				}
				
				return true;
		}
		
		// Any other code is ignored but reported as handled.
		return true;
	}
	
}
