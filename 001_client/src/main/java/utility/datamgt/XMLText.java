/*
 * Carries a piece of text plus a big flag, stored in XML as the element's text content with an
 * optional big attribute, and in binary as identifier byte 1, the UTF string and the flag.
 */
package utility.datamgt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XMLText extends XMLElement {
	public static final String VERSION = "2.0.0001";

	public String text;
	public boolean big;

	public XMLText() {
	}

	public XMLText(String text, boolean big) {
		this.text = text;
		this.big = big;
	}

	@Override
	public boolean restoreFromXML(Node data) {
		// Child elements are kept as inline tags, so markup inside the text survives; big is true
		// only for the exact value "true", and an absent attribute reads as false.
		text = XMLFactory.retrieveText(data,false);
		big = ((Element)data).getAttribute("big").equals("true");
		return true;
	}

	public static XMLText restoreText(Node data) {
		XMLText ret = new XMLText();
		if (!ret.restoreFromXML(data)) return null;
		return ret;
	}

	@Override
	public boolean saveToXML(Document main, Element anchor) {
		try {
			if (big) {
				anchor.setAttribute("big","true");
			}
			Text textE = main.createTextNode(text);
			anchor.appendChild(textE);
			return true;
		} catch (DOMException e) {
			return false;
		}
	}

	@Override
	public boolean saveToBytestream(DataOutputStream dos,HashMap parameters) {
		try {
			dos.writeByte(1); // identifier
			dos.writeUTF(text);
			dos.writeBoolean(big);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return text;
	}
}
