package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import server.utility.MsgBlock;

import utility.Crypt;
import utility.HeartBeat;

/**
 * The IOServer Class.
 * Represents the main Connection Scheduler of the Server
 * Accepts and opens new Conns, manages current Conns
 * Sends Messages and Heartbeat Messages
 */
public class IOServer extends Thread {
    //Version Identifier
    public static final String VERSION = "2.0.0001";
    //HeartBeat for IO
    public static HeartBeat heartbeat;

    //Keys the Server uses
    AsymmetricCipherKeyPair serverKeyPair;
    byte[] serverPubKey;

    //Crypt-Classes the Server uses
    BufferedBlockCipher symCipher = new BufferedBlockCipher(new IDEAEngine());
    Digest digest = new SHA1Digest();
    AsymmetricBlockCipher asymCipher = new RSAEngine();

    //Randomizer the Server uses
    Random randomizer;

    //Connection Counter, needed for Connection Names
    int connCounter;

    //Server Settings
    int port;
    String useaddr;

    //List of Active Connections
    private HashSet aConns;

    //Removes Connection from the List
    public synchronized boolean connListRemove(Object what) {
        return aConns.remove(what);
    }

    //Adds Connection to the List
    public synchronized boolean connListAdd(Object what) {
        return aConns.add(what);
    }

    //Returns a Copy of the List as Array
    public synchronized Object[] connListGet() {
        return aConns.toArray();
    }

    //Debugs Message with Level
    private void debugmsg(String text, int level) {
        WAM_Server.debugmsg("IOSV: ", text, level);
    }

    /**
     * The IOServer Constructor
     *
     * @param port    port to listen on
     * @param useaddr address to bind to, or null for all
     */
    public IOServer(int port, String useaddr) {
        this.port = port;
        this.useaddr = useaddr;
        aConns = new HashSet<>();
        randomizer = new SecureRandom();
    }

    //Prepares Crypt from Crypt Class
    private byte[] blk_cryptpre(byte[] input) {
        return Crypt.blk_cryptpre(input, WAM_Server.ioServer.randomizer, symCipher);
    }

    //Signs with the Server Key through Crypt Class
    private byte[] blk_sign(byte[] input) {
        return Crypt.blk_sign(input, digest, asymCipher, serverKeyPair);
    }

    /**
     * Sends a Message
     *
     * @param orMsg Message To Send
     */
    //MsgBlock Send Method
    //First Stores Clone in New MsgBlock
    public synchronized void send(MsgBlock orMsg) {
        MsgBlock msg = orMsg.getClone();
        if (msg.getMsgID() == -1) {
            return;
        }
        //Initializes Iterator for Connections
        Iterator it = aConns.iterator();
        String recip = msg.getRecipient();
        boolean synch = msg.getReturnType().equals("SYNCH");
        boolean exclRecip = false;
        //A leading "!" means: send to all except this Recipient
        if ((recip != null) && recip.startsWith("!")) {
            recip = recip.substring(1);
            exclRecip = true;
        }
        WAM_Module mod = msg.getModule();
        int sID = (mod == null) ? 0 : mod.getNumber();
        debugmsg(((synch) ? "Synch" : "Send") + " request from " + ((mod == null) ? "System" : mod.getName()) + " to " + ((recip == null) ? "ALL" : ((exclRecip) ? "all except " : "") + recip), 2);
        int accessmin = msg.getMinAccess();
        int accessmax = msg.getMaxAccess();

        //Signs and Crypts Messages
        if (msg.sign()) {
            msg.setMsgOverride(blk_sign(msg.getMessage()));
        }
        if (msg.crypt()) {
            msg.setMsgOverride(blk_cryptpre(msg.getMessage()));
        }
        //Iterates through and checks for parameters for Conns to Send
        while (it.hasNext()) {
            IOConn conn = (IOConn) it.next();
            //Skips and removes Null conns
            if (conn == null) {
                it.remove();
                continue;
            }//Starts Checking for Access Levels of Message
            int effAcc = (sID == 0) ? conn.getAccessLvl(null) : conn.getAccessLvl(mod.getName());
            //Checks Access Level and Recipient
            if ((effAcc > ((synch) ? 6 : 0)) && ((recip == null) || (conn.userName.equals(recip) != exclRecip)) && ((accessmin == 0) || (effAcc >= accessmin)) && ((accessmax == 0) || (effAcc <= accessmax))) {
                //Schedules new Message for Module to Send
                conn.modOutput(msg);
                debugmsg("Called " + conn.userName, 3);
            }
        }
    }

    /**
     * Starts the IOServer and generates keys (if necessary)
     */
    //Runs the Scheduler Thread for Adding New Conns
    public void run() {
        File keyfile = new File("resource/IOServer.keys");

        try {
            if (keyfile.exists()) {
                debugmsg("Loading keypairs", 0);
                DataInputStream dis = new DataInputStream(new FileInputStream(keyfile));
                BigInteger mod = new BigInteger(dis.readUTF(), 16);
                BigInteger pubE = new BigInteger(dis.readUTF(), 16);
                BigInteger prvE = new BigInteger(dis.readUTF(), 16);
                BigInteger p = new BigInteger(dis.readUTF(), 16);
                BigInteger q = new BigInteger(dis.readUTF(), 16);
                BigInteger pExp = new BigInteger(dis.readUTF(), 16);
                BigInteger qExp = new BigInteger(dis.readUTF(), 16);
                BigInteger qInv = new BigInteger(dis.readUTF(), 16);
                serverKeyPair = new AsymmetricCipherKeyPair(new RSAKeyParameters(false, mod, pubE), new RSAPrivateCrtKeyParameters(mod, pubE, prvE, p, q, pExp, qExp, qInv));
                serverPubKey = ((RSAKeyParameters) serverKeyPair.getPublic()).getModulus().toByteArray();
                dis.close();
            }
        } catch (IOException e) {
            debugmsg("Couldn't read keyfile...", 0);
        }
        if (serverKeyPair == null) {
            debugmsg("Creating keypairs", 0);
            RSAKeyPairGenerator pGen = new RSAKeyPairGenerator();
            RSAKeyGenerationParameters genParam = new RSAKeyGenerationParameters(BigInteger.valueOf(0x29), new SecureRandom(), Crypt.ASYMKEYLEN, 25);
            pGen.init(genParam);
            serverKeyPair = pGen.generateKeyPair();
            serverPubKey = ((RSAKeyParameters) serverKeyPair.getPublic()).getModulus().toByteArray();
            try {
                DataOutputStream dos = new DataOutputStream(new FileOutputStream(keyfile));
                dos.writeUTF(((RSAPrivateCrtKeyParameters) serverKeyPair.getPrivate()).getModulus().toString(16));
                dos.writeUTF(((RSAPrivateCrtKeyParameters) serverKeyPair.getPrivate()).getPublicExponent().toString(16));
                dos.writeUTF(((RSAPrivateCrtKeyParameters) serverKeyPair.getPrivate()).getExponent().toString(16));
                dos.writeUTF(((RSAPrivateCrtKeyParameters) serverKeyPair.getPrivate()).getP().toString(16));
                dos.writeUTF(((RSAPrivateCrtKeyParameters) serverKeyPair.getPrivate()).getQ().toString(16));
                dos.writeUTF(((RSAPrivateCrtKeyParameters) serverKeyPair.getPrivate()).getDP().toString(16));
                dos.writeUTF(((RSAPrivateCrtKeyParameters) serverKeyPair.getPrivate()).getDQ().toString(16));
                dos.writeUTF(((RSAPrivateCrtKeyParameters) serverKeyPair.getPrivate()).getQInv().toString(16));
                dos.close();
            } catch (IOException e) {
                debugmsg("Couldn't write keyfile...", 0);
            }
        }
        //HeartBeat Ping Server Code
        heartbeat = new HeartBeat(10000);
        heartbeat.addAction(new Runnable() {
            public void run() {
                Object[] conns = aConns.toArray();
                for (int i = 0; i < conns.length; i++) {
                    ((IOConn) conns[i]).ping();
                }
            }
        });
        //Opens the Server Socket and accepts new Conns
        try {
            ServerSocket server1 = null;
            if (useaddr == null) {
                server1 = new ServerSocket(port, 500);
            } else {
                server1 = new ServerSocket(port, 500, InetAddress.getByName(useaddr));
            }
            debugmsg("Local IP Adress: " + server1.getInetAddress().getHostAddress(), 1);
            debugmsg("Waiting for Conn on " + port, 1);
            while (true) {
                Socket sock = server1.accept();
                debugmsg("Connection from " + sock.getInetAddress().getHostAddress(), 0);
                new IOConn(sock, ++connCounter, true).start();
                debugmsg("IOConn #" + connCounter + " started", 2);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
