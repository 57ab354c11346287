/*
 * Shows a block of text built from a string or from an array of lines, in the big or normal font
 * according to the "big" parameter. calcHeight wraps and justifies a string to the page width and
 * replaces content with the resulting TextLayout, so later calls and render work on that layout.
 * render draws the text only on the first rendering.
 */
package client.student.gui;

import java.awt.Graphics;
import java.awt.event.KeyEvent;

import utility.TextLayout;

/**
 * This class displays a block of text.
 */

public class DItem_Text extends DItem {
	public final static String VERSION = "2.0.0001";
	String textbuf;
	
	/**
	 * Every line, the last included, gets a trailing newline; an empty array gives an empty
	 * string.
	 */
	private String join(String[] data) { 
			StringBuffer out = new StringBuffer(); 
			for (int i = 0; i<data.length; i++) { 
				out.append(data[i]).append("\n"); 
			} 
			return out.toString(); 
		} 

	
	public DItem_Text() {
		
	}
	
	public DItem_Text( String text, boolean big) {
		content = text;
		this.setParameter("big",big?TRUE:FALSE);
	}

	public DItem_Text( String[] text, boolean big) {
		content = join(text);
		this.setParameter("big",big?TRUE:FALSE);
	}

	public DItem_Text( Object text, boolean big) {
		// Any text that is not a String is cast to String[].
		content = text instanceof String ? (String) text : join((String[]) text);
		this.setParameter("big",big?TRUE:FALSE);
	}
	
	public int calcHeight() {

		if (content instanceof String) {
			textbuf = (String)content;	
			TextLayout rText = page.toolkit.formatText(textbuf, getParameter("big") == TRUE).doLineWrapping(page.width).doBlocktext();
			height = rText.height; 
			this.content = rText;
			
		} else {
			// Already laid out by an earlier call, so only its height is read.
			TextLayout rText = (TextLayout)content;
			height = rText.height; 
		}
		return height;
	}

	public boolean render(Graphics pad, int yPos) {

		if (firstRendering()) {
			
			TextLayout textIm = (TextLayout)content;
			easyDrawTextLayout(pad, 0, yPos, textIm, 0, 0);
			
			firstrender = false;
			
		} 
		return true; 
	}
	
	public boolean keyboardaction(KeyEvent e) {
		return false;
	}

	public boolean mouseaction(int num) {
		return false;
	}
}
