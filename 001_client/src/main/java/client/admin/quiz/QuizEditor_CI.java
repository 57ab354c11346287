/*
 * Edits quiz items whose answer is an elliptical area on a picture. It extends the shared editor
 * with an east panel that holds a load button and a CIEditor. The answer picture is kept apart
 * from the question picture. The item counts as complete only when an answer picture is loaded and
 * the editor's area is approved. Loading and saving copy the picture bytes and the area shape
 * between the editor and the QuizItem_CI.
 */
package client.admin.quiz;

import client.admin.WILDAdmin;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_CI;
import utility.datamgt.XMLPic;

/**tool designed to mark a spot on a picture to mark it as area where
 * correct answers have to fall
 */
public class QuizEditor_CI extends QuizEditor {
	
	/**
	 * Raw bytes of the answer picture, separate from the question picture in picbuffer; null until
	 * one is loaded.
	 */
	byte[] picture;
	Shape corrArea;
	JButton loadImage;
	CIEditor ciEditor;
	
	public QuizEditor_CI(QuizItem item){
		super(item);
	}
	
	public QuizEditor_CI(){
		// Starts from an empty QuizItem_CI, so loadMoreInfoFromItem finds neither an image nor an
		// area.
		super(new QuizItem_CI());
	}
	
	/*(non-Javadoc)
	 * @see client.admin.quiz.QuizEditor#getEastArea()
	 */
	Container getEastArea() {
		JPanel panE = new JPanel();
		panE.setLayout(new BorderLayout(5,5));	
		WILDAdmin.assignPaddedLabeledBorder("Answer", 5, panE);
		
		loadImage = new JButton("Load/Replace Image");
		loadImage.addActionListener(this);
		loadImage.setActionCommand("LOAD");
		panE.add(loadImage, BorderLayout.NORTH);
		
		JPanel panEC = new JPanel();
		WILDAdmin.assignPaddedEtchedBorder(5, panEC);
		
		// loadImage and ciEditor are assigned during the superclass constructor, so they carry no
		// field initializers; an initializer would reset them after super() returns.
		ciEditor = new CIEditor();
		// With this size the drag threshold in CIEditor is 400/20 = 20 by 250/20 = 12 pixels, and
		// the area must exceed both to be approved.
		ciEditor.setPreferredSize(new Dimension(400, 250));
		
		panEC.add(ciEditor);
		
		panE.add(panEC, BorderLayout.CENTER);
		
		JTextArea desc = new JTextArea(
			"Instructions: Load image first, if no image is showing. Click " +
			"on the point inside the picture that will be marked as " +
			"center of the area of correct answers. Hold the mouse button " +
			"and drag it to expand this area. Release the button if you are " +
			"satisfied with your choice; if the area is big enough, it will be stored.",3,1);
		desc.setWrapStyleWord(true);
		desc.setLineWrap(true);
		desc.setEditable(false);
		desc.setOpaque(false);		
		panE.add(desc, BorderLayout.SOUTH);
		return panE;
	}

	/*(non-Javadoc)
	 * @see client.admin.quiz.QuizEditor#getWestArea()
	 */
	Container getWestArea() {
		// Null makes the base constructor leave the west side empty.
		return null;
	}

	/*(non-Javadoc)
	 * @see client.admin.quiz.QuizEditor#isComplete()
	 */
	boolean isComplete() {
		if(picture==null) return false;
		
		// approved becomes true through setShape or a drag that is large enough, and a release
		// without approval clears the hotspot.
		return ciEditor.approved;
	}
	
	/*(non-Javadoc)
	 * @see client.admin.quiz.QuizEditor#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e){
		// The shared commands are handled first; LOAD matches none of them there, so only the
		// branch below reacts to it.
		super.actionPerformed(e);
		
		String cmd = e.getActionCommand();
		
		if(cmd.equals("LOAD")){
			JFileChooser chooser = new JFileChooser();
			
			if( WILDAdmin.props.quiz_lastPicDir!=null
				&& WILDAdmin.props.quiz_lastPicDir.isDirectory() )
				chooser.setCurrentDirectory(WILDAdmin.props.quiz_lastPicDir);
			
			int ret = chooser.showOpenDialog(this);
			
			if(ret!=JFileChooser.APPROVE_OPTION) return;
			
			// save new current dir
			WILDAdmin.props.quiz_lastPicDir = chooser.getCurrentDirectory();
			
			File pic = chooser.getSelectedFile();
			
			// The size limit and the reading and decoding steps match the question picture loader;
			// only the destination differs.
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
				
				img = Toolkit.getDefaultToolkit().createImage(pictemp);
				
				MediaTracker mt = new MediaTracker(this);
				mt.addImage(img, 0);
				
				mt.waitForAll();
				
				if(img.getWidth(null)>0 && img.getWidth(null)>0){
					picture=pictemp;
					// Any existing area is kept. It is stored in percent of the image size, so
					// resizeImg maps it onto the new picture.
					ciEditor.img=img;
					// force the editor to rescale the new image
					ciEditor.cursizex=-1;
					ciEditor.repaint();
					return;
				}	
			
			} catch (Exception ex) { }
			
			JOptionPane.showMessageDialog(this, "Couldn't load file or file is no recognized image type");		
		}
	}
	
	/*(non-Javadoc)
	 * @see client.admin.quiz.QuizEditor#loadMoreInfoFromItem()
	 */
	void loadMoreInfoFromItem() {
		// The cast assumes the item given to the constructor is a QuizItem_CI.
		QuizItem_CI item = (QuizItem_CI)this.item;

		if(item.image!=null){
			picture=item.image.pic;
			ciEditor.img=item.image.getImage(this);

			ciEditor.repaint();
		}
		
		if(item.corranswer!=null){
			// setShape also marks the area approved, so a stored answer makes the item complete
			// once its image is present.
			ciEditor.setShape(item.corranswer);
		
			ciEditor.repaint();
		}
	}
	
	/*(non-Javadoc)
	 * @see client.admin.quiz.QuizEditor#saveMoreInfoToItem()
	 */
	void saveMoreInfoToItem() {
		QuizItem_CI item = (QuizItem_CI)this.item;
		
		item.image = new XMLPic(picture);
		// The shape is in percent of the displayed image size, not in pixels.
		item.corranswer = ciEditor.getShape();
	}

}
