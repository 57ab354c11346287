package client.student.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import utility.TextLayout;

/**
 * Title of a question: big text on a coloured bar with an underline. If an info text is given,
 * a box at the right shows it on a click (SRC_TITLEINFO to the receiver).
 */
public class DItem_Title extends DItem {

	public static final String VERSION= "2.0.0001";

	/** Instanz, die die Ereignisse empfangen soll. */
	DActionReceiver receiver;

	/** Der umbrochene Titel. */
	TextLayout textIm;

	/** parameter für das Layout */
	int par_titlevspc;
	/** parameter für das Layout */
	int par_titleinfosize;
	/** parameter für das Design */
	Color par_titlebgcol;
	/** parameter für das Design */
	Color par_titleulcol;
	/** parameter für das Design */
	Color par_titletextcol;
	/** parameter für das Design */
	Color par_titleinfobgcol;
	/** parameter für das Design */
	Color par_titleinfofgcol;

	/**
	 * @param recv DActionReceiver, der den Klick auf die Infobox empfangen soll.
	 * @param title Der Titel.
	 * @param info Text der Infobox; leer oder null: keine Infobox.
	 */
	public DItem_Title(DActionReceiver recv, String title, String info) {
		receiver= recv;
		content= title;
		setParameter("infobox", info);
	}

	private boolean hasInfo() {
		String info= getStringParameter("infobox");
		return info!=null && info.length()>0;
	}

	public int calcHeight() {
		par_titlevspc= pLayout("titlevspc");
		par_titleinfosize= pLayout("titleinfosize");
		par_titlebgcol= pDesign("titlebgcol");
		par_titleulcol= pDesign("titleulcol");
		par_titletextcol= pDesign("titletextcol");
		par_titleinfobgcol= pDesign("titleinfobgcol");
		par_titleinfofgcol= pDesign("titleinfofgcol");

		// The text leaves room for the info box at the right.
		int infoWidth= hasInfo() ? par_titleinfosize+par_titlevspc : 0;
		textIm= page.toolkit.formatText((String) content, true, par_titletextcol)
			.doLineWrapping(page.width-par_titlevspc*2-infoWidth);
		// Text or box, whichever is higher, with spacing above and below and a 2 px underline.
		height= Math.max(textIm.height, hasInfo() ? par_titleinfosize : 0)+par_titlevspc*2+2;
		return height;
	}

	public boolean render(Graphics pad, int yPos) {
		if (firstRendering()) {
			easyBlock(pad, 0, yPos, page.width, height-2, null, par_titlebgcol);
			easyDrawTextLayout(pad, par_titlevspc, yPos+par_titlevspc, textIm, 0, 0);
			easyBlock(pad, 0, yPos+height-2, page.width, 2, null, par_titleulcol);

			if (hasInfo()) {
				int x= page.width-par_titlevspc-par_titleinfosize;
				int y= yPos+par_titlevspc;
				actReg= new Rectangle[] { easyBlock(pad, x, y, par_titleinfosize, par_titleinfosize, par_titleinfofgcol, par_titleinfobgcol) };
				TextLayout mark= page.toolkit.formatText("<b>?", false, par_titleinfofgcol)
					.doLineWrapping(par_titleinfosize).doAlignCenter();
				easyDrawTextLayout(pad, x, y+(par_titleinfosize-mark.height)/2, mark, 0, 0);
			}
			firstrender= false;
		}
		return true;
	}

	public boolean keyboardaction(KeyEvent e) {
		return false;
	}

	public boolean mouseaction(int num) {
		receiver.actionPerformed(DActionReceiver.SRC_TITLEINFO, num, this, getStringParameter("infobox"));
		return true;
	}
}
