/*
 * Edits multiple-answer quiz items by reusing the single-answer editor's panel, row buffers and
 * SETNUM/SETEDT handling. The parent builds check boxes and the score-method combo because the
 * item is a QuizItem_MMC. Only loading and saving differ here: each row's correct flag and the
 * score method move between the item and the check boxes and combo.
 */
package client.admin.quiz;

import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_MMC;
import utility.datamgt.XMLText;

public class QuizEditor_MMC extends QuizEditor_MC
{
	boolean mmc = true;

	public QuizEditor_MMC(QuizItem item)
	{
		super(item);
	}

	public QuizEditor_MMC()
	{
		super(new QuizItem_MMC());
	}

	void loadMoreInfoFromItem()
	{
		QuizItem_MMC item=(QuizItem_MMC)(this.item);
 		statebuffer=new String[6];
 		explbuffer= new String[6];
 		if (item.statements!=null)
 		{
 			stateNum.setSelectedItem((new Integer(item.statements.length)).toString());
 			for (int i=0;i<6;i++)
 			{
 				statebuffer[i] =(item.statements.length > i && item.statements[i] != null) ? item.statements[i].toString() : "";
 				explbuffer[i]  =(item.explanation.length  > i && item.explanation [i] != null) ? item.explanation [i] : "";
 				// A row's check box is ticked when its corranswers entry is true. The test is
 				// bounded by statements.length, so corranswers must be at least that long.
 				if(item.statements.length  > i && item.corranswers[i]) stateCorr[i].setSelected(true);
 			}
 		}
 		else
 		{
 			stateNum.setSelectedIndex(2);
 		}
 		stateEdit.setSelectedIndex(0);
 		// 0 counts as unset and becomes CORR_EQUAL, the last combo entry, and is written back
 		// into the item.
 		if (item.calcmethod==0) item.calcmethod=QuizItem_MMC.CORR_EQUAL;
 		stateCalcMeth.setSelectedIndex(item.calcmethod-1);
 	}

	void saveMoreInfoToItem()
	{
		QuizItem_MMC item=(QuizItem_MMC)(this.item);
		int num=Integer.parseInt((String)stateNum.getSelectedItem());
		item.statements= new XMLText[num];
 		item.explanation = new String[num];
 		item.corranswers = new boolean[num];
 		for (int i=0;i<6;i++) currentbuffer[i]=stateText[i].getText();
 		for (int i=0;i<num;i++)
 		{
 			item.statements[i] = new XMLText(statebuffer[i], false);
 			item.explanation[i] = explbuffer[i];
 			item.corranswers[i] = stateCorr[i].isSelected();
 		}
 		// This is the inverse of the load mapping: combo index 0 to 3 is stored as method 1 to 4,
 		// so fair, at index 2, is saved as 3.
 		item.calcmethod = stateCalcMeth.getSelectedIndex()+1;
	}
}
