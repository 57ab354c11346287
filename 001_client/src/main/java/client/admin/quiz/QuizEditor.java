/*
 * Builds the shared editing panel for one quiz item: title, a score from 0 to 10, a tip, a big and
 * a small question text, an optional question picture, and Save and Quit buttons. Subclasses add
 * east and west areas and answer-specific data. The constructor lays out the panels, asks the
 * subclass for its side areas, then fills every field from the item through loadInfoFromItem,
 * which ends in loadMoreInfoFromItem. Save runs isComplete, a confirmation, then saveInfoToItem
 * and saveMoreInfoToItem before disposing the window, and finalAction records how the editor was
 * closed.
 */
package client.admin.quiz;

import client.admin.WILDAdmin;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import utility.datamgt.QuizItem;
import utility.datamgt.XMLElement;
import utility.datamgt.XMLPic;
import utility.datamgt.XMLText;

public abstract class QuizEditor
	extends JPanel
	implements ActionListener
{

	/**
	 * Edited in place: saveInfoToItem overwrites its fields, so changes reach it only on save.
	 */
	public QuizItem item = null;
	JTextField addName;
	JTextArea addTip;
	JButton allSave, allCancel, allQuick;
	JComboBox addScore;
	JTextArea questBigText, questSmallText;
	JButton questPicAdd, questPicRemove, questPicPreview;
	
	/**
	 * Raw bytes of the question picture, null when there is none, written back as an XMLPic on
	 * save.
	 */
	byte[] picbuffer;
	
	/**
	 * Stays FINAL_DISCARD unless the save path finishes, so closing the window any other way also
	 * counts as discard.
	 */
	public int finalAction = FINAL_DISCARD;
	public static final int FINAL_SAVE=1, FINAL_DISCARD=0;
	
	QuizEditor(QuizItem item){
		this.item=item;

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));		
		setLayout(new BorderLayout(5,5));

		// set up NORTH panel
		Box panN = Box.createVerticalBox();
		WILDAdmin.assignPaddedLabeledBorder("Info", 5, panN);
		add(panN, BorderLayout.NORTH);
		
		// set up CENTER panel
		Box panC = Box.createVerticalBox();
		WILDAdmin.assignPaddedLabeledBorder("Question", 5, panC);
		add(panC, BorderLayout.CENTER);
		
		// check for addidional stuff for EAST and WEST
		Container panE = getEastArea();
		
		// The subclass areas are built before loadInfoFromItem runs, so their components exist
		// when loadMoreInfoFromItem fills them; a null return leaves that side empty.
		if(panE!=null)
			add(panE, BorderLayout.EAST);	
		
		Container panW = getWestArea();
		
		if(panW!=null)
			add(panW, BorderLayout.WEST);
		
		// set up SOUTH panel
		Box panS = Box.createHorizontalBox();
		add(panS, BorderLayout.SOUTH);
		
		// place infos in NORTH ////////////////////////////////////////////
	
		Box panN1 = Box.createHorizontalBox();
		JLabel temp = new JLabel("Title:");
		temp.setPreferredSize(new Dimension(40, 20));
		panN1.add(temp);
		panN1.add(Box.createHorizontalStrut(10));
		addName = new JTextField();
		panN1.add(addName);
		panN1.add(Box.createHorizontalStrut(20));
		panN1.add( new JLabel("Score:") );
		panN1.add(Box.createHorizontalStrut(10));
		// Scores are offered as the strings "0" to "10"; loadInfoFromItem selects by string and
		// saveInfoToItem parses the selection back.
		addScore= new JComboBox( new Object[]{"0","1","2","3","4","5","6","7","8","9","10"} );
		panN1.add(addScore);
		
		panN.add(panN1);
		panN.add(Box.createVerticalStrut(5));
		
		Box panN2 = Box.createHorizontalBox();
		temp = new JLabel("Tip:");
		temp.setPreferredSize(new Dimension(40, 20));
		panN2.add(temp);
		panN2.add(Box.createHorizontalStrut(10));
		addTip = new JTextArea(2,1);
		addTip.setWrapStyleWord(true);
		addTip.setLineWrap(true);
		panN2.add(new JScrollPane(addTip));
		panN.add(panN2);
		
		// place question-data in CENTER //////////////////////////////////
		
		Box panC1 = Box.createHorizontalBox();
		
		panC1.add(new JLabel("Main body of question (bigger font):"));
		panC1.add(Box.createHorizontalGlue());
		
		panC.add(panC1);
		panC.add(Box.createVerticalStrut(5));
		
		questBigText = new JTextArea(5, 1);
		questBigText.setLineWrap(true);
		questBigText.setWrapStyleWord(true);
		
		panC.add(new JScrollPane(questBigText));
		panC.add(Box.createVerticalStrut(5));
		
		Box panC2 = Box.createHorizontalBox();
		panC2.add(new JLabel("Additional text (smaller font):"));
		panC2.add(Box.createHorizontalGlue());
		
		panC.add(panC2);
		panC.add(Box.createVerticalStrut(5));

		questSmallText = new JTextArea(5, 1);
		questSmallText.setLineWrap(true);
		questSmallText.setWrapStyleWord(true);
		
		panC.add(new JScrollPane(questSmallText));
		panC.add(Box.createVerticalStrut(5));
		
		Box panC3 = Box.createHorizontalBox();
		
		questPicAdd = WILDAdmin.placeButton(this, panC3, "Add Picture" , "ADDPIC", true);
		questPicRemove = WILDAdmin.placeButton(this, panC3, "Remove Pic" , "REMPIC", true);
		
		panC3.add(Box.createHorizontalGlue());
		
		questPicPreview = WILDAdmin.placeButton(this, panC3, "Preview Pic" , "PREVPIC", true);		
		
		panC.add(panC3);
		
		// place buttons in SOUTH //////////////////////////////////////////
		
		allQuick = new JButton("Quick Edit");
		allQuick.setActionCommand("QUICK");
		allQuick.addActionListener(this);
		allQuick.setVisible(false);

		panS.add(allQuick);
		
		panS.add( Box.createHorizontalGlue() );
	
		allSave = new JButton("Save and Exit");
		allSave.setActionCommand("SAVE");
		allSave.addActionListener(this);
		panS.add(allSave);
	
		allCancel = new JButton("Quit without Saving");
		allCancel.setActionCommand("QUIT");
		allCancel.addActionListener(this);
		panS.add(allCancel);
		
		// Must come last, since it writes into every field created above and into the subclass
		// areas.
		loadInfoFromItem();
	}
	
	abstract Container getEastArea();

	abstract Container getWestArea();

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		
		if(cmd.equals("ADDPIC")){

			JFileChooser chooser  = new JFileChooser();
			
			// Starts in the directory stored in the shared admin properties if it still exists,
			// and stores the chosen directory after approval.
			if( WILDAdmin.props.quiz_lastPicDir!=null
				&& WILDAdmin.props.quiz_lastPicDir.isDirectory() )
				chooser.setCurrentDirectory(WILDAdmin.props.quiz_lastPicDir);
			
			int ret = chooser.showOpenDialog(this);
			
			if(ret!=JFileChooser.APPROVE_OPTION) return;

			// save new current dir
			WILDAdmin.props.quiz_lastPicDir = chooser.getCurrentDirectory();
			
			File pic = chooser.getSelectedFile();
			
			// Files over 200000 bytes are rejected, which also keeps the int cast below in range.
			if(pic.length()>200000){
				JOptionPane.showMessageDialog(this, "The specified file is too big!");
				return;
			}
			
			byte[] pictemp = new byte[(int)pic.length()];
			Image img;

			try{
				DataInputStream dis = new DataInputStream( new FileInputStream(pic) );
				dis.readFully(pictemp);
				dis.close();
				
				// The media tracker blocks until decoding ends, so the width check sees the final
				// image; a width that is not positive sends the user to the error message.
				img = Toolkit.getDefaultToolkit().createImage(pictemp);
				
				MediaTracker mt = new MediaTracker(this);
				mt.addImage(img, 0);
				
				mt.waitForAll();
				
				if(img.getWidth(null)>0 && img.getWidth(null)>0){
					// Only a decoded picture replaces picbuffer, so on any failure the old picture
					// and button states remain.
					picbuffer=pictemp;
					questPicRemove.setEnabled(true);
					questPicPreview.setEnabled(true);					
					questPicAdd.setText("Replace Pic");				
					return;					
				}	
			
			} catch (Exception ex) { }

			// Reached on a read or decode failure, since the success path returns early.
			JOptionPane.showMessageDialog(this, "Couldn't load file or file is no recognized image type");
		}
		else if(cmd.equals("REMPIC")){
			// Drops only the bytes; the item's question list changes when the item is saved.
			picbuffer=null;
			questPicRemove.setEnabled(false);		
			questPicPreview.setEnabled(false);		
			questPicAdd.setText("Add Picture");
		}
		else if(cmd.equals("PREVPIC")){
			try{
				Image img = Toolkit.getDefaultToolkit().createImage(picbuffer);

				MediaTracker mt = new MediaTracker(this);
				mt.addImage(img, 0);
				
				mt.waitForAll();

				// Any exception here, such as the ancestor not being a JDialog, ends in the
				// message below.
				JDialog window = (JDialog)getTopLevelAncestor();
				// Modal, so setVisible blocks until the preview closes; the window is 50 pixels
				// larger than the image in each direction.
				JDialog preview = new JDialog(window, "Image preview", true);
				preview.setBounds(0, 0, img.getWidth(null)+50, img.getHeight(null)+50);
				preview.getContentPane().add(new JLabel(new ImageIcon(img)));
				
				preview.setVisible(true);		
				return;
			} catch (Exception ex) { }

			JOptionPane.showMessageDialog(this, "Couldn't show preview, maybe image is corrupt");
		}
		else if(cmd.equals("QUICK")){
			// dummy
			System.out.println("not implemented yet");
		}
		else if(cmd.equals("SAVE")){
			// The subclass decides what is required; nothing is saved and the window stays open
			// until the check passes.
			if(!isComplete()){
				JOptionPane.showMessageDialog(this, "Required information is still missing!");
				return;
			}
			
			int resp = JOptionPane.showConfirmDialog(this, "Really save changes?");
			
			// Only YES proceeds; NO, CANCEL or closing the confirm dialog keeps the editor open.
			if(resp!=JOptionPane.YES_OPTION) return;
			
			saveInfoToItem();

			finalAction = FINAL_SAVE;
			
			Window window = (Window)getTopLevelAncestor();		
			window.dispose();			
		}
		else if(cmd.equals("QUIT")){	
			
			int resp = JOptionPane.showConfirmDialog(this, "Really discard changes?");
			
			if(resp!=JOptionPane.YES_OPTION) return;

			finalAction = FINAL_DISCARD;
			
			Window window = (Window)getTopLevelAncestor();		
			window.dispose();						
		}
	}

	/** checks if all mandatory information is available for this item */
	abstract boolean isComplete();
	
	/** reads data from the item and loads it into the fields*/
	public void loadInfoFromItem(){	
		addName.setText(item.name);
		addTip.setText(item.tip);
		// A score outside 0 to 10 matches no entry, so the uneditable combo box keeps its previous
		// selection.
		addScore.setSelectedItem( new Integer(item.score).toString() );

		if(item.question!=null){
			// Texts are appended, so several big or small texts end up joined in one area; with
			// several pictures the last one wins.
			Iterator questit = item.question.iterator();
		
			while(questit.hasNext()){
				XMLElement elem = (XMLElement)questit.next();
				
				if(elem instanceof XMLText){
					if(((XMLText)elem).big)	
						questBigText.append(((XMLText)elem).text);
					else
						questSmallText.append(((XMLText)elem).text);
				}
				if(elem instanceof XMLPic){
					picbuffer = ((XMLPic)elem).pic;
				}
			}
			
			boolean picavailable = picbuffer!=null;
			
			// Button labels and states follow picbuffer only when the item has a question list.
			questPicAdd.setEnabled(true);
			questPicAdd.setText(picavailable ? "Replace Pic" : "Add Picture");
			questPicPreview.setEnabled(picavailable);
			questPicRemove.setEnabled(picavailable);
		}		
		// get more data from item if needed
		loadMoreInfoFromItem();
	}

	/** implement this if more info needs to be loaded from item */
	abstract void loadMoreInfoFromItem();
	
	/** writes the data from the fields into the item */
	public void saveInfoToItem(){
		item.name=addName.getText();
		item.tip=addTip.getText();
		item.score=Integer.parseInt( (String)addScore.getSelectedItem() );
		
		// write data from question panel into item 
		LinkedList quest = new LinkedList();
		
		// Empty areas are skipped, and the list is rebuilt in the fixed order big text, small
		// text, picture, replacing the item's old list.
		if(!questBigText.getText().equals(""))
			quest.add(new XMLText(questBigText.getText(), true));
		if(!questSmallText.getText().equals(""))
			quest.add(new XMLText(questSmallText.getText(), false));
		if(picbuffer!=null)
			quest.add(new XMLPic(picbuffer));
		
		item.question=quest;		
		
		// transfer other stuff if needed
		saveMoreInfoToItem();
	}
	
	/** implement this if more info needs to be saved to item */
	abstract void saveMoreInfoToItem();
}
