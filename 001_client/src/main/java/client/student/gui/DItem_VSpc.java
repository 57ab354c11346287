/*
 * Takes up a fixed number of pixels of page height, kept as the "height" parameter and read back
 * by calcHeight, while drawing nothing and ignoring keys and clicks.
 */
package client.student.gui;

import java.awt.Graphics;
import java.awt.event.KeyEvent;

/**
 * Vertical space of a fixed number of pixels; draws nothing.
 */
public class DItem_VSpc extends DItem {

	public static final String VERSION= "2.0.0001";

	public DItem_VSpc(int px) {
		setIntParameter("height", px);
	}

	public int calcHeight() {
		height= getIntParameter("height");
		return height;
	}

	public boolean render(Graphics pad, int yPos) {
		return true;
	}

	public boolean keyboardaction(KeyEvent e) {
		return false;
	}

	public boolean mouseaction(int num) {
		return false;
	}
}
