package server.usermgt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import server.IOConn;
import server.utility.GeneralTimer;

/**
   * Represents a user and keeps track of his / her binds to modules
   * as well as the open connections. A User may have several sub-users.
   * In the later case, the sub users are determined by the parent user
   * which he must logon.
   * For a sub user an artificial account is created.
   */
  public class User
  {
    public static final String VERSION = "2.0.0001";
    
    public static final int EQUIPMENT_PDA = 1,
                            EQUIPMENT_POCKETPC = 1,
                            EQUIPMENT_NOTEBOOK = 2,
                            EQUIPMENT_HIGHRES = 3;
    
    public static final int ACCESS_NOACCESS        = 0,
                            ACCESS_ANONYMOUS       = 1,
                            ACCESS_STUDENT         = 2,
                            ACCESS_TEACHER         = 3,
                            ACCESS_ADMINISTRATOR   = 4,
                            ACCESS_SYNCHRONIZE     = 7;
    
    /** The user name */
    private String name;
    
    /** Maps each module onto a flag which indicates whether or not we are bound to the module */
    private HashMap moduleMap = new HashMap();
    
    /** Stores some constants of the user, e.g. equipment type */
    public HashMap userData = new HashMap();
    
    /** The open connections of this user */
    private LinkedList openConns = new LinkedList();
    
    /** meant for set and unset values. */
    static final Integer YES = new Integer(1), NO  = new Integer(0);
    
    /** The list of sub users */
    private LinkedList subUsers = new LinkedList();
        
    /** The super user if we are a sub user */
    private User superUser = null;
    
    /** The general access right derived from the password */
    public int accessGen;
    /** The access rights specific to different servers, derived from the password */
    public HashMap accessSrv = new HashMap();
    
    /**
     * Constructs a user with the given name.
     * @param parName The name of the user.
     */
    public User(String parName)
    {
      name = parName;
    }
    /**
     * Constructs a user with the given name and which is a sub user to the
     * given parent user.
     */
    public User(String parName, User parSuperUser)
    {
      this(parName);
      superUser = parSuperUser;
    }
    
    /**
     * Sets a bind the user to the given module.
     * @param parMod The module.
     */
    public void bindModule(String parMod)
    {
      moduleMap.put(parMod, YES);
    }
    /**
     * Unbinds the user from the given module.
     * @param parMod The module.
     */
    public void unbindModule(String parMod)
    {
      moduleMap.put(parMod, NO);
    }
    /**
     * Returns the name of the user.
     * @return String The name of the user.
     */
    public String getName()
    {
      return name;
    }
    
    /**
     * Checks whether the user is bound to the given module.
     * @param parMod The module.
     * @return boolean Flag: True, if the user is bound to the module, otherwise false.
     */
    boolean isBoundToModule(String parMod)
    {
      return moduleMap.get(parMod) == YES;
    }
    /**
     * Checks whether the user is bound to any module.
     * @return boolean Flag: True, if the user is bound to at least one module, otherwise false.
     */
    public boolean isBoundToAnyModule()
    {
      return numBoundModules() > 0;
    }
    /**
     * Returns the number of modules we are bound to.
     * @return int The number of modules we are bound to.
     */
    public int numBoundModules()
    {
      int ret = 0;
      Iterator it = moduleMap.keySet().iterator();
      
      while (it.hasNext())
        if (moduleMap.get(it.next()) == YES)
          ret++;
      
      return ret;
    }
    /**
     * Returns an ArrayList of all modules we are bound to.
     * @return ArrayList All modules we are bound to. This list contains Strings.
     */
    public ArrayList boundModules()
    {
      ArrayList ret = new ArrayList();
      Iterator it = moduleMap.keySet().iterator();
      String mod;
      
      while (it.hasNext())
      {
        mod = (String)it.next();
        if (moduleMap.get(mod) == YES)
          ret.add(mod);
      }
      
      return ret;
    }
    
    /**
     * Sets a constant of the user.
     * @param parData The name of the constant.
     * @param parValue The value of the constant.
     */
    public void setUserData(String parData, String parValue)
    {
      userData.put(parData, parValue);
    }
    /**
     * Returns a constant of the user, given by its name.
     * @param parData The name of the constant.
     * @return The value of the constant.
     */
    public String getUserData(String parData)
    {
      return (String)userData.get(parData);
    }

    /**
     * Returns a HashMap of all constants of the user,
     * binding the name to the value.
     * @return HashMap All constants of the user.
     */
    public HashMap getAllData()
    {
      return userData;
    }

    /**
     * Returns a linked list of all sub users we've got.
     * The list contains Users.
     * This function returns an empty list if we have not sub users.
     * @return The list of sub users.
     */
    public LinkedList getSubUsers()
    {
      return subUsers;
    }
  
    /**
     * Flag indicating whether or not we are a sub user.
     * @return boolean Returns true if we are a sub user, else false.
     */
    public boolean isSubUser()
    {
      return superUser != null;
    }
    /**
     * Returns the super user we reside in, if any.
     * @return The corresponding super user, or null if we are not a sub user.
     */
    public User getSuperUser()
    {
      return superUser;
    }
    
    /**
     * Returns the general access level we have. This is
     * ever one of the ACCESS... constants.
     * @return int General access level of ths user.
     */
    public int getGenAccess()
    {
      return accessGen;
    }
    
    /**
     * Returns the access level we have for the module given by name.
     */
    public int getSrvAccess(String parModule)
    {
      int ret = accessGen;
      
      Integer srcAcc = (Integer)accessSrv.get(parModule);
      if (srcAcc != null)
        ret = srcAcc.intValue();
      
      return ret;
    }
    
    /**
     * Add an open connection to the user.
     * @param parConn The connection to be set.
     */
    public void addOpenConn(IOConn parConn)
    {
      openConns.add(parConn);
    }
    /**
     * Removes a former open connection.
     * @param parConn The connection to be removed.
     */
    public void remOpenConn(IOConn parConn)
    {
      openConns.remove(parConn);
    }
    /**
     * Returns an iterator of all open connections.
     * @return Iterator The iterator over all open connections.
     */
    public Iterator getOpenConns()
    {
      return openConns.iterator();
    }
    /**
     * Returns the number of open connections.
     * @return int The number of open connections.
     */
    public int numOpenConns()
    {
      return openConns.size();
    }
    
    public void wakeup(GeneralTimer parTimer)
    {
      if (parTimer.par1.equals("UNREG"))
        UserRegistry.unregisterUser(name, parTimer.par2, false);
    }
  }
