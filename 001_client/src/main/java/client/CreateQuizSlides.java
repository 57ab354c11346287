/*
 * Reads a quiz sheet from resource/qz_<name>.xml and turns its single- and multiple-choice items
 * into two texts: a markup string for a slide, and a plain listing with underlined headings and
 * one scrambled solution code per item. If a second argument is given, the markup is laid out at a
 * font size that shrinks until it fits a 2160x1440 image, and that image is saved as a PNG beside
 * the XML. The plain listing then has its markup removed and is printed to standard output. The
 * shared Random and letter table feed the scrambling helpers.
 */
package client;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.Random;

import javax.imageio.ImageIO;

import utility.GraphHelper;
import utility.TextLayout;
import utility.TextLayoutFontRepository;
import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_MC;
import utility.datamgt.QuizItem_MMC;
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;

public class CreateQuizSlides {

	static boolean doPng = false;
	static Random random = new Random(System.currentTimeMillis());
	/**
	 * Statement i is labelled chars[i], so A is the first statement, B the second, and so on.
	 */
	static String[] chars = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	public static void main(String[] args) {

		// The sheet name is required; any second argument, whatever its value, switches PNG output
		// on.
		String name = args[0];
		System.err.println(name);
		if (args.length > 1)
			doPng = true; // write png?

		// load XML Sheet file
		QuizSheet sheet = (QuizSheet) XMLFactory.restoreElement(new File("resource/qz_" + name + ".xml"));

		// output variables
		String astext = "";
		String stdtext = addUnderscored(name, "=");
		// Solution codes are collected here per item and appended once after all questions.
		String restext = "L\u00f6sungen -";

		// generate items
		boolean first = true;
		Iterator it = sheet.items.iterator();
		while (it.hasNext()) {
			// get loop item
			QuizItem item = (QuizItem) it.next();
			if (item instanceof QuizItem_MC) {
				// The first flag puts a break only between items, never before the first one.
				if (!first)
					astext += "<br>";
				first = false;
				QuizItem_MC sItem = (QuizItem_MC) item;
				// write question
				astext += "<s2><b><cff0000>" + item.name + ":<s1><!b><c> " + item.getQuestionAsText();
				// Markup copied into stdtext is removed by the regex replacements at the end of
				// main, so both texts can share the question string.
				stdtext += "\n" + addUnderscored(item.name, "-") + item.getQuestionAsText() + "\n";
				restext += " " + item.name + ": ";
				// write answers
				for (int i = 0; i < sItem.statements.length; i++) {
					astext += "<s1><b><f2><c0000ff>" + chars[i] + " <s0><!b><c><f0>" + sItem.statements[i] + "<br>";
					stdtext += chars[i] + " - " + sItem.statements[i] + "\n";
				}
				// write solutions
				boolean[] corranswers = new boolean[sItem.statements.length];
				// A single-choice item becomes a flag array with only its correct index set, so
				// scrambleResult can treat both item types alike.
				corranswers[sItem.corranswer] = true;
				restext += scrambleResult(corranswers) + " ";
			}
			if (item instanceof QuizItem_MMC) {
				if (!first)
					astext += "<br>";
				first = false;
				QuizItem_MMC sItem = (QuizItem_MMC) item;
				// write question
				astext += "<s2><b><cff0000>" + item.name + ":<s1><!b><c> " + item.getQuestionAsText();
				stdtext += "\n" + addUnderscored(item.name, "-") + item.getQuestionAsText() + "\n";
				restext += " " + item.name + ": ";
				// write answers
				for (int i = 0; i < sItem.statements.length; i++) {
					astext += "<s1><b><f2><c0000ff>" + chars[i] + "_<s0><!b><c><f0>" + sItem.statements[i] + "<br>";
					stdtext += chars[i] + " - " + sItem.statements[i] + "\n";
				}
				// write solutions
				restext += scrambleResult(sItem.corranswers) + " ";
			}
		}
		stdtext += "\n\n" + restext + "\n\n\n\n";

		if (doPng) {
			BufferedImage img = new BufferedImage(3 * 720, 2 * 720, BufferedImage.TYPE_INT_ARGB);
			Graphics pad = img.getGraphics();
			pad.setColor(Color.white);
			pad.fillRect(0, 0, 3 * 720, 2 * 720);

			// create answer layout with suitable font size
			TextLayout layout = null;
			int fontsize = 48;
			boolean done = false;
			// Starting at 48, each size is wrapped to 2060 pixels wide, and the loop stops at the
			// first height under 1340. Because fontsize is decremented after the test, layout
			// holds the last size tried: if 48 gives 1500 and 47 gives 1300, the drawn layout uses
			// 47.
			while (!done) {
				TextLayoutFontRepository fonts = new TextLayoutFontRepository(new Frame(), fontsize, Color.black);
				layout = TextLayout.layoutText(astext, fonts, TextLayout.SIZE_NORMAL);
				layout.doLineWrapping(3 * 720 - 100, -3, 1, 1);
				System.err.println("height @ " + fontsize + " : " + layout.height);
				if (layout.height < 2 * 720 - 100) {
					done = true;
				}
				fontsize--;
			}
			// draw layout to buffered image
			GraphHelper.drawTextLayout(pad, layout, 50, 50);
			pad.finalize();
			pad.dispose();

			// write buffered image to png
			try {
				ImageIO.write(img, "png", new File("resource/qz_" + name + ".png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Breaks become newlines first, because the next, generic tag removal would otherwise
		// delete them.
		stdtext = stdtext.replaceAll("\\<br\\>", "\n");
		stdtext = stdtext.replaceAll("\\<.*?\\>", "");
		stdtext = stdtext.replaceAll("\\_", " ");

		System.out.println(stdtext);

	}

	/**
	 * Example: "Q1" with "-" gives "Q1\n--\n", one mark per character.
	 */
	private static String addUnderscored(String t, String uChar) {
		String ret = t + "\n";
		for (int i = 0; i < t.length(); i++)
			ret += uChar;
		ret += "\n";
		return ret;
	}

	private static String getRandomChar() {
		// Indices 6 to 25 give only the letters G to Z, never A to F.
		return chars[random.nextInt(20) + 6];
	}

	/**
	 * Swaps howmuch random byte pairs. If any A to F letter then repeats directly or with one
	 * letter between, the string is reshuffled recursively with 100 swaps until none does.
	 */
	private static String mixUpString(String t, int howmuch) {
		byte[] bText = t.getBytes();

		// mix up letters
		for (int i = 0; i < howmuch; i++) {
			int c1 = random.nextInt(bText.length);
			int c2 = random.nextInt(bText.length);
			byte dummy = bText[c1];
			bText[c1] = bText[c2];
			bText[c2] = dummy;
		}
		t = new String(bText);

		// avoid simple A-A
		if (t.matches(".*(AA|A.A|BB|B.B|CC|C.C|DD|D.D|EE|E.E|FF|F.F).*"))
			t = mixUpString(t, 100);

		return t;
	}

	/**
	 * Each correct letter is added as letter, filler, letter; each wrong letter is added once with
	 * even chance. The string is padded with filler to at least 14 characters, shuffled, and
	 * framed by one filler at each end. Example: {false, true} may give "BKB", padded to 14 and
	 * then 16 characters.
	 */
	private static String scrambleResult(boolean[] results) {
		String ret = "";
		for (int i = 0; i < results.length; i++) {
			if (results[i])
				ret += chars[i] + getRandomChar() + chars[i];
			else if (random.nextBoolean())
				ret += chars[i];
		}
		while (ret.length() < 14) {
			ret += getRandomChar();
		}
		return getRandomChar() + mixUpString(ret, 1000) + getRandomChar();
	}
}
