/*
 * Shows an AWT window asking for user name, password, server address and port, prefilled from
 * basedir+"resource/logon.inf" in the order address, port, user, password. Pressing Login runs
 * sendData, which checks the input and reports each error in a modal OptionDialog while keeping
 * this window open. Once the input is valid it closes the window, saves the values back to the
 * same file and hands them to LaunchClient.startup.
 */
package client.utility;

import client.LaunchClient;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class LogonDialog extends Frame {
	
	public final static String VERSION = "2.0.0001";

	// Internal variables
	Panel panel;
	String basedir;
	
	// Fields
	TextField fName, fAddr, fPort, fPass;
	
	public LogonDialog(String basedir) {
		super("Enter logon information");
		this.basedir = basedir;
		
		// Setup the layout-panel
		panel = new Panel();
		// With no layout manager every component appears only where its setBounds places it.
		panel.setLayout(null);
		
		String addr = "10.1.1.1", port="2904", user="", pass="";
		// Any failure to open or read the file silently keeps the defaults set just above.
		try {
			BufferedReader file = new BufferedReader(new InputStreamReader(new FileInputStream(basedir+"resource/logon.inf")));
			addr = file.readLine();
			port = file.readLine();
			user = file.readLine();
			pass = file.readLine();
			file.close();
		} catch (Exception e) { }
		
		// Add the login possibilities
		
		Label label = new Label("U.name: ", Label.RIGHT);
		label.setBounds(5, 5, 60, 20);
		panel.add(label);
		fName = new TextField(user);
		fName.setBounds(65, 5, 150, 20);
		panel.add(fName);
		
		label = new Label("Passw.: ", Label.RIGHT);
		label.setBounds(5, 30, 60, 20);
		panel.add(label);
		fPass = new TextField(pass);
		fPass.setBounds(65, 30, 150, 20);
		panel.add(fPass);
		
		label = new Label("Srv Addr: ", Label.RIGHT);
		label.setBounds(5, 55, 60, 20);
		panel.add(label);
		fAddr = new TextField(addr);
		fAddr.setBounds(65, 55, 150, 20);
		panel.add(fAddr);
		
		label = new Label("Srv Port: ", Label.RIGHT);
		label.setBounds(5, 80, 60, 20);
		panel.add(label);
		fPort = new TextField(port);
		fPort.setBounds(65, 80, 150, 20);
		panel.add(fPort);
		
		add(panel);
		
		// Add the send button
		Button sendBut = new Button("Login");
		sendBut.setBounds(5, 120, 100, 20);
		sendBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// sendData closes the window itself once the input is valid
				sendData();
			}
		});
		panel.add(sendBut);

		//show the dialog box
		setBounds(7, 30, 226, 177);
		setVisible(true);
	}
	
	private void sendData() {
		String user;
		if ( (user=fName.getText())==null || user.equals("") ){
			new OptionDialog(this, "Input Error:", false, "You must specify a username!");
			return;
		}
		String pass;
		// An empty password is allowed and is passed on as null.
		if ( (pass=fPass.getText())==null || pass.equals("") )
			pass = null;
		String addr; 
		if ( (addr=fAddr.getText()) ==null || addr.equals("")){
			new OptionDialog(this, "Input Error:", false, "You must specify the IP-address to connect to!");
			return;
		}
		int port;
		// Empty or non-numeric text such as "29x4" makes parseInt throw, so an error is shown and
		// the window stays open.
		try {
			port = Integer.parseInt(fPort.getText());
		} catch (Exception e) { 
			new OptionDialog(this, "Input Error:", false, "You must enter a valid port!");
			return; 
		}
		
		// The window is closed before the file is written and the client is started.
		dispose();
		
		try {
			PrintWriter file = new PrintWriter(new FileWriter(basedir+"resource/logon.inf"));
			file.println(addr);
			file.println(port);
			file.println(user);
			// An empty line is written in place of the password, so the password field starts
			// empty on the next logon.
			file.println("");
			file.close();
		} catch (Exception e) { }
		
		LaunchClient.startup(addr, port, user, pass);
	}

}
