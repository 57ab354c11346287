package utility.datamgt;

import java.awt.Component;
import java.awt.Image;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Evaluation item in this item hierarchy. It stores an evaluation type and
 * produces no score and no results.
 */
public class QuizItem_Eval extends QuizItem {
	public static final String VERSION = "2.0.0001";

	int type;

	/**
	 * Creates Quiz Item from given parameters
	 */
	public QuizItem_Eval(String name, LinkedList question, String tip, int score) {
		// type is not set here and stays 0.
		this.name = name;
		this.question = question;
		this.tip = tip;
		this.score = score;
	}

	/**
	 * Standard Quiz Item constructor
	 */
	public QuizItem_Eval() {
	}

	/**
	 * Restores body of Quiz Item from XML
	 */
	public boolean restoreBody(Element data) {
		try {
			// A missing or non-numeric type attribute falls back to 0. Restoring never fails.
			type = Integer.parseInt(data.getAttribute("type"));
		} catch (Exception e) {
			type = 0;
		}
		return true;
	}

	/**
	 * Saves Quiz Item to XML representation
	 */
	public boolean saveToXML(Document main, Element anchor) {
		if (!super.saveToXML(main, anchor))
			return false;
		// Written as an attribute for restoreBody to read back.
		anchor.setAttribute("type", String.valueOf(type));
		return true;
	}

	/**
	 * Saves Quiz Item to data byte stream
	 */
	public boolean saveToBytestream(DataOutputStream dos, HashMap parameters) {
		if (!super.saveToBytestream(dos, parameters))
			return false;
		try {
			// The "Eval" tag follows the superclass data, then the type as a 4-byte int.
			dos.writeUTF("Eval");
			dos.writeInt(type);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public String getExtQuestionAsText() {
		return getQuestionAsText();
	}

	/**
	 * Always returns 0
	 * 
	 * @return 0
	 */
	public int calculateScore(HashMap resultSet, String user) {
		return 0;
	}

	/**
	 * Always returns 0.0
	 * 
	 * @return 0.0
	 */
	public double rateScore(int score) {
		return 0.0;
	}

	/**
	 * Returns null cause class is not fully implemented
	 * 
	 * @return null
	 */
	public Object[] getAccResults(HashMap resultSet) {
		return null;
	}

	/**
	 * Returns null has to be overwritten.
	 * 
	 * @return null
	 */
	public String getAccResultsAsString(HashMap resultSet) {
		return null;
	}

	/**
	 * Returns null cause class is not fully implemented
	 * 
	 * @return null
	 */
	public Object[] getDetResults(HashMap resultSet) {
		return null;
	}

	/**
	 * Returns null cause class is not fully implemented
	 * 
	 * @return null
	 */
	public String getDetResultsAsString(HashMap resultSet) {
		return null;
	}

	/**
	 * Returns null cause class is not fully implemented
	 * 
	 * @return null
	 */
	public Image getResultGraph(Object resultSet, Component gui) {
		return null;
	}

	/**
	 * Writes no individual results and returns false
	 */
	public boolean getIndividualResults(String name, DataOutputStream dos)
			throws IOException {
		// Writes nothing to the stream and reports false.
		return false;
	}

	/**
	 * If this item has a graphical result graph
	 */
	public boolean hasResultGraph() {
		// Returns false, matching getResultGraph, which returns null.
		return false;
	}

	/**
	 * Returns the name of this item
	 */
	public String toString() {
		return name;
	}
}
