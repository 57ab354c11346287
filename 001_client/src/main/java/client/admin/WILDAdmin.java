/*
 * Starts the administrator window, loads the plugins and routes client messages to them. init
 * reads the saved properties, opens the frame and adds one tab per plugin in priority order.
 * Connecting happens later inside a plugin, which stores the client in wamclient and registers
 * this object as listener. messageReceived then passes messages to the plugins, and close shuts
 * them down, saves the properties and ends the process.
 */
package client.admin;

import client.utility.ClientEvent;
import client.utility.ClientListener;
import client.utility.WAM_Client;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class WILDAdmin implements ClientListener
{
	public WAM_Client					wamclient;
	/**
	 * Plugins keyed by name; a later plugin with the same name replaces the earlier entry here,
	 * yet both still get a tab, since tabs are built from the array.
	 */
	HashMap						plugins;
	public JFrame					mainFrame;
	JTabbedPane					tabPane;
	/**
	 * Static so plugins reach the saved settings through main.props; it is read in init and
	 * written back in close.
	 */
	public static WILDAdminSaveProp			props;
	
	public static void main(String[] args)
	{
		new WILDAdmin().init();
	}
	
	public void messageReceived(ClientEvent e)
	{
		try
		{
			String cmd = e.getRetCode();
			e.getData();
			// A failed or closed connection is reported to every plugin and is not passed on as a
			// message.
			if(cmd.equals("#FAIL") || cmd.equals("#CLOSE"))
			{
				Iterator it = plugins.values().iterator();
				while(it.hasNext())
				{
					WILDAdminPlugin plugin = (WILDAdminPlugin)it.next();
					plugin.setConnectionStatus(false);
				}
				return;
			}
			// Other messages go to the plugins in the map's iteration order, until one returns
			// true.
			Iterator it = plugins.values().iterator();
			while(it.hasNext())
			{
				WILDAdminPlugin plugin = (WILDAdminPlugin)it.next();
				if(plugin.messageReceived(e))
					return;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void init()
	{
		props = WILDAdminSaveProp.getProps();
		
		mainFrame = new JFrame("WILD Administrator");
		mainFrame.setBounds(5, 5, 800, 600);
		mainFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
		
		// Create a new tabbed pane for the main tabs
		tabPane = new JTabbedPane();
		mainFrame.getContentPane().add(tabPane);
		mainFrame.setVisible(true);
		
		// Load all available plugins (plugins initialize their own gui)
		plugins = new HashMap();
		WILDAdminPlugin[] piTmp = WILDAdminPlugin.getAllPlugins(this);
		// Plugins have a priority (0..*), where highest is
		// displayed first in the tabbedPane. So we need to search for the 
		// highest priority first and then go down to 0 to show all
		// in the necessary order
		int highestPrio = 0;
		for(int i=0;i<piTmp.length;i++)
		{
			plugins.put(piTmp[i].name, piTmp[i]);
			if(piTmp[i].priority > highestPrio)
				highestPrio = piTmp[i].priority;
		}
		// Draw plugins priority-based
		for(int p=highestPrio;p>=0;p--)
		{
			// Example: with priorities 5 and 0 the highest is 5, so the priority-5 tab is added
			// first and the priority-0 tab last; a negative priority matches no p and gets no tab.
			for(int i=0;i<piTmp.length;i++)
			{
				if(piTmp[i].priority == p)
					tabPane.add(piTmp[i].name, piTmp[i].getPanel());
			}
		}
	}
	
	public void close()
	{
		Iterator it = plugins.values().iterator();
		while(it.hasNext())
		{
			WILDAdminPlugin plugin = (WILDAdminPlugin)it.next();
			plugin.closeDown();
		}
		// Plugins close before the properties are saved, and exit ends the process, so nothing
		// after this runs.
		props.saveProps();
		System.exit(0);
	}
	
	/**
	 * The titled etched border sits outside and the empty padding inside, so pad spaces the
	 * content from the frame line.
	 */
	public static void assignPaddedLabeledBorder(String text, int pad,
			JComponent comp)
	{
		Border b1 = BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), text);
		Border b2 = BorderFactory.createEmptyBorder(pad, pad, pad, pad);
		comp.setBorder(BorderFactory.createCompoundBorder(b1, b2));
	}
	
	public static void assignPaddedEtchedBorder(int pad, JComponent comp)
	{
		comp.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEtchedBorder(), BorderFactory.createEmptyBorder(pad,
				pad, pad, pad)));
	}
	
	public static JButton placeButton(ActionListener act, Container destination,
			String label, String action, boolean enabled)
	{
		JButton but = new JButton(label);
		but.setActionCommand(action);
		but.addActionListener(act);
		but.setEnabled(enabled);
		destination.add(but);
		return but;
	}
}
