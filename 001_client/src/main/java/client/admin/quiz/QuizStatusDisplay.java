/*
 * Shows a modal dialog for one running quiz, driven by activate, updateFin, deactivate and failed,
 * each of which queues its label and button changes on the Swing event thread. The single button
 * sends a stop command to the server's "Quiz" service while running and closes the dialog
 * otherwise. Closing may open a results dialog for the finished sheet, and it writes both checkbox
 * states back to the shared admin properties.
 */
package client.admin.quiz;

import client.admin.WILDAdmin;
import client.admin.WILDAdmin_Quiz;
import client.utility.ClientCommand;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import utility.datamgt.QuizItem;
import utility.datamgt.QuizSheet;

public class QuizStatusDisplay implements ActionListener
{
	public JDialog displ;
	JLabel status;
	JLabel answered;
	JCheckBox close;
	JCheckBox results;
	JButton stop;
	/**
	 * Flat pairs per question number: index qnr*2 holds pdon and qnr*2+1 holds pttl; updateFin
	 * grows it on demand.
	 */
	int[] qzrslt;
	QuizSheet sheet;
	/**
	 * Set by failed() and never cleared here, so later activate and deactivate calls also reset
	 * the status colour to black.
	 */
	boolean failed=false;

	private WILDAdmin_Quiz quizMaster;
	
	
	/**
	 * Builds one row: a label with preferred width minsize and height 20, a 10-pixel gap, the
	 * component, then glue that keeps the row left-aligned; a vertical strut of space pixels
	 * follows only when space is positive.
	 */
	private void addRowBox(Component comp, Container parent, String label, int minsize, int space)
	{
		Box rowPan = Box.createHorizontalBox();
		
		JLabel templabel = new JLabel(label);
		templabel.setPreferredSize(new Dimension(minsize,20));
		rowPan.add(templabel);
		rowPan.add(Box.createHorizontalStrut(10));
		
		rowPan.add(comp);
		rowPan.add(Box.createHorizontalGlue());
		
		parent.add(rowPan);
		if (space>0)
		  {
		    parent.add(Box.createVerticalStrut(space));
		  } // if
	} // addRowBox

	
	public QuizStatusDisplay(WILDAdmin_Quiz quizMaster)
	{
		this.quizMaster=quizMaster;
		// The dialog is modal and owned by the main frame; the constructor builds it but does not
		// make it visible.
		displ = new JDialog(quizMaster.main.mainFrame, "QuizStatus", true);
		Box mainPan = Box.createVerticalBox();
		mainPan.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		status = new JLabel("inactive");
		answered = new JLabel("-/-");
		addRowBox(status, mainPan, "Status:", 80, 10);
		addRowBox(answered, mainPan, "Finished:", 80, 20);
		
		close = new JCheckBox();
		close.setSelected(WILDAdmin.props.quiz_autocloseactwin);
		results = new JCheckBox();
		results.setSelected(WILDAdmin.props.quiz_autoshowresult);
		
		addRowBox(close, mainPan, "Close window when finished: ", 200, 10);
		addRowBox(results, mainPan, "Show results when finished: ", 200, 20);

		// The button stays disabled until activate, deactivate or failed sets its text and enables
		// it.
		stop = new JButton("(WAIT)");
		stop.setEnabled(false);
		stop.setActionCommand("STOP");
		stop.addActionListener(this);
		mainPan.add(stop);
		
		displ.getContentPane().add(mainPan);
		displ.setBounds(100,100,250,200);
	}
	
	
	public void actionPerformed(ActionEvent e)
	{
		// The button text holds the state: it is "Stop!" only after activate, and any other text
		// makes a click close the dialog.
		if (stop.getText().equals("Stop!"))
		  {
		  	// Disabled first so a second click cannot send the stop command again; deactivate or
		  	// failed enables it again.
		  	stop.setEnabled(false);
		  	quizMaster.main.wamclient.sendCmd(quizMaster.main.wamclient.getServiceNumber("Quiz"), 3, ClientCommand.begin().addByte((byte) 0x2), true, true);
		  } // if
		else close();
	} // actionPerformed

	
	public void updateFin(int qnr, int pdon, int pttl)
	{
		// Example: qnr 2 needs length 6, so an existing length-2 array is copied into a new
		// length-6 one, then pdon goes to index 4 and pttl to index 5.
		if (qzrslt==null) qzrslt=new int[(qnr+1)*2]; 
		if (qzrslt.length<(qnr+1)*2)
		  {
		    int[] nwqzrslt = new int[(qnr+1)*2];
		    for (int i=0; i<qzrslt.length; i++) nwqzrslt[i]=qzrslt[i];
		    qzrslt=nwqzrslt;
		  } // if

		qzrslt[qnr*2]=pdon;
		qzrslt[qnr*2+1]=pttl;
		
		StringBuffer news = new StringBuffer();
		// The label always shows the pair stored for question 0, whatever qnr was updated.
		news.append(qzrslt[0]);
		news.append(" / ");
		news.append(qzrslt[1]);
		final String newstr=news.toString();

		if (failed) activate();
				
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			answered.setText(newstr); status.repaint();
		} });
	} // updateFin
	

	public void activate()
	{
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			status.setText("running");
			if (failed) status.setForeground(Color.BLACK);
			stop.setText("Stop!");
			stop.setEnabled(true);
			displ.repaint();
		} });
	} // activate

	
	public void deactivate(QuizSheet sheet)
	{
		// Stored before the queued UI work, so that close(), which may run from it, finds the
		// sheet.
		this.sheet=sheet;
		
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			status.setText("finished");
			if (failed) status.setForeground(Color.BLACK);
			stop.setText("Close");
			stop.setEnabled(true);
			displ.repaint();
			
			if (close.isSelected()) close();
		} });
	} // deactivate

	
	public void failed()
	{
		failed=true;
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			status.setText("failed!");
			status.setForeground(Color.RED);
			stop.setText("Close");
			stop.setEnabled(true);
			displ.repaint();
		} });
	} // failed
	

	public void close()
	{
	  // Results open only when deactivate has delivered a sheet and the checkbox is ticked, and
	  // only if at least one item has a result graph.
	  if (sheet!=null && results.isSelected())
	    {
	      LinkedList resItems = new LinkedList();
	      Iterator it = sheet.items.iterator();
	      while (it.hasNext())
		{
	          QuizItem item = (QuizItem) it.next();
		  if (item.hasResultGraph()) resItems.add(item); 
		} // while
	    
	      if (resItems.size()>0)
		new QuizResultDialog(quizMaster.main.mainFrame, resItems, sheet.name, -1L);
	    } // if
		
		WILDAdmin.props.quiz_autocloseactwin=close.isSelected();
		WILDAdmin.props.quiz_autoshowresult=results.isSelected();		

		displ.dispose();
	} // close
} // QuizStatusDisplay
