package client.admin.quiz;

import client.admin.WILDAdmin;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

/**
 * base class for plugins of the WILDAdmin interface; plugins are found and instantiated
 * by reflection, using the class name convention client.admin.WILDAdmin_&lt;name&gt;
 */
public abstract class WILDAdminPlugin
{
/** the corresponding reference to the WILDAdmin main object */
  public WILDAdmin main;
  public String name;
  public int priority;


/**
 * returns the JPanel to be added to the UI interface
 */
  public abstract JPanel getPanel();


/** tries to load a plugin by the given name using the convention */
  public static WILDAdminPlugin getPlugin(String name, WILDAdmin main)
  {
    WILDAdminPlugin ret=null;
    // Any failure (class absent, no public no-arg constructor, not a WILDAdminPlugin) yields null.
    try
      { ret = (WILDAdminPlugin) Class.forName("client.admin.WILDAdmin_"+name).newInstance();	}
    catch (Exception e)
      { return null; }
    // main is set after construction, so a plugin constructor cannot use it.
    ret.main=main;
    return ret;
  } // getPlugin

  
/** returns an array with all plugins available in the jar file */
  public static WILDAdminPlugin[] getAllPlugins(WILDAdmin main)
  {
    LinkedList plugins = new LinkedList();
    // Matches whole entry names such as client/admin/WILDAdmin_Quiz.class; group 1 is then "Quiz".
    Pattern seeker = Pattern.compile("client/admin/WILDAdmin\\_(.*?)\\.class");

    try
      {
        // Relative to the working directory; any error while reading the jar makes the method
        // return null, not an empty array.
        JarFile serverbase = new JarFile("classes/WAM_Server.jar");
	Enumeration serverfiles = serverbase.entries();	
	while (serverfiles.hasMoreElements())
	  {
	    JarEntry entry = (JarEntry) serverfiles.nextElement();
	    String clname = entry.getName();
	    Matcher m = seeker.matcher(clname);
	    if (m.matches())
	      {
	        String name= m.group(1);
      	        System.out.println("found: '"+name+"' ("+clname+")");
	        // a class that gives no plugin is not one
	        WILDAdminPlugin plugin = WILDAdminPlugin.getPlugin(name, main);
	        if (plugin!=null) plugins.add(plugin);
	      } // if
	  }
      } // try
    catch (Exception e) { e.printStackTrace(); return null; }
    
    WILDAdminPlugin[] ret = new WILDAdminPlugin[plugins.size()];
    // Plugins keep the jar's entry order; priority is not applied here.
    for (int i=0; i<ret.length; i++) ret[i]=(WILDAdminPlugin) plugins.get(i);
    return ret;
  } // getAllPlugins
} // WILDAdminPlugin
