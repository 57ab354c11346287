package server.usermgt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import server.IOConn;
import server.WAM_Module;
import server.WAM_Server;
import server.utility.GeneralTimer;
import server.utility.MsgBlock;

/**
   * Keeps track of all users. The modules register and unregister
   * their users. Additionally, the user allowed for connection has
   * to logon by providing their user names and have at least the access
   * right anonymous to view the LCs.
   * For a sub user an artificial account is created.
   */
  public class UserRegistry
  {
    public static final String VERSION = "2.0.0001";
    
    /** Maps user name on user object */  
    private static HashMap userMap = new HashMap();
    /** Maps an user name and module name onto a running timer if the user has already unregistered but the unreg delay has not yet expired */  
    private static HashMap timers = new HashMap();
  
    /**
     * Returns a user by its name.
     * @return The user with the given name or null if no such user exists.
     */
    public static synchronized User getUser(String parName)
    {
      return (User)userMap.get(parName);
    }
  
    /**
     * Registers the given user as a user of the given module with the 
     * given access level. If a timed unregistration of the user from
     * the module is still pending, it is cancelled and the given access
     * level is returned.
     * @param parName The name of the user.
     * @param parAccess The access right of this user.
     * @param parModule The name of the module to which the user is bound.
     * @return int The access right we currently have in the module, -2 if the user has not logged on yet, or -1 if the operation was unsuccessful.
     */
    public static synchronized int registerUser(String parName, int parAccess, String parModule)
    {
      if (WAM_Server.getModule(parModule) == null)
        return -1;

      GeneralTimer timer = (GeneralTimer)timers.get(parName + "@" + parModule);
      User user = getUser(parName);

      // User locked
      if (parAccess < 1)
        return -1;
      
      // User may have recoonected and unregistation has not yet been processed
      if (timer != null)
      {
        timers.remove(parName + "@" + parModule);
        timer.disable();
        
        return parAccess;
      }
      
      // The module must register the fellow right
      parAccess = WAM_Server.getModule(parModule).register(parName, parAccess);  
      if (parAccess < 1)
        return -1;
      
      // Wait for the logon procedere
      if (user == null)
        return -2;
      
      // User already registered        
      if (user.isBoundToModule(parModule))
        return -1;
      
      user.bindModule(parModule);
      MsgBlock.createMessage(WAM_Server.getModule(parModule), "CS-REGUSR").addLine(parName).broadcast();
      MsgBlock.createMessage("SYNCH").beginSCommand(0, 6).addByte(7).addLine(parName).addLine(parModule).broadcast();
      
      return parAccess;
    }
    /**
     * Deletes a user itself. This function may be called if a conditional
     * function concludes that a user can be deleted since he meets some conditions.
     * @param parUser The user to be deleted.
     */
    private static void deleteUser(User parUser)
    {
      // Try to get rid of subusers, if there are any in the list
      LinkedList subUsers = parUser.getSubUsers();
      if (subUsers.size() > 0)
      {
        Iterator it = subUsers.iterator();
        
        User subUser;
        while (it.hasNext())
        {
          subUser = (User) it.next();
          deleteUser(subUser);
        }
      }
      
      Iterator modIt = WAM_Server.modules.keySet().iterator();
      String mName;
      
      while (modIt.hasNext())
      {
        mName = (String)modIt.next();
        if (parUser.isBoundToModule(mName))
          MsgBlock.createMessage(WAM_Server.getModule(mName), "CS-UNRUSR").addLine(parUser.getName()).broadcast();
      }
      
      MsgBlock.createMessage("CS-REMUSR").addLine(parUser.getName()).broadcast();
      MsgBlock.createMessage("SYNCH").beginSCommand(0, 6).addByte(6).addLine(parUser.getName()).broadcast("!" + parUser.getName());
          
      userMap.remove(parUser.getName());
    }
    /**
     * This function deletes the given user if he meets certain
     * conditions, for example having no bind modules and open connections.
     * @param parUser The user to be deleted.
     */
    private static void condDeleteUser(User parUser)
    {
      if (parUser.numOpenConns() > 0)
        return;

      if (parUser.numBoundModules() > 0)
        return;

      deleteUser(parUser);
    }
    /**
     * Unreigster a user from the given module with which he is registered.
     * This function does not force the actual unregistration. This is made
     * later after a user-depending timeout. If this unregistered user reconnects
     * in time, the right to unregister him is removed an he behaves as nothing
     * had happened.
     * @param parName The name of the user to be unregistered.
     * @param parModule The name of the module to which the user is bound and should be unbound.
     * @param parTimed Signals whether or not the unregistration should be made timed. This is the normal behavior when the connection just got lost. In other cases the module automatically unbinds from all users or we are a sub user. This flag should be set to false then.
     */
    public static synchronized void unregisterUser(String parName, String parModule, boolean parTimed)
    {
      User user = getUser(parName);
      long delay = 0;
      
      if (WAM_Server.getModule(parModule) == null)
        return;

      if (user == null)
        return;

      // Cancel a pending timed unregistration
      GeneralTimer temp = (GeneralTimer)timers.remove(parName + "@" + parModule);
      if (temp != null)
        temp.disable();
        
      parTimed = parTimed && ((delay = WAM_Server.getModule(parModule).timeOutDelay()) > 0) && (user.getGenAccess() < User.ACCESS_SYNCHRONIZE);
      
      // Setup a time to be called when the timeout is just out.
      // This is necessary to prevent side effects on modules in depence on
      // the user when the user disconnects but then returns just after my
      // order (my algorithm does not support cancelling orders, so a return
      // before the timeout out given by the module is too late) - normally
      // this function would unbind the user from the module and deregister
      // hum on the module, but can nothing do if that has happened already ...
      if (parTimed)
      {
        timers.put(parName + "@" + parModule, new GeneralTimer(delay, user, "UNREG", parModule));
        ((GeneralTimer)timers.get(parName + "@" + parModule)).start();
      }
      else
      {
        WAM_Server.getModule(parModule).unregister(parName);
        
        user.unbindModule(parModule);
        
        MsgBlock.createMessage(WAM_Server.getModule(parModule), "CS-UNRUSR").addLine(parName).broadcast();
        MsgBlock.createMessage("SYNCH").beginSCommand(0, 6).addByte(8).addLine(parName).addLine(parModule).broadcast();
      }
  
      condDeleteUser(user);
    }
  
    /**
     * Logs a user on with the given user name and password. This function also
     * creates a new user if no user by that name exits. The access right is
     * given through the password table.<br>
     * This function references the given user name. No additional check is
     * performed with the name.
     * @param parName The user name of the user.
     * @param parPassword The password to be looked up.
     * @param parConn The connection with which to connect the user to.
     * @return boolean The function returns true if the logon was successful, otherwise false. In the latter case, the user is rejected the access.
     */
    public static synchronized boolean logonUser(String parName, String parPassword, IOConn parConn)
    {
      User user = getUser(parName);
      boolean newuser = false;

      if (user == null)
      {
        user = new User(parName);
        newuser = true;
      }
      
      if (PasswordServer.getAccess(user, parPassword) < User.ACCESS_ANONYMOUS)
        return false;
      
      if (newuser)
      {
        MsgBlock.createMessage("CS-NEWUSR").addLine(parName).broadcast();
        MsgBlock.createMessage("SYNCH").beginSCommand(0, 6).addByte(4).addLine(parName).broadcast("!" + parName);

        userMap.put(parName, user);
      }
      
      parConn.corrUser = user;
      user.addOpenConn(parConn);
      
      return true;
    }
    /**
     * Logs a user off with the given user name and connection.
     * The user is unregistered from all modules bound to the connection,
     * and removed if he has no more open connections and bound modules.
     * If the flag parTimed is set, no real user removal concerning the
     * modules takes place. Instead a time out is set after which the user
     * is completly removed from the modules. If he reconnects in time, the
     * removal is cancelled and he behaves as nothing happened.
     * @param parName The user name of the user.
     * @param parConn The connection to use.
     * @param parTimed Signals whether or not the unregistration should be made timed. This is the normal behavior when the connection just got lost. In other cases the module automatically unbinds from all users or we are a sub user. This flag should be set to false then.
     * @return boolean The function returns true if the logoff was successful, otherwise false.
     */
    public static synchronized boolean logoffUser(String parName, IOConn parConn, boolean parTimed)
    {
      User user = getUser(parName);

      if (user == null)
        return false;
      
      parConn.corrUser = null;

      Iterator it = parConn.boundMod.iterator();
      while (it.hasNext())
      {
        WAM_Module mod = (WAM_Module)it.next();
        unregisterUser(parName, mod.getName(), parTimed);
      }
      parConn.boundMod = new LinkedList();
      
      user.remOpenConn(parConn);
      condDeleteUser(user);
      
      return true;
    }
    
    /**
     * Registers a subuser with the given super user name.
     * This function registers the user by enlarging the regular
     * (super) uses name by " (<super name>)" to denote the fact
     * that this user is a sub user.
     * Additionally, it merely references (but does not check) to the
     * given user name.
     * @param parSuperName Name of the super user.
     * @param parSubName Name of the sub user.
     * @return boolean True if the successful, otherwise no action has been made.
     */
    public static synchronized boolean registerSubUser(String parSuperName, String parSubName)
    {
      User superUser = getUser(parSuperName);
      
      if (superUser == null)
        return false;
      
      String name = parSubName + " (" + parSuperName + ")";
      User subUser = getUser(name);
      
      if (subUser != null)
        return false;
    
      subUser = new User(name, superUser);
      
      MsgBlock.createMessage("CS-NEWUSR").addLine(name).broadcast();
      MsgBlock.createMessage("SYNCH").beginSCommand(0, 6).addByte(4).addLine(name).broadcast("!" + parSuperName);

      userMap.put(name, subUser);
      superUser.getSubUsers().add(subUser);
      
      return true;
    }
    /**
     * Binds a sub user to a desired module identified by ist name.
     * @param parSuperName Name of the super user.
     * @param parSubName Name of the sub user.
     * @param parModule Name of the module to which the sub user should be bound.
     * @return boolean True if the successful.
     */
    public static synchronized boolean bindSubUser(String parSuperName, String parSubName, String parModule)
    {
      User superUser = getUser(parSuperName);
      
      if (superUser == null)
        return false;
      
      String name = parSubName + " (" + parSuperName + ")";
      User subUser = getUser(name);
      
      if (subUser == null)
        return false;
      
      if (WAM_Server.getModule(parModule) == null)
        return false;
      
      subUser.bindModule(parModule);
    
      MsgBlock.createMessage(WAM_Server.getModule(parModule), "CS-REGUSR").addLine(name).broadcast();
      MsgBlock.createMessage("SYNCH").beginSCommand(0, 6).addByte(7).addLine(name).addLine(parModule).broadcast("!" + parSuperName);

      return true;
    }
    /**
     * Unbinds a sub user from the given module.
     * @param parSuperName Name of the super user.
     * @param parSubName Name of the sub user.
     * @param parModule Name of the module to which the sub user should be unbound.
     * @return boolean True if the successful.
     */
    public static synchronized boolean unbindSubUser(String parSuperName, String parSubName, String parModule)
    {
      User superUser = getUser(parSuperName);
      
      if (superUser == null)
        return false;
      
      String name = parSubName + " (" + parSuperName + ")";
      User subUser = getUser(name);
      
      if (subUser == null)
        return false;
      
      if (WAM_Server.getModule(parModule) == null)
        return false;
      
      subUser.unbindModule(parModule);
    
      MsgBlock.createMessage(WAM_Server.getModule(parModule), "CS-UNRUSR").addLine(name).broadcast();
      MsgBlock.createMessage("SYNCH").beginSCommand(0, 6).addByte(8).addLine(name).addLine(parModule).broadcast("!" + parSuperName);

      return true;
    }

    /**
     * Unregisters a sub user from the super user and informs all
     * modules to which the sub user is bound.
     * @param parSuperName Name of the super user.
     * @param parSubName Name of the sub user.
     * @return boolean True if the successful.
     */
    public static synchronized boolean unregisterSubUser(String parSuperName, String parSubName)
    {
      User superUser = getUser(parSuperName);
      
      if (superUser == null)
        return false;
      
      String name = parSubName + " (" + parSuperName + ")";
      User subUser = getUser(name);
      
      if (subUser == null)
        return false;
      
      MsgBlock.createMessage("CS-REMUSR").addLine(name).broadcast();
      MsgBlock.createMessage("SYNCH").beginSCommand(0, 6).addByte(6).addLine(name).broadcast("!" + parSuperName);

      Iterator it = WAM_Server.modules.keySet().iterator();
      String mName;
      
      while (it.hasNext())
      {
        mName = (String)it.next();
        if (subUser.isBoundToModule(mName))
          MsgBlock.createMessage(WAM_Server.getModule(mName), "CS-UNRUSR").addLine(name).broadcast();
      }
      
      userMap.remove(name);
      superUser.getSubUsers().remove(subUser);

      return true;
    }
    
    /**
     * Returns a list of users bound to the given module.
     * @param parModule Name of the module for which the bound users should be returned.
     * @return ArrayList The list of all users bound to the module. This list contains User elements.
     */
    public static synchronized ArrayList getUsersBoundToModule(String parModule)
    {
      ArrayList retList = new ArrayList();
      Iterator it;
      User user;
    
      it = userMap.values().iterator();
      while (it.hasNext())
        if ((user = (User)it.next()).isBoundToModule(parModule))
          retList.add(user);
                
      return retList;
    }
    /**
     * Returns a list of modules to which the given user is bound.
     * @param parName Name of the user for which the bound modules should be returned.
     * @return ArrayList The list of modules which is empty if no such user exists.
     */
    public static synchronized ArrayList getBoundModulesOf(String parName)
    {
      User user = getUser(parName);
      if (user == null)
        return new ArrayList();
    
      return user.boundModules();
    }
    /**
     * Checks if a user is bound to a module.
     * @param parName Name of the user for which the bound status should be checked.
     * @param parModule Name of the module for which the bound status should be checked.
     * @return boolean True if the user is bound to the given module.
     */
    public static synchronized boolean isUserBoundToModule(String parName, String parModule)
    {
      // Unregistration has not yet expired
      if (timers.get(parName + "@" + parModule) != null)
        return false;
      
      User user = getUser(parName);
      if (user == null)
        return false;
    
      return user.isBoundToModule(parModule);
    }
    
    /**
     * Returns a list of all users.
     * @return ArrayList The list of all users.
     */
    public static synchronized ArrayList getAllUsers()
    {
      ArrayList retList = new ArrayList();
      Iterator it;
    
      it = userMap.values().iterator();
      while (it.hasNext())
        retList.add((User)it.next());
            
      return retList;
    }

    /**
     * Sets a constant of the user to the given value and saves
     * the password file after this change.
     * @param parName The name of the user.
     * @param parData The name of the constant to set.
     * @param parValue The value of the constant to set.
     */
    public static synchronized void setUserData(String parName, String parData, String parValue)
    {
      User user = getUser(parName);
      if (user == null)
        return;
      
      if (!isStorable(parData) || !isStorable(parValue))
        return;
      
      user.setUserData(parData, parValue);
      PasswordServer.savePass();
    }
    /**
     * Checks that a text contains none of the separators of the password file.
     * @param parText The text to be written to the password file.
     * @return boolean True if the text can be stored as a single field.
     */
    private static boolean isStorable(String parText)
    {
      return parText == null
          || (parText.indexOf('|') < 0 && parText.indexOf('#') < 0
              && parText.indexOf('\n') < 0 && parText.indexOf('\r') < 0);
    }
    /**
     * Returns the requested constant of the user.
     * @param parName The name of the user.
     * @param parData The name of the constant to return.
     * @return The value of the requested constant.
     */
    public static synchronized String getUserData(String parName, String parData)
    {
      User user = getUser(parName);
      if (user == null)
        return null;
      
      return user.getUserData(parData);
    }
    /**
     * Returns all constants bound to a user as a HashMap binding the 
     * name to the value.
     * @param parName The name of the user.
     * @return HasMap containing all constants of the given user.
     */
    public static synchronized HashMap getAllUserData(String parName)
    {
      User user = getUser(parName);
      if (user == null)
        return null;
      
      return user.getAllData();
    }
  }
