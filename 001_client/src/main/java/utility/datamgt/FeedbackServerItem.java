/*
 * Server-side state of one feedback question: it keeps each connected user's current vote and a
 * per-value tally of those votes, and encodes the tally as a byte block for clients. Every change
 * to the user map (addNewUser, removeUser, changeVote) and every restore calls recalculate, which
 * rebuilds the tally and drops the cached bytes, so the next getCurResultsData call encodes fresh
 * counts. saveToBytestream sends the question fields with serNum first, and saveToXML keeps only
 * the question fields, not the votes.
 */
package utility.datamgt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeedbackServerItem extends XMLElement {
  public static final String VERSION = "2.0.0001";

  /**
   * Class-wide counter starting at 0; each new instance takes the next value as its serNum.
   */
  private static int serNumGen = 0;
  /**
   * Vote value 0, given to users who have joined but not voted; it is counted in tally slot 0.
   */
  private static final Integer ABSTAIN = new Integer(0);

  public static final int TYPE_LEFTBEST = 1;
  public static final int TYPE_MIDDLEBEST = 2;
  public static final int TYPE_RIGHTBEST = 3;

  public int serNum;
  public String title;
  public String description;
  public String desc_low;
  public String desc_middle;
  public String desc_high;
  public boolean open;
  public int granularity;
  public int type;
  /**
   * Maps user name to Integer vote; every vote must lie in 0..granularity because recalculate uses
   * it as an array index.
   */
  HashMap userList = new HashMap();

  // temporary
  int[] curResults = null;
  byte[] curResultData = null;

  public FeedbackServerItem() {
    serNum = serNumGen++;
  }
  /**
   * Copies the question fields but no results, so the tally starts as granularity+1 zeros.
   */
  public FeedbackServerItem(FeedbackItem original) {
    this();
    this.title = original.title;
    this.description = original.description;
    this.desc_low = original.desc_low;
    this.desc_middle = original.desc_middle;
    this.desc_high = original.desc_high;
    this.open = original.open;
    this.granularity = original.granularity;
    this.type = original.type;
    recalculate();
  }

  public boolean restoreFromXML(Node data) {
    try {
      org.w3c.dom.Element dElem = (org.w3c.dom.Element) data;
      title = dElem.getAttribute("title");
      desc_low = dElem.getAttribute("desc_low");
      desc_middle = dElem.getAttribute("desc_middle");
      desc_high = dElem.getAttribute("desc_high");
      open = dElem.getAttribute("open").equals("yes");
      granularity = Integer.parseInt(dElem.getAttribute("granularity"));
      type = Integer.parseInt(dElem.getAttribute("type"));

      description = XMLFactory.retrieveText(dElem.getElementsByTagName("Description").item(0), true);
      NodeList results = dElem.getElementsByTagName("Results");
      for(int i=0; i<results.getLength(); i++) {
        if(!(results.item(i) instanceof org.w3c.dom.Element))
          continue;
        org.w3c.dom.Element resultItem = (org.w3c.dom.Element) results.item(i);
        LinkedList resultList = new LinkedList();
        String resultTime = resultItem.getAttribute("time");
      }

      // Resizes the tally to the restored granularity.
      recalculate();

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

    } catch (DOMException e) {
      return false;
    }
    return true;
  }

  public boolean saveToBytestream(DataOutputStream dout, HashMap parameters) {
    try {
      dout.writeInt(serNum);
      dout.writeUTF(title);
      dout.writeUTF(desc_low);
      dout.writeUTF(desc_middle);
      dout.writeUTF(desc_high);
      dout.writeBoolean(open);
      dout.writeInt(granularity);
      dout.writeInt(type);
      dout.writeUTF(description);

      return true;
    } catch (IOException e) {
      return false;
    }
  }

  private void recalculate() {
    // One slot per vote value, e.g. granularity 2 with votes a=0, b=2, c=2 gives {1, 0, 2}.
    curResults = new int[granularity+1];
    Iterator it = userList.keySet().iterator();
    while(it.hasNext()) {
      String key = (String) it.next();
      Integer val = (Integer) userList.get(key);
      curResults[val.intValue()]++;
    }
    curResultData = null;
  }

  /**
   * The first call after recalculate encodes user, newvote, slot count, each slot and the current
   * time; later calls return those same cached bytes, whatever user and newvote are passed, until
   * the next recalculate. If encoding fails the cache stays null and null is returned.
   */
  public byte[] getCurResultsData(String user, int newvote) {
    if(curResultData != null)
      return curResultData;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeUTF(user);
      dos.writeInt(newvote);
      dos.writeInt(granularity+1);
      for(int i=0; i<curResults.length; i++)
        dos.writeInt(curResults[i]);
      dos.writeLong(System.currentTimeMillis());
      dos.close();
      curResultData = baos.toByteArray();
    } catch (Exception e) {}

    return curResultData;
  }

  public void addNewUser(String userName) {
    userList.put(userName, ABSTAIN);
    recalculate();
  }
  public void removeUser(String userName) {
    userList.remove(userName);
    recalculate();
  }

  public void changeVote(String userName, int vote) {
    userList.put(userName, new Integer(vote));
    recalculate();
  }

  /**
   * Unknown users read as 0, the same as an abstention.
   */
  public int getVote(String userName) {
    Integer vote = (Integer) userList.get(userName);
    if(vote == null)
      return 0;
    return vote.intValue();
  }

}
