/*
 * Represents a multiple choice question with exactly one correct statement. It reads and writes
 * the question as XML and as a byte stream, scores user answers, and turns collected results into
 * text tables, a 1000x1000 chart and per-user reports. Results arrive as a HashMap from user name
 * to a string with one character per statement, a '1' marking the chosen one, or "-" for no
 * answer. getAccResults folds these into rows that the string table, the chart and, through
 * initIndividualResults, getIndividualResults all reuse, so initIndividualResults must run before
 * getIndividualResults. The static image and detailed fields are shared by every instance, and
 * ImagePanel paints image.
 */
package utility.datamgt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import utility.GraphHelper;
import utility.TextLayout;
import utility.TextLayoutFontRepository;

/**
 * An object of this class represents a multiple choice question. It
 * contains an array of {@link XMLText} statements, exactly one of which
 * is marked as the correct answer.
 */


public class QuizItem_MC extends QuizItem {
public static final String VERSION = "2.0.0001";

	/**
	 * Letters label statements by position in the detailed table and the chart, so only the first
	 * 15 statements get a letter.
	 */
	public static final String[] ALPH = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O"};

	public XMLText[] statements;
	public String[] explanation;
	/**
	 * Zero-based index into statements; restoreBody sets -1 while parsing to mean none found yet.
	 */
	public byte corranswer;
	/** The image that ImagePanel draws; null draws nothing. */
	public static Image image;


	public QuizItem_MC(String name, LinkedList question, String tip, int score, XMLText[] statements, byte corranswer) {
		this.name = name;
		this.question = question;
		this.tip = tip;
		this.score = score;
		this.statements = statements;
		this.corranswer = corranswer;
	}



	/**
	 * Explanations are matched to statements by index; either may be null when saving or
	 * reporting.
	 */
	public QuizItem_MC(String name, LinkedList question, String tip, int score, XMLText[] statements, String[] explanation, byte corranswer) {
		this(name, question, tip, score, statements, corranswer);
		this.explanation = explanation;
	}


	public QuizItem_MC() {
	}







	/**
	 * Reads the first "answer" element and succeeds only when exactly one of its statements has
	 * correct="true". A second correct statement or none at all returns false. Any exception, such
	 * as a missing answer element, is printed and also gives false.
	 */
	public boolean restoreBody(Element data) {
		try {
			Element dAnswer = (Element)data.getElementsByTagName("answer").item(0);
			NodeList ansCont = dAnswer.getElementsByTagName("statement");
			corranswer = -1;
			statements = new XMLText[ansCont.getLength()];
			explanation = new String[ansCont.getLength()];
			for (int i = 0; i < ansCont.getLength(); i++) {
				Element stmnt = (Element)ansCont.item(i);
				statements[i] = XMLText.restoreText(stmnt);
				// DOM getAttribute returns an empty string for a missing attribute, so statements
				// without an explanation store "" rather than null.
				explanation[i] = stmnt.getAttribute("expl");
				if (stmnt.getAttribute("correct").equals("true")) {
					if (corranswer > -1) {
						return false;
					}
					corranswer = (byte)i;
				}
			}
			return (corranswer > -1);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The superclass writes the shared question data first; its failure stops the save before any
	 * answer element is built.
	 */
	public boolean saveToXML(Document main, Element anchor) {
		try {
			if (!super.saveToXML(main, anchor)) return false;
			Element ansE = main.createElement("answer");
			for (int i = 0; i < statements.length; i++) {
				Element elemE = main.createElement("statement");
				if (i == corranswer) {
					elemE.setAttribute("correct", "true");
				}
				// Empty or null explanations are left out, so restoreBody later reads them back as
				// "".
				if (explanation != null && !(explanation[i] == null) && !explanation[i].equals("")) {
					elemE.setAttribute("expl", explanation[i]);
				}
				statements[i].saveToXML(main, elemE);
				ansE.appendChild(elemE);
			}
			anchor.appendChild(ansE);
			return true;
		}
		catch (DOMException e) {
			return false;
		}
	}

	/**
	 * After the superclass data come the type tag "MC", a false flag and the statement count, then
	 * each statement. The correct index and explanations are not part of this stream.
	 */
	public boolean saveToBytestream(DataOutputStream dos, HashMap parameters) {
		if (!super.saveToBytestream(dos, parameters)) return false;
		try {
			dos.writeUTF("MC");
			dos.writeBoolean(false);
			dos.writeInt(statements.length);
			for (int i = 0; i < statements.length; i++) {
				if (!statements[i].saveToBytestream(dos, parameters)) return false;
			}
		}
		catch (IOException e) {
			return false;
		}
		return true;
	}



	/**
	 * Counts the statements on which the user's mark agrees with correctness. With four statements
	 * and the correct answer at index 2, "0010" gives 4 and "0100" gives 2.
	 */
	public int calculateScore(HashMap resultSet, String user) {
		int ret = 0;
		String result = (String)resultSet.get(user);
		if (result.equals("-")) return 0;
		for (int i = 0; i < statements.length; i++) {
			if (result.substring(i, i+1).equals("1") == (corranswer == i)) {
				ret += 1;
			}
		}
		return ret;
	}



	/**
	 * Full score only when every statement agreed, i.e. the result from calculateScore equals the
	 * statement count; otherwise nothing.
	 */
	public double rateScore(int result) {
		return  (result == statements.length) ? score : 0d;
	}






	/**
	 * Row 0 holds abstentions and row i+1 statement i. Each row has count, percentage of all
	 * participants, correctness flag, awarded score and description. With 10 participants, 2 of
	 * whom abstained, row 0 shows 2 and 20.0.
	 */
	public Object[] getAccResults(HashMap resultSet) {
		Object[] header = {"total", "relative", "correct", "score", "description" };
		Object[][] data = new Object[statements.length+1][];
		Object[] ret = {header, data};
		Iterator it = resultSet.keySet().iterator();
		int[] cnt_answ = new int[statements.length];
		int cnt_abst = 0;
		int cnt_part = 0;
		String user;
		String userres;
		while (it.hasNext()) {
			cnt_part++;
			user = (String)it.next();
			userres = (String)resultSet.get(user);
			if (userres.equals("-")) {
				cnt_abst++;
			}
			else {
				// Only the first '1' in the user's string is counted, as one answer per user.
				cnt_answ[userres.indexOf("1")]++;
			}
		}
		data[0] = new Object[]
			{new Integer(cnt_abst), new Double(100d/cnt_part*cnt_abst), Boolean.FALSE, new Integer(0), "(no answer)"};
		for (int i = 0; i < statements.length; i++) {
			data[i+1] = new Object[]
				{new Integer(cnt_answ[i]), new Double(100d/cnt_part*cnt_answ[i]), i == corranswer ? Boolean.TRUE : Boolean.FALSE, new Integer(i == corranswer ? score : 0), statements[i]};
		}
		return ret;
	}



	/**
	 * Prints only the data rows; the header array from getAccResults is not used here.
	 */
	public String getAccResultsAsString(HashMap resultSet) {
		Object[] data = getAccResults(resultSet);
		return printTable(
			"| tot | relatv. | C | scr | description                              |",
			"| %3d | %6.2f%% | %1.1s | %3d | %-40.40s |",
			(Object[][])data[1]);
	}




	/**
	 * One row per user, in the map's key iteration order, with the chosen letter and statement;
	 * abstentions get a null correctness flag and score 0.
	 */
	public Object[] getDetResults(HashMap resultSet) {
		Object[] header = {"username", "correct", "score", "answer", "description"};
		Object[][] data = new Object[resultSet.size()][];
		Object[] ret = {header, data};
		Iterator it = resultSet.keySet().iterator();
		int cnt = 0;
		int answer;
		String user;
		String userres;
		while (it.hasNext()) {
			user = (String)it.next();
			userres = (String)resultSet.get(user);
			if (userres.equals("-")) {
				data[cnt++] = new Object[]
					{user, null, new Integer(0), "", "(no answer)" };
			}
			else {
				answer = userres.indexOf("1");
				data[cnt++] = new Object[]
					{user, answer == corranswer ? Boolean.TRUE : Boolean.FALSE, new Integer(answer == corranswer ? score : 0), ALPH[answer], statements[answer]};
			}
		}
		return ret;
	}



	public String getDetResultsAsString(HashMap resultSet) {
		Object[] data = getDetResults(resultSet);
		return printTable(
			"| username             | C | scr | ans | description                    |",
			"| %-20.20s | %1.1s | %3d | %^3.3s | %-30.30s |",
			(Object[][])data[1]);
	}

	public static final Color contBoxI = new Color(230, 230, 240);
	public static final Color contBoxO = new Color(150, 150, 180);
	/**
	 * Fills the rectangle in the light colour, then outlines it in the darker one.
	 */
	private void drawFBox(Graphics g, int x0, int y0, int x1, int y1) {
		g.setColor(contBoxI);
		g.fillRect(x0, y0, x1-x0, y1-y0);
		g.setColor(contBoxO);
		g.drawRect(x0, y0, x1-x0, y1-y0);
    }


	/**
	 * Static, so switching it changes every chart; when off, answer boxes widen by 430 pixels and
	 * the bar panel is omitted.
	 */
	public static boolean detailed = true;
    Object[] details;


	/**
	 * Returns the current result data as a 1000x1000 image: the question
	 * (and its first image, if any) at the top, one box per answer below it
	 * with the correct answer shown in green and the others in red, and,
	 * if {@link #detailed} is set, a bar for each answer showing how many
	 * participants chose it.
	 */
	public Image getResultGraph(Object resultSet, Component gui) {
		Image output = gui.createImage(1000, 1000);
		Graphics2D graphics = (Graphics2D)output.getGraphics();
		Object[][] data = null;

		// Accepts either raw user results or the already aggregated rows from getAccResults.
		if (resultSet instanceof HashMap) {
			// not yet processed data
			Object[] res = getAccResults((HashMap)resultSet);
			data = (Object[][]) res[1];
		}
		else {
			// already processed data
			data = (Object[][]) resultSet;
		}


		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 1000, 1000);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		TextLayoutFontRepository fonts = new TextLayoutFontRepository(gui, 24, Color.BLACK);
		Image quizImg = getFirstImage(gui);

		drawFBox(graphics, 10, 10, 990, 180);
		TextLayout text = TextLayout.layoutText(getQuestionAsText(), fonts, TextLayout.SIZE_HEADLINE);
		if (quizImg != null) {
			// Fits the image into 200x150 keeping its aspect ratio. A 400x200 image gets scale
			// min(0.5, 0.75) = 0.5, becomes 200x100 and is drawn at x 780, y 45, leaving 740
			// pixels for the question text.
			double scale = Math.min(200d / quizImg.getWidth(null), 150d/quizImg.getHeight(null));
			int newX = (int)(scale * quizImg.getWidth(null));
			int newY = (int)(scale * quizImg.getHeight(null));
			quizImg = quizImg.getScaledInstance(newX, newY, Image.SCALE_AREA_AVERAGING);
			MediaTracker mt = new MediaTracker(gui);
			// Waiting on the tracker makes sure the scaled image is fully produced before it is
			// drawn.
			mt.addImage(quizImg, 0);
			try {
				mt.waitForAll();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			text.doLineWrapping(940-newX).doBlocktext();
			graphics.drawImage(quizImg, 980-newX, 20+(150-newY)/2, null);
		}
		else {
			text.doLineWrapping(960).doBlocktext();
		}
		graphics.setTransform(AffineTransform.getTranslateInstance(20d, 20d));
		// Question text taller than the 150 pixel area is squeezed vertically, not clipped.
		if (text.height > 150) graphics.transform(AffineTransform.getScaleInstance(1d, 150d/text.height));
		GraphHelper.drawTextLayout(graphics, text, 0, 0);
		graphics.setTransform(new AffineTransform());


		TextLayout[] descText = new TextLayout[data.length-1];
		// Shares 620 pixels among the answers with 10 pixel gaps. With four answers each box is
		// (620-30)/4 = 147 high and the last ends at 808, above the bottom panel at 820.
		int boxHeight = (620-10*(descText.length-1))/descText.length;
		for (int i = 0; i < descText.length; i++) {
			// The prefix is a colour tag in the text markup: green for the correct statement, red
			// for the others.
			descText[i] = TextLayout.layoutText(
			    (data[i+1][2] == Boolean.TRUE ? "<c009000>" : "<cff0000>") + data[i+1][4], fonts, TextLayout.SIZE_NORMAL)
			    .doLineWrapping(480+(detailed ? 0 : 430))
			    .doBlocktext();
			drawFBox(graphics, 10, 190+i*(boxHeight+10), 560+(detailed ? 0 : 430), 190+boxHeight+i*(boxHeight+10));
		}
		for (int i = 0; i < descText.length; i++) {
			graphics.setTransform(AffineTransform.getTranslateInstance(20d, 200d + (boxHeight + 10d)*i));
			GraphHelper.drawTextLayout(graphics, TextLayout.layoutText(ALPH[i], fonts, TextLayout.SIZE_LARGE), 0, 0);
			// Only the statement text is scaled down to fit its box; the letter is drawn before
			// the scale is applied.
			if (descText[i].height > boxHeight - 20) graphics.transform(AffineTransform.getScaleInstance(1d, (boxHeight-20d)/descText[i].height));
			GraphHelper.drawTextLayout(graphics, descText[i], 50, 0);
		}
		graphics.setTransform(new AffineTransform());


		int maxY = 190 + boxHeight + (descText.length-1)*(boxHeight+10);
		if (detailed) {
			drawFBox(graphics, 570, 190, 990, maxY);
			graphics.setColor(contBoxI.darker());
			for (int x = 580; x < 990; x+=20) graphics.drawLine(x, 191, x, maxY-1);
			for (int y = 190; y < maxY; y+=20) graphics.drawLine(571, y, 989, y);
			int cortotal = 0;
			int total = ((Integer)data[0][0]).intValue();
			int count;
			int xwidth;
			int procint;
			TextLayout procText;
			TextLayout countText;
			int xtextpos;
			for (int i = 0; i < descText.length; i++) {
				count = ((Integer)data[i+1][0]).intValue();
				total = total + count;
				if (data[i+1][2] == Boolean.TRUE) cortotal = 0;
				// Bars are 4 pixels per percent, so 100% spans 400 pixels from x 580 to 980,
				// inside the panel that ends at 990; procint truncates back to whole percent.
				xwidth = (int)(4*((Double)data[i+1][1]).doubleValue());
				procint = xwidth/4;
				procText = TextLayout.layoutText(procint + "%", fonts, TextLayout.SIZE_NORMAL);
				countText = TextLayout.layoutText(String.valueOf(count), fonts, TextLayout.SIZE_NORMAL);
				xtextpos = 580+xwidth-10-procText.width;
				// Labels normally sit right-aligned inside the bar; when the bar is too short for
				// that they move just to the right of it.
				if (xtextpos < 590) xtextpos=580+xwidth+10;
				if (data[i+1][2] == Boolean.TRUE) {
					graphics.setColor(new Color(100, 200, 100));
				}
				else {
					graphics.setColor(new Color(255, 120, 120));
				}
				graphics.fillRect(580, 220+(boxHeight+10)*i, xwidth, boxHeight-60);
				if (data[i+1][2] == Boolean.TRUE) {
					graphics.setColor(new Color(0, 100, 0));
				}
				else {
					graphics.setColor(new Color(120, 0, 0));
				}
				graphics.drawRect(580, 220+(boxHeight+10)*i, xwidth, boxHeight-60);
				GraphHelper.drawTextLayout(graphics, procText, xtextpos, 220+(boxHeight+10)*i+(boxHeight-60 - procText.height*2)/2);
				GraphHelper.drawTextLayout(graphics, countText, xtextpos, 220+(boxHeight+10)*i+(boxHeight-60 - procText.height*2)/2+procText.height);
			}
		}


		drawFBox(graphics, 10, 820, 990, 990);
		for (int x = 20; x < 990; x+=20) graphics.drawLine(x, 821, x, 989);
		for (int y = 830; y < 990; y+=20) graphics.drawLine(11, y, 989, y);
		int xposBar = 20;
		int xposText = 20;
		graphics.finalize();
		graphics.dispose();
		return output;
	}


	/**
	 * Caches the aggregated rows in details for later getIndividualResults calls.
	 */
	public void initIndividualResults() {
		details = (Object[])getAccResults()[1];
	}



	/**
	 * Writes one user's report: type tag, name, question, then for each statement whether the user
	 * chose it, whether it is correct, its count and percentage, its text and its explanation.
	 */
	public boolean getIndividualResults(String sName, DataOutputStream dos) throws IOException {
		dos.writeUTF("MC");
		dos.writeUTF(name);
		dos.writeUTF(getQuestionAsText());
		String results = (String)curResults.get(sName);
		int userAnswer;
		if (!results.equals("-")) {
			userAnswer = results.indexOf("1");
		}
		else userAnswer = -1;
		dos.writeInt(statements.length);
		for (int i = 0; i < statements.length; i++) {
			dos.writeBoolean(i == userAnswer);
			dos.writeBoolean(i == corranswer);
			// Offset by one because row 0 of details holds abstentions.
			dos.writeInt(((Integer)((Object[])details[i+1])[0]).intValue());
			dos.writeDouble(((Double)((Object[])details[i+1])[1]).doubleValue());
			dos.writeUTF(statements[i].toString());
            if (explanation != null && explanation[i] != null)
                dos.writeUTF(explanation[i]);
            else
                dos.writeUTF("");
		}
		return true;
	}

	public boolean hasResultGraph() {
		return true;
	}

	public String toString() {
		return name;
	}


	/**
	 * Appends each statement on its own line after " - ", wrapping the correct one in brackets.
	 */
	public String getExtQuestionAsText() {
		StringBuffer str = new StringBuffer(getQuestionAsText());
		for (int i = 0; i < statements.length; i++) {
			str.append("\n").append(" - ");
			if (corranswer == i) str.append("[");
			str.append(statements[i].toString());
			if (corranswer == i) str.append("]");
		}
		return str.toString();
	}




}
