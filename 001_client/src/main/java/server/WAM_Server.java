package server;

import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import server.usermgt.PasswordServer;
import server.utility.ClientClassServer;

/**
 * The WAM_Server Class.
 * Used to Control Modules and Start Server by Loading and Starting Resource
 */
public class WAM_Server {

    //Version Identifier
    public static final String VERSION = "2.0.0001";
    //Server IO Port
    public static int ioport;
    //Server IP Address Declared Here for use in ClassServer and IOServer
    public static String useaddr;
    //Main Server Connection Thread
    public static IOServer ioServer;
    //Class Server for Loading Client-Side Class Files
    public static ClientClassServer classServer;
    //Map of all Modules by Name
    public static HashMap modules;
    //Modules indexed by Number
    public static WAM_Module[] modList;
    //Resource Bundle
    static ResourceBundle params;
    //DebugMessage Level
    static int debuglevel = 0;

    /**
     * Provides Debugging for Modules and Server
     * Prints Strings to System.out if debuglevel is set high enough
     *
     * @param mod   Module ID
     * @param text  Text to Print
     * @param level Debug Level
     */
    //Main Debugging Method for Server and Modules
    public static void debugmsg(String mod, String text, int level) {
        if (level <= debuglevel) {
            System.out.println(mod + text);
        }
    }

    //Debugger for Server
    private static void debugmsg(String text, int level) {
        debugmsg("MAIN: ", text, level);
    }

    /**
     * Gets a Module by Name
     *
     * @param mod Module ID
     * @return Requested Module
     */
    //Gets Module by its Name
    public static WAM_Module getModule(String mod) {
        Object temp = modules.get(mod);
        if (temp == null) {
            return null;
        } else {
            return (WAM_Module) temp;
        }
    }

    /**
     * Getter for String Parameters
     *
     * @param name name of the parameter
     * @return the String value of the parameter
     */
    //Get Parameters for as String
    public static String getParS(String name) {
        return getParS(name, null);
    }

    /**
     * Getter for String Parameters with Default Value
     *
     * @param name name of the parameter
     * @param def  default value
     * @return value or def
     */
    //Get Parameters for as String (Default Edition)
    public static String getParS(String name, String def) {
        try {
            return params.getString(name);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Getter for Int Parameters
     *
     * @param name name of the parameter
     * @return the int value
     */
    //Get Parameters for as Int
    public static int getParI(String name) {
        return getParI(name, 0);
    }

    /**
     * Getter for Int Parameters with Default Value
     *
     * @param name name of the parameter
     * @param def  default value
     * @return value or def
     */
    //Get Parameters for as Int (Default Edition)
    public static int getParI(String name, int def) {
        try {
            return Integer.parseInt(params.getString(name));
        } catch (Exception e) {
            return def;
        }
    }

    //Main Method of Server that Runs Once
    public static void main(String[] args) {
        String mods = "";
        params = ResourceBundle.getBundle("WAM_Server");
        try {
            ioport = getParI("server_port");
            useaddr = getParS("server_adress");
            if (useaddr.equals("default")) {
                useaddr = null;
            }
        } catch (Exception e) {
            System.err.println("Error in resource file: check adress / port settings!");
            System.exit(1);
        }
        try {
            mods = getParS("modules");
        } catch (Exception e) {
            System.err.println("Error in resource file: check module settings!");
            System.exit(0);
        }
        try {
            debuglevel = getParI("debuglevel");
        } catch (Exception e) {
        }
        debugmsg("Loading Password Table", 0);
        PasswordServer.loadPass();
        debugmsg("Loading Modules", 0);
        StringTokenizer parser = new StringTokenizer(mods, ",");
        modules = new HashMap<>();
        int maxnum = 0;
        while (parser.hasMoreTokens()) {
            String mod = parser.nextToken();
            try {
                WAM_Module module = (WAM_Module) Class.forName("utility.modules.Module_" + mod).newInstance();
                modules.put(mod, module);
                debugmsg("Module " + mod + " loaded", 1);
                if (module.getNumber() > maxnum) {
                    maxnum = module.getNumber();
                }
            } catch (Throwable e) {
                debugmsg("Could not load " + mod + ": Class not found!", 0);
            }
        }
        Object[] modListDummy = modules.values().toArray();
        modList = new WAM_Module[maxnum + 1];
        for (int i = 0; i < modListDummy.length; i++) {
            WAM_Module mod = (WAM_Module) modListDummy[i];
            modList[mod.getNumber()] = mod;
        }
        debugmsg("Starting ClassServer", 0);
        classServer = new ClientClassServer(useaddr, ioport + 1);
        classServer.start();
        debugmsg("Starting IOServer", 0);
        ioServer = new IOServer(ioport, useaddr);
        ioServer.start();
        debugmsg("Waiting", 0);
        try {
            ioServer.join();
        } catch (Exception e) {
        }
        debugmsg("Closing down", 0);
    }
}
