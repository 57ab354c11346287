/*
 * Shows a single-answer multiple-choice question in one of two forms. In the first, each option is
 * its own labelled checkbox and the boxes are grouped together. In the second, a single
 * DItem_CBoxS with num entries is used. Only one of results and results_simple is set, and
 * getResult uses results_simple to tell which form is in use. formatQuizResultDetails turns the
 * per-option statistics from the server into one text block per option.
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

public class QuizItem_MC extends QuizItem
{
	DItem[] results;
	protected DItem results_simple;

	public QuizItem_MC()
	{
		super();
	}

	public boolean readQuizItem(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
	{
		try {
			// Each option has the record shape byte, UTF label, boolean. Only the label is used,
			// and the other two fields are read just to keep the stream in step.
			boolean simple       = dis.readBoolean();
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
				// Grouping covers indices 0 to num-1, which is every option that was just created.
				DItem_CBox.easyCBoxGroup(results, 0, num-1);
			}
			else
				layout.addElement(results_simple =
					new DItem_CBoxS(num, null, true));

		} catch(Exception e) {
			layout.addElement(new DItem_Text(
				main.stringRes("quiz_dmgdquiz"), true));
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean formatQuizResultDetails(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
		throws IOException
	{
		// Each option record holds, in order: whether it was selected, whether it is correct, how
		// many also chose it, a percentage, its statement, and an explanation.
		int numstate = dis.readInt();

		for(int i=0; i<numstate; i++)
		{
			boolean sel   = dis.readBoolean();
			boolean corr  = dis.readBoolean();
			int alsosel = dis.readInt();
			double alsoselp = dis.readDouble();
			String stt   = dis.readUTF();
			String expl  = dis.readUTF();

			StringBuffer ret = new StringBuffer();
			ret.append("<f2><c0000ff>");

			// A selected option shows its letter in brackets, for example "[B]"; an unselected one
			// shows it between underscores.
			if(sel)
				ret.append("<s1>["+ALPH[i]+"]<s0>_");
			else
				ret.append("<s1>_"+ALPH[i]+"_<s0>_");

			// The cast drops the fraction, so 33.7 is shown as 33.
			ret.append("<c>"+alsosel+" ("+((int)(alsoselp))+")<br>");
			// The statement is shown in green when it is correct and in red otherwise.
			ret.append("<f0><c"+(corr ? "008000" : "a00000")+
				">"+stt+"<c><br>");
			if(!expl.equals(""))
				ret.append(expl+"<br>");

			layout.addElement(new DItem_Text(ret.toString(), false));
		}

		return true;
	}

	/**
	* Encodes each option as "1" (selected) or "0", from either the
	* simple or the separate checkbox layout.
	*/
	protected String getResult(StringBuffer resReceipt)
	{
		String resStr = "";

		// The result string has one digit per option. For example, with three options and only B
		// ticked, the result is "010" and "(B)" goes on the receipt.
		if(results_simple!=null)
		{
			boolean[] cbxSt = (boolean[])(results_simple.getValue());
			for(int j=0; j<cbxSt.length; j++)
			{
				if(cbxSt[j])
				{
					resReceipt.append("<f2>("+
						(new String[] {"A", "B", "C", "D", "E", "F", "G", "H"}[j])
						+")<f0> ");
					resStr += "1";
				}
				else
					resStr += "0";
			}

			// No box ticked, whatever the number of options, counts as unanswered.
			if(resStr.indexOf("1") == -1)
				resStr = null;
			return resStr;
		}
		else
		{
			for(int j=0; j<results.length; j++)
			{
				if(results[j].getValue()==DItem.TRUE)
				{
					resReceipt.append("<f2>("+
						(new String[] {"A", "B", "C", "D", "E", "F", "G", "H"}[j])
						+")<f0> ");
					resStr += "1";
				}
				else
					resStr += "0";
			}

			// No box ticked, whatever the number of options, counts as unanswered.
			if(resStr.indexOf("1") == -1)
				resStr = null;
			return resStr;
		}
	}
}
