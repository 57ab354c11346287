/*
 * Abstract base for quiz questions: it holds the name, tip, score and a list of question content
 * elements, and keeps answers per user in result sets keyed by a date string, with curResults
 * pointing at the set currently being filled. restoreFromXML reads the common parts, then calls
 * the subclass's restoreBody and finally restoreResults; saveToXML writes the same structure back
 * and marks curResults with latest="1". Subclasses supply scoring, text and table summaries and a
 * result graph; the concrete wrappers here pick either curResults or the set stored under
 * String.valueOf(time).
 */
package utility.datamgt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import lava.clib.stdio.Printf;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class QuizItem extends XMLElement {
  public static final String VERSION = "2.0.0001";

  public String name = "(unnamed)";
  public String tip = "";
  public int score = 0;

  /**
   * Maps a date string to a map of user name to answer text; keys must parse as long for
   * getResultSets.
   */
  public HashMap results = new HashMap();
  /**
   * The set storeResult writes to; saveToXML finds it in results by reference, not by key.
   */
  public HashMap curResults = new HashMap();
  public int participants = 0; //for statistics
  public int partcpdone = 0; //in case of team exam: number of partcp's which are done

  public LinkedList question;

  public static final int GETEXPL_NONE = 0;
  public static final int GETEXPL_CORR = 1;
  public static final int GETEXPL_WRONG = 2;
  public static final int GETEXPL_ALL = 3;

  /**
   * Returns the result-set keys in natural String order, not numeric order, iterating over a copy
   * of the key set.
   */
  public Iterator resultIterator() {
    Set resSet = results.keySet();
    LinkedList resList = new LinkedList(resSet);
    Collections.sort(resList);
    return resList.iterator();
  }

  public boolean restoreFromXML(Node data) {
    try {
      org.w3c.dom.Element dElem = (org.w3c.dom.Element) data;
      name = dElem.getAttribute("name");
      tip = dElem.getAttribute("tip");
      try {
        // A missing or non-numeric score leaves the current value, which is 0 for a new instance.
        score = Integer.parseInt(dElem.getAttribute("score"));
      } catch (NumberFormatException e) {
        //Quiz without score may exist
      }
      // Only the first question element is used; without one, dQuest is null and the catch returns
      // false.
      org.w3c.dom.Element dQuest = (org.w3c.dom.Element) dElem.getElementsByTagName("question").item(0);
      this.question = new LinkedList();
      NodeList cont = dQuest.getChildNodes();
      // Text nodes between children are skipped and elements XMLFactory cannot restore (null) are
      // dropped, so question holds only XMLElement objects.
      for(int i=0; i<cont.getLength(); i++) {
        if(!(cont.item(i) instanceof org.w3c.dom.Element))
          continue;
        org.w3c.dom.Element contItem = (org.w3c.dom.Element) cont.item(i);
        XMLElement contElem = XMLFactory.restoreElement(contItem);
        if(contElem != null)
          this.question.add(contElem);
      }
      // Subclass data is read before results; a false from either stops the restore with false.
      if(!restoreBody(dElem))
        return false;
      if(!restoreResults(dElem))
        return false;
    } catch (Exception e) { e.printStackTrace(); return false; }
    return true;
  }

  public abstract boolean restoreBody(org.w3c.dom.Element data);

  public boolean restoreResults(org.w3c.dom.Element data) {
    try {
      // Replaces earlier result sets; curResults is replaced only when a set carries latest="1",
      // otherwise it keeps its previous map.
      this.results = new HashMap();
      NodeList resultsN = data.getElementsByTagName("results");
      if(resultsN == null)
        //OK, maybe no one solved the exercise ;-)
        return true;
      for(int i=0; i<resultsN.getLength(); i++) {
        org.w3c.dom.Element resultsE = (org.w3c.dom.Element) resultsN.item(i);
        String resultsDate = resultsE.getAttribute("date");
        HashMap result = new HashMap();
        if(resultsE.getAttribute("latest").equals("1"))
          this.curResults = result;
        NodeList resultN = resultsE.getElementsByTagName("result");
        for(int j=0; j<resultN.getLength(); j++) {
          org.w3c.dom.Element resultE = (org.w3c.dom.Element) resultN.item(j);
          // Each user's answer is the element's text; a repeated username in one set keeps the
          // last one.
          result.put(resultE.getAttribute("username"), XMLFactory.retrieveText(resultE, true));
        }
        this.results.put(resultsDate, result);
      }
    } catch (Exception e) { e.printStackTrace(); return false; }
    return true;
  }

  public boolean saveToXML(org.w3c.dom.Document main, org.w3c.dom.Element anchor) {
    try {
      anchor.setAttribute("name", name);
      anchor.setAttribute("tip", tip);
      anchor.setAttribute("score", ""+score);
      org.w3c.dom.Element questE = main.createElement("question");
      Iterator it = this.question.iterator();
      while(it.hasNext()) {
        Object elem = it.next();
        questE.appendChild(XMLFactory.saveElementToElement((XMLElement)elem, main));
      }
      anchor.appendChild(questE);
      it = this.results.keySet().iterator();
      while(it.hasNext()) {
        String resultDate = (String) it.next();
        HashMap result = (HashMap) this.results.get(resultDate);
        org.w3c.dom.Element resultsE = main.createElement("results");
        resultsE.setAttribute("date", resultDate);
        // Reference comparison, so only the map object held in curResults is marked, which lets
        // restoreResults point curResults at it again.
        if(result == this.curResults)
          resultsE.setAttribute("latest", "1");
        Iterator subIt = result.keySet().iterator();
        while(subIt.hasNext()) {
          String username = (String) subIt.next();
          org.w3c.dom.Element resultE = main.createElement("result");
          resultE.setAttribute("username", username);
          org.w3c.dom.Text resultT = main.createTextNode((String) result.get(username));
          resultE.appendChild(resultT);
          resultsE.appendChild(resultE);
        }
        anchor.appendChild(resultsE);
      }
    } catch (DOMException e) {
      return false;
    }
    return true;
  }

  /**
   * Sends only name, tip, element count and each question element; score and results are not
   * included, and the first element that fails to write ends the method with false.
   */
  public boolean saveToBytestream(DataOutputStream dos, HashMap parameters) {
    try {
      dos.writeUTF(name);
      dos.writeUTF(tip);
      dos.writeInt(question.size());
      for(int i=0; i<question.size(); i++)
        if(!((XMLElement)question.get(i)).saveToBytestream(dos, parameters))
          return false;
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Only users already present in curResults are updated; "-" marks a participant who has not
   * answered yet, so with entries a="-" and b="-", storeResult("a", "B") raises partcpdone to 1.
   */
  public void storeResult(String name, String value) {
    String cres = (String) this.curResults.get(name);
    if(cres == null)
      // HashMap not initialized, learner finished
      return;
    if(cres.equals("-"))
      partcpdone++;
    this.curResults.put(name, value);
  }

  /**
   * Parses every result-set key as a long, in the map's iteration order; a non-numeric key throws
   * NumberFormatException.
   */
  public long[] getResultSets() {
    long[] ret = new long[results.size()];
    Object[] keys = results.keySet().toArray();
    for(int i=0; i<ret.length; i++)
      ret[i] = Long.parseLong((String)keys[i]);
    return ret;
  }

  /**
   * Joins only XMLText elements, each followed by a newline; pictures and other content are
   * skipped.
   */
  public String getQuestionAsText() {
    String ret = "";
    Iterator it = this.question.iterator();
    while(it.hasNext()) {
      Object elem = it.next();
      if(elem instanceof XMLText)
        ret += ((XMLText) elem).text+"\n";
    }
    return ret;
  }

  public abstract String getExtQuestionAsText();

  public java.awt.Image getFirstImage(java.awt.Component comp) {
    Iterator it = this.question.iterator();
    while(it.hasNext()) {
      Object elem = it.next();
      if(elem instanceof XMLPic) {
        XMLPic picElem = (XMLPic) elem;
        return picElem.getImage(comp);
      }
    }
    return null;
  }

  public double rateUserScore(String user) {
    return rateScore(calculateScore(this.curResults, user));
  }

  /**
   * The time must match a key exactly as String.valueOf writes it; an unknown time passes null to
   * calculateScore.
   */
  public double rateUserScore(long time, String user) {
    return rateScore(calculateScore((HashMap)this.results.get(String.valueOf(time)), user));
  }

  /**
   * Subclasses compute a raw score for one user from a result set, and rateScore then turns that
   * raw score into a double.
   */
  public abstract int calculateScore(HashMap result, String user);

  public abstract double rateScore(int score);

  public String getAccResultsAsString() {
    return getAccResultsAsString(curResults);
  }

  public String getAccResultsAsString(long time) {
    return getAccResultsAsString((HashMap)results.get(String.valueOf(time)));
  }

  public abstract String getAccResultsAsString(HashMap result);

  public String getDetResultsAsString() {
    return getDetResultsAsString(curResults);
  }

  public String getDetResultsAsString(long time) {
    return getDetResultsAsString((HashMap)results.get(String.valueOf(time)));
  }

  public abstract String getDetResultsAsString(HashMap result);

  public Object[] getAccResults() {
    return getAccResults(curResults);
  }

  public Object[] getAccResults(long time) {
    return getAccResults((HashMap)results.get(String.valueOf(time)));
  }

  public abstract Object[] getAccResults(HashMap result);

  public Object[] getDetResults() {
    return getDetResults(curResults);
  }

  public Object[] getDetResults(long time) {
    return getDetResults((HashMap)results.get(String.valueOf(time)));
  }

  public abstract Object[] getDetResults(HashMap result);

  public java.awt.Image getResultGraph(java.awt.Component gui) {
    return getResultGraph(curResults, gui);
  }

  public java.awt.Image getResultGraph(long time, java.awt.Component gui) {
    return getResultGraph((HashMap)results.get(String.valueOf(time)), gui);
  }

  public abstract java.awt.Image getResultGraph(Object results, java.awt.Component gui);

  protected String printTable(String header, String tableform, Object[][] data) {
    // The second line copies the header, turning every '|' into '+' and every other character into
    // '-', e.g. "Name|Pts" gives "----+---".
    String ret = header+"\n"+header.replaceAll("[^\\|]", "-").replaceAll("\\|", "+")+"\n";
    for(int i=0; i<data.length; i++) {
      Object[] usedata = new Object[data[i].length];
      for(int j=0; j<usedata.length; j++) {
        usedata[j] = data[i][j];
        // Null cells print as empty, Boolean.TRUE as X and any other Boolean as -, before
        // Printf.format fills tableform with the row.
        if(usedata[j] == null)
          usedata[j] = "";
        if(usedata[j] instanceof Boolean)
          usedata[j] = (usedata[j] == Boolean.TRUE) ? "X" : "-";
      }
      ret += Printf.format(tableform, usedata)+"\n";
    }
    return ret;
  }

  public void initIndividualResults() {
    // can be overwritten if required
  }

  public abstract boolean getIndividualResults(String user, DataOutputStream dos) throws IOException;

  public abstract boolean hasResultGraph();
}
