package utility.datamgt;

import java.io.DataOutputStream;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class XMLElement {
	public abstract boolean restoreFromXML(Node data);
	public abstract boolean saveToXML(Document main, Element anchor);
	public abstract boolean saveToBytestream(DataOutputStream dout,HashMap parameters);
	
	/**
	 * schreibt den Inhalt dieses Elements in einen binären Datenstrom.
	 * @param dout DataOutputStream Datenstrom
	 * @return boolean -
	 */
	public boolean saveToBytestream(DataOutputStream dout) {
		return saveToBytestream(dout,new HashMap());
	}
}
