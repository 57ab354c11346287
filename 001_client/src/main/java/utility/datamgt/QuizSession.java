/*
 * Holds a session title and an ordered list of QuizSheet objects, and round-trips them through
 * XML. restoreFromXML reads the "title" attribute and rebuilds each QuizSheet element through
 * XMLFactory, while saveToXML writes the sheets back in list order. A successful restore leaves a
 * sheet named "[quizpool]" in the list. The dirty flag affects only toString.
 */
package utility.datamgt;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuizSession extends XMLElement {
  
  public static final String VERSION="2.0.0001";
    
  public String name="(unnamed)";
  public LinkedList sheets; 
  /** Marks the session as modified; shown as " *" in toString */
  public boolean dirty=false;

  public QuizSession(){
   sheets=new LinkedList();
   }

  public QuizSession(String name, LinkedList sheets){
   this.name=name; this.sheets=sheets;
   // A null list becomes an empty one, so addSheet and saveToXML always have a list to work on.
   if(sheets==null) this.sheets=new LinkedList();
   }

  public void addSheet(QuizSheet sheet){
   sheets.add(sheet);
   }
  
  public LinkedList getSheets(){
   return sheets;
   }

  public void setSheets(LinkedList sheets){
   this.sheets=sheets;
   }
  
  public boolean restoreFromXML(Node data){
   try{
    Element dElem=(Element)data;
    name=dElem.getAttribute("title");
    boolean hasUnfiled=false;
    // getElementsByTagName matches descendants at any depth, and this local name hides the sheets
    // field.
    NodeList sheets=dElem.getElementsByTagName("QuizSheet");
    for(int i=0; i<sheets.getLength(); i++){
     if(!(sheets.item(i) instanceof Element)) continue;
     Element sheetItem=(Element)sheets.item(i);
     QuizSheet sheet=(QuizSheet)XMLFactory.restoreElement(sheetItem);
     // Sheets are appended to whatever the list already holds, so restoring into a populated
     // session adds to it.
     if(sheet!=null) addSheet(sheet);
     if(sheet!=null && sheet.name.equals("[quizpool]")) hasUnfiled=true;
     }
    if(!hasUnfiled) addSheet(new QuizSheet("[quizpool]",new LinkedList(),0,0));
    }
   catch(Exception e){
    e.printStackTrace();
    return false;
    }
   return true;
  }

  public boolean saveToXML(Document main, Element anchor){
  try{
  anchor.setAttribute("title",name);
  Iterator it=sheets.iterator();
  while(it.hasNext()){
    QuizSheet sheet=(QuizSheet)it.next();
    Element sheetE=XMLFactory.saveElementToElement(sheet,main);
    anchor.appendChild(sheetE);
    }
   }
   catch(DOMException e){
   return false;
   }
  return true;
  }

  /** Not supported */
  public boolean saveToBytestream(DataOutputStream dos, HashMap parameters){
   // Writes nothing and reports success.
   return true;
   }

  public String toString(){
   return name+((dirty) ?" *" :"");
   }
}
