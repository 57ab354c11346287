package client.student.quiz;

import client.student.WILDStudentPlugin;
import client.student.gui.DItem_Actionbar;
import client.student.gui.DItem_HLine;
import client.student.gui.DItem_VSpc;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
* Represents a quiz on the server, with timing and questionnaire.
*/

public class QuizData
{
	String sessID;
	int timeout;     //Time in sec for test (0 for no limit)
	long starttime;  //When the client started the test
	Vector questions; //QuizItem
	public int numQuest; //Number of questions

	/**
	* If the test has gone over its time limit
	*/
	public boolean late;

	private QuizData()
	{
	}

	/**
	* Constructs a QuizData from a received Data Stream, with a Layout-Output
	*/
	public static QuizData newQuiz(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
	{
		QuizData ret = new QuizData();

		try {
			ret.sessID         = dis.readUTF();
			int numQuest      = dis.readInt();
			ret.timeout        = dis.readInt();
			ret.questions      = new Vector();

			dis.readInt();

			for(int i=0; i<numQuest; i++)
			{
				QuizItem newItem = QuizItem.newQuizItem(main, dis, layout);

				if(newItem != null)
				{
					ret.questions.addElement(newItem);
					ret.numQuest++;
				}

				if(i< (numQuest-1))
					layout.addElement(new DItem_HLine(2, 10, 8));
				else
					layout.addElement(new DItem_VSpc(8));
			}

			layout.addElement(new DItem_Actionbar(main, DItem_Actionbar.TYPE_SEND));

			ret.starttime	= System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return ret;
	}

	/**
	* Sums up the results of the quiz in a format convenient for
	* sending to the server.
	*
	* The receipt is used to display to the student what he has
	* done.
	*/
	public int getResults(String[] resStorage, StringBuffer resReceipt,
		String noResult)
	{
		int missing = 0;

		for(int i=0; i<numQuest; i++)
		{
			resReceipt.append((i<9? "0":"")+(i+1)+": ");

			String res = ((QuizItem)(questions.elementAt(i))).getResult(resReceipt);

			if(res==null)
			{
				missing++; res = "-";
				resReceipt.append(noResult);
			}

			resStorage[i] = res;
			resReceipt.append("\n");
		}

		return missing;
	}

	/**
	* Give time left in seconds.
	*
	* If the test has no limit, returns value greater that 0.
	*/
	public int timeleft()
	{
		if(late)
			return 2000;

		if(timeout==0)
			return 1000;

		long timespan = System.currentTimeMillis()-starttime;
		return timeout-(int)(timespan / 1000);
	}
}
