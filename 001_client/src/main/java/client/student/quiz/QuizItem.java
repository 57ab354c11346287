package client.student.quiz;

import client.student.WILDStudentPlugin;
import client.student.gui.DItem_Pic;
import client.student.gui.DItem_Text;
import client.student.gui.DItem_Title;
import client.student.gui.DItem_VSpc;

import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
* Represents a quiz item or question.
* Knows how to read itself in and build a panel.
*/

public class QuizItem
{
	String questID;
	String info;       //Questioneer's info
	String questTitle; //The question num displayed to the student

	protected QuizItem()
	{
	}

	/**
	* Interpretes data and constructs a QuizItem
	* of the appropriate class.
	*/
	public static QuizItem newQuizItem(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
	{
		QuizItem ret = null;

		try {
			String questID = dis.readUTF();
			String info = dis.readUTF();
			String questTitle = questID;

			layout.addElement(new DItem_Title(main,
				questTitle, info));

			int qelements = dis.readInt();

			for(int j=0; j<qelements; j++)
				insertMediaElement(main, dis, layout);

			layout.addElement(new DItem_VSpc(4));

			String questType = dis.readUTF();

			ret = (QuizItem)(Class.forName("client.student.quiz.QuizItem_"+
				questType).newInstance());

			ret.questID    = questID;
			ret.info       = info;
			ret.questTitle = questTitle;

			if(!ret.readQuizItem(main, dis, layout))
				return null;
		} catch(Exception e) {
			layout.addElement(new DItem_Text(
				main.stringRes("quiz_dmgdquiz"), true));
			e.printStackTrace();
			return null;
		}
		return ret;
	}

	/**
	* Reads the sub-class specific data from a data stream
	* and adds the results to the specified layout.
	*/
	public boolean readQuizItem(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
	{
		/* Placeholder for no type match */
		return true;
	}

	/**
	* Formats the Quiz results at the answer reciept of a student
	* s.t. the teacher can look at them at a glimpse.
	*
	* @param main   A plugin for ressources
	* @param dis    Data input stream that contains the quiz data
	* @param layout Layout recieves the quiz results.
	* @return status Whether the operation returned usefull results.
	*/
	public static boolean formatQuizResults(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
	{
		try {
			String questType = dis.readUTF();

			if(questType.equals("-"))
				return false;

			String questTitle = dis.readUTF();
			String question   = dis.readUTF();

			Vector tmpLayout = new Vector();

			QuizItem quiztype = ((QuizItem)(Class.forName(
				"client.student.quiz.QuizItem_"+
				questType).newInstance()));

			if(quiztype.formatQuizResultDetails(main, dis, tmpLayout))
			{
				layout.addElement(new DItem_Text(
					"<s2><c0000ff><b>"+questTitle+": <s><c><!b>"+
					question,
					false));
				layout.addElement(new DItem_VSpc(10));
			}
			else return false;

			Enumeration e = tmpLayout.elements();
			while(e.hasMoreElements())
				layout.addElement(e.nextElement());
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	* Essentially an abstract method for formatting the results
	* of an individual question.
	*
	* @param main   A ressource plugin
	* @param dis    Data input stream that contains the quiz data
	* @param layout Output layout where the quiz data is put into
	* @return status Whether the operation returned usefull results.
	*/
	public boolean formatQuizResultDetails(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
		throws IOException
	{
		return false;
	}

	/**
	* Simple inserts media element from input stream into layout
	*/
	protected static void insertMediaElement(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
		throws IOException
	{
		switch(dis.readByte())
		{
			case 0: // VSpacer
				layout.addElement(new DItem_VSpc(dis.readInt()));
				break;
			case 1: // Text
				layout.addElement(new DItem_Text(dis.readUTF(),
					dis.readBoolean()));
				break;
			case 2: // Image
			{
				byte[] buf = readBlock(dis, dis.readInt());

				try {
					Image img = Toolkit.getDefaultToolkit().createImage(
						buf);

					MediaTracker mt = new MediaTracker(new Label());
					mt.addImage(img, 0);
					mt.waitForAll();

					layout.addElement(new DItem_Pic(img));
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}

	/**
	* Reads a block of the given length, growing the buffer only as
	* data actually arrives.
	*/
	private static byte[] readBlock(final DataInputStream dis, int len)
		throws IOException
	{
		if(len < 0)
			throw new IOException("Invalid block length: "+len);

		ByteArrayOutputStream bos =
			new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] chunk = new byte[8192];
		int remaining = len;

		while(remaining > 0)
		{
			int n = dis.read(chunk, 0, Math.min(chunk.length, remaining));
			if(n < 0)
				throw new EOFException();
			bos.write(chunk, 0, n);
			remaining -= n;
		}

		return bos.toByteArray();
	}

	/**
	* Give short symbolized result for the quiz item
	* suitable for sending to the server instead
	* of the results screen.
	*
	* @param resReceipt
	*        Details of what has been answered go here.
	*
	* @return Result. Null means that the test has not been answered.
	*/
	protected String getResult(StringBuffer resReceipt)
	{
		return null;
	}

	/* Helpful constants */

	/**
	* Shows the alphabetical representation of entries.
	*/
	public static final String[] ALPH = {"A","B","C","D","E","F","G","H","I","J",
		"K", "L", "M", "N", "O"};
}
