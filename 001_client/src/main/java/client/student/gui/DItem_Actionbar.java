package client.student.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import utility.TextLayout;

/**
 * <p>Erbe von DItem. Stellt eine Aktionsleiste zur Verfügung, die zB. in Form von Buttons daherkommt.</p>
 * <br/>
 */

public class DItem_Actionbar extends DItem {
	// BASIS
	public static final String VERSION= "2.0.0001";
	/**
	 * TYPE_* are bit flags in butNames order: 1 ok, 2 cancel, 4 send, 8 close. TYPE_OK_CANCEL is
	 * 3, i.e. OK|CANCEL.
	 */
	public static final int TYPE_OK=1;
	public static final int TYPE_CANCEL=2;
	public static final int TYPE_OK_CANCEL=3;
	public static final int TYPE_SEND=4;
	public static final int TYPE_CLOSE=8;
	
	private static final String[] butNames= new String[] {"ok", "cancel", "send", "close"};
	/**
	 * Static cache shared by all action bars: each label is laid out once, using the width and
	 * font colour of the first bar that renders it.
	 */
	private static final TextLayout[] butIm= new TextLayout[DItem_Actionbar.butNames.length];
	/**
	 * Symbol for each butNames entry: 1 draws a check mark, 2 draws a cross.
	 */
	private static final byte[] butSym= new byte[] {1, 2, 1, 2};
	
	/** gibt an, welche Buttons angezeigt werden.
	 * Zur Verfügung stehen die konstanten TYPE_*
	 */
	int type; 
	/** Größe der Button-Symbole. */
	int symbSize;
	
	
	private DItem_Actionbar() {
	}
	
	/**
	 * @param served DActionReceiver, der die Ereignisse empfangen soll.
	 */
	public DItem_Actionbar(DActionReceiver served) {
		this.receiver= served;
		
	}
	
	
	
	/**
	 * @param type Eintragen, welche Ereignise wahrgenommen werden soll, siehe TYPE_*
	 * @param served DActionReceiver, der die Ereignisse empfangen soll.
	 */
	public DItem_Actionbar(DActionReceiver served, int type) {
		this.type= type;
		this.receiver= served;
		
	}
	
	
	/** Hält die TYPE_*-Konstante, die zu jedem angezeigten Button gehört.*/
	private int[] butCont= new int[3];
	/** Instanz, die die Ereignisse empfangen soll. */
	DActionReceiver receiver;
	
	/** parameter für das Layout.
	 * Um des kleineren Quelltextes wille wurden die Variablen assoziiert.
	 */
	
	int par_butmargin;
	/** parameter für das Design */
	Color par_butFontClr;
	/** parameter für das Design */
	Color par_butClr;
	/** parameter für das Design */
	Color par_butBrdClr;
	/** parameter für das Design */
	Color par_okClr;
	/** parameter für das Design */
	Color par_cnclClr;
	
	/** Berechnet max. Höhe des Items aus.
	 */
	public int calcHeight() {
		par_butmargin= pLayout("butmargin");
		par_butFontClr= pDesign("butFontClr");
		par_butClr= pDesign("butClr");
		par_butBrdClr= pDesign("butBrdClr");
		par_okClr= pDesign("okClr");
		par_cnclClr= pDesign("cnclClr");
		
		symbSize= page.toolkit.fonts.getHeight(TextLayout.SIZE_NORMAL);
		
		// Symbol height plus the button margin above and below, plus 2 pixels for the frame.
		height= symbSize + par_butmargin*2 + 2;
		// butCont and actReg have three slots, so at most three TYPE bits may be set.
		actReg= new Rectangle[3];
		return height;
		
	}
	
	private void drawOK(Graphics pad, int x, int y, int size, Color clr) {
		Color oldCol= pad.getColor();
		if (clr!=null)
			pad.setColor(clr);
		// Each stroke is drawn as three lines offset by one pixel, giving a 3-pixel-thick check
		// mark.
		easyDrawLine(pad, x, y+size/2, x+size/2, y+size-1);
		easyDrawLine(pad, x, y+size/2+1, x+size/2, y+size);
		easyDrawLine(pad, x, y+size/2-1, x+size/2, y+size-2);
		easyDrawLine(pad, x+size/2, y+size-1, x+size, y+1);
		easyDrawLine(pad, x+size/2, y+size, x+size, y+2);
		easyDrawLine(pad, x+size/2, y+size-2, x+size, y);
		
		pad.setColor(oldCol);
	}
	
	private void drawCncl(Graphics pad, int x, int y, int size, Color clr) {
		Color oldCol= pad.getColor();
		if (clr!=null)
			pad.setColor(clr);
		easyDrawLine(pad, x, y, x+size, y+size);
		easyDrawLine(pad, x+1, y, x+size, y+size-1);
		easyDrawLine(pad, x, y+1, x+size-1, y+size);
		easyDrawLine(pad, x, y+size, x+size, y);
		easyDrawLine(pad, x+1, y+size, x+size, y+1);
		easyDrawLine(pad, x, y+size-1, x+size-1, y);
		pad.setColor(oldCol);
	}
	
	/**
	 *  öffentliche Funktionen.
	 */
	
	public boolean render(Graphics pad, int yPos) {
		int x= 0;
		int num=0;
		int bit= 1;
		
		for (int i=0; i<DItem_Actionbar.butNames.length; i++) {
			if ((type & bit) > 0){
				if (butIm[i]==null) {
					butIm[i]= page.toolkit.formatText(pString("but_"+ (DItem_Actionbar.butNames[i])), false, par_butFontClr)
							.doLineWrapping(page.width/3 -5 -symbSize -par_butmargin*3)
							.doAlignCenter();
					
				}
				// Maps the region index to its TYPE bit so mouseaction can report which button was
				// clicked.
				butCont[num]= bit;
			
				// Each button takes a third of the page width, minus 5 pixels of gap.
				actReg[num++]= easyBlock(pad, x, yPos, page.width/3-5, height-2, par_butBrdClr, par_butClr);
			
				if (butSym[i]==1)
					drawOK(pad, x+par_butmargin, yPos+par_butmargin, symbSize, par_okClr);
				if (butSym[i]==2)
					drawCncl(pad, x+par_butmargin, yPos+par_butmargin, symbSize, par_cnclClr);
				
				easyDrawTextLayout(pad, x+par_butmargin*2+symbSize, yPos+par_butmargin, butIm[i], 0, 0);
					
			
				x+= page.width/3;
			}
			bit*=2;
		}
		
		return true;
		
		
		
	}
	
	public boolean keyboardaction(KeyEvent e) {
		return false;
	}
	
	
	public boolean mouseaction(int num) {
		// Reports the TYPE_* bit of the clicked button, not its position.
		receiver.actionPerformed(DActionReceiver.SRC_ACTIONBAR, butCont[num], this, null);
		
		return true;
	}
	
}
