/*
 * Draws a filled horizontal bar whose thickness is the "width" parameter, with "margin" of space
 * above and below and an inset of "skip" from both page sides. It ignores keyboard and mouse
 * input.
 */
package client.student.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

public class DItem_HLine extends DItem {
	
	public static final String VERSION= "2.0.0001";

	public DItem_HLine() {
		
	}
	
	public DItem_HLine(int width, int margin, int skip) {
		this();
		setIntParameter("width", width);
		setIntParameter("margin", margin);
		setIntParameter("skip", skip);
	}
	
	/** Contains color of the horizontal line.*/
	Color par_hlinecol;
	
	public int calcHeight() {
		
		par_hlinecol= pDesign("hlinecol");
		
		// Thickness plus margin on both sides; for example, width 2 and margin 4 give height 10.
		height= getIntParameter("width") +2*getIntParameter("margin");
		return height;
	}
	
	public boolean render(Graphics pad, int yPos) {
		
		// The null frame color draws only the fill. Its width subtracts "skip" twice so the bar is
		// inset on both sides.
		easyBlock(pad, getIntParameter("skip"), yPos+getIntParameter("margin"), page.width-getIntParameter("skip")*2, getIntParameter("width"), null, par_hlinecol);
		return true;
	}
	
	public boolean keyboardaction(KeyEvent e) {
		return false;
	}
		

	
	public boolean mouseaction(int num) {
		
		return false;
		
	}
	
	
}
