/*
 * Holds the administrator's saved settings and stores them as one serialized object in
 * resource/WILDAdmin.prop. getProps reads that file, and any failure to read it, such as a missing
 * file, gives fresh defaults instead.
 */
package client.admin;

import java.io.File;

@SuppressWarnings("serial")
public class WILDAdminSaveProp implements java.io.Serializable
{
	public String	main_user;
	public String	main_ipaddr;
	public String	main_ipport;	
	public boolean	quiz_autocloseactwin;
	public boolean quiz_autoshowresult;
	public File		quiz_lastPicDir;
	public File		quiz_lastXMLDir;
	
	private WILDAdminSaveProp() { }
	
	public static WILDAdminSaveProp getProps()
	{
		java.io.ObjectInputStream ois;
		try
		{
			ois = new java.io.ObjectInputStream(
				new java.io.FileInputStream("resource/WILDAdmin.prop"));
			return (WILDAdminSaveProp)ois.readObject();
		}
		catch(Exception e)
		{
			// Defaults are empty connection fields with both quiz options on; the two directory
			// fields stay null.
			WILDAdminSaveProp prop = new WILDAdminSaveProp();
			prop.main_ipaddr = "";
			prop.main_ipport = "";
			prop.main_user = "";
			prop.quiz_autocloseactwin = true;
			prop.quiz_autoshowresult = true;
			return prop;
		}
		
	}
	
	public void saveProps()
	{
		java.io.ObjectOutputStream oos = null;
		try
		{
			oos = new java.io.ObjectOutputStream(new java.io.FileOutputStream("resource/WILDAdmin.prop"));
			// Write errors are ignored, so a failed save gives no message.
			oos.writeObject(this);
			oos.close();
		}
		catch(Exception e) { }
	}
}
