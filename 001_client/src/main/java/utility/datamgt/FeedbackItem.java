/*
 * Client-side copy of one feedback question with its label texts, granularity and type, plus every
 * received set of vote results. Result sets live in resultSets keyed by a millisecond time string,
 * curResults points at the list that checkInNewValues appends to, and startNewResultSet creates
 * and registers a fresh one. restoreFromXML and saveToXML mirror each other: attributes for the
 * scalar fields, a Description child for the text, and one Results child per set holding
 * FeedbackChange elements.
 */
package utility.datamgt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeedbackItem extends XMLElement {
  public static final String VERSION = "2.0.0001";

  public static final int TYPE_LEFTBEST = 1;
  public static final int TYPE_MIDDLEBEST = 2;
  public static final int TYPE_RIGHTBEST = 3;

  // saved on disk
  public String title;
  public String description;
  public String desc_low;
  public String desc_middle;
  public String desc_high;
  public boolean open;
  public int granularity;
  public int type;
  /**
   * Maps a time string to a LinkedList of FeedbackChange objects; each entry becomes one Results
   * element on save.
   */
  HashMap resultSets;

  // saved temporarily
  LinkedList curResults;

  /**
   * The initial curResults list is not in resultSets, so values checked in before
   * startNewResultSet, or before a restore that contains results, are not saved.
   */
  public FeedbackItem() {
    resultSets = new HashMap();
    curResults = new LinkedList();
  }
  public FeedbackItem(String title, String description, String desc_low, String desc_middle, String desc_high, boolean open, int granularity, int type) {
    this();
    this.title = title;
    this.description = description;
    this.desc_low = desc_low;
    this.desc_middle = desc_middle;
    this.desc_high = desc_high;
    this.open = open;
    this.granularity = granularity;
    this.type = type;
  }

  public boolean restoreFromXML(Node data) {
    try {
      org.w3c.dom.Element dElem = (org.w3c.dom.Element) data;
      title = dElem.getAttribute("title");
      desc_low = dElem.getAttribute("desc_low");
      desc_middle = dElem.getAttribute("desc_middle");
      desc_high = dElem.getAttribute("desc_high");
      // Any open value other than "yes" reads as false, matching the yes/no pair saveToXML writes.
      open = dElem.getAttribute("open").equals("yes");
      granularity = Integer.parseInt(dElem.getAttribute("granularity"));
      type = Integer.parseInt(dElem.getAttribute("type"));

      // Description comes from the first Description element, not from an attribute.
      description = XMLFactory.retrieveText(dElem.getElementsByTagName("Description").item(0), true);
      NodeList results = dElem.getElementsByTagName("Results");
      for(int i=0; i<results.getLength(); i++) {
        if(!(results.item(i) instanceof org.w3c.dom.Element))
          continue;
        org.w3c.dom.Element resultItem = (org.w3c.dom.Element) results.item(i);
        LinkedList resultList = new LinkedList();
        String resultTime = resultItem.getAttribute("time");

        NodeList resultChanges = resultItem.getElementsByTagName("FeedbackChange");
        for(int j=0; j<resultChanges.getLength(); j++)
          resultList.add(XMLFactory.restoreElement(resultChanges.item(j)));

        // Sets with the same time attribute overwrite each other; after the loop curResults is the
        // list of the last Results element in document order, so later check-ins extend that set.
        resultSets.put(resultTime, resultList);
        curResults = resultList;
      }

    } catch (Exception e) { e.printStackTrace(); return false; }
    return true;
  }

  public boolean saveToXML(org.w3c.dom.Document main, org.w3c.dom.Element anchor) {
    try {
      anchor.setAttribute("title", title);
      anchor.setAttribute("desc_low", desc_low);
      anchor.setAttribute("desc_middle", desc_middle);
      anchor.setAttribute("desc_high", desc_high);
      anchor.setAttribute("open", open ? "yes" : "no");
      anchor.setAttribute("granularity", String.valueOf(granularity));
      anchor.setAttribute("type", String.valueOf(type));

      org.w3c.dom.Element descElem = main.createElement("Description");
      descElem.appendChild(main.createTextNode(description));
      anchor.appendChild(descElem);

      Iterator it = resultSets.keySet().iterator();
      while(it.hasNext()) {
        String resultTime = (String) it.next();
        LinkedList resultSet = (LinkedList) resultSets.get(resultTime);

        org.w3c.dom.Element resultSetE = main.createElement("Results");
        resultSetE.setAttribute("time", resultTime);
        Iterator it2 = resultSet.iterator();
        while(it2.hasNext()) {
          FeedbackChange fbChange = (FeedbackChange) it2.next();
          org.w3c.dom.Element fbChangeE = XMLFactory.saveElementToElement(fbChange, main);
          resultSetE.appendChild(fbChangeE);
        }

        anchor.appendChild(resultSetE);
      }

    } catch (DOMException e) {
      return false;
    }
    return true;
  }

  public boolean saveToBytestream(DataOutputStream dout, HashMap parameters) {
    return true;
  }

  public void startNewResultSet() {
    curResults = new LinkedList();
    // Keys the new set by the current time in milliseconds; two calls in the same millisecond
    // replace the earlier set in the map.
    resultSets.put(String.valueOf(System.currentTimeMillis()), curResults);
  }

  /**
   * Reads the user (UTF), vote, value count, that many ints and a long timestamp, the layout
   * FeedbackServerItem.getCurResultsData writes, and appends them as a FeedbackChange to
   * curResults.
   */
  public void checkInNewValues(DataInputStream dis) throws IOException {
    String user = dis.readUTF();
    int newvote = dis.readInt();
    int numvals = dis.readInt();
    // Allows at most one count per vote value 0..granularity, e.g. granularity 4 allows 0 to 5
    // values; this also keeps a bad count from sizing a huge array.
    if(numvals < 0 || numvals > granularity+1)
      throw new IOException("Invalid number of values: "+numvals);
    int[] distvals = new int[numvals];
    for(int i=0; i<numvals; i++)
      distvals[i] = dis.readInt();
    long timestamp = dis.readLong();

    curResults.add(new FeedbackChange(user, newvote, timestamp, distvals));
  }

}
