package client.admin;

import client.utility.ClientEvent;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

/**
 * A plugin supplies one tab panel and reacts to connection changes, server messages and shutdown.
 */
public abstract class WILDAdminPlugin
{
	// Reference to the main application (gives access to the client
	// connection and the other plugins)
	public WILDAdmin	main;
	public String		name;
	public int			priority;
	
	public static WILDAdminPlugin getPlugin(String name, WILDAdmin main)
	{
		WILDAdminPlugin ret = null;
		try
		{
			// A plugin class must be named client.admin.WILDAdmin_<name> and be instantiable with
			// no arguments. Any failure yields null.
			ret = (WILDAdminPlugin)Class.forName("client.admin.WILDAdmin_"+name).newInstance();
		}
		catch(Exception e)
		{
			return null;
		}
		ret.main = main;
		return ret;
	}
	
	public static WILDAdminPlugin[] getAllPlugins(WILDAdmin main)
	{
		LinkedList plugins = new LinkedList();
		// Group 1 is the suffix after "WILDAdmin_". Excluding '$' skips inner and anonymous
		// classes such as WILDAdmin_Main$1.class, and matches() needs the whole entry name.
		Pattern seeker = Pattern.compile("client/admin/WILDAdmin\\_([^$]*?)\\.class");
		try
		{
			// Open up the classes.jar file and read the Zip Entries
			JarFile serverbase = new JarFile("classes/WAM_Server.jar");
			Enumeration serverfiles = serverbase.entries();
			while(serverfiles.hasMoreElements())
			{
				JarEntry entry = (JarEntry)serverfiles.nextElement();
				String clname = entry.getName();
				Matcher m = seeker.matcher(clname);
				if(m.matches())		// Detect plugin-Format
				{
					String name = m.group(1);
					System.out.println("found: '"+name+"' ("+clname+")");
					// try to create plugin; a class that gives none is not one
					WILDAdminPlugin plugin = getPlugin(name, main);
					if(plugin != null) plugins.add(plugin);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		WILDAdminPlugin[] ret = new WILDAdminPlugin[plugins.size()];
		for(int i=0;i<ret.length;i++)
			ret[i] = (WILDAdminPlugin)plugins.get(i);
		return ret;
	}
	
	public abstract JPanel getPanel();
	
	public abstract void setConnectionStatus(boolean connected);
	
	public abstract boolean messageReceived(ClientEvent cl);
	
	public abstract void closeDown();
}
