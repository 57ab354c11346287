package utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * The TextLayoutFontRepository-class caches the font metrics used by the
 * TextLayout-class.
 */
public class TextLayoutFontRepository {
	/**
	 * Mask for italic style in the font definitions array.
	 */
	public static final int ITALICS = 1;

	/**
	 * bit for bold fonts
	 */
	public static final int BOLD = 2;

	/**
	 * Mask for alternative font in the font definitions array.
	 */
	public static final int ALTERNATE1 = 4;

	/**
	 * Mask for alternative font in the font definitions array.
	 */
	public static final int ALTERNATE2 = 8;

	/**
	 * Mask for alternative font in the font definitions array.
	 */
	public static final int ALTERNATE3 = 12;

	/**
	 * The fonts (as strings) in priority order.
	 */
	String[] fontNames;

	/**
	 * The cached fontmetrics, indexed by font definition.
	 */
	FontMetrics[] fonts = new FontMetrics[256];

	/**
	 * A quarter of the standard size; a font of relative size n gets the
	 * point size (n + 4) times this, so size 0 equals the standard size.
	 */
	double sizeMult;

	/**
	 * This is needed to create font-metrics
	 */
	Component guiLink;

	/**
	 * Standard color for this repository
	 */
	Color stdColor;

	/**
	 * Creates a generic repository with standard
	 * SansSerif/Serif/Monospaced-fonts.
	 */
	public TextLayoutFontRepository(Component guiLink, int stdSize,
			Color stdColor) {
		this(guiLink, "sansserif", "serif", "monospaced", null, stdSize,
				stdColor);
	}

	/**
	 * Creates a repository with the given fonts.
	 */
	public TextLayoutFontRepository(Component guiLink, String defaultFont,
			String alternate1, String alternate2, String alternate3, int stdSize,
			Color stdColor) {
		// ALTERNATE3 is 12, both alternate bits together, so bits 2-3 index these four names. The
		// generic constructor leaves index 3 null.
		this.fontNames = new String[] { defaultFont, alternate1, alternate2, alternate3 };
		this.guiLink = guiLink;
		this.stdColor = stdColor;
		// With stdSize 12, sizeMult is 3, so relative size 0 gives 12 points, -2 gives 6 and 7
		// gives 33. Fractions are truncated: stdSize 10 with size -1 gives 7, not 7.5.
		this.sizeMult = stdSize / 4.0;
	}

	/**
	 * Gets a font with the specified options from the repository. The
	 * definitions mask is built like this:<br>
	 * ITALICS (&amp;1)<br>
	 * BOLD (&amp;2)<br>
	 * ALTERNATE1, ALTERNATE2 and ALTERNATE3 (&amp;4, &amp;8 and &amp;12)<br>
	 * definitions/16 is the font size plus 2.<br>
	 * Values outside 0..255 are treated as 0.
	 * 
	 * @param definitions
	 *            description of the font properties
	 * @return the specified font
	 */
	public FontMetrics getFont(int definitions) {
		// Out-of-range values fall back to definition 0, the plain default font at relative size
		// -2.
		if ((definitions < 0) || (definitions > 255))
			definitions = 0;
		// Fonts are created lazily and cached in the 256 slots. The italic bit is doubled to
		// Font.ITALIC and the bold bit halved to Font.BOLD.
		if (fonts[definitions] == null)
			fonts[definitions] = guiLink.getFontMetrics(new Font(
					fontNames[((definitions & (ALTERNATE2 + ALTERNATE1)) / 4)],
					(2 * (definitions & 1)) + ((definitions & 2) / 2),
					(int) (((definitions / 16) + 2) * sizeMult)));
		return fonts[definitions];
	}

	/**
	 * This is an overloaded method that accepts separate font-styles.
	 * 
	 * @see #getFont(int)
	 */
	public FontMetrics getFont(boolean italics, boolean bold,
			int alternative, int size) {
		// Arguments are not range-checked. An alternative of 4 adds 16, which is the same as one
		// size step.
		return getFont(((italics) ? ITALICS : 0) + ((bold) ? BOLD : 0)
				+ (alternative * 4) + ((size + 2) * 16));
	}

	/**
	 * returns the height required to fit the specified font properties.
	 * 
	 * @param alternative
	 *            the alternative font to get the height for
	 * @param size
	 *            the size to get the height for
	 * @return the height in pixels required for this font in italics and bold
	 */
	public int getHeight(int alternative, int size) {
		// Always measured on the bold italic variant, whatever style is actually drawn.
		return getFont(true, true, alternative, size).getHeight();
	}

	/**
	 * Returns the height for the default font with the specified size.
	 * 
	 * @param size
	 *            the size to get the height for
	 * @return the height in pixels required for this font in italics and bold
	 */
	public int getHeight(int size) {
		return getHeight(0, size);
	}
}
