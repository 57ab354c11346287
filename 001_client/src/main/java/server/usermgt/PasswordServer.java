/*
 * Keeps each user's password, general access level, per-server access levels and key/value
 * constants in static maps, loaded from and saved back to one pipe-separated text file. loadPass
 * parses every line into the four maps, savePass writes them back in the same layout, and
 * getAccess checks a password and hands the matching entries to a User. getAccess finds no user
 * until loadPass has filled the maps. The per-user maps are handed out by reference, so changes
 * made through a User reach the next savePass.
 */
package server.usermgt;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import server.WAM_Server;

  /**
   * Provides access to the password table. This table contains
   * mainly authorization values, but we use it also to provide 
   * user specific constants like the devices the user has.
   */
  public class PasswordServer
  {
    public static final String VERSION = "2.0.0001";
    
    /** Mapping user name --- passoword */
    private static HashMap passwords = new HashMap();
    /** Mapping user name --- general access level */
    private static HashMap genAccess = new HashMap();
    /** Mapping user name --- HashMap: Mapping server name --- individual access rights */
    private static HashMap srvAccess = new HashMap();
    /** Mapping user name --- HashMap: Mapping key --- value */
    public static HashMap userData = new HashMap();
    
    public static final void loadPass()
    {
      try
      {
        // Each line reads name|password|level|server#level#...|key#value#..., with "-" for an
        // empty list; "bob|x|2|mod#3|dev#1" gives password x, level 2, mod mapped to 3 and dev to
        // "1".
        BufferedReader  file 			  = new BufferedReader(new FileReader("resource/IOServer.pass"));
  	    String	        s;
  	    
  	    while ((s = file.readLine()) != null)
  	  	{
          // A line with fewer than five fields, or a non-numeric level, throws; the catch below
          // then ends loading, and entries from earlier lines stay in the maps.
          String[] field = s.split("\\|");
          
          String name = field[0];
          passwords.put(name, field[1]);
          genAccess.put(name, new Integer(Integer.parseInt(field[2])));
          
          HashMap uSrvAccess = new HashMap();
          srvAccess.put(name, uSrvAccess);
          if (!field[3].equals("-"))
          {
            String[] subfield3 = field[3].split("#");
            // Entries come in name/value pairs, so an odd count makes i + 1 run past the array and
            // throws.
            for (int i = 0; i < subfield3.length; i += 2)
              uSrvAccess.put(subfield3[i], new Integer(Integer.parseInt(subfield3[i + 1])));
          }
          
          HashMap uUserData = new HashMap();
          userData.put(name, uUserData);
          if (!field[4].equals("-"))
          {
  	  	  	String[] subfield4 = field[4].split("#");
  	    		for (int i = 0; i < subfield4.length; i += 2)
              uUserData.put(subfield4[i], subfield4[i + 1]);
          }
  	  	}
      }
      catch (Exception e)
      {
        debugmsg("Couldn't read password table!", 0);
      }
    }
    
    public static final void savePass()
    {
      try
      {
        PrintWriter file = new PrintWriter(new FileWriter("resource/IOServer.pass"));
        
        String user;
        Iterator it = passwords.keySet().iterator();
        
        while (it.hasNext())
        {
          user = (String)it.next();
          
          file.print(user + "|" + passwords.get(user) + "|" + genAccess.get(user) + "|");
          
          HashMap uSrvAccess = (HashMap)srvAccess.get(user);
          // loadPass puts a server map and a data map for every name it puts in passwords, so
          // these lookups find one for each user it loaded.
          if (uSrvAccess.size() != 0)
          {
            boolean first = true;
            Iterator sIt = uSrvAccess.keySet().iterator();
            
            while (sIt.hasNext())
            {
              Object key = sIt.next();
              
              // The "#" between pairs yields k#v#k#v, the same layout that loadPass splits apart.
              if (!first)
                file.print("#");
              first = false;

              file.print(key + "#" + uSrvAccess.get(key));
            }
            file.print("|");
          }
          else
            file.print("-|");
          
          HashMap uUserData = (HashMap)userData.get(user);
          if (uUserData.size() == 0)
            file.println("-");
          else
          {
            boolean first = true;
            Iterator sIt = uUserData.keySet().iterator();
            
            while (sIt.hasNext())
            {
              Object key = sIt.next();
              
              if (!first)
                file.print("#");
              first = false;

              file.print(key + "#" + uUserData.get(key));
            }
            file.println();
          }
        }
        
        file.close();
      }
      catch (Exception e)
      {
        debugmsg("Could't write password table!", 0);
      }
    }
  
    private static void debugmsg(String parString, int parLevel)
    {
      WAM_Server.debugmsg("PASS: ", parString, parLevel);
    }

    
    /**
     * Returns the general access level of a user after its password succeeded.
     */
    public static int getAccess(User parUser, String parPassword)
    {
      String strPassword = (String)passwords.get(parUser.getName());
      
      // An unknown name gets no access and leaves the User's fields untouched.
      if (strPassword == null)
        return User.ACCESS_NOACCESS;
      else if (!strPassword.equals(parPassword) && !strPassword.equals("*"))
        return User.ACCESS_NOACCESS;
      
      // These are the same map objects held here, not copies, so a later setUserData on the User
      // is written out by savePass.
      parUser.accessGen  = ((Integer)genAccess.get(parUser.getName())).intValue();
      parUser.accessSrv  = (HashMap)srvAccess.get(parUser.getName());
      parUser.userData   = (HashMap)userData.get(parUser.getName());
      
      return parUser.accessGen;
    }

  }
