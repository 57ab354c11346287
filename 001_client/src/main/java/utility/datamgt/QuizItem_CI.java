/*
 * Models a quiz question answered by clicking a point on a picture, with the correct region stored
 * as an ellipse over that picture. restoreBody reads the picture and ellipse from XML, and
 * saveToXML writes them back as attributes on the picture element. calculateScore turns one user's
 * "x,y" answer into 1 (inside the ellipse) or 0. getAccResults, getDetResults, their string forms
 * and getResultGraph all build on that score. Result sets map user names to answer strings, where
 * "-" means the user gave no answer; the static detailed flag switches the chart's bar panel and
 * click markers on or off for every instance.
 */
package utility.datamgt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import utility.GraphHelper;
import utility.TextLayout;
import utility.TextLayoutFontRepository;

/**
 * This is the "choose from image" branch of the quiz item hierachy. The answer
 * to the asked question is given by clicking on a position of an image. The
 * correct answer is represented as an elliptical region on the image.
 * <p>
 * It's getAccResults method groups answers in "correct" or "wrong" answers,
 * and getResultGraph creates a graph showing this.
 */
public class QuizItem_CI extends QuizItem {
	public static final String VERSION = "2.0.0001";

	/**
	 * Correct answer region, built in restoreBody as an Ellipse2D.Float from centre, width and
	 * height, and later cast back to that type by saveToXML and getResultGraph; calculateScore
	 * only needs its contains test.
	 */
	public Shape corranswer;

	/**
	 * Picture the user clicks on; getResultGraph asks it for an image scaled into a fixed box and
	 * maps the answer coordinates onto that image.
	 */
	public XMLPic image;

	/**
	 * Creates Quiz Item from given parameters
	 */
	public QuizItem_CI(String name, LinkedList question, String tip, int score, XMLPic image,
			Shape corranswer) {
		this.name = name;
		this.question = question;
		this.tip = tip;
		this.score = score;
		this.image = image;
		this.corranswer = corranswer;
	}

	/**
	 * Standard Quiz Item constructor
	 */
	public QuizItem_CI() {
	}

	/**
	 * Restores body of Quiz Item from XML
	 */
	public boolean restoreBody(Element data) {
		try {
			// Only the first answer element and its first XMLPic are read; a missing element makes
			// the casts or attribute reads throw, which the catch turns into a false return.
			Element dAnswer = (Element) data.getElementsByTagName("answer").item(0);
			corranswer = null;
			image = null;
			NodeList ansPic = dAnswer.getElementsByTagName("XMLPic");
				Element ansPicItem = (Element) ansPic.item(0);
				image = (XMLPic) XMLFactory.restoreElement(ansPicItem);
				// The XML stores the ellipse by centre and size, so the top-left corner is derived
				// with integer division: corrCX 50 and corrWidth 21 give x = 50 - 10 = 40, a float
				// ellipse spanning 40 to 61 whose centre is 50.5.
				int eX = Integer.parseInt(ansPicItem.getAttribute("corrCX"));
				int eY = Integer.parseInt(ansPicItem.getAttribute("corrCY"));
				int eW = Integer.parseInt(ansPicItem.getAttribute("corrWidth"));
				int eH = Integer.parseInt(ansPicItem.getAttribute("corrHeight"));
				corranswer = new Ellipse2D.Float(eX - eW / 2, eY - eH / 2, eW, eH);
			return (corranswer != null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Saves Quiz Item to XML representation
	 */
	public boolean saveToXML(Document main, Element anchor) {
		try {
			// The common item data must be written first; if that fails, no answer element is
			// added.
			if (!super.saveToXML(main, anchor))
				return false;
			Element ansE = main.createElement("answer");
			Element ansPic = XMLFactory.saveElementToElement(image, main);
			// Centre and size are truncated back to ints, so the example centre 50.5 is saved as
			// 50, matching the value read in. This needs corranswer to be an Ellipse2D.Float, and
			// only DOMException is caught here.
			int eX = (int) ((Ellipse2D.Float) corranswer).getCenterX();
			int eY = (int) ((Ellipse2D.Float) corranswer).getCenterY();
			int eW = (int) ((Ellipse2D.Float) corranswer).getWidth();
			int eH = (int) ((Ellipse2D.Float) corranswer).getHeight();

			ansPic.setAttribute("corrCX", String.valueOf(eX));
			ansPic.setAttribute("corrCY", String.valueOf(eY));
			ansPic.setAttribute("corrWidth", String.valueOf(eW));
			ansPic.setAttribute("corrHeight", String.valueOf(eH));
			ansE.appendChild(ansPic);
			anchor.appendChild(ansE);
			return true;
		} catch (DOMException e) {
			return false;
		}
	}

	/**
	 * Saves Quiz Item to data byte stream
	 */
	public boolean saveToBytestream(DataOutputStream dos, HashMap parameters) {
		if (!super.saveToBytestream(dos, parameters))
			return false;
		try {
			// The "CI" tag is written after the common item data and before the picture, so a
			// reader can tell which item type's body follows.
			dos.writeUTF("CI");
			image.saveToBytestream(dos, parameters);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Calulates score for this item and given Result Set.
	 */
	public int calculateScore(HashMap resultSet, String user) {
		// The lookup happens before the try block, so every key passed in must map to a string;
		// "-" is the no-answer marker and scores 0 without parsing.
		String result = (String) resultSet.get(user);
		if (result.equals("-"))
			return 0;
		try {
			Pattern pat;
			Matcher mat;
			// Only two runs of digits joined by a comma match, for example "37,82"; spaces, signs
			// or decimals make the answer score 0.
			pat = Pattern.compile("(\\d+)\\,(\\d+)"); // fetch X
			// and Y Position
			// (from quiz
			// taker)
			mat = pat.matcher(result);
			if (!mat.matches())
				return 0;
			int x = Integer.parseInt(mat.group(1));
			int y = Integer.parseInt(mat.group(2));

			// Points on or inside the ellipse score 1, all others 0; getAccResults uses this 0 or
			// 1 directly as an array index.
			if (corranswer.contains(x, y)) {
				return 1;
			} else {
				return 0;
			}

		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Rates Score and converts it so int to double
	 */
	public double rateScore(int result) {
		// Maps the 0/1 result to the item's full score or nothing, so there is no partial credit.
		return (result == 1) ? score : 0.0;

	}

	/**
	 * Returns Accumulated Results.<br>
	 * Calculates items for 3 breakpoints: no result, incorrect, correct
	 * 
	 * @return Object[] with 2 components: Header, Data.<br>
	 *         Header is Object[] with total, relative, correct, score, description.<br>
	 *         Data is Object[][] of count, relative, correct, score, description
	 */
	public Object[] getAccResults(HashMap resultSet) {
		Object[] header = new Object[] { "total", "relative", "correct", "score",
				"description" };
		Object[][] data = new Object[3][];
		Object[] ret = new Object[] { header, data };

		Iterator it = resultSet.keySet().iterator();
		// Index 0 counts wrong answers and index 1 correct ones, filled by calculateScore's 0 or 1
		// result.
		int[] cnt_answ = new int[2];
		int cnt_abst = 0;
		int cnt_part = 0;

		while (it.hasNext()) {
			cnt_part++;
			String user = (String) it.next();
			String userres = (String) resultSet.get(user);
			if (userres.equals("-")) {
				cnt_abst++;
				continue;
			}
			cnt_answ[calculateScore(resultSet, user)]++;
		}
		// Percentages are 100 divided by the number of users, times the count. With 4 users, one
		// "-", two inside and one outside, the rows are (1, 25.0, "(no answer)"), (1, 25.0,
		// "wrong") and (2, 50.0, "correct", score). An empty map gives a zero divisor and NaN
		// percentages, not an exception.
		data[0] = new Object[] { new Integer(cnt_abst),
				new Double(100.0 / cnt_part * cnt_abst), Boolean.FALSE, new Integer(0),
				"(no answer)" };

		for (int i = 0; i < 2; i++) {
			data[i + 1] = new Object[] { new Integer(cnt_answ[i]),
					new Double(100.0 / cnt_part * cnt_answ[i]), (i == 1) ? Boolean.TRUE : Boolean.FALSE,
					new Integer((i == 1) ? score : 0), (i == 1) ? "correct" : "wrong" };
		}
		return ret;
	}

	/**
	 * Returns Accumulated Results as formatted String.
	 * 
	 * @return A formatted table as String.
	 */
	public String getAccResultsAsString(HashMap resultSet) {
		Object[] data = getAccResults(resultSet);
		// Columns are count, percentage, the correct flag cut to one character, score, and a
		// description padded or cut to 40 characters, taken from the data rows only.
		return printTable("| tot | relatv. | C | scr | description                              |",
				"| %3d | %6.2f%% | %1.1s | %3d | %-40.40s |", (Object[][]) data[1]);
	}

	/**
	 * Returns Detailed Results.
	 * 
	 * @return Object[] with 2 components: Header, Data.<br>
	 *         Header is Object[] with username, correct answer, score and
	 *         answer.<br>
	 *         Data is Object[][] of for each user
	 */
	public Object[] getDetResults(HashMap resultSet) {
		Object[] header = new Object[] { "username", "correct", "score", "answer" };
		// One row per user in the map's iteration order, which HashMap does not fix.
		Object[][] data = new Object[resultSet.size()][];
		Object[] ret = new Object[] { header, data };

		Iterator it = resultSet.keySet().iterator();
		int cnt = 0;

		while (it.hasNext()) {
			String user = (String) it.next();
			String userres = (String) resultSet.get(user);
			if (userres.equals("-")) {
				// Users without an answer get null in the correct column, a score of 0 and an
				// empty answer, which sets them apart from wrong answers.
				data[cnt++] = new Object[] { user, null, new Integer(0), ""};
				continue;
			}
			int answerC = calculateScore(resultSet, user);

			data[cnt++] = new Object[] { user, (answerC == 1) ? Boolean.TRUE : Boolean.FALSE,
					new Integer((answerC == 1) ? score : 0),
					userres };
		}
		return ret;

	}

	/**
	 * Returns Detailed Results as formatted String.
	 * 
	 * @return A formatted table as String.
	 */
	public String getDetResultsAsString(HashMap resultSet) {
		Object[] data = getDetResults(resultSet);
		return printTable("| username             | C | scr | ans        |",
				"| %-20.20s | %1.1s | %3d | %^10.10s |", (Object[][]) data[1]);
	}

	public static final Color contBoxI = new Color(230, 230, 240);
	public static final Color contBoxO = new Color(150, 150, 180);

	/**
	 * Draws a light panel with a darker one-pixel border; the corner coordinates are inclusive of
	 * the border line.
	 */
	private void drawFBox(Graphics g, int x0, int y0, int x1, int y1) {
		g.setColor(contBoxI);
		g.fillRect(x0, y0, x1 - x0, y1 - y0);
		g.setColor(contBoxO);
		g.drawRect(x0, y0, x1 - x0, y1 - y0);
	}

	/**
	 * Static, so it affects every item's chart. When true, the picture panel is narrowed to make
	 * room for the bar chart, and the click markers are drawn, which needs the result set to be a
	 * HashMap.
	 */
	public static boolean detailed = true;
	/**
	 * Filled by initIndividualResults with the data rows of the accumulated results.
	 */
	Object[] details;

	/**
	 * Returns an image representing the result, 1000x1000 pixels in size.
	 * 
	 * @return a reference to an <code>Image</code> created by the given component.
	 */
	public Image getResultGraph(Object resultSet, Component gui) {
		Image output = gui.createImage(1000, 1000);

		Graphics2D graphics = (Graphics2D) output.getGraphics();
		Object[][] data = null;

		// Accepts either a raw result map, which is summarised first, or ready-made data rows in
		// the layout getAccResults returns.
		if (resultSet instanceof HashMap) {
			Object[] res = getAccResults((HashMap) resultSet);
			data = (Object[][]) res[1];
		} else {
			data = (Object[][]) resultSet;
		}

		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 1000, 1000);

		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);

		TextLayoutFontRepository fonts = new TextLayoutFontRepository(gui,
				24, Color.BLACK);

		Image quizImg = getFirstImage(gui);

		drawFBox(graphics, 10, 10, 990, 180);

		TextLayout text = TextLayout.layoutText(getQuestionAsText(), fonts, TextLayout.SIZE_HEADLINE);
		if (quizImg != null) {
			// Fits the question image into a 200x150 box while keeping its aspect ratio: a 400x100
			// image gives scale min(0.5, 1.5) = 0.5 and becomes 200x50. It is drawn right-aligned
			// at x 780, centred vertically at y 70, and the text wraps to 740 pixels.
			double scale = Math.min(200 / (double) quizImg.getWidth(null), 150 / (double) quizImg
					.getHeight(null));
			int newX = (int) (scale * (double) quizImg.getWidth(null));
			int newY = (int) (scale * (double) quizImg.getHeight(null));

			quizImg = quizImg.getScaledInstance(newX, newY, Image.SCALE_AREA_AVERAGING);
			// getScaledInstance produces its pixels asynchronously, so the tracker waits until
			// they are ready before drawImage; otherwise the picture could be drawn partly or not
			// at all.
			MediaTracker mt = new MediaTracker(gui);
			mt.addImage(quizImg, 0);
			try {
				mt.waitForAll();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			text.doLineWrapping(940 - newX).doBlocktext();
			graphics.drawImage(quizImg, 980 - newX, 20 + (150 - newY) / 2, null);
		} else {
			text.doLineWrapping(960).doBlocktext();
		}
		graphics.setTransform(AffineTransform.getTranslateInstance(20, 20));
		// Question text taller than the 150-pixel header is squeezed vertically to fit, and the
		// transform is reset afterwards so later drawing is unscaled.
		if (text.height > 150) {
			graphics.transform(AffineTransform.getScaleInstance(1, 150 / (double) text.height));
		}
		GraphHelper.drawTextLayout(graphics, text, 0, 0);
		graphics.setTransform(new AffineTransform());

		TextLayout[] descText = new TextLayout[data.length - 1];
		// One bar slot per data row after the no-answer row. With this item's two rows, (620 - 10)
		// / 2 = 305 pixels each, and each bar is 60 pixels shorter than its slot.
		int boxHeight = (620 - 10 * (descText.length - 1)) / descText.length;

		drawFBox(graphics, 10, 190, 560 + (detailed ? 0 : 430), 810);
		int picMX = 530 + (detailed ? 0 : 430);
		int picMY = 620;

		Image pic = image.getImage(gui, picMX, picMY);
		int picX = pic.getWidth(null);
		int picY = pic.getHeight(null);
		graphics.drawImage(pic, 20 + (picMX - picX) / 2, 200 + (picMY - picY) / 2, null);

		// Answer and ellipse coordinates are treated as units of one hundredth of the drawn
		// picture, so a 500-pixel-wide picture maps x = 20 to pixel 100 inside it.
		double factorx = (double) picX / 100.0;
		double factory = (double) picY / 100.0;

		// The correct region is overlaid in translucent green so the picture stays visible beneath
		// it.
		graphics.setColor(new Color(0, 255, 0, 120));
		Ellipse2D coval = (Ellipse2D) corranswer;
		graphics.fillOval(20 + (picMX - picX) / 2 + (int) (coval.getX() * factorx), 200
				+ (picMY - picY) / 2 + (int) (coval.getY() * factory), (int) (coval.getWidth() * factorx),
				(int) (coval.getHeight() * factory));
		int maxY = 810;

		if (detailed) {
			drawFBox(graphics, 570, 190, 990, maxY);

			graphics.setColor(contBoxI.darker());

			for (int x = 580; x < 990; x += 20) {
				graphics.drawLine(x, 190 + 1, x, maxY - 1);
			}
			for (int y = 190; y < maxY; y += 20) {
				graphics.drawLine(571, y, 989, y);
			}

			int cortotal = 0;
			int total = ((Integer) data[0][0]).intValue();
			for (int i = 0; i < descText.length; i++) {
				int count = ((Integer) data[i + 1][0]).intValue();
				total += count;
				if (data[i + 1][2] == Boolean.TRUE)
					cortotal = 0;
				// Bars use 4 pixels per percent, so 100% spans 400 pixels from x 580. The label
				// normally sits inside the bar's right end; for 50% with a 40-pixel label it
				// starts at 580 + 200 - 10 - 40 = 730. It moves right of the bar when it would
				// start before x 590.
				int xwidth = (int) (4.0 * (Double) data[i + 1][1]);
				int procint = xwidth / 4;
				TextLayout procText = TextLayout.layoutText(procint + "%", fonts, TextLayout.SIZE_NORMAL);
				TextLayout countText = TextLayout.layoutText(String.valueOf(count), fonts, TextLayout.SIZE_NORMAL);
				int xtextpos = 580 + xwidth - 10 - procText.width;

				if (xtextpos < 590)
					xtextpos = 580 + xwidth + 10;

				if (data[i + 1][2] == Boolean.TRUE) {
					graphics.setColor(new Color(100, 200, 100));
				} else {
					graphics.setColor(new Color(255, 120, 120));
				}
				graphics.fillRect(580, 220 + (boxHeight + 10) * i, xwidth, boxHeight - 60);
				if (data[i + 1][2] == Boolean.TRUE) {
					graphics.setColor(new Color(0, 100, 0));
				} else {
					graphics.setColor(new Color(120, 0, 0));
				}
				graphics.drawRect(580, 220 + (boxHeight + 10) * i, xwidth, boxHeight - 60);
				GraphHelper.drawTextLayout(graphics, procText, xtextpos, 220
						+ (boxHeight + 10) * i + (boxHeight - 60 - procText.height * 2) / 2);
				GraphHelper.drawTextLayout(graphics, countText, xtextpos, 220
						+ (boxHeight + 10) * i + (boxHeight - 60 - procText.height * 2) / 2
						+ procText.height);
			}

			// Each click is drawn again on the picture, coloured by whether it falls in the
			// correct ellipse; "-" and any other non-matching answers are skipped.
			Iterator it = ((HashMap) resultSet).values().iterator();
			Random rnd = new Random();
			Pattern pat;
			Matcher mat;
			pat = Pattern.compile("(\\d+)\\,(\\d+)"); // fetch X and Y Position
			// (from quiz taker)
			while (it.hasNext()) {
				String result = (String) it.next();
				mat = pat.matcher(result);
				if (mat.matches()) {
					int x = Integer.parseInt(mat.group(1));
					int y = Integer.parseInt(mat.group(2));
					// A random offset of -2 to +2 pixels keeps identical clicks from covering each
					// other exactly.
					int cX = (int) (factorx * x) + rnd.nextInt(5) - 2;
					int cY = (int) (factory * y) + rnd.nextInt(5) - 2;

					if (!corranswer.contains(x, y)) {
						graphics.setColor(Color.RED.darker());
					} else {
						graphics.setColor(Color.GREEN.darker());
					}
					// The cross is drawn nine times, each copy shifted by up to one pixel in
					// darker colours, giving a thick outline; a one-pixel bright cross is then
					// drawn on top.
					for (int xo = -1; xo < 2; xo++) {
						for (int yo = -1; yo < 2; yo++) {
							graphics.drawLine(20 + (picMX - picX) / 2 + cX - 4 + xo, 200
									+ (picMY - picY) / 2 + cY - 4 + yo, 20 + (picMX - picX) / 2 + cX + 4 + xo,
									200 + (picMY - picY) / 2 + cY + 4 + yo);
							graphics.drawLine(20 + (picMX - picX) / 2 + cX - 4 + xo, 200
									+ (picMY - picY) / 2 + cY + 4 + yo, 20 + (picMX - picX) / 2 + cX + 4 + xo,
									200 + (picMY - picY) / 2 + cY - 4 + yo);
						}
					}
					if (!corranswer.contains(x, y)) {
						graphics.setColor(Color.RED);
					} else {
						graphics.setColor(Color.GREEN);
					}
					graphics.drawLine(20 + (picMX - picX) / 2 + cX - 4,
							200 + (picMY - picY) / 2 + cY - 4, 20 + (picMX - picX) / 2 + cX + 4, 200
									+ (picMY - picY) / 2 + cY + 4);
					graphics.drawLine(20 + (picMX - picX) / 2 + cX - 4,
							200 + (picMY - picY) / 2 + cY + 4, 20 + (picMX - picX) / 2 + cX + 4, 200
									+ (picMY - picY) / 2 + cY - 4);
				}

			}
		}
		// The bottom panel only gets its 20-pixel grid; no data is drawn into it.
		drawFBox(graphics, 10, 820, 990, 990);

		for (int x = 20; x < 990; x += 20) {
			graphics.drawLine(x, 821, x, 989);
		}
		for (int y = 830; y < 990; y += 20) {
			graphics.drawLine(11, y, 989, y);
		}

		int xposBar = 20;
		int xposText = 20;

		graphics.finalize();
		graphics.dispose();
		return output;
	}

	/**
	 * Initializes individual results for sets playing this quiz
	 */
	public void initIndividualResults() {
		details = (Object[]) getAccResults()[1];
	}

	/**
	 * Writes individual results of the given set to the stream
	 */
	public boolean getIndividualResults(String sName, DataOutputStream dos)
	throws IOException {
		// Fields are written in a fixed order: type tag, item name, question text, then whether
		// the given user scored, all from the inherited curResults.
		dos.writeUTF("CI");
		dos.writeUTF(name);
		dos.writeUTF(getQuestionAsText());
		dos.writeBoolean(calculateScore(curResults, sName) != 0);
		return true;
	}

	/**
	 * If this item has a graphical result graph
	 */
	public boolean hasResultGraph() {
		// This item type always offers a result chart.
		return true;
	}

	/**
	 * Returns the name of this item
	 */
	public String toString() {
		return name;
	}

	/**
	 * Returns the plain question text; this item adds nothing to the extended form.
	 */
	public String getExtQuestionAsText() {
		return getQuestionAsText();
	}
}
