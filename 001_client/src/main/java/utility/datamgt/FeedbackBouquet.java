/*
 * Holds a titled, ordered list of FeedbackItem objects and converts it to and from an XML element:
 * restoreFromXML reads the title attribute and every nested FeedbackItem element, and saveToXML
 * writes the title back and appends one child per item through XMLFactory.
 */
package utility.datamgt;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeedbackBouquet extends XMLElement {
  public static final String VERSION = "2.0.0001";

  String name = "(unnamed)";
  public LinkedList items;

  public FeedbackBouquet() {
    items = new LinkedList();
  }
  /**
   * The given list is kept by reference, not copied; null becomes a new empty list, so items is
   * never null after construction.
   */
  public FeedbackBouquet(String name, LinkedList items) {
    this.name = name;
    this.items = items;
    if(this.items == null) this.items = new LinkedList();
  }

  public void addItem(FeedbackItem item) {
    items.add(item);
  }

  public boolean restoreFromXML(Node data) {
    try {
      org.w3c.dom.Element dElem = (org.w3c.dom.Element) data;
      name = dElem.getAttribute("title");
      // getElementsByTagName finds FeedbackItem elements at any depth, and restored items are
      // appended to the current list, which is not cleared first.
      NodeList items = dElem.getElementsByTagName("FeedbackItem");
      for(int i=0; i<items.getLength(); i++) {
        if(!(items.item(i) instanceof org.w3c.dom.Element))
          continue;
        org.w3c.dom.Element itemItem = (org.w3c.dom.Element) items.item(i);
        // An element that XMLFactory restores as another type throws ClassCastException here,
        // which the catch turns into a false return.
        FeedbackItem item = (FeedbackItem) XMLFactory.restoreElement(itemItem);
        if(item != null)
          addItem(item);
      }
    } catch (Exception e) { e.printStackTrace(); return false; }
    return true;
  }

  public boolean saveToXML(org.w3c.dom.Document main, org.w3c.dom.Element anchor) {
    try {
      anchor.setAttribute("title", name);
      Iterator it = items.iterator();
      while(it.hasNext()) {
        FeedbackItem item = (FeedbackItem) it.next();
        org.w3c.dom.Element itemE = XMLFactory.saveElementToElement(item, main);
        anchor.appendChild(itemE);
      }
    } catch (DOMException e) {
      return false;
    }
    return true;
  }

  public boolean saveToBytestream(DataOutputStream dos, HashMap parameters) {
    return true;
  }

}
