/*
 * Shows quiz result items one at a time in a modal dialog, with Previous and Next buttons and a
 * counter beneath a QuizResultPanel that draws the results for the given time. curImage counts
 * from 1 while the panel indexes from 0, hence curImage-1 at every switch.
 */
package client.admin.quiz;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class QuizResultDialog extends JDialog implements ActionListener
{
	JButton butNext,butPrev;
	JLabel status;
	LinkedList results;
	int curImage=1,maxImage;
	QuizResultPanel resPanel;
	long time;

	public QuizResultDialog(Frame main, LinkedList resItems, String name, long time)
	{
		super(main, "Quiz: "+name, true);
		JPanel MainPanel = new JPanel();
		MainPanel.setLayout(new BorderLayout());

		JPanel StatusPanel = new JPanel();
		StatusPanel.setLayout(new BorderLayout());
		MainPanel.add(StatusPanel,"South");

		results=resItems;
		this.time = time;
		maxImage=results.size();

		butNext = new JButton((resItems.size()>1)?"Next":"Quit");
		butNext.setActionCommand(">");
		butNext.addActionListener(this);
		StatusPanel.add(butNext,"East");

		butPrev = new JButton("Previous");
		butPrev.setActionCommand("<");
		butPrev.addActionListener(this);
		butPrev.setEnabled(false);
		StatusPanel.add(butPrev,"West");

		status = new JLabel("Quiz "+curImage+"/"+maxImage,SwingConstants.CENTER);
		StatusPanel.add(status,"Center");

		resPanel = new QuizResultPanel(results, time);
		resPanel.switchCurImage(curImage-1);
		MainPanel.add(resPanel, "Center");

		getContentPane().add(MainPanel);

		setSize(700,700);
		// Because the dialog is modal, this call blocks, and the constructor returns only after
		// the dialog is closed.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(">"))
		{
			// Stepping past the last item disposes the dialog. For example, with 3 items the
			// button reads Quit on item 3, and one more press takes curImage to 4 and closes it.
			curImage++;
			if(curImage>maxImage) this.dispose();
			if(curImage==maxImage) butNext.setText("Quit");
			else butNext.setText("Next");
			if(curImage>1) butPrev.setEnabled(true);
			resPanel.switchCurImage(curImage-1);
			status.setText("Quiz "+curImage+"/"+maxImage);
			this.repaint();
		}
		if (e.getActionCommand().equals("<"))
		{
			curImage--;
			if(curImage==0) this.dispose();
			if(curImage==1) butPrev.setEnabled(false);
			if(curImage<maxImage) butNext.setText("Next");
			resPanel.switchCurImage(curImage-1);
			status.setText("Quiz "+curImage+"/"+maxImage);
			this.repaint();
		}
	}
}
