/*
 * Keeps quiz sessions in a JTree whose hidden root holds session nodes, each with sheet nodes that
 * hold item nodes, every node carrying the data object itself. Sessions are read from and written
 * to XML files through XMLFactory, and sessionFiles remembers each session's file. Each change
 * through the tab updates both the session's own lists and the tree model, then marks the session
 * dirty and redraws its node. Starting a sheet sends its XML to the server's Quiz service and
 * keeps the sheet node and a status window. messageReceived passes QZ messages to that window
 * until a result sheet arrives and takes the node's place.
 */
package client.admin;

import client.admin.quiz.QuizEditor;
import client.admin.quiz.QuizEditor_CI;
import client.admin.quiz.QuizEditor_MC;
import client.admin.quiz.QuizEditor_MMC;
import client.admin.quiz.QuizResultDialog;
import client.admin.quiz.QuizStatusDisplay;
import client.admin.quiz.QuizTreeDisplayManager;
import client.admin.quiz.QuizTreeDragManager;
import client.utility.ClientCommand;
import client.utility.ClientEvent;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_CI;
import utility.datamgt.QuizItem_MC;
import utility.datamgt.QuizItem_MMC;
import utility.datamgt.QuizSession;
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;

/**
 * The Quiz tab: quiz sessions shown as a tree of sessions, sheets and items, the item editors,
 * and the run of a sheet on the server's Quiz service.
 */
public class WILDAdmin_Quiz extends WILDAdminPlugin implements ActionListener
{
	public JTree				sessTree;
	DefaultTreeModel			treeModel;
	/**
	 * Hidden root; its children are the session nodes, in the order they were opened or created.
	 */
	DefaultMutableTreeNode		rootNode;
	QuizTreeDragManager			dragManager;
	/** The file each session was opened from or saved to. */
	HashMap						sessionFiles = new HashMap();

	JPanel						quizPan;
	JButton						butStart;

	/** The status window of the running quiz and the node of its sheet. */
	QuizStatusDisplay			status;
	DefaultMutableTreeNode		runningNode;

	public WILDAdmin_Quiz()
	{
		name = "Quiz";
		priority = 4;
	}

	public JPanel getPanel()
	{
		quizPan = new JPanel();
		quizPan.setLayout(new BorderLayout(10, 0));

		// The tree starts with no entries, and model and root are taken from it so every later
		// insert goes through the model the view listens to.
		sessTree = new QuizTree(this, new Object[0]);
		treeModel = (DefaultTreeModel)sessTree.getModel();
		rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
		sessTree.setRootVisible(false);
		sessTree.setShowsRootHandles(true);
		dragManager = new QuizTreeDragManager(this);
		// The same drag manager is handed to the renderer and listens to the mouse.
		sessTree.setCellRenderer(new QuizTreeDisplayManager(this, dragManager));
		sessTree.addMouseListener(dragManager);
		sessTree.addMouseMotionListener(dragManager);
		// A JTree shows no tooltips unless it is registered with the shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(sessTree);
		JScrollPane treePan = new JScrollPane(sessTree);
		WILDAdmin.assignPaddedLabeledBorder("Sessions", 5, treePan);
		quizPan.add(treePan, BorderLayout.CENTER);

		JPanel butPan = new JPanel();
		butPan.setLayout(new GridLayout(0, 1, 0, 5));
		WILDAdmin.placeButton(this, butPan, "Open Session", "OPEN", true);
		WILDAdmin.placeButton(this, butPan, "New Session", "NEWSESS", true);
		WILDAdmin.placeButton(this, butPan, "New Sheet", "NEWSHEET", true);
		WILDAdmin.placeButton(this, butPan, "Save Session", "SAVE", true);
		WILDAdmin.placeButton(this, butPan, "New MC Item", "NEWMC", true);
		WILDAdmin.placeButton(this, butPan, "New MMC Item", "NEWMMC", true);
		WILDAdmin.placeButton(this, butPan, "New CI Item", "NEWCI", true);
		WILDAdmin.placeButton(this, butPan, "Edit Item", "EDIT", true);
		// The Start button stays disabled until setConnectionStatus reports a connection.
		butStart = WILDAdmin.placeButton(this, butPan, "Start Quiz", "START", false);
		WILDAdmin.placeButton(this, butPan, "Earlier Results", "RESULTS", true);
		JPanel eastPan = new JPanel(new BorderLayout());
		eastPan.add(butPan, BorderLayout.NORTH);
		quizPan.add(eastPan, BorderLayout.EAST);
		return quizPan;
	}

	public void setConnectionStatus(boolean connected)
	{
		butStart.setEnabled(connected);
		// status is not cleared here, so QZ messages that still arrive reach the failed window.
		if(!connected && status != null)
			status.failed();
	}

	public boolean messageReceived(ClientEvent e)
	{
		String cmd = e.getRetCode();
		// Other messages return false so other plugins may take them; a QZ message is always
		// taken, even when no quiz runs.
		if(!cmd.startsWith("QZ"))
			return false;
		// A local copy is needed because the result branch clears status before calling
		// deactivate.
		QuizStatusDisplay display = status;
		if(display == null)
			return true;
		try
		{
			DataInputStream dis = e.getData();
			if(cmd.equals("QZ-QZACTV"))
				display.activate();
			else if(cmd.equals("QZ-FINUPD"))
				display.updateFin(dis.readInt(), dis.readInt(), dis.readInt());
			else if(cmd.equals("QZ-RESULT"))
			{
				// The result is a length-prefixed block of bytes, decoded one byte per char as
				// ISO-8859-1 into the XML of the sheet with its results.
				byte[] resbin = new byte[dis.readInt()];
				dis.readFully(resbin);
				QuizSheet sheet = (QuizSheet)XMLFactory.restoreElement(new String(resbin, "ISO-8859-1"));
				replaceSheet(runningNode, sheet);
				// Cleared first, so any later QZ message is dropped at the null check above.
				status = null;
				display.deactivate(sheet);
			}
			else if(e.isError())
				display.failed();
		}
		catch(Exception ex)
		{
			// A read or restore failure is only logged; the message still counts as taken.
			ex.printStackTrace();
		}
		return true;
	}

	public void closeDown()
	{
		// Nothing: sessions are saved on request only.
	}

	/** The node of the session a node belongs to, or null. */
	DefaultMutableTreeNode sessionNode(DefaultMutableTreeNode node)
	{
		// Climbs the parents until a session; the hidden root has no QuizSession, so for it the
		// result is null.
		while(node != null && !(node.getUserObject() instanceof QuizSession))
			node = (DefaultMutableTreeNode)node.getParent();
		return node;
	}

	/** Marks the session of a node as changed. */
	void markChanged(DefaultMutableTreeNode node)
	{
		DefaultMutableTreeNode sess = sessionNode(node);
		((QuizSession)sess.getUserObject()).dirty = true;
		// Redraws the session node so its changed state can show.
		treeModel.nodeChanged(sess);
	}

	DefaultMutableTreeNode selectedNode()
	{
		TreePath path = sessTree.getSelectionPath();
		return (path == null) ? null : (DefaultMutableTreeNode)path.getLastPathComponent();
	}

	/** The node of the sheet that a selected sheet or item belongs to; for a session its quizpool. */
	DefaultMutableTreeNode selectedSheetNode()
	{
		DefaultMutableTreeNode node = selectedNode();
		if(node == null)
			return null;
		// An item selection yields its parent sheet node.
		if(node.getUserObject() instanceof QuizItem)
			return (DefaultMutableTreeNode)node.getParent();
		if(node.getUserObject() instanceof QuizSession)
		{
			// A session's children are all sheets, so each user object is read as a QuizSheet;
			// with no [quizpool] sheet the session node itself is returned below.
			for(int i = 0; i < node.getChildCount(); i++)
			{
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
				if(((QuizSheet)child.getUserObject()).name.equals("[quizpool]"))
					return child;
			}
		}
		return node;
	}

	/** Adds a session with its sheets and items to the tree. */
	public DefaultMutableTreeNode addSession(QuizSession session)
	{
		DefaultMutableTreeNode sessNode = new DefaultMutableTreeNode(session);
		Iterator it = session.sheets.iterator();
		// The sheet nodes are built before the single insert, so the model fires one event for the
		// whole session.
		while(it.hasNext())
			sessNode.add(sheetNode((QuizSheet)it.next()));
		treeModel.insertNodeInto(sessNode, rootNode, rootNode.getChildCount());
		// Expanded so its sheets show at once.
		sessTree.expandPath(new TreePath(sessNode.getPath()));
		return sessNode;
	}

	DefaultMutableTreeNode sheetNode(QuizSheet sheet)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(sheet);
		addItemNodes(node);
		return node;
	}

	/** Adds a child to the node of a sheet for each of its items. */
	void addItemNodes(DefaultMutableTreeNode node)
	{
		Iterator it = ((QuizSheet)node.getUserObject()).items.iterator();
		while(it.hasNext())
			node.add(new DefaultMutableTreeNode(it.next()));
	}

	public DefaultMutableTreeNode openSession(File file)
	{
		QuizSession session = (QuizSession)XMLFactory.restoreElement(file);
		// An unreadable file adds nothing to the tree.
		if(session == null)
			return null;
		DefaultMutableTreeNode node = addSession(session);
		// Remembered so that SAVE writes back to this file without asking.
		sessionFiles.put(session, file);
		return node;
	}

	public DefaultMutableTreeNode newSession(String sessName)
	{
		LinkedList sheets = new LinkedList();
		// A new session holds only the [quizpool] sheet, made with 0 and 0, where newSheet uses
		// 300 and 3.
		sheets.add(new QuizSheet("[quizpool]", new LinkedList(), 0, 0));
		return addSession(new QuizSession(sessName, sheets));
	}

	/** Adds a new sheet to the session of a node. */
	public DefaultMutableTreeNode newSheet(DefaultMutableTreeNode node, String sheetName)
	{
		DefaultMutableTreeNode sessNode = sessionNode(node);
		// The sheet starts empty, so its node gets no children.
		QuizSheet sheet = new QuizSheet(sheetName, new LinkedList(), 300, 3);
		((QuizSession)sessNode.getUserObject()).addSheet(sheet);
		DefaultMutableTreeNode sheetNode = new DefaultMutableTreeNode(sheet);
		treeModel.insertNodeInto(sheetNode, sessNode, sessNode.getChildCount());
		markChanged(sessNode);
		return sheetNode;
	}

	public boolean saveSession(DefaultMutableTreeNode node, File file)
	{
		DefaultMutableTreeNode sessNode = sessionNode(node);
		QuizSession session = (QuizSession)sessNode.getUserObject();
		// On failure the session stays dirty and its remembered file is unchanged.
		if(!XMLFactory.saveElementToFile(session, file))
			return false;
		sessionFiles.put(session, file);
		session.dirty = false;
		treeModel.nodeChanged(sessNode);
		return true;
	}

	/**
	 * Shows an editor in a modal dialog. When it was closed with FINAL_SAVE, a new item is
	 * appended to the sheet, an edited one is updated in the tree.
	 */
	public void runEditor(QuizEditor editor, DefaultMutableTreeNode sheetNode, DefaultMutableTreeNode itemNode)
	{
		JDialog dialog = new JDialog(main.mainFrame, "Quiz Item Editor", true);
		dialog.getContentPane().add(editor);
		dialog.setBounds(50, 50, 900, 650);
		// The dialog is modal, so this call blocks until the editor is closed and finalAction can
		// be read after it.
		dialog.setVisible(true);
		if(editor.finalAction != QuizEditor.FINAL_SAVE)
			return;
		// A null item node means a new item, which is appended to both the sheet's list and the
		// tree; an edited item's node is only redrawn.
		if(itemNode == null)
		{
			((QuizSheet)sheetNode.getUserObject()).addItem(editor.item);
			treeModel.insertNodeInto(new DefaultMutableTreeNode(editor.item), sheetNode, sheetNode.getChildCount());
		}
		else
			treeModel.nodeChanged(itemNode);
		// Marking the sheet node marks its session.
		markChanged(sheetNode);
	}

	/**
	 * Moves a node of the tree: an item onto a sheet is appended to it, an item onto an item or
	 * a sheet onto a sheet goes before the target, a sheet onto a session is appended to it.
	 */
	public void moveOperation(DefaultMutableTreeNode dragged, DefaultMutableTreeNode target)
	{
		Object what = dragged.getUserObject();
		Object onto = target.getUserObject();
		DefaultMutableTreeNode newParent;
		if(what instanceof QuizItem && onto instanceof QuizSheet)
			newParent = target;
		else if((what instanceof QuizItem && onto instanceof QuizItem)
				|| (what instanceof QuizSheet && onto instanceof QuizSheet))
			newParent = (DefaultMutableTreeNode)target.getParent();
		else if(what instanceof QuizSheet && onto instanceof QuizSession)
			newParent = target;
		else
			return;

		// The dragged object leaves its old list and node first, so the target's index below is
		// taken after the removal. Example: items A, B, C; A dropped on C leaves B, C, C's index
		// is 1, giving B, A, C; C dropped on A gives C, A, B.
		DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode)dragged.getParent();
		listOf(oldParent).remove(what);
		treeModel.removeNodeFromParent(dragged);
		// For the append cases newParent is the target itself and the index is its child count.
		int index = (newParent == target) ? newParent.getChildCount() : newParent.getIndex(target);
		// The same index works for the list and the tree because both hold the children in the
		// same order.
		listOf(newParent).add(index, what);
		treeModel.insertNodeInto(dragged, newParent, index);
		markChanged(oldParent);
		// Both parents are marked, so a move between two sessions marks both.
		markChanged(newParent);
	}

	/** The list of the sheet's items or of the session's sheets. */
	LinkedList listOf(DefaultMutableTreeNode node)
	{
		Object obj = node.getUserObject();
		// Any node not holding a sheet is read as a session.
		return (obj instanceof QuizSheet) ? ((QuizSheet)obj).items : ((QuizSession)obj).sheets;
	}

	/** Puts a sheet that came back from the server, with its results, in the place of its node. */
	void replaceSheet(DefaultMutableTreeNode node, QuizSheet sheet)
	{
		LinkedList sheets = ((QuizSession)sessionNode(node).getUserObject()).sheets;
		// The old sheet is found by indexOf in its session's list and swapped for the returned
		// one, so the list and the node agree.
		sheets.set(sheets.indexOf(node.getUserObject()), sheet);
		node.setUserObject(sheet);
		// The item nodes are rebuilt from the new sheet's items, and nodeStructureChanged lets the
		// view redraw the whole subtree.
		node.removeAllChildren();
		addItemNodes(node);
		treeModel.nodeStructureChanged(node);
		markChanged(node);
	}

	/** Starts a sheet on the server and shows the quiz status until it is closed. */
	public void startQuiz(DefaultMutableTreeNode sheetNode)
	{
		QuizSheet sheet = (QuizSheet)sheetNode.getUserObject();
		String xml = XMLFactory.saveElementToString(sheet);
		// The node and the window are set before the command goes out, so a reply handled right
		// after finds them.
		runningNode = sheetNode;
		status = new QuizStatusDisplay(this);
		// Command 3 to the Quiz service carries the byte 1, the length of the XML string and the
		// XML text.
		main.wamclient.sendCmd(main.wamclient.getServiceNumber("Quiz"), 3, ClientCommand.begin().addByte(1).addInt(xml.length()).addBinaryText(xml), true, true);
		status.displ.setVisible(true);
	}

	/** Shows the results of an earlier round of a sheet. */
	public void showResults(QuizSheet sheet, long round)
	{
		// Only items with a result graph are shown; if none has one, no dialog opens.
		LinkedList resItems = new LinkedList();
		Iterator it = sheet.items.iterator();
		while(it.hasNext())
		{
			QuizItem item = (QuizItem)it.next();
			if(item.hasResultGraph())
				resItems.add(item);
		}
		if(resItems.size() > 0)
			new QuizResultDialog(main.mainFrame, resItems, sheet.name, round);
	}

	File chooseFile(boolean save)
	{
		JFileChooser chooser = new JFileChooser();
		// Starts in the last used directory only while it still exists.
		if(WILDAdmin.props.quiz_lastXMLDir != null && WILDAdmin.props.quiz_lastXMLDir.isDirectory())
			chooser.setCurrentDirectory(WILDAdmin.props.quiz_lastXMLDir);
		int ret = save ? chooser.showSaveDialog(quizPan) : chooser.showOpenDialog(quizPan);
		if(ret != JFileChooser.APPROVE_OPTION)
			return null;
		// The directory is remembered only when a file was approved; a cancel returns null.
		WILDAdmin.props.quiz_lastXMLDir = chooser.getCurrentDirectory();
		return chooser.getSelectedFile();
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// The selection is read once; OPEN and NEWSESS are handled before the check for it because
		// they need none.
		DefaultMutableTreeNode node = selectedNode();
		DefaultMutableTreeNode sheetNode = selectedSheetNode();
		if(cmd.equals("OPEN"))
		{
			File file = chooseFile(false);
			if(file != null && openSession(file) == null)
				JOptionPane.showMessageDialog(quizPan, "Couldn't read the session file");
			return;
		}
		if(cmd.equals("NEWSESS"))
		{
			String sessName = JOptionPane.showInputDialog(quizPan, "Name of the new session:");
			if(sessName != null)
				newSession(sessName);
			return;
		}
		if(node == null)
		{
			JOptionPane.showMessageDialog(quizPan, "Please select a session, sheet or item first");
			return;
		}
		if(cmd.equals("NEWSHEET"))
		{
			String sheetName = JOptionPane.showInputDialog(quizPan, "Name of the new sheet:");
			if(sheetName != null)
				newSheet(node, sheetName);
		}
		else if(cmd.equals("SAVE"))
		{
			// A remembered file is reused; otherwise the user picks one, and a cancelled choice
			// saves nothing.
			File file = (File)sessionFiles.get(sessionNode(node).getUserObject());
			if(file == null)
				file = chooseFile(true);
			if(file != null && !saveSession(node, file))
				JOptionPane.showMessageDialog(quizPan, "Couldn't save the session");
		}
		else if(cmd.equals("NEWMC"))
			runEditor(new QuizEditor_MC(), sheetNode, null);
		else if(cmd.equals("NEWMMC"))
			runEditor(new QuizEditor_MMC(), sheetNode, null);
		else if(cmd.equals("NEWCI"))
			runEditor(new QuizEditor_CI(), sheetNode, null);
		else if(cmd.equals("EDIT"))
		{
			Object item = node.getUserObject();
			// The MMC test comes first, so an item that is an instance of both item types gets the
			// MMC editor.
			if(item instanceof QuizItem_MMC)
				runEditor(new QuizEditor_MMC((QuizItem)item), sheetNode, node);
			else if(item instanceof QuizItem_MC)
				runEditor(new QuizEditor_MC((QuizItem)item), sheetNode, node);
			else if(item instanceof QuizItem_CI)
				runEditor(new QuizEditor_CI((QuizItem)item), sheetNode, node);
			else
				JOptionPane.showMessageDialog(quizPan, "Please select an MC, MMC or CI item");
		}
		else if(cmd.equals("START"))
		{
			if(node.getUserObject() instanceof QuizSheet)
				startQuiz(node);
			else
				JOptionPane.showMessageDialog(quizPan, "Please select a sheet");
		}
		else if(cmd.equals("RESULTS"))
		{
			if(!(node.getUserObject() instanceof QuizSheet))
			{
				JOptionPane.showMessageDialog(quizPan, "Please select a sheet");
				return;
			}
			QuizSheet sheet = (QuizSheet)node.getUserObject();
			LinkedList rounds = new LinkedList();
			Iterator it = sheet.resultIterator();
			while(it.hasNext())
				rounds.add(new Date(Long.parseLong((String)it.next())));
			if(rounds.isEmpty())
			{
				JOptionPane.showMessageDialog(quizPan, "This sheet has no results yet");
				return;
			}
			// The latest round is preselected; a cancel returns null and shows nothing.
			Object round = JOptionPane.showInputDialog(quizPan, "Round:", "Earlier Results",
				JOptionPane.QUESTION_MESSAGE, null, rounds.toArray(), rounds.getLast());
			if(round != null)
				showResults(sheet, ((Date)round).getTime());
		}
	}
}
