/*
 * Shows a modal dialog with a message in a read-only text area and a Cancel button, plus an OK
 * button when yesno is true. OK sets value to true, Cancel sets it to false, and either one closes
 * the dialog. Because the dialog is modal, setVisible(true) blocks until it closes, so value is
 * already set when the constructor returns.
 */
package client.utility;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OptionDialog extends Dialog {

	public final static String VERSION = "2.0.0001";
	
	// Internal variables
	
	boolean value = false;
	Frame fatherFrame;
	
	// Constructor

	OptionDialog(Frame owner, String title, boolean yesno, String message) {
		super(owner, title, true);
		fatherFrame = owner;
		createContent(yesno, message);
	}

	private void createContent(boolean yesno, String message) {
		// Setup the layout of the dialog
		setLayout(null);
		setBounds(7,50,226,140);
		
		TextArea lbl = new TextArea(message, 4, 40, TextArea.SCROLLBARS_NONE);
		lbl.setBounds(8, 30, 210, 70);
		lbl.setEditable(false);
		add(lbl);
		
		// Add the OK button
		if (yesno) {
			// Only yes/no dialogs get OK, so a plain message offers Cancel alone.
			Button sendBut = new Button("OK");
			sendBut.setBounds( 8, 110, 100, 20 );
			sendBut.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					value=true;
					dispose();
				}
			});
			add( sendBut );
		}
		
		// Add the close button.
		Button clsBut = new Button("Cancel");
		clsBut.setBounds( 118, 110, 100, 20 );
		clsBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				value=false;
				dispose();
			}
		});
		add( clsBut );

		//show the dialog box
		setVisible(true);
	}
}
