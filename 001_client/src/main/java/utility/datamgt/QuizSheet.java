package utility.datamgt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import lava.clib.stdarg.Va_list;
import lava.clib.stdio.Printf;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import server.usermgt.UserRegistry;

public class QuizSheet extends XMLElement {
	public static final String VERSION = "2.0.0001";
	
	public String name = "(unnamed)";
	
	public LinkedList items;
	
	public int timeout;
	public int retries;
	
	// Results
	private double mean;
	private int[] scoreDis;
	private int maxscore;
	
	// Constants for different result retrieval methods
	public static final int QUIZRESULTS_DETAILS = 1; // Winner, looser, etc.
	public static final int QUIZRESULTS_COMPARATIVE = 4; // Above and below average
	public static final int QUIZRESULTS_INDIVIDUAL = 8; // individual results
	public static final int QUIZRESULTS_EXPLANATION = 96; // individual results including solution explanations
	private static final int QUIZRESULTS_EXPLDIVISOR = 32; // to devide back the explain level to usable returnable levels
	
	public QuizSheet() {
		items = new LinkedList();
	}
	
	public QuizSheet(String name,LinkedList items,int timeout, int retries) {
		this.name = name;
		this.items = items;
		if (items == null) this.items = new LinkedList();
		this.timeout = timeout;
		this.retries = retries;
	}
	
	public void addItem(QuizItem item) {
		items.add(item);
	}
	
	public LinkedList getItems() {
		return items;
	}
	
	/**
	 * iterates over the result keys present in every quiz item, sorted
	 * @return Iterator
	 */
	public Iterator resultIterator() {
		HashSet resSet = new HashSet();
		Iterator it = items.iterator();
		while (it.hasNext()) {
			QuizItem item = (QuizItem)it.next();
			resSet.addAll(item.results.keySet());
		}
		it = items.iterator();
		while (it.hasNext()) {
			QuizItem item = (QuizItem)it.next();
			resSet.retainAll(item.results.keySet());
		}
		LinkedList resList = new LinkedList(resSet); 
		Collections.sort(resList);
		return resList.iterator();
	}

	@Override
	public boolean restoreFromXML(Node data) {
		try {
			Element dElem = (Element)data;
			name = dElem.getAttribute("name");
			try {
				retries = Integer.parseInt(dElem.getAttribute("retries"));
			    timeout = Integer.parseInt(dElem.getAttribute("timeout"));
			} catch (NumberFormatException nfe) {
				// fall back to defaults
				retries = 3;
				timeout = 300;
			}
			
			NodeList myl = dElem.getChildNodes();
			for (int i=0;i<myl.getLength();i++) {
				if (myl.item(i) instanceof Element) {
					Element itemItem = (Element)myl.item(i);
					if (!itemItem.getClass().getName().startsWith("QuizItem_")) {
						QuizItem item = (QuizItem) XMLFactory.restoreElement(itemItem);
						if (item!=null) addItem(item);
					}
				}
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean saveToXML(Document main, Element anchor) {
		try {
			anchor.setAttribute("name",name);
			anchor.setAttribute("timeout",""+timeout);
			anchor.setAttribute("retries",""+retries);
			
			Iterator it = items.iterator();
			while (it.hasNext()) {
				QuizItem quiz = (QuizItem)it.next();
				Element quizE = XMLFactory.saveElementToElement(quiz,main);
				anchor.appendChild(quizE);
			}
			
			return true;
		} catch (DOMException e) {
			return false;
		}
	}

	@Override
	public boolean saveToBytestream(DataOutputStream dos, HashMap parameters) {
		try {
			dos.writeUTF(name);
			dos.writeInt(items.size());
			dos.writeInt(timeout);
			dos.writeInt(retries);
			
			for (int i=0;i<items.size();i++) {
				if (!((QuizItem)items.get(i)).saveToBytestream(dos,parameters)) return false;
			}
			
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Add a participant:<br>
	 * This means that we have to make ready the internal state to incorporate results sent back by this
	 * participant. Note that the caller needs to make sure that a participant is not added twice.
	 * @param name String
	 */
	public void addParticipant(String name) {
		Iterator it = items.iterator();
		while (it.hasNext()) {
			QuizItem quiz = (QuizItem)it.next();
			quiz.participants++;
			quiz.curResults.put(name,"-");
		}
	}
	
	/**
	 * Start a new round:<br>
	 * This will update the given QuizSheet by creating a new results-hash for the current round.
	 */
	public void startNewRound() {
		Iterator it = items.iterator();
		String round = String.valueOf(System.currentTimeMillis());
		while (it.hasNext()) {
			HashMap newRes = new HashMap();
			QuizItem quiz = (QuizItem)it.next();
			quiz.curResults = newRes;
			quiz.results.put(round,newRes);
		}
	}
	
	/**
	 * Berechnet das gewichtete Ergebnis
	 * @param mean double Mittelwert der gesamten Gruppe
	 * @param maxscore int Maximal moegliche Punktzahl
	 * @param score int Erreichte Punktzahl
	 * @return double Gewichtete Punktzahl
	 */
	private static double calculateWeightedScore(double mean, int maxscore, int score) {
		if (mean==0) return 0; // kein Schwanken moeglich
		if (mean>=maxscore) return 1;
		double fac = Math.log(0.5)/Math.log(1.0/maxscore*mean); // Exponent, der den Mittelwert auf 0.5 abbildet
		// normalisierter Wert in Abhaengigkeit mit dem Mittelwert in der
		// Gruppe
		return Math.pow(1.0/maxscore*score,fac);
	}
	
	/**
	 * Calculates the current value for a particuar user.
	 * @param name String
	 * @return int
	 */
	private int calculateUserScore(String name) {
		// the user sums up the points of every quiz-item
		// search for this user name
		int pt = 0;
		Iterator iIt = items.iterator();
		while (iIt.hasNext()) {
			pt += ((QuizItem)iIt.next()).rateUserScore(name);
		}
		return pt;
	}
	
	private void calculateSheetResults() {
		// let all users determine the mean value
		maxscore = 0;
		Iterator it = items.iterator();
		while (it.hasNext()) {
			maxscore += ((QuizItem)it.next()).score;
		}
		scoreDis = new int[maxscore+1];
		
		int totalpt=0;
		int cntusers=0;
		it = ((QuizItem)items.getFirst()).curResults.keySet().iterator();
		while (it.hasNext()) {
			String name = (String)it.next();
			int pt = calculateUserScore(name);
			totalpt += pt;
			cntusers++;
			scoreDis[pt]++;
		}
		mean = (double)totalpt/cntusers;
	}
	
	/**
	 * Ermittelt die Einzelergebnisse.
	 */
	public HashMap getIndividualResults() {
		HashMap ret = new HashMap();
		
		// 1st loop: get score of the first quiz and get the identifiers out of it.
		// --------------- Berechne Mittelwert ------------ 
		// --- In einem ersten Schritt wird der aktuelle Mittelwert berechnet
		// und die Verteilung bestimmt
		
		calculateSheetResults();
		
		// --------------- Berechne gewichtete Noten -----------
		Iterator nIt = ((QuizItem)items.getFirst()).curResults.keySet().iterator();
		boolean firstrun = true;
		while (nIt.hasNext()) {
			String name = (String)nIt.next();
			
			// get user infolevel
			int infLvl = 0;
			try {
			    infLvl = Integer.parseInt(UserRegistry.getUserData(name,"quiz_infolevel"));
			} catch (Exception e) {}
			
			Iterator iIt = items.iterator();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				
				int score = calculateUserScore(name);
				double wScore = calculateWeightedScore(mean,maxscore,score);
				
				int pCorr = (int)(100.0/maxscore * score);

				// --------------- Gruppierung ----------------
				int better = 0;
				int worse = 0;
				int total = 0;
				for (int i=0;i<=maxscore;i++) {
					if (i<score) worse+=scoreDis[i];
					if (i>score) better+=scoreDis[i];
					total+=scoreDis[i];
				}
				// Anteile in Prozent umwandeln
				worse = (int)(100.0/total*worse);
				better = (int)(100.0/total*better);

				// Berechne Verbesserung zur letzten Prüfung
				// ohne frühere Prüfung gilt -1
				String lResS = UserRegistry.getUserData(name,"quiz_lastresult");
				double lRes = (lResS == null) ? -1 : Double.parseDouble(lResS);

				dos.writeInt(pCorr);
				dos.writeInt(worse);
				dos.writeInt(better);
				dos.writeDouble(wScore);
				dos.writeDouble(lRes);
				dos.writeInt(items.size());
				boolean onevalidquiz = false;
				while (iIt.hasNext()) {
					QuizItem qi = (QuizItem)iIt.next();
					if (firstrun) qi.initIndividualResults();
					boolean subRes = qi.getIndividualResults(name,dos);
					onevalidquiz|=subRes;
					if (!subRes) dos.writeUTF("-");
				}
				firstrun=false;
				
				// save last scores
				if (onevalidquiz) UserRegistry.setUserData(name,"quiz_lastresult",String.valueOf(wScore));
				
				dos.close();
				ret.put(name,onevalidquiz?bos.toByteArray():null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static void main(String[] args) {
		// test weighted result method
		for (double mean = 0.25;mean<12d;mean+=0.25) {
			System.out.print(Printf.format("m=%5.2f -> ",new Va_list().add(mean)));
			for (int score = 0; score <= 12; score++) {
				System.out.print(Printf.format("%4.2f  ",new Va_list().add(calculateWeightedScore(mean,12,score))));
			}
			System.out.println("");
		}
	}
	
	@Override
	public String toString() {
		return name;
	}
}
