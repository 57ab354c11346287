/*
 * Tracks a drag-and-drop move inside the quiz session tree using raw mouse events. The first drag
 * event over the selected node starts the drag, later events update the target node, and release
 * passes the dragged and target nodes to the quiz admin's moveOperation and resets the state. The
 * three protected fields are read by the tree renderer in this package to draw the drop marker, so
 * each change is followed by a tree repaint.
 */
package client.admin.quiz;

import client.admin.WILDAdmin_Quiz;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import utility.datamgt.QuizItem;
import utility.datamgt.QuizSession;
import utility.datamgt.QuizSheet;

public class QuizTreeDragManager implements MouseMotionListener, MouseListener
{
	private WILDAdmin_Quiz main;

	protected boolean dragInProcess = false;
	protected DefaultMutableTreeNode draggedObject;
	protected DefaultMutableTreeNode targetObject;


	public QuizTreeDragManager(WILDAdmin_Quiz main)
	{
		this.main=main;
	} // QuizTreeDragManager


	public void mouseDragged(MouseEvent e)
	{
		// Scrolls the tree so the pointer stays visible, letting a drag reach rows outside the
		// viewport.
		main.sessTree.scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));
	
		// If a start check fails, nothing is stored and the next drag event tries again.
		if (!dragInProcess)
		  {
		  	TreePath closestPath = main.sessTree.getPathForLocation(e.getX(), e.getY());
		  	if (closestPath==null) return;
		  	DefaultMutableTreeNode closestOb = (DefaultMutableTreeNode) closestPath.getLastPathComponent();
		  	TreePath selectedPath = main.sessTree.getSelectionPath();
		  	if (selectedPath==null) return;
		  	DefaultMutableTreeNode selectedOb = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
		  	
		  	if (closestOb!=selectedOb) return; // check if the closest object is the selected object (e.g. if the drag started at the tree item and not beneath the nearest item)
		  	if (closestOb.getUserObject() instanceof QuizSession) return; // Sessions cannot be moved
		  	if (closestOb.getUserObject() instanceof QuizSheet)
		  	  {
		  	  	// quizpool-sheets cannot be moved
		  	  	if (((QuizSheet) closestOb.getUserObject()).name.equals("[quizpool]")) return;
		  	  } // if
		  	
		  	draggedObject=closestOb;
		  	dragInProcess=true;
		  } // if
	
		// The target is cleared when the pointer is over no row, over the dragged node itself, or
		// when a sheet is over an item.
		TreePath targetPath = main.sessTree.getPathForLocation(e.getX(), e.getY());
		if (targetPath==null)
		  {
		  	targetObject=null;
		  	main.sessTree.repaint();
		  	return;
		  } // if
		  
	        DefaultMutableTreeNode targetOb = (DefaultMutableTreeNode) targetPath.getLastPathComponent();
	        
	        if (targetOb==draggedObject)
	          {
	        	targetObject=null;
	        	main.sessTree.repaint();
		  	return;
	          } // if
	          
	        if (draggedObject.getUserObject() instanceof QuizSheet &&
	            targetOb.getUserObject() instanceof QuizItem)
	          {
	        	targetObject=null;
	        	main.sessTree.repaint();
		  	return;
		  } // if
	          
		// Repaints only when the target changes, not on every drag event.
		if (targetObject!=targetOb)
		  {
		    targetObject=targetOb;
		    main.sessTree.repaint();
		  } // if
	} // mouseDragged
	
	
	public void mouseMoved(MouseEvent e) {} 	
	public void mouseClicked(MouseEvent e) {} 	
	public void mousePressed(MouseEvent e) {} 
	
	
	public void mouseReleased(MouseEvent e)
	{
		// No move happens when the drag ended without a valid target, and the state is reset in
		// every case.
		if (targetObject!=null) main.moveOperation(draggedObject, targetObject);
		dragInProcess=false;
		draggedObject=null;
		targetObject=null;
		main.sessTree.repaint();
	} // mouseReleased


	public void mouseEntered(MouseEvent e) {} 
	public void mouseExited(MouseEvent e) {} 
} // QuizTreeDragManager
