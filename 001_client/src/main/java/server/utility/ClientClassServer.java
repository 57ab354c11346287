/*
 * Serves compiled class bytes from two jar files over TCP so that clients can check and refresh
 * their cached copies. An instance built with an address and port runs the listening loop. It
 * hands each accepted socket to a new instance on its own thread, which reads one command, answers
 * it and closes the socket. A class's version is the Base64 SHA-1 of its bytes. Class bytes and
 * versions are cached in maps owned by each per-connection instance, while the two opened jars are
 * static and shared, so run_server must open them before any connection is served.
 */
package server.utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.util.encoders.Base64;

import server.WAM_Server;

/**
 * <p>Description: ClassServer</p> 
 * listens on a port and outputs a requested class file
 */

public class ClientClassServer extends Thread {

  public static final String VERSION="2.0.0001";

  int    port;
  String useaddr;
  Socket conn;
  
  /**
   * Class bytes keyed by dotted class name, filled by getClassDataForName; this map belongs to one
   * instance, so each connection starts with it empty.
   */
  HashMap classPack=new HashMap();
  /**
   * Cached version strings by class name, including "N/A" for a class found in neither jar.
   */
  HashMap versions =new HashMap();
  Digest digest    =new SHA1Digest();
  
  /**
   * Set in run_server and read by every connection thread.
   */
  static JarFile packWAM,packBC;
  
  private void debugmsg(String text,int level) {WAM_Server.debugmsg("CCSV: ",text,level); }
  
  /**
   * generator for server socket
   */
  public ClientClassServer(String useaddr,int port) {
    this.useaddr=useaddr;
    this.port=port;
  }
  
  /**
   * generator for client socket
   */
  public ClientClassServer(Socket conn) {
    this.conn=conn;
  }
  
  /**
   * runs the server socket, or handles a single connection if no port is set
   */
  public void run() {
    // The socket constructor leaves port at 0, which selects the single-connection path.
    if (port!=0) run_server(); else run_conn();
  }
  
  private void run_server() {
    try {
      packBC=new JarFile("classes/BC118.jar");
      packWAM=new JarFile("classes/WAM_Server.jar");
      
      ServerSocket ccsSocket=new ServerSocket(port);
      debugmsg("CCServer started on port "+port,0);
      Socket socket;
      // accept blocks until a client connects and does not return null, so the loop ends only
      // through an exception, after which the process exits with status 1.
      while ((socket=ccsSocket.accept())!=null)
        new ClientClassServer(socket).start();
      } catch(Exception e) {e.printStackTrace();}
    System.out.println("ClientClassServer died!");
    System.exit(1);
  }
  
  private void run_conn() {
    try {
      DataInputStream dis=new DataInputStream(conn.getInputStream());
      DataOutputStream dos=new DataOutputStream(conn.getOutputStream());
      // A UTF command comes first; "checkmult" is followed by an int count and that many
      // name/version UTF pairs, and "get" by one name/version pair; any other command gets no
      // reply.
      String command=dis.readUTF();
      
      if (command.equals("checkmult")) {
        debugmsg("multiple check request",3);
        int num=dis.readInt();
        for(int i=0;i<num;i++) {
          String classname=dis.readUTF();
          String storedVer=dis.readUTF();
          byte[] classdata=getClassDataForName(classname);
          // One int per pair in request order: 1 when the client's stored version matches the
          // current one, 0 otherwise.
          if (storedVer.equals(getVersion(classname,classdata))) {
            dos.writeInt(1);
            } else {
            dos.writeInt(0);
            }
          }
        }
      
      if (command.equals("get")) {
        String classname=dis.readUTF();
        String storedVer=dis.readUTF();
        byte[] classdata=getClassDataForName(classname);
        // Replies to "get": 0 means unchanged, -1 means not found, and otherwise a length, that
        // many class bytes and the new version string follow.
        if (storedVer.equals(getVersion(classname,classdata))) {
          debugmsg("request for "+classname+" stored "+storedVer+" unchanged",3);
          dos.writeInt(0);
          } else {
          if (classdata!=null) {
            dos.writeInt(classdata.length);
            dos.write(classdata);
            dos.writeUTF(getVersion(classname,classdata));
            debugmsg("request for "+classname+" stored "+storedVer+" new version "+getVersion(classname,classdata)+" sent",3);
          } else
            {
            dos.writeInt(-1);
            debugmsg("request for "+classname+" stored "+storedVer+" not found on server",0);
            }
          }
        }
      conn.close();
      } catch (Exception e) {e.printStackTrace();}
    }

  private String getVersion(String classname,byte[] classdata) {
    if (versions.get(classname)!=null)
      return (String)versions.get(classname);
    String ret="N/A";
    if (classdata!=null) {
      // doFinal writes the hash and resets the digest for the next class; each instance's digest
      // is used only by its own connection thread.
      digest.update(classdata,0,classdata.length);
      byte[] hash=new byte[digest.getDigestSize()];
      digest.doFinal(hash,0);
      ret=new String(Base64.encode(hash));
      }
    versions.put(classname,ret);
    return ret;
  }
  
  private byte[] getClassDataForName(String classname) {
    byte[] ret=null;
    ret=(byte[])classPack.get(classname);
    // For example "server.WAM_Server" becomes "server/WAM_Server.class".
    String fname=classname.replace('.','/')+".class";
    if (ret==null) {
      try {
        // The BC jar is searched first; a missing entry makes getEntry return null, the next line
        // throws, and the catch leaves ret null so the WAM jar is tried.
        ZipEntry zipClass=packBC.getEntry(fname);
        DataInputStream dis=new DataInputStream(packBC.getInputStream(zipClass));
        ret=new byte[(int)zipClass.getSize()];
        dis.readFully(ret);
        classPack.put(classname,ret);
        } catch (Exception e) {ret=null;}
      }
    if (ret==null) {
      try {
        ZipEntry zipClass=packWAM.getEntry(fname);
        DataInputStream dis=new DataInputStream(packWAM.getInputStream(zipClass));
        ret=new byte[(int)zipClass.getSize()];
        dis.readFully(ret);
        classPack.put(classname,ret);
      } catch (Exception e) {ret=null;}
    }
    return ret;
    }
  
  }
