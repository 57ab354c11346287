/*
 * Renders each node of the quiz session tree as a fresh label that shows the node's user object
 * text, a type-specific icon and, for quiz items, a tooltip with the question. While a drag is in
 * progress it reads the drag manager's state and marks the current drop target with either a red
 * line along its top edge or a red outline. Selected cells get a light blue opaque background.
 */
package client.admin.quiz;

import client.admin.WILDAdmin_Quiz;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_CI;
import utility.datamgt.QuizItem_Eval;
import utility.datamgt.QuizItem_MC;
import utility.datamgt.QuizItem_MMC;
import utility.datamgt.QuizSession;
import utility.datamgt.QuizSheet;

public class QuizTreeDisplayManager implements TreeCellRenderer
{
	public static final Color SELCOLOR=new Color(220, 220, 255);
	
	WILDAdmin_Quiz main;
	QuizTreeDragManager dragmng;
	/**
	 * Loaded once in the constructor from relative file paths and shared by every rendered label.
	 */
	ImageIcon icnSess, icnSheet;
	ImageIcon icnItemMC, icnItemMMC, icnItemCI, icnItemEval, icnItem;
	
	
	static class QuizTreeDisplayItem extends JLabel
	{
		/**
		 * 0 adds nothing, 1 draws a red line across the top edge, 2 draws a red rectangle around
		 * the label.
		 */
		int displayDragOperation = 0;
		private final QuizTreeDisplayManager manager;

		/**
		 * Checks run in order and the first match wins, so the generic item icon goes only to a
		 * QuizItem that matches none of the four specific types; any other value gets no icon.
		 */
		private Icon getIcon(Object value)
		{
			if (value instanceof QuizSession) return manager.icnSess;
			if (value instanceof QuizSheet) return manager.icnSheet;
	
			if (value instanceof QuizItem_MC) return manager.icnItemMC;
			if (value instanceof QuizItem_MMC) return manager.icnItemMMC;
			if (value instanceof QuizItem_CI) return manager.icnItemCI;
			if (value instanceof QuizItem_Eval) return manager.icnItemEval;
			if (value instanceof QuizItem) return manager.icnItem;
			
			return null;
		} // getIcon
		

		QuizTreeDisplayItem(QuizTreeDisplayManager manager, Object element, int align, int displayDragOperation)
		{
			// The user object must be non-null, since its toString() becomes the label text.
			super(element.toString(), null, align);
			this.manager = manager;
			setIcon(getIcon(element));
			this.displayDragOperation=displayDragOperation;
			
			String tTT=null;
			if (element instanceof QuizItem) tTT=((QuizItem) element).getExtQuestionAsText();
			if (tTT!=null) setToolTipText(tTT);
		} // QuizTreeDisplayItem
		

		public void paint(Graphics g)
		{
			super.paint(g);
			if (displayDragOperation==1) { g.setColor(Color.RED); g.drawLine(0,0,getWidth(),0); }
			if (displayDragOperation==2) { g.setColor(Color.RED); g.drawRect(0,0,getWidth(),getHeight()); }
		} // paint
	} // QuizTreeDisplayItem

	
	public QuizTreeDisplayManager(WILDAdmin_Quiz main, QuizTreeDragManager dragmng)
	{
		this.main=main;
		this.dragmng=dragmng;

		icnSess = new ImageIcon("resource/Images/quiz_session.png");
		icnSheet = new ImageIcon("resource/Images/quiz_sheet.png");
		icnItem = new ImageIcon("resource/Images/quiz_item.png");
		icnItemMC = new ImageIcon("resource/Images/quiz_item_mc.png");
		icnItemMMC = new ImageIcon("resource/Images/quiz_item_mmc.png");
		icnItemCI = new ImageIcon("resource/Images/quiz_item_ci.png");
		icnItemEval = new ImageIcon("resource/Images/quiz_item_eval.png");
	} // QuizTreeDisplayManager
	
	
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
        	int dDO = 0;
        	
        	// Only the node that the drag manager holds as target is marked, compared by identity.
        	if (dragmng.dragInProcess && dragmng.targetObject==value)
        	  {
        	  	boolean tgtIsSheet = dragmng.targetObject.getUserObject() instanceof QuizSheet;
        	  	boolean srcIsItem = dragmng.draggedObject.getUserObject() instanceof QuizItem;
        	  	boolean tgtIsSession = dragmng.targetObject.getUserObject() instanceof QuizSession;
        	  	dDO=1;
        	  	// Outline (2) when an item is over a sheet or anything is over a session,
        	  	// otherwise the top-edge line (1); for example, a sheet dragged over another sheet
        	  	// gets the line.
        	  	if ((tgtIsSheet && srcIsItem) || tgtIsSession) dDO=2;
        	  } // if
        	
        	// Every tree node must be a DefaultMutableTreeNode; each call creates a new label
        	// instead of reusing one.
        	JLabel newLabel = new QuizTreeDisplayItem(this, ((DefaultMutableTreeNode) value).getUserObject(), SwingConstants.LEFT, dDO);
        	
        	// Unselected labels stay non-opaque, so the tree background shows through.
        	if (selected) { newLabel.setBackground(SELCOLOR); newLabel.setOpaque(true); }
        	return newLabel;
        } // getTreeCellRendererComponent
} // QuizTreeDisplayManager
