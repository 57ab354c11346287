package client.student.gui;

import java.util.Hashtable;

/**
 * A set of named pages, one of which is current. The student client shows the current page of
 * the plugin that is selected; the methods are called from the network threads too.
 */
public class DPanel {

	public static final String VERSION= "2.0.0001";

	/** Die Seiten nach ihrem Namen. */
	Hashtable layouts= new Hashtable();

	/** Name der aktuellen Seite. */
	String current;

	public DPanel() {
	}

	/**
	 * Stores or replaces a page. The first page added becomes current; replacing the current
	 * page shows the new one.
	 */
	public synchronized void addLayout(String name, DPage page) {
		layouts.put(name, page);
		if (current==null)
			current= name;
		if (current.equals(name))
			repaint();
	}

	public synchronized void removeLayout(String name) {
		layouts.remove(name);
	}

	/** Makes the named page current. */
	public synchronized void switchLayout(String name) {
		current= name;
		repaint();
	}

	/** The current page, or null. */
	public synchronized DPage getCurrentPage() {
		return current==null ? null : (DPage) layouts.get(current);
	}

	/** Redraws the current page on the screen. */
	public void repaint() {
		DPage page= getCurrentPage();
		if (page!=null)
			page.mainWin.repaint();
	}

	/** Renders the current page again and redraws it. */
	public void renderImage() {
		DPage page= getCurrentPage();
		if (page!=null)
			page.renderImg();
	}
}
