package client.student.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;

import utility.TextLayout;

/**
 * A page of items stacked from top to bottom on a virtual paper sheet. The sheet is an image
 * that the items render into; it is kept, because items draw their static parts only once.
 */
public class DPage {

	public static final String VERSION= "2.0.0001";

	/** Toolkit für Ressourcen und Schriften. */
	public DirectAWT toolkit;

	/** Breite des Inhalts. */
	public int width;

	/** Fenster, auf dem gezeichnet wird. */
	public Component mainWin;

	/** Item, das die Tastatureingaben erhält, oder null. */
	public DItem activeKBZone;

	/** Die Items der Seite und ihre y-Position auf dem Blatt. */
	DItem[] items;
	int[] itemY;

	/** Das Blatt. */
	Image img;

	/** Wie weit die Seite nach oben geschoben ist. */
	int scroll;

	/**
	 * Lays the items out one below the other and renders them once, which creates the click
	 * regions and the values of some items.
	 */
	public DPage(DirectAWT toolkit, int width, Component mainWin, DItem[] items) {
		this.toolkit= toolkit;
		this.width= width;
		this.mainWin= mainWin;
		this.items= items;
		itemY= new int[items.length];
		int top= toolkit.getDInt("param_pagemargin")+1;
		int y= top;
		for (int i=0; i<items.length; i++) {
			itemY[i]= y;
			y+= items[i].calcHeight(this);
		}
		img= toolkit.createVirtualPage(width, y-top);
		renderImg();
	}

	/** Renders the items into the sheet and redraws the window. */
	public synchronized void renderImg() {
		Graphics pad= img.getGraphics();
		for (int i=0; i<items.length; i++)
			items[i].render(this, pad, itemY[i]);
		pad.dispose();
		mainWin.repaint();
	}

	private int maxScroll(int h) {
		return Math.max(0, img.getHeight(null)-h);
	}

	/**
	 * Draws the visible part of the sheet into the area (x, y, w, h) and, if the sheet is higher,
	 * the page slider at the right edge of the area.
	 */
	public void paint(Graphics g, int x, int y, int w, int h) {
		scroll= Math.min(scroll, maxScroll(h));
		Graphics view= g.create(x, y, w, h);
		view.drawImage(img, 0, -scroll, null);
		int imgHeight= img.getHeight(null);
		if (imgHeight>h) {
			int sw= toolkit.getDInt("param_psliderwidth");
			int thumb= Math.max(sw, h*h/imgHeight);
			view.setColor(toolkit.getLCol("param_pslidercol"));
			view.drawRect(w-sw, 0, sw-1, h-1);
			view.fillRect(w-sw, (h-thumb)*scroll/maxScroll(h), sw, thumb);
		}
		view.dispose();
	}

	/**
	 * A click at (x, y) of the area of height h that shows the page: on the page slider it
	 * scrolls there, otherwise it goes to the items in page coordinates.
	 */
	public void click(int x, int y, int w, int h) {
		if (x>=w-toolkit.getDInt("param_psliderwidth")-toolkit.getDInt("param_pslidermargin")) {
			scroll= maxScroll(h)*y/h;
			mainWin.repaint();
		} else
			mouseaction(x, y+scroll);
	}

	/**
	 * Hands a click in page coordinates to the items until one takes it. The item that has the
	 * keyboard hears of a click that it did not take.
	 */
	public void mouseaction(int x, int y) {
		DItem kb= activeKBZone;
		DItem taker= null;
		for (int i=0; i<items.length && taker==null; i++)
			if (items[i].mouseaction(x, y))
				taker= items[i];
		if (kb!=null && taker!=kb)
			kb.mouseaction(-1, x, y);
	}

	/**
	 * Keys go to the item that has the keyboard; without one they scroll the page shown in an
	 * area of height h.
	 */
	public void keyaction(KeyEvent e, int h) {
		if (activeKBZone!=null) {
			activeKBZone.keyboardaction(e);
			return;
		}
		int step= toolkit.fonts.getHeight(TextLayout.SIZE_NORMAL);
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP: scroll-= step; break;
			case KeyEvent.VK_DOWN: scroll+= step; break;
			case KeyEvent.VK_PAGE_UP: scroll-= h-step; break;
			case KeyEvent.VK_PAGE_DOWN: scroll+= h-step; break;
			case KeyEvent.VK_HOME: scroll= 0; break;
			case KeyEvent.VK_END: scroll= maxScroll(h); break;
			default: return;
		}
		scroll= Math.max(0, Math.min(scroll, maxScroll(h)));
		mainWin.repaint();
	}
}
