package client.utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

public class ClientClassLoader extends ClassLoader {
	
	public final static String VERSION = "2.0.0001";
	
	// Simple object to represent that this class is already verified
	public final static Integer VERIFIED = new Integer(1);
	
	// Internal variables
	Hashtable classcache = new Hashtable();
	Hashtable rawclasscache = new Hashtable();
	Hashtable versioncache = new Hashtable();
	String addr;
	int port;
	String basedir;
	
	/**
	 * Creates the ClientClassLoader with the server information of the Main-server
	 */
	public ClientClassLoader(String addr, int port, String basedir) {
		super();
		
		this.addr = addr;
		this.port = port;
		this.basedir = basedir;
		
		// Read the data-files to temp variables
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(basedir+"resource/CACHE.DAT"));
			rawclasscache = (Hashtable)ois.readObject();
			versioncache = (Hashtable)ois.readObject();
			ois.close();
			
			// See if any of the classes has been updated on the server
			Socket conn = new Socket(addr, port);
			DataInputStream dis = new DataInputStream(conn.getInputStream());
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeUTF("checkmult");
			
			// Retrieve the classes and versions to check
			Enumeration classes = versioncache.keys();
			dos.writeInt(versioncache.size());
			String[] cnames = new String[versioncache.size()];
			int cnt = 0;
			while (classes.hasMoreElements()) 
				cnames[cnt++] = (String)classes.nextElement();
			
			for (int i=0; i<cnt; i++) {
				dos.writeUTF(cnames[i]);
				dos.writeUTF((String)versioncache.get(cnames[i]));
			}
			
			// Retrieve the return codes; a cached copy counts as verified only while its bytes
			// still have the version (their SHA-1) that the server confirmed
			for (int i=0; i<cnt; i++) 
				if (dis.readInt()==1 && checkedCopy(cnames[i])!=null)
					classcache.put(cnames[i], VERIFIED);
			
			conn.close();
		} catch (Exception e) { }
		
	}
	
	/**
	 * The cached bytes of a class if their SHA-1, in Base64 as the class server writes versions,
	 * is the cached version; otherwise null, and the version is dropped so that the class is
	 * fetched again.
	 */
	byte[] checkedCopy(String name) {
		try {
			byte[] raw = (byte[])rawclasscache.get(name);
			if (Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(raw)).equals(versioncache.get(name)))
				return raw;
		} catch (Exception e) { }
		versioncache.remove(name);
		return null;
	}
	
	boolean dataupdated = false;
	int ctr = 100;
	
	/**
	 * Writes the cached class data to disk once the counter has run out
	 * and new data was fetched from the server.
	 */
	public void saveCache() {
		if (dataupdated) {
			// The counter is only decremented while there is unsaved data
			if (--ctr>0)
				return;
			else
				dataupdated = false;
			
			try {
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(basedir+"resource/CACHE.DAT"));
				oos.writeObject(rawclasscache);
				oos.writeObject(versioncache);
				oos.close();
			} catch (Exception e) { }
		}
	}
	
	public Class resolveClass(String name, byte[] data) {
		return defineClass(name, data, 0, data.length);
	}
	
	public Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		
		// Persist the caches if needed
		saveCache();
		
		Object cls = classcache.get(name);
		Class ret = null;
		
		if (cls==VERIFIED) {
			// The cached copy is verified: define the class from the raw data
			ret = resolveClass(name, (byte[])rawclasscache.get(name));
			classcache.put(name, ret);
		} else
			ret = (Class)cls;
			
			
		// Check if the class can be found by the local classloader.
		if (ret==null) {
			try {
				ret = Class.forName(name);
				classcache.put(name, ret);
			} catch (ClassNotFoundException e) { 
				ret = null;
			}
		}
		
		if (ret==null) {
			
			// Attempt to load the class from the network.
			// Connect to the server and retrieve the class; the connection is closed however the
			// request ends
			try (Socket conn = new Socket(addr, port)) {
				DataInputStream dis = new DataInputStream(conn.getInputStream());
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				dos.writeUTF("get");
				dos.writeUTF(name);
				
				dataupdated = true;
				
				// Write the version header
				if (versioncache.get(name)!=null)
					dos.writeUTF((String)versioncache.get(name));
				else
					dos.writeUTF("?");
				
				// Retrieve the class
				int size = dis.readInt();
				
				// Handle the different return codes:
				// = 0 : The cached copy is up to date
				// > 0 : Class was sent by the server
				// < 0 : Class was not found on the server
			
				if (size>0) {
					byte[] rawdata = new byte[size];
					dis.readFully(rawdata);
					
					// Store a copy of the class in rawclasscache
					rawclasscache.put(name, rawdata);
				
					ret = resolveClass(name, rawdata);
					
					// Read the version
					versioncache.put(name, dis.readUTF());
					
					conn.close();
					classcache.put(name, ret);
				}
				
				if (size==0) {
					ret = resolveClass(name, checkedCopy(name));
					classcache.put(name, ret);
				}
				
				if (size<0)
					ret=null;
				
			} catch (Exception e) { 
				e.printStackTrace();
				ret = null;
			}
		}
		
		if (ret == null)
			throw new ClassNotFoundException(name);
		
		if (resolve)
			resolveClass(ret);
			
		return ret;
	}
}
