/*
 * Shows a multiple-choice question that allows several answers. It reads the same stream layout as
 * QuizItem_MC and uses the same layout items, but the separate checkboxes are not grouped and the
 * simple item gets false as its last argument. getResult is inherited, so the result is still one
 * "1" or "0" digit per option.
 */
package client.student.quiz;

import client.student.WILDStudentPlugin;
import client.student.gui.DItem;
import client.student.gui.DItem_CBox;
import client.student.gui.DItem_CBoxS;
import client.student.gui.DItem_Text;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
* Like QuizItem_MC, but the checkboxes are not combined into a group.
*/
public class QuizItem_MMC extends QuizItem_MC
{
	public boolean readQuizItem(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
	{
		try {
			boolean simple    = dis.readBoolean();
			int num           = dis.readInt();

			if(!simple)
			{
				results = new DItem[num];
				for(int i=0; i<num; i++)
				{
					dis.readByte();
					layout.addElement(results[i] =
						new DItem_CBox(dis.readUTF(), false));
					dis.readBoolean();
				}
			}
			else
				layout.addElement(results_simple =
					new DItem_CBoxS(num, null, false));

		} catch(Exception e) {
			layout.addElement(new DItem_Text(
				main.stringRes("quiz_dmgdquiz"), true));
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	* Uses the result format of QuizItem_MC.
	*/
	public boolean formatQuizResultDetails(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
		throws IOException
	{
		// The formatting depends only on the stream, not on any fields, so a new QuizItem_MC
		// instance is enough to do it.
		return new QuizItem_MC().formatQuizResultDetails(main, dis, layout);
	}

}
