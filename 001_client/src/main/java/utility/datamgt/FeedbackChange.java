/*
 * Records one vote change: the user, the new vote, a timestamp and a distribution of counts,
 * stored in XML as three attributes plus a semicolon-separated text body.
 */
package utility.datamgt;

import java.io.DataOutputStream;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class FeedbackChange extends XMLElement {
  public static final String VERSION = "2.0.0001";

  String user;
  int newvote;
  long timestamp;
  /**
   * Per-value counts in the order they were read or given.
   */
  int[] distribution;

  public FeedbackChange() {}
  public FeedbackChange(String user, int newvote, long timestamp, int[] distribution) {
    this.user = user;
    this.newvote = newvote;
    this.timestamp = timestamp;
    this.distribution = distribution;
  }

  public boolean restoreFromXML(Node data) {
    try {
      org.w3c.dom.Element dElem = (org.w3c.dom.Element) data;
      user = dElem.getAttribute("user");
      newvote = Integer.parseInt(dElem.getAttribute("newvote"));
      timestamp = Long.parseLong(dElem.getAttribute("timestamp"));
      // The body text is split on ';' and each piece is parsed, so "2;0;3" becomes {2, 0, 3}; any
      // non-numeric piece makes the method return false.
      String[] distText = XMLText.restoreText(data).text.split(";");
      distribution = new int[distText.length];
      for(int i=0; i<distText.length; i++)
        distribution[i] = Integer.parseInt(distText[i]);
    } catch (Exception e) { e.printStackTrace(); return false; }
    return true;
  }
  public boolean saveToXML(org.w3c.dom.Document main, org.w3c.dom.Element anchor) {
    try {
      anchor.setAttribute("user", user);
      anchor.setAttribute("newvote", String.valueOf(newvote));
      anchor.setAttribute("timestamp", String.valueOf(timestamp));
      // Joins the counts with ';' and no trailing separator, e.g. {2, 0, 3} gives "2;0;3", the
      // form restoreFromXML splits again.
      String vals = "";
      for(int i=0; i<distribution.length; i++)
        vals += (i==0 ? "" : ";")+distribution[i];
      new XMLText(vals, false).saveToXML(main, anchor);
    } catch (DOMException e) {
      return false;
    }
    return true;
  }

  public boolean saveToBytestream(DataOutputStream dout, HashMap parameters) {
    return false;
  }

}
