package client.student.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

/** 
 * Eingabefeld, das auf das Drücken von Tasten reagiert.
 */

public class DItem_Input extends DItem {
	
	public static final String VERSION= "2.0.0001";
	
	/**Ein Inputfeld, welches alle Buchstaben verkraftet. */
	public static final Integer INPUTBOX_ALL= new Integer(1);
	/**Ein Inputfeld, welches nur Zahlen verkraftet. */
	public static final Integer INPUTBOX_NUMERICAL= new Integer(2);
	/**Ein Inputfeld, welches nur ein Wort verkraftet. */
	public static final Integer INPUTBOX_ONEWORD= new Integer(3);
	
	
	/** Breite des Inputfeldes. */
	int effWidth;
	
	
	
	
	/** Konstruktoren */
	
	/** initiiert ein leeres Inputfeld.
	 */
	public DItem_Input() {
	}
	
	/** initiiert ein Inputfeld mit Prefill-Text und Art.
	 * 
	 * @param preCont Vorgabetext des Input-Feldes. 
	 * @param type Art des Inputfeldes.
	 */
	public DItem_Input(String preCont, Integer type) {
		this();
		value= preCont;
		setParameter("type", type);
	}
	
	public DItem_Input(String preText, String postText, String preCont, Integer type, int width) {
		this(preCont, type);
		effWidth= width;
		content= preText;
		setParameter("post", postText);
	}
	
	
	/** parameter für das Layout */
	int par_inputmargin;
	/** parameter für das Design */
	Color par_inputfontClr;
	/** parameter für das Design */
	Color par_inputbackClr;
	/** parameter für das Design */
	Color par_inputactClr;
	/** parameter für das Design */
	Color par_inputcrsClr;
	/** parameter für das Design */
	Color par_inputbrdClr;
	/** parameter für das Design */
	Color par_inputabrdClr;
	
	/** Berechnet max. Höhe des Items aus.
	 */
	public int calcHeight() {
		par_inputmargin= pLayout("inputmargin");
		par_inputfontClr= pDesign("inputfontClr");
		par_inputbackClr= pDesign("inputbackClr");
		par_inputactClr= pDesign("inputactClr");
		par_inputcrsClr= pDesign("inputcrsClr");
		par_inputbrdClr= pDesign("inputbrdClr");
		par_inputabrdClr= pDesign("inputabrdClr");
		
		// height is not computed here; while it stays 0, calcHeight(DPage) reruns this on every
		// call.
		return height;
	}
	
	public boolean render(Graphics pad, int yPos) {
		String text= (String) value;
		
		// An inactive field hides the cursor with -1; the first render of an active field puts the
		// cursor at the end.
		if (getParameter("active")==DItem.FALSE) 
			setIntParameter("crsrpos", -1);
		else if (getIntParameter("crsrpos")==-1) {
			setIntParameter("crsrpos", text.length());
			
			// HINWEIS: crsrpos+1-showto = Anzahl der Buchstaben, die von DrawTextLayout übersprungen werden
			setIntParameter("showto", ((String) value).length());
		}
		
		
		
		return true;
		
	}
	
	private boolean validKey(char key, Object type) {
		
		if (type==INPUTBOX_NUMERICAL) {
			// Accepts digits, comma, dot, exponent letters and signs per key; the number format
			// itself is not checked.
			return (("01234567890,eE.-+").indexOf(key)>=0) ;
		
		} else if (type==INPUTBOX_ONEWORD) {
			// Letters including umlauts, digits, '-', '/' and '&'; spaces are rejected, which
			// keeps it to one word.
			return (("qwertzuiopüasdfghjklöäyxcvbnmQWERTZUIOPÜÄÖLKJHGFDSAYXCVBNM-0987654321/&").indexOf(key)>=0);
		}
		
		
		
		return true;
	}
	
	
	
	public boolean keyboardaction(KeyEvent e) {
		int key= e.getKeyCode();
		int cursor= getIntParameter("crsrpos");
		String input= (String) value;
		
		// Printable characters are inserted at the cursor; rejected ones are still consumed
		// without change. Keys without a character (arrows, Home, End, Shift) go to the switch.
		if (e.getKeyChar()!=KeyEvent.CHAR_UNDEFINED && Character.getType(e.getKeyChar())!=Character.CONTROL) {
			if (validKey(e.getKeyChar(), getParameter("type"))) {
				value= input.substring(0, cursor) +e.getKeyChar()+input.substring(cursor);
								
				cursor++;
				setIntParameter("crsrpos", cursor);
				setIntParameter("showto", getIntParameter("showto")+1);
				
				update();
				page.renderImg();
				
				return true;
			}
			return true;
		} else {
			switch (key) {
			case KeyEvent.VK_BACK_SPACE: {
					if (cursor!=0){
						// Removes the character before the cursor.
						value= input.substring(0, cursor-1) + (cursor==input.length() ? "" : input.substring(cursor));
						
						cursor--;
						setIntParameter("crsrpos", cursor);
						
						update();
						page.renderImg();
					} return true;
				}
				
			case KeyEvent.VK_DELETE: {
					if (cursor!=input.length()) {
						// Removes the character at the cursor; the cursor stays in place.
						value= input.substring(0, cursor)+input.substring(cursor+1);
					
						update();
						page.renderImg();
					}
					return true;
				}
				
			case KeyEvent.VK_RIGHT:
			// Down acts like Right and Up like Left; the cursor stays within 0..length.
			case KeyEvent.VK_DOWN: {
					if (cursor!=input.length()) {
						cursor++;
						setIntParameter("crsrpos", cursor);
						
						update();
						page.renderImg();
					}
					return true;
				}
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_UP: {
					if (cursor!=0) {
						cursor--;
						setIntParameter("crsrpos", cursor);
						
						update();
						page.renderImg();
					}
					return true;
				}
			
			
			case KeyEvent.VK_HOME:
				
				setIntParameter("crsrpos", 0);
				
				update();
				page.renderImg();
				
				return true;
			
			case KeyEvent.VK_END:
				
				setIntParameter("crsrpos", input.length());
				
				update();
				page.renderImg();
				
				return true;
			
			}
			// Other control keys are consumed without effect.
			return true;
		}
		}
		
	
	public boolean mouseaction(int num) {
		// num==-1: Klick außerhalb des Feldes, Eingabefeld wird deaktiviert
		if (num==-1) {
				setParameter("active", DItem.FALSE);
				update();
						
			if (page.activeKBZone==this) {
				page.activeKBZone=null;
			}
			
			page.renderImg();
			
			return true;
		
		}
		
		setParameter("active", DItem.TRUE);
		update();
		
		// Takes keyboard focus, so page.activeKBZone now routes key events to this field.
		page.activeKBZone=this;
		page.renderImg();
		
		return true;
	}
}
