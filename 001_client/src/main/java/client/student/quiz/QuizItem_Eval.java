/*
 * Shows a rating question as one row of choices, with the scale picked by an int from the stream.
 * getResult sends the index of the chosen entry.
 */
package client.student.quiz;

import client.student.WILDStudentPlugin;
import client.student.gui.DItem;
import client.student.gui.DItem_CBoxS;
import client.student.gui.DItem_Text;

import java.io.DataInputStream;
import java.util.Vector;

public class QuizItem_Eval extends QuizItem
{
	DItem results;

	public QuizItem_Eval()
	{
		super();
	}

	public boolean readQuizItem(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
	{
		try {
			int type = dis.readInt();

			// 0 gives percentages in steps of twenty, 1 gives grades 6 down to 1, 2 gives 1 to 5,
			// and any other value falls back to 1 to 3.
			switch(type)
			{
			case 0:
				layout.addElement(results =
					new DItem_CBoxS(
						new String[] {
							"0%", "20%", "40%",
							"60%", "80%", "100%"
						}, true, null, true));
				break;
			case 1:
				layout.addElement(results =
					new DItem_CBoxS(
						new String[] {
							"6", "5", "4", "3", "2", "1"
						}, true, null, true));
				break;
			case 2:
				layout.addElement(results =
					new DItem_CBoxS(
						new String[] {
							"1", "2", "3", "4", "5"
						}, true, null, true));
				break;
			default:
				layout.addElement(results =
					new DItem_CBoxS(
						new String[] {
							"1", "2", "3"
						}, true, null, true));
				break;
			}

		} catch(Exception e) {
			layout.addElement(new DItem_Text(
				main.stringRes("quiz_dmgdquiz"), true));
			e.printStackTrace();
			return false;
		}
		return true;
	}

	protected String getResult(StringBuffer resReceipt)
	{
		String resStr = "";
		boolean[] cbxSt = (boolean[])(results.getValue());
		// If several boxes are ticked, each one goes on the receipt, but only the last index is
		// kept. For example, with scale 1 and "4" ticked, the result is "2".
		for(int j=0; j<cbxSt.length; j++)
		{
			if(cbxSt[j])
			{
				resReceipt.append("<f2>("+
					((DItem_CBoxS)results).desc[j] +")<f0> ");
				resStr = String.valueOf(j);
			}
		}

		// "N/A" is not null, so an unanswered rating is not counted as missing by QuizData.
		if(resStr.equals(""))
			resStr = "N/A";

		return resStr;
	}
}
