/*
 * Shows a window that steps through a list of quiz results one at a time, with Next and Previous
 * buttons around a "Quiz n/m" label. The frame tracks a 1-based position, and each button press
 * moves it, updates the buttons and label, and hands the 0-based index to the result panel before
 * repainting. Pressing Next on the last item closes the window.
 */
package client.test;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Result visualizer frame (TEST APP, ONLY)
 */
class SimpleQuizClientResultFrame extends JFrame implements ActionListener {

	JButton butNext;
	JButton butPrev;
	JLabel status;
	LinkedList results;
	/**
	 * 1-based position of the shown result; the panel gets curImage - 1, so item 1 is index 0.
	 */
	int curImage = 1;
	int maxImage;
	SimpleQuizClientResultPanel resPanel;

	SimpleQuizClientResultFrame(LinkedList resItems, String name) {
		super("Quiz: " + name);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BorderLayout());
		mainPanel.add(statusPanel, "South");

		results = resItems;
		maxImage = results.size();

		butNext = new JButton("Next");
		butNext.setActionCommand(">");
		butNext.addActionListener(this);
		statusPanel.add(butNext, "East");
		butPrev = new JButton("Previous");
		butPrev.setActionCommand("<");
		butPrev.addActionListener(this);
		butPrev.setEnabled(false);
		statusPanel.add(butPrev, "West");
		status = new JLabel("Quiz " + curImage + "/" + maxImage, JLabel.CENTER);
		statusPanel.add(status, "Center");

		resPanel = new SimpleQuizClientResultPanel(results);
		resPanel.switchCurImage(curImage - 1);
		mainPanel.add(resPanel, "Center");

		getContentPane().add(mainPanel);
		setSize(700, 700);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(">")) {
			curImage++;

			// On the last item the button reads "Quit", so pressing it moves past maxImage and
			// closes the window.
			if (curImage > maxImage)
				dispose();

			// With 3 results, reaching item 3 relabels Next as Quit, and any earlier item keeps
			// Next.
			if (curImage == maxImage)
				butNext.setText("Quit");
			else
				butNext.setText("Next");

			if (curImage > 1)
				butPrev.setEnabled(true);

			resPanel.switchCurImage(curImage - 1);
			status.setText("Quiz " + curImage + "/" + maxImage);

			repaint();
		}

		if (e.getActionCommand().equals("<")) {
			curImage--;

			// Previous is disabled on item 1, so this is reached only if the count drops to 0.
			if (curImage == 0)
				dispose();

			if (curImage == 1)
				butPrev.setEnabled(false);

			if (curImage < maxImage)
				butNext.setText("Next");

			resPanel.switchCurImage(curImage - 1);
			status.setText("Quiz " + curImage + "/" + maxImage);

			repaint();
		}

	}

}
