package client.student.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Locale;
import java.util.ResourceBundle;

import utility.TextLayout;
import utility.TextLayoutFontRepository;

/**
* Contains convenience methods for using AWT to implement the directly
* programmed student graphical interface.
*
* Offers resource bundle access, text layout and virtual paper control.
*/
public class DirectAWT
{
	public static final String VERSION = "2.0.0001";

	/**
	* The component on which to base graphics operations.
	*/
	public Component mainWin;

	/**
	* Font repository for laying out rich text.
	*/
	TextLayoutFontRepository fonts;

	/**
	* Standard text color to use.
	*/
	Color cText = Color.black;

	/**
	* The font size increment for big text.
	*/
	int bigFont = 2;

	/**
	* Language-dependent resources.
	*/
	ResourceBundle resBundle;

	/**
	* Device-dependent resources.
	*/
	ResourceBundle desBundle;

	/*
	* Local string resource access.
	*/
	public String getLStr(String key)
	{
		String ret = "(MISRES)";

		try {
			ret = resBundle.getString(key);
		} catch(Exception e) {
			debMsg("DirectAWT.getLStr Error : "+e+" ("+key+")", DEBUG_ADVERROR1);
		}

		debMsg("LStr Request : "+key+" = "+ret, DEBUG_PARAMRETR);

		return ret;
	}

	/*
	* Local string resource access.
	*
	* A variant that supports multiple strings.
	*/
	public String[] getLMStr(String key)
	{
		String[] ret = {};

		try {
			Object temp = resBundle.getObject(key);

			if(temp instanceof String)
				ret = new String[] {(String)temp};
			else
				ret = (String[])temp;
		} catch(Exception e) {
			debMsg("DirectAWT.getLmStr Error : "+e+" ("+key+")", DEBUG_ADVERROR1);
		}

		debMsg("LmStr Request : "+key, DEBUG_PARAMRETR);

		return ret;
	}

	/*
	* Local integer resource access.
	*/
	public int getLInt(String key)
	{
		int ret = -1;

		try {
			ret = ((Integer)(resBundle.getObject(key))).intValue();
		} catch(Exception e) {
			debMsg("DirectAWT.getLInt Error : "+e+" ("+key+")", DEBUG_ADVERROR1);
		}

		debMsg("LInt Request : "+key+" = "+ret, DEBUG_PARAMRETR);

		return ret;
	}

	/*
	* Local color resource access.
	*/
	public Color getLCol(String key)
	{
		Color ret = null;

		try {
			ret = (Color)(resBundle.getObject(key));
		} catch(Exception e) {
			debMsg("DirectAWT.getLCol Error : "+e+" ("+key+")", DEBUG_ADVERROR1);
		}

		debMsg("LCol Request : "+key+" = "+ret, DEBUG_PARAMRETR);

		return ret;
	}

	/*
	* Local device-dependent string resource access.
	*/
	public String getDStr(String key)
	{
		String ret = "(MISRES)";

		try {
			ret = desBundle.getString(key);
		} catch(Exception e) {
			debMsg("DirectAWT.getDStr Error : "+e+" ("+key+")", DEBUG_ADVERROR1);
		}

		debMsg("DStr Request : "+key+" = "+ret, DEBUG_PARAMRETR);

		return ret;
	}

	/*
	* Local device-dependent Integer resource access.
	*/
	public int getDInt(String key)
	{
		int ret = -1;

		try {
			ret = ((Integer)(desBundle.getObject(key))).intValue();
		} catch(Exception e) {
			debMsg("DirectAWT.getDInt Error : "+e+" ("+key+")", DEBUG_ADVERROR1);
		}

		debMsg("DInt Request : "+key+" = "+ret, DEBUG_PARAMRETR);

		return ret;
	}

	/**
	* Constructor.
	*
	* @param mainWin        The main window Component (for graphics ops).
	* @param specFontName   The special font to use.
	* @param stdFontColor   The standard font color.
	* @param stdFontSize    The standard font size.
	* @param bigFontSizeMod The size increment for big fonts.
	* @param resName        Base name of the text and design resources.
	* @param device         Language abbr. of the device used.
	*/
	public DirectAWT(Component mainWin, String specFontName, Color stdFontColor,
		int stdFontSize, int bigFontSizeMod, String resName, String device)
	{
		this.mainWin = mainWin;
		bigFont = bigFontSizeMod;

		Toolkit.getDefaultToolkit().getFontList();

		fonts = new TextLayoutFontRepository(mainWin, "sansserif", "serif",
			"monospaced", specFontName, stdFontSize, stdFontColor);

		resBundle = ResourceBundle.getBundle(resName+"Resource");
		desBundle = ResourceBundle.getBundle(resName+"Layout",
			new Locale(device, "XX"));
	}

	/**
	* Gives effective page width for a total width.
	*/
	public int getEffectiveWidth(int rawWidth)
	{
		return rawWidth - getDInt("param_psliderwidth") -
			getDInt("param_pslidermargin") -
			getDInt("param_pagemargin")*2 - 2 -
			getDInt("param_pageshadow");
	}

	/*
	* Convenience method for easier access to formatted text
	* (with standard color).
	*/
	TextLayout formatText(String text, boolean big)
	{
		return formatText(text, big, cText);
	}

	/*
	* Convenience method for easier access to formatted text
	* (with custom standard color).
	*/
	TextLayout formatText(String text, boolean big, Color stdColor)
	{
		return TextLayout.layoutText(text, fonts, big ? (bigFont) : TextLayout.SIZE_NORMAL, 10,
			stdColor);
	}

	/**
	* Formats the text needed for the buttons. Spaces are replaced by
	* underscores, a given maximum width in px is enforced. Returns the
	* final TextLayout object.
	*/
	TextLayout formatButton(String text, int fsize, Color stdColor,
		int width)
	{
		text = text.replace(' ', '_');
		return TextLayout.layoutText(text, fonts, fsize, 10000,
			stdColor).
			doLineWrapping(width);
	}

	/*
	* Convenience method for easier access to formatted text
	* (with standard color).
	*/
	TextLayout formatButton(String text, int fsize, int width)
	{
		text = text.replace(' ', '_');
		return TextLayout.layoutText(text, fonts, fsize, 10000,
			cText).
			doLineWrapping(width);
	}

	/**
	* Create a virtual paper sheet.
	* An Image with white background and a shadow is drawn big enough to
	* accomodate content of the given width and height. Uses parameters from
	* the resource bundles.
	*
	* @return An Image of the requested size that repesents such a paper.
	*/
	public Image createVirtualPage(int width, int height)
	{
		/* Now get the parameters */
		return createVirtualPage(width, height,
			getDInt("param_pagemargin"),
			getDInt("param_pageshadow"),
			getLCol("param_pagecol"),
			getLCol("param_pagebordcol"),
			getLCol("param_pageshadcol"));
	}

	/**
	* Create a pseudo-paper sheet.
	* An Image with white background and a shadow is drawn big enough to
	* accomodate content of the given width and height.
	*
	* @return An Image of the requested size that repesents such a paper.
	*/
	private Image createVirtualPage(int width, int height,
		int margin, int shadowsize, Color pageCol, Color bordCol,
		Color shadCol)
	{
		Image ret = mainWin.createImage(
			width+margin*2+2+shadowsize,
			height+margin*2+2+shadowsize);
		Graphics pad = ret.getGraphics();

		pad.setColor(Color.white);
		pad.fillRect(0, 0, width+margin*2+2+shadowsize,
			height+margin*2+2+shadowsize);
		pad.setColor(shadCol);
		pad.fillRect(shadowsize, shadowsize,
			width+margin*2+2, height+margin*2+2);
		pad.setColor(pageCol);
		pad.fillRect(0, 0, width+margin*2+2, height+margin*2+2);
		pad.setColor(bordCol);
		pad.drawRect(0, 0, width+margin*2+2, height+margin*2+2);

		return ret;
	}

	/*
	* Debug messaging
	*
	* The debug flags
	*/
	public static final int DEBUG_PARAMRETR   = 1;
	public static final int DEBUG_EVENTS      = 2;
	public static final int DEBUG_PAINT       = 4;
	public static final int DEBUG_ADVERROR1   = 8;

	public static int DEBUG = DEBUG_ADVERROR1;

	/*
	* Print a debug message if the given flag is set
	*/
	public static void debMsg(String text, int area)
	{
		if((DEBUG & area) == 0) return;

		System.out.println(text);
	}


	/**
	* Possible text alignments.
	*/
	public static final byte ALIGN_LEFT  = 1;
	public static final byte ALIGN_RIGHT = 2;
	public static final byte ALIGN_CENTER = 3;
	public static final byte ALIGN_BLOCK = 4;
}
