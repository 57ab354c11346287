package utility.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JToolTip;

/**
 * A tooltip that shows its text in several lines: it breaks at "\n" and wraps words to a fixed
 * width.
 */
public class JMultiLineToolTip extends JToolTip
{
	public static final String VERSION = "2.0.0001";

	/** Width of the text in pixels; 0 wraps only at "\n". */
	int fixedWidth = 0;

	public JMultiLineToolTip()
	{
	}

	public void setFixedWidth(int width)
	{
		fixedWidth = width;
	}

	/** The lines of the tip text, wrapped to the fixed width. */
	Vector getLines(FontMetrics fm)
	{
		Vector lines = new Vector();
		String text = getTipText();
		if (text == null)
			return lines;
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++)
		{
			StringTokenizer words = new StringTokenizer(paragraphs[p], " ");
			String line = "";
			while (words.hasMoreTokens())
			{
				String word = words.nextToken();
				String longer = line.length() == 0 ? word : line + " " + word;
				if (fixedWidth > 0 && line.length() > 0 && fm.stringWidth(longer) > fixedWidth)
				{
					lines.add(line);
					line = word;
				}
				else
					line = longer;
			}
			lines.add(line);
		}
		return lines;
	}

	public Dimension getPreferredSize()
	{
		FontMetrics fm = getFontMetrics(getFont());
		Vector lines = getLines(fm);
		int width = fixedWidth;
		if (width == 0)
			for (int i = 0; i < lines.size(); i++)
				width = Math.max(width, fm.stringWidth((String) lines.get(i)));
		Insets in = getInsets();
		return new Dimension(width + in.left + in.right + 6, lines.size() * fm.getHeight() + in.top + in.bottom + 4);
	}

	protected void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(getForeground());
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		Vector lines = getLines(fm);
		Insets in = getInsets();
		for (int i = 0; i < lines.size(); i++)
			g.drawString((String) lines.get(i), in.left + 3, in.top + 2 + i * fm.getHeight() + fm.getAscent());
	}
}
