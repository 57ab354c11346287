package utility;

import java.awt.Color;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The TextLayout-class represents a tagged text that has been laid out to fit a
 * given width. It supports justification, line breaking (using "&lt;br&gt;" or
 * "\n") at spaces, size and bold/italics styling, colors and different fonts
 * (font numbers 0-3, as supplied by the repository).
 */
public class TextLayout {
	/**
	 * Constant for the smallest size variation.
	 */
	public static final int SIZE_TINY = -2;

	/**
	 * Constant for a relatively small size.
	 */
	public static final int SIZE_SMALL = -1;

	/**
	 * Constant for normal text size.
	 */
	public static final int SIZE_NORMAL = 0;

	/**
	 * Constant for a text size slightly larger than the normal size.
	 */
	public static final int SIZE_HEADLINE = 1;

	/**
	 * Constant for a larger text size.
	 */
	public static final int SIZE_LARGE = 2;

	/**
	 * Constant for a big text size.
	 */
	public static final int SIZE_BIG = 3;

	/**
	 * Constant for header-sized text.
	 */
	public static final int SIZE_VERYBIG = 4;

	/**
	 * Constant for the largest header-size text.
	 */
	public static final int SIZE_HUGE = 5;

	/**
	 * Contains the Pieces of the layout.
	 */
	Vector<TextLayoutPiece> pieces = new Vector<>();

	/**
	 * Contains the height of each line.
	 */
	public int lineHeight[];

	/**
	 * Contains the vertical position in pixels of the bottom of each line.
	 */
	public int linePos[];

	/**
	 * Contains the baselines of each line.
	 */
	public int lineTextPos[];

	/**
	 * The text-pieces for each line.
	 */
	Vector[] line;

	/**
	 * The effective width of the text.
	 */
	public int width;

	/**
	 * The height of the layout in pixels.
	 */
	public int height;

	/**
	 * Contains the number of lines found in the text.
	 */
	public int lines;

	/**
	 * The paragraph spacing (multiplier). Makes paragraphs more distinct by
	 * increasing line height for paragraph-starting lines. If such empty-space
	 * is not wanted, set to 1.0.
	 */
	public double parspace = 1;

	/**
	 * The paragraph margin, in widths of a space; positive equals first-line
	 * indent, negative equals other lines indent. 0 means no indenting.
	 */
	public double parmargin;

	/**
	 * The line spacing (multiplier). 1.0 is default; larger increases, smaller
	 * descreases.
	 */
	public double linespace = 1;

	/**
	 * A piece containing a single space, used as measure for paragraph margins.
	 */
	TextLayoutPiece measure;

	/**
	 * Whether wrapping has been performed.
	 */
	boolean wrapped = false;

	/**
	 * Whether alignment has been performed.
	 */
	boolean aligned = false;

	/**
	 * Whether this is an empty layout.
	 */
	boolean emptylayout = false;
	
	/**
	 * Private Constructor - Layouts should be created by the layoutText method.
	 * 
	 * @see #layoutText(String, TextLayoutFontRepository, int)
	 */
	private TextLayout() {
	}

	/**
	 * Lays out a text using a granularity of 10 characters and the
	 * repository's standard color. The text may contain the following tags:
	 * <br>
	 * &lt;br&gt; (break line)<br>
	 * &lt;b&gt;, &lt;!b&gt; (bold on/off)<br>
	 * &lt;i&gt;, &lt;!i&gt; (italics on/off)<br>
	 * &lt;sN&gt; (font size N), &lt;s&gt; (reset to the initial size)<br>
	 * &lt;fN&gt; (font number N)<br>
	 * &lt;cRRGGBB&gt; (text color), &lt;c&gt; (reset to the standard color)<br>
	 * Spaces permit line breaks; "_" is rendered as a space that does not.
	 * 
	 * @param text
	 *            the text to be laid out
	 * @param fonts
	 *            the repository to obtain fonts from (needed to know size and
	 *            position of words before wrapping calculations are performed)
	 * @param initialSize
	 *            the initial font-size (use the SIZE_ constants for
	 *            readability)
	 * @return the layout
	 */
	public static  TextLayout layoutText(String text,
			TextLayoutFontRepository fonts, int initialSize) {
		return layoutText(text, fonts, initialSize, 10, fonts.stdColor);
	}

	/**
	 * Used for laying out a text to fit with a given wrap-width.
	 * 
	 * @param text
	 *            the text to be laid out
	 * @param fonts
	 *            the repository to obtain fonts from (need to know size and
	 *            position of words before wrapping desicions are taken)
	 * @param initialSize
	 *            the initial font-size
	 * @param granularity
	 *            the maximum number of characters in a word. The word will be
	 *            splitted if it becomes larger and wiill be treated as two
	 *            words in further wrapping descisions
	 * @param stdColor
	 *            the default color for the text
	 * @return the layout
	 */
	public static TextLayout layoutText(String text,
			TextLayoutFontRepository fonts, int initialSize, int granularity,
			Color stdColor) {
		TextLayout ret = new TextLayout();
		if ((text == null) || (text.equals(""))) {
			ret.emptylayout = true;
			// paragraph margins are measured in spaces even when there is no text
			ret.measure = new TextLayoutPiece(" ", 0, 0, fonts.getFont(false, false, 0, initialSize), false, null);
			ret.width = 0;
			ret.height = 0;
			ret.lines = 0;
			return ret;
		}
		// Delimiters are returned as tokens, so every space, "<", ">" and newline arrives on its
		// own.
		StringTokenizer parser = new StringTokenizer(text, " <>\n", true);
		boolean italic = false;
		boolean bold = false;
		int font = 0;
		int size = initialSize;
		boolean permitLB = false;
		// Lines are numbered from 1, and calculateLineHeights indexes its arrays with line - 1.
		int line = 1;
		int xpos = 0;
		FontMetrics currentFont = fonts.getFont(italic, bold, font, size);
		// The width of a space in the initial font is the unit for paragraph margins in
		// doLineWrapping.
		ret.measure = new TextLayoutPiece(" ", 0, 0, currentFont, false, null);
		Color color = stdColor;
		while (parser.hasMoreTokens()) {
			String piece = parser.nextToken();
			if (piece.equals("<")) { // command-tag
				String command = "";
				boolean done = false;
				// Everything up to the next ">" is joined into the command, spaces included, so
				// "<s 2>" becomes "s 2" and fails to parse. An unclosed tag takes the rest of the
				// text.
				while (!done) {
					if (!parser.hasMoreTokens()) {
						done = true;
						continue;
					}
					String temp = parser.nextToken();
					if (temp.equals(">")) {
						done = true;
						continue;
					}
					command += temp;
				}
				if (command.equals("b")) {
					bold = true;
				}
				if (command.equals("!b")) {
					bold = false;
				}
				if (command.equals("i")) {
					italic = true;
				}
				if (command.equals("!i")) {
					italic = false;
				}
				// A malformed number, or a color code shorter than six hex digits, throws before
				// any assignment. The previous setting then stays in force.
				try {
					if (command.equals("s")) { // "reset" relative size
						size = initialSize;
					} else if (command.startsWith("s")) { // size-relative
						size = Integer.parseInt(command.substring(1));
						// Accepted sizes are -2 to 7. Anything outside that becomes SIZE_NORMAL,
						// not initialSize.
						if ((size < TextLayout.SIZE_TINY)
								|| (size > 7))
							size = TextLayout.SIZE_NORMAL;
					}
					if (command.startsWith("f")) { // font-number
						font = Integer.parseInt(command.substring(1));
						if ((font < 0) || (font > 3))
							font = 0;
					}
					if (command.equals("c")) // rgb-color "reset"
						color = stdColor;
					else if (command.startsWith("c")) // rgb-color
						color = new Color(Integer.parseInt(command.substring(
								1, 3), 16), Integer.parseInt(command.substring(
								3, 5), 16), Integer.parseInt(command.substring(
								5, 7), 16));
				} catch (Exception _debug) {
					_debug.printStackTrace();
				}
				if (command.equals("br")) {
					// A line with nothing placed on it gets a space piece, so it still has a
					// height in calculateLineHeights.
					if (xpos == 0) // pad unused line
						(ret.pieces).addElement(new TextLayoutPiece(" ", 0,
								line, currentFont, false, color));
					line++;
					xpos = 0;
					permitLB = false;
				}
				// The font is refreshed after every tag, whether it is known or not.
				currentFont = fonts.getFont(italic, bold, font, size);
				continue;
			}
			if (piece.equals("\n")) {
				if (xpos == 0)
					(ret.pieces).addElement(new TextLayoutPiece(" ", 0, line,
							currentFont, false, color));
				line++;
				xpos = 0;
				permitLB = false;
				continue;
			}
			if (piece.equals(" ")) {
				// Spaces at the start of a line are dropped. Other spaces widen the gap and let
				// the next piece begin a wrapped line.
				if (xpos > 0) {
					xpos += currentFont.stringWidth(" ");
					permitLB = true;
				}
				continue;
			}
			if (piece.equals(">"))
				continue;
			while (piece.length() > 0) { // store piece
				// Underscores become spaces only after tokenizing, so they never allow a break.
				piece = piece.replace('_', ' ');
				// With granularity 10, a 23-character word becomes pieces of 10, 10 and 3
				// characters placed end to end. Only the first of these can carry permitLB.
				TextLayoutPiece newPiece = new TextLayoutPiece(
						piece.length() > granularity ? piece.substring(0,
								granularity) : piece, xpos, line, currentFont,
						permitLB, color);
				piece = piece.length() > granularity ? piece
						.substring(granularity) : "";
				(ret.pieces).addElement(newPiece);
				permitLB = false;
				xpos += newPiece.width;
			}
		}
		// Text of tags or spaces alone places no piece and gives an empty layout. Heights are
		// computed for the unwrapped layout too, and width becomes the widest line.
		ret.emptylayout = ret.pieces.isEmpty();
		ret.calculateLineHeights();
		return ret;
	}

	/**
	 * Performs line wrapping on the layout, using width as the wrap-width.
	 * A previous wrapping is undone first.
	 * 
	 * @param width
	 *            the width to wrap to
	 * @return this
	 */
	public TextLayout doLineWrapping(int width) {
		return doLineWrapping(width, 0, 1, 1);
	}

	/**
	 * Performs line wrapping on the layout, using width as the wrap-width.
	 * A previous wrapping is undone first.
	 * 
	 * @param width
	 *            the width to wrap to
	 * @param parmargin
	 *            the paragraph margin
	 * @param parspace
	 *            the paragraph spacing
	 * @param linespace
	 *            the line spacing
	 * @return this
	 */
	public TextLayout doLineWrapping(int width, double parmargin,
			double parspace, double linespace) {
		// Margins are converted to pixels using the space width. A width of 4 with parmargin 2.5
		// gives a first-line indent of 10; -2.5 indents continuation lines by 10 instead.
		int parm1 = parmargin > 0 ? (int) (measure.width * parmargin) : 0;
		int parmX = parmargin < 0 ? (int) (measure.width * -parmargin) : 0;
		// Positions are shifted in place, so a new wrap must start from the original layout.
		if (wrapped)
			doRestoreLayout();
		wrapped = true;
		aligned = false;
		this.parspace = parspace;
		this.parmargin = parmargin;
		this.linespace = linespace;
		if (emptylayout)
			return this;
		int addline = 0;
		int subtractpos = 0;
		boolean lineBreakPossible = false;
		boolean firstItem = false;
		for (int i = 0; i < pieces.size(); i++) {
			TextLayoutPiece curPiece = getPiece(i);
			// Only the first piece of an original line has posX 0. A negative subtractpos shifts
			// that line right by the first-line indent.
			if (curPiece.posX == 0) { // first item of an original line
				subtractpos = -parm1;
				lineBreakPossible = false;
				firstItem = true;
			} else {
				// A break becomes possible only once a breakable piece lies past the continuation
				// indent on the current output line.
				lineBreakPossible |= (curPiece.posX - subtractpos) > parmX
						&& curPiece.permitLB;
			}
			curPiece.posX -= subtractpos;
			curPiece.line += addline;
			if (curPiece.posX + curPiece.width > width) {
				if (firstItem) {
					// an item so long that it doesn't fit on on a line _alone_
					// will be trimmed off
					curPiece.reduceSize(width);
					// The piece after the trimmed one is shifted to x 0 of the next line, without
					// the continuation indent.
					if (i + 1 < pieces.size())
						subtractpos = getPiece(i + 1).posX;
					addline++;
					lineBreakPossible = false;
				} else {
					// Step back to the nearest piece that allows a break, undoing the shift and
					// line offset already applied to each piece stepped over.
					while (!getPiece(i).permitLB && lineBreakPossible) {
						// reduce i if possible (so that a breakable position
						// can be found)
						i--;
						getPiece(i).posX += subtractpos;
						getPiece(i).line -= addline;
					}
					curPiece.posX += subtractpos;
					curPiece.line -= addline;
					// The new offset puts the break piece at the continuation indent. Decrementing
					// i makes the loop place that piece again on the new line.
					subtractpos = getPiece(i--).posX - parmX;
					addline++;
					lineBreakPossible = false;
					firstItem = true;
				}
			} else {
				firstItem = false;
			}
		}
		calculateLineHeights();
		// The wrap width replaces any wider value that calculateLineHeights may have set.
		this.width = width;
		return this;
	}

	/**
	 * Justifies every line that is continued by a wrapped line so that it
	 * fills the full width, by spreading the space between its words.
	 * 
	 * @return this
	 */
	public TextLayout doBlocktext() {
		if (emptylayout)
			return this;
		// Alignment moves pieces in place, so an earlier alignment is undone by wrapping again
		// with the stored settings.
		if (aligned)
			doLineWrapping(width, parmargin, parspace, linespace);
		aligned = true;
		if (width == 0)
			return this;
		// The last line is never justified. Neither is a line whose successor starts after a break
		// tag or newline, because such pieces have permitLB false.
		for (int i = 0; i < line.length - 1; i++) {
			if ((line[i].size() >= 2)
					&& (((TextLayoutPiece) line[i + 1].firstElement()).permitLB)) { // align
				// justified
				int linelength = 0;
				int spaces = 0;
				int linestart = 0;
				for (int j = 0; j < line[i].size(); j++) {
					TextLayoutPiece piece = (TextLayoutPiece) line[i]
							.elementAt(j);
					linelength += piece.width;
					if (j == 0) {
						linelength += piece.posX;
						linestart = piece.posX;
					}
					if (piece.permitLB && (j > 0))
						spaces++;
				}
				if (spaces == 0)
					continue;
				// The gaps are replaced, not widened: width 300, piece widths plus start offset
				// 270, and 3 breakable gaps give gaps of 10 pixels each.
				int space = width - linelength;
				double padding = (double) space / spaces;
				double xpos = linestart;
				for (int j = 0; j < line[i].size(); j++) {
					TextLayoutPiece piece = (TextLayoutPiece) line[i]
							.elementAt(j);
					if (piece.permitLB && (j > 0))
						xpos += padding;
					// The position is kept as a double and truncated per piece, so rounding errors
					// do not add up along the line.
					piece.posX = (int) xpos;
					xpos += piece.width;
				}
			}
		}
		return this;
	}

	/**
	 * unifies the right/center/left-justification code
	 * 
	 * @param what
	 *            1=center, 2=right, all other values interpreted as left
	 */
	private void doAlignHelper(int what) {
		// Callers must rule out empty layouts first, because line is never built for them.
		if (width == 0)
			return;
		if (aligned)
			doLineWrapping(width, parmargin, parspace, linespace);
		aligned = true;
		for (int i = 0; i < line.length; i++) {
			if (line[i].size() >= 1) {
				TextLayoutPiece firstElement = (TextLayoutPiece) line[i]
						.firstElement();
				TextLayoutPiece lastElement = (TextLayoutPiece) line[i]
						.lastElement();
				int totalwidth = (lastElement.posX + lastElement.width)
						- firstElement.posX;
				int oldstart = firstElement.posX;
				// With width 200, a line 150 wide starts at 25 when centred and at 50 when
				// right-aligned. Left alignment moves every line to 0, which drops paragraph
				// indents.
				int startpos = (what == 1) ? ((width - totalwidth) / 2)
						: (what == 2) ? (width - totalwidth) : 0;
				int posDelta = startpos - oldstart;
				for (int j = 0; j < line[i].size(); j++) {
					TextLayoutPiece piece = (TextLayoutPiece) line[i]
							.elementAt(j);
					piece.posX += posDelta;
				}
			}
		}
	}

	/**
	 * makes all lines of this layout fit with the right edge
	 */
	public TextLayout doAlignRight() {
		if (emptylayout)
			return this;
		doAlignHelper(2);
		return this;
	}

	/**
	 * makes all lines of this layout fit/center in the width
	 */
	public TextLayout doAlignCenter() {
		if (emptylayout)
			return this;
		doAlignHelper(1);
		return this;
	}

	/**
	 * makes all lines of this layout fit with the left edge
	 */
	public TextLayout doAlignLeft() {
		if (emptylayout)
			return this;
		doAlignHelper(0);
		return this;
	}

	/**
	 * Restores every piece to its original text, position and line (removing
	 * the effects of wrapping, alignment and shortening).
	 */
	public TextLayout doRestoreLayout() {
		Enumeration<TextLayoutPiece> enumeration = pieces.elements();
		while (enumeration.hasMoreElements()) {
			TextLayoutPiece piece = enumeration.nextElement();
			piece.restoreOriginalLayout();
		}
		return this;
	}

	/**
	 * calculates the height in pixels of the lines in the layout
	 */
	private void calculateLineHeights() {
		if (emptylayout)
			return;
		// The line count comes from the last piece, which holds the highest line number because
		// pieces are stored and wrapped in order.
		int[] lineAscent = new int[pieces.lastElement().line];
		lineHeight = new int[lineAscent.length];
		lineTextPos = new int[lineAscent.length];
		boolean[] lineStarts = new boolean[lineAscent.length];
		line = new Vector[lineHeight.length];
		for (int i = 0; i < line.length; i++)
			line[i] = new Vector<TextLayoutPiece>();
		Enumeration enumeration = pieces.elements();
		while (enumeration.hasMoreElements()) {
			TextLayoutPiece piece = (TextLayoutPiece) enumeration
					.nextElement();
			if (lineHeight[piece.line - 1] < piece.height)
				lineHeight[piece.line - 1] = piece.height;
			if (lineAscent[piece.line - 1] < piece.ascent)
				lineAscent[piece.line - 1] = piece.ascent;
			line[piece.line - 1].addElement(piece);
			// Only lines holding a piece created at x 0 get paragraph spacing. Lines produced by
			// wrapping do not.
			if (piece.lineStart)
				lineStarts[piece.line - 1] = true;
			// Width only grows here, up to the end of the widest piece.
			if (width <= piece.posX + piece.width)
				width = piece.posX + piece.width;
		}
		linePos = new int[lineHeight.length];
		// linePos holds the bottom of each line. For example, heights of 12, linespace 1.0,
		// parspace 1.5 and line 3 starting a paragraph give 12, 24, 42. The first line never gets
		// paragraph spacing.
		linePos[0] = (int) (lineHeight[0] * linespace);
		for (int i = 1; i < lineHeight.length; i++)
			linePos[i] = linePos[i - 1]
					+ (int) (lineHeight[i] * linespace
							* (lineStarts[i] ? parspace : 1));
		for (int i = 0; i < lineHeight.length; i++)
			lineTextPos[i] = linePos[i] - lineHeight[i] + lineAscent[i];
		height = linePos[linePos.length - 1];
		lines = linePos.length;
	}

	/**
	 * accessor for a single piece
	 * 
	 * @param pos
	 *            which element to get
	 * @return that element
	 */
	private TextLayoutPiece getPiece(int pos) {
		return pieces.elementAt(pos);
	}
}
