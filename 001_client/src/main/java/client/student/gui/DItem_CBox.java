package client.student.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import utility.TextLayout;

/**
 * Single checkbox with a label; grouped boxes behave like radio buttons, at most one checked.
 */
public class DItem_CBox extends DItem {
	/** BASIS */
	public static final String VERSION= "2.0.0001";
	
	/** Speichert, das bereits ins Textbuffer geschriebene.*/
	String textbuf;

	/** KONSTRUKTOREN */
	
	/** Erzeugt neue Checkbox auf einer page.
	 */
	public DItem_CBox() {
	}
	
	/** Erstellt die Checkbox und füllt die Inhalte.
	 * @param seeable wird mit Hilfe eines TextLayouts dargestellt. Es kann Text oder
	 * ein Image übergeben werden.
	 * @param preval Boolscher Vorgabewert.
	 */
	
	public DItem_CBox(Object seeable, boolean preval) {
		this();
		this.content= seeable;
		value= preval ? DItem.TRUE : DItem.FALSE;
	}
	
	

	
	
	/** beinhaltet die Instanzen, von denen nur eine gleichzeitig ausgewählt sein darf
	 */
	
	Vector cBoxGroup= new Vector();
	
	/** parameter für das Layout */
	int par_cboxmarginy;
	/** parameter für das Layout */
	int par_cboxsize;
	/** parameter für das Layout */
	int par_cboxmarginx;
	/** parameter für das Design */
	Color par_cboxcolbrd;
	/** parameter für das Design */
	Color par_cboxcolin;
	/** parameter für das Design */
	Color par_cboxcolstrk;
	
	/** Abstand des Textes vom oberen Rand des Items.*/
	int yPosDiff;
	
	/** Berechnet max. Höhe des Items aus.
	 */
	public int calcHeight() {
		
		par_cboxmarginy= pLayout("cboxmarginy");
		par_cboxsize= pLayout("cboxsize");
		par_cboxmarginx= pLayout("cboxmarginx");
		par_cboxcolbrd= pDesign("cboxcolbrd");
		par_cboxcolin= pDesign("cboxcolin");
		par_cboxcolstrk= pDesign("cboxcolstrk");
		
		// The String content is replaced by its TextLayout, so the wrapping happens only once;
		// later calls skip this branch.
		if (content instanceof String) {
			textbuf= (String)content;
			TextLayout rText= page.toolkit.formatText(textbuf, getParameter("big") == DItem.TRUE)
								.doLineWrapping(page.width-(pLayout("cboxsize")+pLayout("cboxmarginx")*2))
								.doBlocktext();	
			
			height= rText.height;
			content= rText;
			// The height is at least the box plus both vertical margins; taller text gets only one
			// margin added.
			if (height < par_cboxsize+par_cboxmarginy*2)
				height= par_cboxsize+par_cboxmarginy*2;
			else height+= par_cboxmarginy;
			
		}
		
		return height;
	}
	
	
	/** Zeichnet Item ins Bild.
	 * @param pad A Graphik-Context in das gezeichnet werden soll.
	 * @param yPos Y-Koordinate der obersten Zeile, die zum Item gehört. 
	 * 
	 * */
	public boolean render(Graphics pad, int yPos) {
		
		TextLayout textIm= (TextLayout) content;
		
		
		int y= yPos;
		if (firstRendering()) {
			// Text shorter than the box is moved down to sit centred beside it.
			if (par_cboxmarginy+par_cboxsize > textIm.height)
				y+=(par_cboxsize-textIm.height)/2+par_cboxmarginy;
			easyDrawTextLayout(pad, par_cboxmarginx*2+par_cboxsize, y, textIm, 0, 0);
			
			actReg= new Rectangle[1];
			actReg[0]= easyBlock(pad, par_cboxmarginx, yPos+par_cboxmarginy, par_cboxsize, par_cboxsize, par_cboxcolbrd, par_cboxcolin);
			firstrender= false;
			
			yPosDiff= y-yPos;
		} else {
			y= yPos+yPosDiff;
			
			// On redraws the text is left as is; an unchecked box is refilled to erase the old
			// cross.
			if (value==DItem.FALSE) {
				easyBlock(pad, par_cboxmarginx, yPos+par_cboxmarginy, par_cboxsize, par_cboxsize, par_cboxcolbrd, par_cboxcolin);
			}
		}
		
		if (value==DItem.TRUE) {
			pad.setColor(par_cboxcolstrk);
			easyDrawLine(pad, par_cboxmarginx, yPos+par_cboxmarginy, 
								par_cboxsize+par_cboxmarginx, par_cboxsize+yPos+par_cboxmarginy);
			
			easyDrawLine(pad, par_cboxmarginx+par_cboxsize, yPos+par_cboxmarginy, 
								par_cboxmarginx, par_cboxsize+yPos+par_cboxmarginy);
		}
				
		
		return true;
	}
	
	/** reagiert auf einen Tastaturanschlag.
     * @return Ist wahr, wenn die Verarbeitung der Aktion abgeschlossen ist.
     * @param e keventobject zum Empfang des ausgelösen Events.
     */
    
	public boolean keyboardaction(KeyEvent e) {
		return false;
		
	}
	
	 
	 /** Reagiert auf einen Mausklick.
     * @param num Nummer der geklickten Region.
     */
	
	public boolean mouseaction(int num) {
		// Checking clears every checked group member and marks it for redraw; unchecking affects
		// only this box.
		if (value!=DItem.TRUE) {
			
			value= DItem.TRUE;
			
			Enumeration cBoxEn= cBoxGroup.elements();
			while (cBoxEn.hasMoreElements()) {
				DItem_CBox temp= (DItem_CBox) cBoxEn.nextElement();
				if (temp.value==DItem.TRUE) {
					temp.value= DItem.FALSE;
					temp.update();
				}
			}
		} else
			value= DItem.FALSE;
		
		update();
		page.renderImg();
		
		return true;
		
	}
	
	
	
	
	public void addCBoxGroup(DItem_CBox groupmem) {
		// This box is left out so that clearing the group never unchecks itself.
		if (groupmem!=this)
			cBoxGroup.addElement(groupmem);
	}
	
	public static void easyCBoxGroup(DItem[] groupmem, int from, int to) {
		
		// Links every pair within from..to, inclusive; all entries must be DItem_CBox. Repeated
		// calls add duplicate entries.
		for (int i=from; i<=to; i++) {
			for (int j=from; j<=to; j++) {
				((DItem_CBox)groupmem[i]).addCBoxGroup(((DItem_CBox)groupmem[j]));
			}
		}
	}
	
	public void delCBoxGroup() {
		// Only this box's list is cleared; other members still hold a reference to it.
		cBoxGroup= new Vector();
	}
}
