/*
 * Shows quiz results one at a time in a result panel; question numbers are 1-based, so the first
 * result goes to switchCurImage as index 0.
 */
package client.acl;

import java.awt.BorderLayout;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class aclgQuizResultFrame extends JPanel {
        JButton butNext, butPrev;
        JLabel status;
        LinkedList results;
        int curImage = 1;
        int maxImage;
        aclgQuizResultPanel resPanel;

	aclgQuizResultFrame(LinkedList resItems) {
		setLayout(new BorderLayout());
		results = resItems;
		maxImage = results.size();
		resPanel = new aclgQuizResultPanel(results);
		resPanel.switchCurImage(curImage-1);
   		add(resPanel, BorderLayout.CENTER);
		setVisible(true);

	}
	/**
	 * Number 3 passes index 2.
	 */
	public void setQuestion(int question){
		curImage=question;
		resPanel.switchCurImage(curImage-1);
		repaint();
	}
}
