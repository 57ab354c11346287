/*
 * Starts a client program whose class name and base directory come from the command line, with a
 * third argument "pc" selecting type 2. It opens the logon window, and the window calls startup
 * once the user logs on. startup loads the class locally or over the network and passes it the
 * logon details through Observer.update. The static fields carry this state from main to startup.
 */
package client;

import client.utility.LogonDialog;

public class LaunchClient {
		
	public final static String VERSION = "2.0.0001";
	
	private static String clientToStart = "";
	public static int type = 1;
	public static String[] args = null;
	public static String basedir;
	public static boolean local = false;
	
	public static void main(String[] args) throws Exception {
		
		// Determine the client to load
		clientToStart = args[0];
		// An "lcl:" prefix means load the class from the local class path, e.g. "lcl:game.Main"
		// becomes "game.Main" with local set to true.
		if (clientToStart.startsWith("lcl:")) {
			clientToStart = clientToStart.substring(4);
			local = true;
		}
		basedir = args[1];
		
		if (args.length>2)
			if (args[2].equals("pc"))
				type = 2;
		
		new LogonDialog(basedir);
	}

	public static void startup(String addr, int port, String user, String pass) {
	
		java.util.Observer main = null;
		
		// Get the client to start
		
		try {
			if (local)
				main = (java.util.Observer) Class.forName(clientToStart).newInstance();
			else {
				// The class server is reached one port above the logon port, e.g. 2904 gives 2905.
				ClassLoader loader = new client.utility.ClientClassLoader(addr, port + 1, basedir);
				Class clientClass = loader.loadClass(clientToStart);
				main = (java.util.Observer)  clientClass.newInstance();
			}
		} catch (Exception e) {
			System.out.println("Client could not be loaded: "+e);
			System.exit(1);
		}
		
		args = new String[4];
		args[0] = addr;
		args[1] = String.valueOf(port);
		args[2] = user;
		args[3] = pass;
		// The password in args[3] is null when the password field was left empty.
		main.update(null, new Object[] {new Integer(type), args, basedir} );
	}
	
}
