package client.student.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import utility.TextLayout;

/** <p>Tabelle von Checkboxen -> eine pro Spalte</p>
 */

public class DItem_CBoxS extends DItem  {

	// BASIS
	public static final String VERSION= "2.0.0001";
	
	
	// KONSTRUKTOREN
	
	public DItem_CBoxS() {
	}
	
	/** Erstellt eine Tabelle an Checkboxen
	 * Die Tabelle könnte so aussehen:
	 * <pre>
	 * ο | ο | ο | ο | ο
	 * @param num Anzahl der Fragen
	 * @param preVal Vergabewerte.
	 * @param exclusive Ob nur maximal eine Checkboxen aktiviert sei dürfen.
	 */
	public DItem_CBoxS(int num, boolean[] preVal, boolean exclusive) {
		this();
		content= new Integer(num);
		// preVal is used only if its length equals num; otherwise render creates an all-false
		// array on first drawing.
		if (preVal!=null && preVal.length == num)
			value= preVal;
		
		setParameter("exclusive", exclusive ? DItem.TRUE : DItem.FALSE);
	}
	
	/** Erstellt eine Tabelle an Checkboxen
	 * Die Tabelle könnte so aussehen:
	 * <pre>
	 * Toll  | ok  | schlecht | doof
	 * ο     | ο   | ο        | ο
	 * @param cboxdesc Beschriftungen unter den Checkboxen. hier müßte {"toll", "ok", "schlecht", "doof"} übergeben werden.
	 * @param above false, wenn der Text untenan erscheinen soll.
	 * @param preVal Vergabewerte.
	 * @param exclusive Ob nur maximal eine Checkboxen aktiviert sei dürfen.
	 */
	
	public DItem_CBoxS(String[] cboxdesc, boolean above, boolean[] preVal, boolean exclusive) {
		this(cboxdesc.length, preVal, exclusive);
		desc= cboxdesc;
		// textalign 0 (number constructor) puts labels beside the boxes, 1 puts them below, 2
		// above.
		textalign= above ? 2: 1;
	}
	
	// EIGENSCHAFTEN
	
	public String[] desc={"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
	int textalign;
	
	
	/** parameter für das Layout */
	int par_cboxsize;
	/** parameter für das Layout */
	int par_cboxmarginy;
	/** parameter für das Layout */
	int par_cboxmarginx;
	/** parameter für das Design */
	Color par_cboxcolbrd;
	/** parameter für das Design */
	Color par_cboxcolin;
	/** parameter für das Design */
	Color par_cboxcolstrk;
	
	public int calcHeight() {
		par_cboxsize= pLayout("cboxsize");
		par_cboxmarginy= pLayout("cboxmarginy");
		par_cboxmarginx= pLayout("cboxmarginx");
		par_cboxcolbrd= pDesign("cboxcolbrd");
		par_cboxcolin= pDesign("cboxcolin");
		par_cboxcolstrk= pDesign("cboxcolstrk");
		
		if (textalign==0) 
			height= par_cboxsize+par_cboxmarginy*2;
		else 
			height= par_cboxsize+par_cboxmarginy*2+page.toolkit.fonts.getHeight(TextLayout.SIZE_NORMAL);
		
		return height;
	}
	
	
	// öffentliche FUnktionen
	public boolean render(Graphics pad, int yPos) {
		int num= ((Integer) content).intValue();
		actReg= new Rectangle[num];
		
		
		
		boolean[] boxes;
		
		int xspc=0, textspc=0, xmarg=0, xtextmarg=0, ymarg=0, ytextmarg= 0;
		
		// Columns share the page width equally, e.g. width 400 with 4 boxes gives 100 pixels each.
		xspc= (int)((float)page.width/(float)num);
		
		if (textalign==0) {
			xmarg= par_cboxmarginx;
			ymarg=0;
			textspc= xspc-par_cboxmarginx*2-par_cboxsize;
			xtextmarg= par_cboxmarginx*2+par_cboxsize;
			ytextmarg= (height-page.toolkit.fonts.getHeight(TextLayout.SIZE_NORMAL))/2;
		} else {
			// Centres the box in its column.
			xmarg= (xspc-par_cboxsize)/2;
			textspc= xspc-par_cboxmarginx;
			xtextmarg= par_cboxmarginx/2;
			ymarg= textalign==1 ?0 : page.toolkit.fonts.getHeight(TextLayout.SIZE_NORMAL);
			ytextmarg= textalign==1 ? par_cboxsize+par_cboxmarginy*2 : 0;
		}
		
		for (int j=0; j<num; j++) {
			
			// 2:Zeichne Rahmen der Checkbox
			actReg[j]= easyBlock(pad, xmarg+j*xspc, yPos+ymarg+par_cboxmarginy, par_cboxsize, par_cboxsize, par_cboxcolbrd, par_cboxcolin);
			
			// 3:Zeichne Kreuzchen
			
			if (value==null) {
				value= new boolean[num];
			}
			
			boxes= (boolean[]) value;
			
			if (boxes[j]) {
				pad.setColor(par_cboxcolstrk);
				easyDrawLine(pad, xmarg+j*xspc, yPos+ymarg+par_cboxmarginy, par_cboxsize+xmarg+j*xspc, par_cboxsize+yPos+ymarg+par_cboxmarginy);
				
				easyDrawLine(pad, xmarg+par_cboxsize+j*xspc, yPos+ymarg+par_cboxmarginy, xmarg+j*xspc, par_cboxsize+yPos+ymarg+par_cboxmarginy);
				
			}
		
			// 4:Zeichnen
			if (firstRendering()) {
				
				
				TextLayout text= TextLayout.layoutText(desc[j], page.toolkit.fonts, TextLayout.SIZE_NORMAL, 1000, Color.black).doLineWrapping(textspc).doAlignCenter();
				
				easyDrawTextLayout(pad, xtextmarg+j*xspc, yPos+ytextmarg, text, 0, 0);
			}
		}
			
		firstrender=false;
		
		return true;
			
	}
			
	public boolean keyboardaction(KeyEvent e) {
		return false;
	}
	
				
	public boolean mouseaction(int num) {
		boolean[] boxes= (boolean[]) value;
		
		boxes[num]= !boxes[num];
		// In exclusive mode, turning one box on clears all others; turning one off leaves the rest
		// unchanged.
		if (boxes[num] && getParameter("exclusive")==DItem.TRUE)
			for (int i=0; i<boxes.length; i++)
				boxes[i]= i==num;
		update();
		page.renderImg();
		
		return true;
	}
}
