/*
 * Pages through quiz result items in an ordinary window. Next and Previous move a 1-based counter,
 * the label shows the position out of the total, and a QuizResultPanel draws the chosen item from
 * index curImage-1. Unlike a modal dialog, the constructor returns as soon as the window is
 * visible. The panel is built without a time, so it draws each item's plain result graph.
 */
package client.admin.quiz;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class QuizResultFrame extends JFrame implements ActionListener
{
	JButton butNext,butPrev;
	JLabel status;
	LinkedList results;
	int curImage=1,maxImage;
	QuizResultPanel resPanel;

	QuizResultFrame(LinkedList resItems, String name)
	{
		super("Quiz: "+name);
		JPanel MainPanel = new JPanel();
		MainPanel.setLayout(new BorderLayout());

		JPanel StatusPanel = new JPanel();
		StatusPanel.setLayout(new BorderLayout());
		MainPanel.add(StatusPanel,"South");

		results=resItems;
		maxImage=results.size();

		// With a single item there is nowhere to go, so the button starts as Quit and its first
		// press disposes the window.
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

		resPanel = new QuizResultPanel(results);
		resPanel.switchCurImage(curImage-1);
		MainPanel.add(resPanel, "Center");

		getContentPane().add(MainPanel);

		setSize(700,700);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(">"))
		{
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
