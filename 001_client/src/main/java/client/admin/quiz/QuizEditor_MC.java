/*
 * Builds and drives the answer editor for multiple-choice quiz items. It has six rows, A to F,
 * each with a correctness toggle and a wrapped text area, plus combo boxes for how many rows are
 * in use and whether statements or explanations are being edited. A QuizItem_MMC gets independent
 * check boxes and a score-method combo; any other item gets one group of radio buttons, so only
 * one row can be correct. Statements and explanations share the same text areas, so the off-screen
 * text lives in buffers. getEastArea must run before loading, because loading selects combo
 * entries whose SETNUM and SETEDT actions are handled in actionPerformed.
 */
package client.admin.quiz;

import client.admin.WILDAdmin;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_MC;
import utility.datamgt.QuizItem_MMC;
import utility.datamgt.XMLText;

public class QuizEditor_MC extends QuizEditor
{
	boolean mmc=false;
	//East Area:
	JToggleButton stateCorr[];
	
	JComboBox stateNum, stateEdit, stateCalcMeth;
	
	ButtonGroup stateCGroup;
	
	/**
	 * The six text areas serve both statements and explanations. statebuffer and explbuffer hold
	 * six entries each. currentbuffer stays null until the first SETEDT action and from then on is
	 * the same array as whichever of the two is on view.
	 */
	JTextArea stateText[];
	//Data
	String[] statebuffer, explbuffer, currentbuffer;
		
	public QuizEditor_MC(QuizItem item)
	{
		super(item);
	}

	public QuizEditor_MC()
	{
		super(new QuizItem_MC());
	}

	Container getEastArea()
	{
		mmc=(item instanceof QuizItem_MMC);
		Box panEx;
		Box panEx1;
		Box panE1;
		Box panE2;
		Box panE = Box.createVerticalBox();
		WILDAdmin.assignPaddedLabeledBorder("Answers", 5, panE);
		panE1=Box.createHorizontalBox();
		panE1.add(new JLabel("Select number of statements:"));
		panE1.add(Box.createHorizontalStrut(10));
		stateNum=new JComboBox(new Object[]{"2","3","4","5","6"});
		stateNum.setActionCommand("SETNUM");
		stateNum.addActionListener(this);
		panE1.add(stateNum);
		panE1.add(Box.createHorizontalStrut(40));
		panE1.add(new JLabel("Edit:"));
		panE1.add(Box.createHorizontalStrut(10));
		stateEdit=new JComboBox(new Object[]{"Statements","Explanations"});
		stateEdit.setActionCommand("SETEDT");
		stateEdit.addActionListener(this);
		panE1.add(stateEdit);
		panE.add(panE1);
		panE.add(Box.createVerticalStrut(10));
		if (!mmc) stateCorr = new JRadioButton[6];
		else      stateCorr = new JCheckBox[6];
		stateText = new JTextArea[6];
		// Only radio buttons are grouped. A null stateCGroup is how actionPerformed later tells
		// the two modes apart.
		if(!mmc) stateCGroup = new ButtonGroup();
		String stateChars[]={"A","B","C","D","E","F"};
		for(int i = 0 ; i < 6 ; i++)
		{
			panE.add(Box.createVerticalStrut(5));
			panEx=Box.createHorizontalBox();
			panEx1=Box.createVerticalBox();
			panEx1.add(new JLabel("-- ["+stateChars[i]+"]"));
			if (mmc) stateCorr[i] = new JCheckBox("True?");
			else     stateCorr[i] = new JRadioButton("True?");

			stateCorr[i].setHorizontalTextPosition(JToggleButton.LEADING);
			panEx1.add(stateCorr[i]);
			if(!mmc) stateCGroup.add(stateCorr[i]);
			panEx.add(panEx1);

			panEx.add(Box.createHorizontalStrut(10));

			stateText[i] = new JTextArea(3,1);
			stateText[i].setLineWrap(true);
			stateText[i].setWrapStyleWord(true);
			panEx.add(new JScrollPane(stateText[i]));

			panE.add(panEx);
		}
		if (mmc)
		{
			panE.add(Box.createVerticalStrut(10));
			panE2 = Box.createHorizontalBox();
			panE2.add(new JLabel("Select score calculation method:"));
			panE2.add(Box.createHorizontalStrut(10));
			stateCalcMeth = new JComboBox(new Object[]{"very hard","hard","fair","very fair"});
			panE2.add(stateCalcMeth);
			panE.add(panE2);
		}
		return panE;
	}

	Container getWestArea()
	{
		return null;
	}

	void loadMoreInfoFromItem()
	{
		QuizItem_MC item=(QuizItem_MC)(this.item);
		// corranswer is used directly as a row index, so it must lie in 0 to 5.
		stateCorr[item.corranswer].setSelected(true);
 		statebuffer=new String[6];
 		explbuffer= new String[6];
 		if (item.statements!=null)
 		{
 			// Selecting the count fires SETNUM, which enables only the rows up to that count; for
 			// example, three stored statements enable A to C and disable D to F.
 			stateNum.setSelectedItem((new Integer(item.statements.length)).toString());
 			for (int i=0;i<6;i++)
 			{
 				statebuffer[i]=(item.statements.length > i && item.statements[i] != null) ? item.statements[i].toString() : "";
 				explbuffer[i] =(item.explanation.length  > i && item.explanation[i]  != null) ? item.explanation [i]: "";
 			}
 		}
 		else
 		{
 			// Without stored statements the editor starts on the third entry, four rows.
 			stateNum.setSelectedIndex(2);
 		}
 		// This selection fires SETEDT, which fills the text areas from statebuffer and makes
 		// currentbuffer point at it.
 		stateEdit.setSelectedIndex(0);
 	}

	void saveMoreInfoToItem()
	{
		QuizItem_MC item=(QuizItem_MC)(this.item);
 		for(int i=0;i<6;i++)
 			if(stateCorr[i].isSelected()) item.corranswer=(byte)i;
 		int num=Integer.parseInt((String)stateNum.getSelectedItem());
 		item.statements= new XMLText[num];
 		item.explanation = new String[num];
 		// Flushes the visible text into the buffer on view, so edits made in either mode reach
 		// statebuffer or explbuffer before they are copied into the item. This needs currentbuffer
 		// to have been set by an earlier SETEDT.
 		for (int i=0;i<6;i++) currentbuffer[i]=stateText[i].getText();
 		// Only the first num rows are stored in the item; text in hidden rows stays in the
 		// buffers.
 		for (int i=0;i<num;i++)
 		{
 			item.statements[i] = new XMLText(statebuffer[i], false);
 			item.explanation[i] = explbuffer[i];
 		}
	}

	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		if (e.getActionCommand().equals("SETNUM"))
		{
			int num = Integer.parseInt((String)stateNum.getSelectedItem());
			boolean enabled;
			for(int i =0;i<6;i++)
			{
				enabled=(i<num);
				stateCorr[i].setEnabled(enabled);
				// When a row is hidden, its text moves into the buffer on view and the area is
				// cleared; showing the row again restores that text.
				if (currentbuffer!=null) // don't touch if not initialised
				{
					if ((!stateText[i].isEnabled())&&(enabled))
					{
						stateText[i].setText(currentbuffer[i]);
					}
					if ((stateText[i].isEnabled())&&(!enabled))
					{
						currentbuffer[i]=stateText[i].getText();
						stateText[i].setText("");
					}
				}
				stateText[i].setEnabled(enabled);
				// A hidden row cannot stay the answer: a grouped radio selection falls back to row
				// A, a check box (no group) is cleared.
				if ((stateCorr[i].isSelected() && !(enabled))) stateCorr[stateCGroup == null ? i : 0].setSelected(stateCGroup != null);
			}
		}
		
		else if (e.getActionCommand().equals("SETEDT"))
		{
			int num = Integer.parseInt((String)stateNum.getSelectedItem());
			
			// Swaps the shared text areas between buffers: the first num areas are saved into the
			// buffer that was on view, then refilled from the chosen one. For example, with num 3
			// in statement view, choosing Explanations writes A to C into statebuffer and shows
			// explbuffer entries 0 to 2.
			String destArray[], srcArray[];
			destArray = currentbuffer;
			srcArray= statebuffer;
			if (stateEdit.getSelectedItem().equals("Explanations")) srcArray= explbuffer;
			
			for(int i = 0 ; i < num ; i++)
			{
				if(destArray != null) destArray[i] = stateText[i].getText();
				stateText[i].setText(srcArray[i]);
			}
			currentbuffer = srcArray;
		}
	}

	/**
	 * Accepts every item; no field is checked.
	 */
	boolean isComplete()
	{
		return true;
	}
}
