/*
 * Provides the Control tab, made of a connect form, a scrolling status log and a list of connected
 * users. A click on Connect runs connect, which logs on with a new client and registers each other
 * plugin's service. It then makes WILDAdmin the listener and stores the client in main.wamclient
 * before asking for the user list. messageReceived keeps that list current, and
 * setConnectionStatus(false) resets the form when the connection drops. getPanel must run first,
 * since it creates the fields the other methods use.
 */
package client.admin;

import client.utility.ClientCommand;
import client.utility.ClientEvent;
import client.utility.WAM_Client;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class WILDAdmin_Main extends WILDAdminPlugin implements ActionListener
{
	JPanel						mainPan;
	DefaultListModel			userListData;
	JLabel						userCnt;
	JTextField					connUser;
	JTextField					connAddr;
	JTextField					connPort;
	JPasswordField				connPass;
	JButton					butConnect; 
	JButton					butDisconnect;
	
	JTextArea					statusDispl;
	JScrollPane					statusScroll;
	
	public WILDAdmin_Main()
	{
		name = "Control";
		// Priority 5 puts this tab ahead of plugins with a lower priority.
		priority = 5;
	}
	
	/**
	 * Appends one line to the status log on the event thread, so it may be called from any thread;
	 * calls made in order show up in that order.
	 */
	public void addToStatus(final String text)
	{
		SwingUtilities.invokeLater(new Runnable() {

			public void run()
			{
				try
				{
					String textbuf = statusDispl.getText();
					textbuf += text + "\n";
					if(statusDispl.getLineCount() > 150)
					{
						textbuf = textbuf.substring(statusDispl.getLineEndOffset(statusDispl.getLineCount()-51));
					}
					statusDispl.setText(textbuf);
					// Scrolls to the end of the text so the newest line is visible.
					statusDispl.scrollRectToVisible(statusDispl.modelToView(statusDispl.getText().length()));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Returns true once logged on and wired up; a service that fails to register is only logged
	 * and does not make the result false.
	 */
	public boolean connect(String username, String password, String addr, String port)
	{
		try
		{
			// The entered values are kept even when the attempt fails, and WILDAdmin.close saves
			// them.
			main.props.main_ipaddr = addr;
			main.props.main_ipport = port;
			main.props.main_user = username;
			addToStatus("Creating WAM_Client");
			// A port that is not a number throws here and ends in the NumberFormatException
			// handler.
			WAM_Client wamclient = new WAM_Client(addr, Integer.parseInt(port), "");
			addToStatus("Initializing Client");
			// Create Connection to the WAM_Server using the specified username
			wamclient.start(username);
			addToStatus("Logging On");
			// Logon to the WAM_Server.
			if(!wamclient.logon(password))
			{
				addToStatus("ERROR: Couldn't logon");
				return false;
			}
			addToStatus("Connecting to Datamanagement");
			Iterator it = main.plugins.values().iterator();
			while(it.hasNext())
			{
				WILDAdminPlugin plugin = (WILDAdminPlugin)it.next();
				if(plugin instanceof WILDAdmin_Main) continue;	// Not this one (control) ;-)
				addToStatus("Connecting to "+plugin.name+" service");
				// Each service is looked up by the plugin's name, and only a plugin whose register
				// call succeeds is marked as connected.
				if(wamclient.register(wamclient.getServiceNumber(plugin.name), 3, 0))
					plugin.setConnectionStatus(true);
				else
				{
					addToStatus("ERROR: "+plugin.name+" service not available");
				}
			}
			System.out.println("Starting ClientListener");
			// The listener and client are set only after logon, so a failed attempt leaves
			// main.wamclient as it was. The listener is added before the request below, so the
			// reply can reach the plugins.
			wamclient.addClientListener(main);
			main.wamclient = wamclient;
			// The user list starts with the users of the Quiz service (CS-USLFOL).
			wamclient.sendCmd(wamclient.getServiceNumber("Quiz"), 6, ClientCommand.begin().addByte(2), false, false);
			return true;
		}
		catch(NumberFormatException e)
		{
			addToStatus("Failed: Invalid Port");
		}
		catch(Throwable e)
		{
			// Any other exception or error ends here with its text logged, and connect returns
			// false.
			addToStatus("Failed: "+e);
		}
		return false;
	}
	
	public JPanel getPanel()
	{
		// The user list goes on the east side; the centre holds the connect form above the status
		// log.
		mainPan = new JPanel();
		mainPan.setLayout(new BorderLayout(10, 0));
		{
			JPanel userPan = new JPanel();
			JPanel statusPan = new JPanel();
			JPanel connectPan = new JPanel();
			JPanel group1Pan = new JPanel();
			{
				// User Panel
				userPan.setLayout(new BorderLayout());
				userPan.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Userlist"),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
				{
					userListData = new DefaultListModel();
					JList userList = new JList(userListData);
					userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					// The list only displays names, so it is disabled and allows no selection.
					userList.setEnabled(false);
					JScrollPane ulsPan = new JScrollPane(userList);
					userPan.add(ulsPan, BorderLayout.CENTER);
					// Shows ??? until the first user list arrives, and again after a disconnect.
					userCnt = new JLabel("??? user(s) connected");
					userPan.add(userCnt, BorderLayout.SOUTH);
				}
				mainPan.add(userPan, BorderLayout.EAST);
			}
			{
				group1Pan.setLayout(new BorderLayout(0, 10));
				mainPan.add(group1Pan, BorderLayout.CENTER);
			}
			{
				// "Connect" Panel
				connectPan.setLayout(new BorderLayout(10, 0));
				connectPan.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Connect"),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
				{
					// Connect-Field Panel
					JPanel conn1Pan = new JPanel();
					conn1Pan.setLayout(new BorderLayout(5, 0));
					{
						JPanel conn1aPan = new JPanel();
						conn1aPan.setLayout(new GridLayout(4, 1, 0, 5));
						{
							conn1aPan.add(new JLabel("Username"));
							conn1aPan.add(new JLabel("Password"));						
							conn1aPan.add(new JLabel("Server IP"));
							conn1aPan.add(new JLabel("Server Port"));
						}
						conn1Pan.add(conn1aPan, BorderLayout.WEST);
						JPanel conn1bPan = new JPanel();
						conn1bPan.setLayout(new GridLayout(4, 1, 0, 5));
						{
							// The user, address and port fields start with the saved values; the
							// password is not kept in the properties.
							conn1bPan.add(connUser = new JTextField(main.props.main_user));
							conn1bPan.add(connPass = new JPasswordField());
							conn1bPan.add(connAddr = new JTextField(main.props.main_ipaddr));
							conn1bPan.add(connPort = new JTextField(main.props.main_ipport));
						}
						conn1Pan.add(conn1bPan, BorderLayout.CENTER);
					}
					connectPan.add(conn1Pan, BorderLayout.CENTER);
					
					// Connect-Button Panel
					Box conn2Pan = Box.createVerticalBox();
					{
						butConnect = new JButton("Connect");
						// CONN and DISC are the action commands that actionPerformed dispatches
						// on.
						butConnect.setActionCommand("CONN");
						butConnect.addActionListener(this);
						butDisconnect = new JButton("Disconnect");
						butDisconnect.setEnabled(false);
						butDisconnect.setActionCommand("DISC");
						butDisconnect.addActionListener(this);
						JPanel butPan = new JPanel();
						butPan.setLayout(new GridLayout(2, 1));
						{
							butPan.add(butConnect);
							butPan.add(butDisconnect);
						}
						conn2Pan.add(butPan);
						conn2Pan.add(Box.createVerticalGlue());
					}
					connectPan.add(conn2Pan, BorderLayout.EAST);
				}
				group1Pan.add(connectPan, BorderLayout.NORTH);
			}
			{
				// Information Area
				statusPan.setLayout(new BorderLayout());
				statusPan.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Status"),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)));
				{
					statusDispl = new JTextArea("Status: DISCONNECTED\n\n");
					statusDispl.setEditable(false);
					statusPan.add(statusScroll = new JScrollPane(statusDispl), BorderLayout.CENTER);
				}
				group1Pan.add(statusPan, BorderLayout.CENTER);
			}
		}
		return mainPan;
	}
	
	public void setConnectionStatus(boolean connected)
	{
		// Only a lost connection is handled; true changes nothing for this tab. The buttons change
		// on the caller's thread, while the list is cleared on the event thread.
		if(!connected)
		{
			addToStatus("The connection has been lost.");
			addToStatus("");
			addToStatus("Status: DISCONNECTED");
			addToStatus("");
			butDisconnect.setEnabled(false);
			butConnect.setEnabled(true);
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					userListData.clear();
					userCnt.setText("??? user(s) connected");
				}
			});
		}
	}

	public boolean messageReceived(ClientEvent cl)
	{
		// The user list follows the server: the whole list (CS-USLFOL), then each user registered,
		// unregistered or removed. The message is read here and shown on the event thread.
		final String cmd = cl.getRetCode();
		// CS-USLFOL carries a count and then that many names, and each other code carries one
		// name. CS-USLFOL and CS-REGUSR add names, while CS-UNRUSR and CS-REMUSR remove them.
		final boolean whole = cmd.equals("CS-USLFOL");
		final boolean add = whole || cmd.equals("CS-REGUSR");
		if(!add && !cmd.equals("CS-UNRUSR") && !cmd.equals("CS-REMUSR"))
			return false;
		final Vector users = new Vector();
		try
		{
			DataInputStream dis = cl.getData();
			// A single-user message runs the loop once, and a zero or negative count reads no
			// names. If reading fails, the names read so far are still applied.
			for(int i = whole ? dis.readInt() : 1; i > 0; i--)
				users.addElement(dis.readUTF());
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				if(whole)
					userListData.clear();
				for(int i = 0; i < users.size(); i++)
				{
					// Removing before adding keeps each name once. With [b, a] and CS-REGUSR b,
					// the list becomes [a, b]; with CS-UNRUSR b it becomes [a], and the label
					// shows 1 user.
					userListData.removeElement(users.elementAt(i));
					if(add)
						userListData.addElement(users.elementAt(i));
				}
				userCnt.setText(userListData.size()+" user(s) connected");
			}
		});
		// Always false, so the message still goes on to the other plugins.
		return false;
	}

	public void closeDown()
	{
		// Nothing :-)
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("CONN"))
		{
			// connect runs synchronously here. Its log lines come before the status lines below,
			// because all of them are queued through invokeLater in order.
			butConnect.setEnabled(false);
			if(connect(connUser.getText(), new String(connPass.getPassword()), connAddr.getText(), connPort.getText()))
			{
				addToStatus("");
				addToStatus("Status: CONNECTED");
				addToStatus("");
				butDisconnect.setEnabled(true);
			}
			else
			{
				addToStatus("");
				addToStatus("Status: DISCONNECTED");
				addToStatus("");
				butConnect.setEnabled(true);
			}
		}
		if(e.getActionCommand().equals("DISC"))
		{
			// The buttons are not reset here; WILDAdmin calls setConnectionStatus(false) on #FAIL
			// or #CLOSE, and that resets them.
			main.wamclient.close();
		}
	}
}
