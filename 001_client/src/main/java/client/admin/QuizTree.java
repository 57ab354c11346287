package client.admin;

import javax.swing.JToolTip;
import javax.swing.JTree;

import utility.gui.JMultiLineToolTip;

/**
 * This class represents the QuizTree in the administrator WILDAdmin_Quiz class
 * This class overrides the createToolTip() method and creates a multi-line
 * tooltip with a fixed width
 */
class QuizTree extends JTree
{
	private final WILDAdmin_Quiz owner;

	QuizTree(WILDAdmin_Quiz owner, Object[] nodes)
	{
		super(nodes);
		this.owner = owner;
	}
	
	  /**
	   * Every tooltip from this tree is multi-line with a fixed width of 300.
	   */
	  public JToolTip createToolTip()
	  {
	    JMultiLineToolTip ret = new JMultiLineToolTip();
	    ret.setFixedWidth(300);
	    return ret;
	  }
}
