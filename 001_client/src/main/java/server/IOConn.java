package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

import server.usermgt.User;
import server.usermgt.UserRegistry;
import server.utility.DeviceProperties;
import server.utility.MsgBlock;
import server.utility.MsgCodeFactory;

import utility.Crypt;
import utility.DataIOStream;

/**
 * Handles the incoming connections on a socket and
 * processes them, exchanging data with the correct
 * (according to the Messages) modules.
 * The class is built to represent one connection. It
 * knows two threads, one for incoming messages, and
 * one for outgoing messages.
 */
public class IOConn extends Thread {

    /** Stores the Input and Output streams and connects them to the socket */
    public Socket sock;

    /** A convenient wrapper for DataInputStream and DataOutputStream */
    public DataIOStream sockIO;

    /** The Writer where Connection logs get written to */
    public PrintWriter logfile;

    /** The address of the client connected to this socket */
    public String addr;

    /** The name of the client connected to this socket */
    public String userName;

    /** The number of this connection - used in output methods */
    public int connNum;

    /** The User that is associated with this connection */
    public User corrUser;

    // The following information is used to manage the protocol and encryption

    public static final String VERSION = "2.0.0001";
    public byte[] randomBytes;
    private AsymmetricCipherKeyPair serverKeyPair;
    private CipherParameters clientKey;
    boolean crypted;
    boolean signed;
    long tsRec;
    long tsSent;

    /** Use this method to print debug messages to stdout */
    private void debugmsg (String msg, int prio) {
        WAM_Server.debugmsg("IOCN: (" + connNum + ") ", msg, prio);
    }

    /** Use this method to print info into the logfile */
    private void logConn (String msg) {
        if (logfile != null)
            logfile.println("[" + msg + "]");
    }

    public HashMap effAccess = new HashMap();

    public DeviceProperties equipment = new DeviceProperties();

    public LinkedList boundMod = new LinkedList();

    boolean active = false;
    /**
     * Creates a new connection-handler for the given socket,
     * also uses this IOConn's index for the debugging messages
     * @param sock The already listening socet
     * @param connNum This IOConn's number
     * @param logged Whether the conn should be logged
     */
    public IOConn (Socket sock, int connNum, boolean logged) {
        this.connNum = connNum;
        this.sock = sock;
        this.addr = sock.getInetAddress().getHostAddress();
        try {
            if (logged)
                logfile = new PrintWriter(
                        new FileOutputStream("logfiles/CONN" + connNum + ".log")
                );
            sockIO = new DataIOStream(
                    sock.getInputStream(),
                    sock.getOutputStream(),
                    logfile
            );
        } catch (IOException e) {
            debugmsg("Exception while connecting: " + e, 0);
        }
    }

    /**
     * This class is used for MessageError exceptions.
     * It simply stores an String ID and an explanation.
     */
    static class MessageError extends Error {
        MessageError(String id, String expl) {
            super(MsgCodeFactory.getMsgCode(id, expl));
            this.id = id;
            this.expl = expl;
        }
        String getErrorID () {return id;}
        String getErrorExpl () {return expl;}
        String id;
        String expl;
    }

    /**
     * This method is called from modules to send data back to the client.
     * It calls {@link MessageQueue#addMessage(MsgBlock)} of it's Queue object so that
     * the Message waits to be processed and cached in the queue.
     */
    synchronized void modOutput (MsgBlock msg) {
        msgQueue.addMessage(msg);
    }

    /**
     * The MsgQueue handles the output data of the IOConn.
     * (OUT     IOConn       MQueue       MQThread
     * data--->--------->--------------->-------------> )
     * This Queue is based on a List of MessageBlocks
     * with an additional output-Thread that (by itself) inserts
     * them into the Stream to the client as soon as it can do so.
     */
    static class MessageQueue extends Thread {

        /** creates a Queue for a given IOConn */
        MessageQueue (IOConn parent) {
            this.conn = parent;
            messages = new LinkedList();
            active = true;
            start();
        }

        /**
         * MessageQueue always runs, outputting data and waiting
         * for data. If it receives a null-Value from the Queue
         * then it's a shutdown-signal (which normally never happens)
         */
        public void run () {
            while (active)
                msgOutput(getMessage());
        }

        /**
         * Outputs the given message block to the client.
         * If the Message has a invalid type/ID no action is taken.
         * If cryption is specified then the data block is
         * post-encrypted before sending.
         * The message is then flushed out.
         */
        private void msgOutput (MsgBlock msg) {
            if (msg == null) return;
            if (msg.getMsgID() == -1) return;
            conn.debugmsg("Sending message: mID=" + msg.getMsgID() + ", code=" + msg.getReturnType(), 4);
            try {
                conn.sockIO.writeByte((byte)
                        (msg.getModule() == null ? 0 : msg.getModule().getNumber()), "sid");
                conn.sockIO.writeLong(System.currentTimeMillis(), "sendts");
                conn.sockIO.writeInt(msg.getMsgID(), "mid");
                conn.sockIO.writeUTF(msg.getReturnType(), "msgcode");
                byte[] data = msg.getMessage();
                if (data != null) {
                    if (data.length != 0) {
                        if (msg.crypt())
                            data = conn.blk_cryptpost(data);
                        conn.sockIO.writeInt(data.length, "datalength");
                        conn.sockIO.write(data, 0, data.length, "data");
                        conn.sockIO.writeByte((byte) (msg.sign() ? 1 : 0), "signed");
                        conn.sockIO.writeByte((byte) (msg.crypt() ? 1 : 0), "crypted");
                    } else
                        conn.sockIO.writeInt(0, "nodata");
                } else
                    conn.sockIO.writeInt(0, "nodata");
                conn.sockIO.flush();
            } catch (Exception e) {
                conn.debugmsg("(MQ) Couldn't Deliver Message: " + e, 0);
            }
        }
        /**
         * Waits for a Message. The message is send by the {@link IOConn#modOutput(MsgBlock)} method
         * which moves it into the Queue.
         * This is the synchronization point for these two methods.
         * @return The Message-Object that is next in the Queue, or null after shutdown.
         */
        synchronized MsgBlock getMessage () {
            while ((messages.size() < 1) && active)
                try {wait();} catch (InterruptedException ignore) {}
            if (!active) return null;
            return (MsgBlock) messages.removeFirst();
        }
        /**
         * Adds a MessageBlock to the Queue.
         * @param msg The Block that has to be placed into the Queue.
         * This method is only called from IOConn#modOutput.
         * It *should* not be called from anywhere else.
         */
        synchronized void addMessage (MsgBlock msg) {
            messages.addLast(msg);
            notifyAll();
        }
        /**
         * Shuts down output, so the Output-Thread can stop.
         */
        synchronized void shutdown () {
            active = false;
            notify();
        }

        private final IOConn conn;
        /** The list that stores the messages */
        private LinkedList messages;
        private boolean active;
    }

    /**
     * This is the message-queue for the connection. Acts asynchronically to {@link IOConn#modOutput}.
     */
    public MessageQueue msgQueue = new MessageQueue(this);

    /** If this is set to "true", the connection will be closed */
    public boolean close = false;

    AsymmetricBlockCipher asymCipher = new RSAEngine();
    BufferedBlockCipher symCipher = new BufferedBlockCipher(new IDEAEngine());
    Digest digest = new SHA1Digest();

    /**
     * The run-method which starts off the listener-thread that handles all the incoming messages that the client sends.
     * This method first performs the handshake with the client, sending the connection
     * information and receivving information from the client (e.g. the protocol version number).
     * If the server and the client are compatible, the communication continues by the server sending
     * the modules it controlls to the client.
     * With this information the client can craft the menu that the user can access.
     * After all necessary data is transmitted, the server starts listening to commands.
     * This method returns when the client disconnects (or an error occurs), logs the user off
     * and removes this connection from the server's connection list.
     * The dispatching of requests to the correct module is also maintained by this Thread.
     */
    public void run () {
        debugmsg("Conn established, waiting for input", 2);
        randomBytes = new byte[64];
        WAM_Server.ioServer.randomizer.nextBytes(randomBytes);
        try {
            sock.setSoTimeout(15000);
            logConn("Starting logfile");
            // EXCHANGE CONNECTION INFORMATION
            if (!(sockIO.readUTF("magicword").equals("UCEP"))) {
                debugmsg("Invalid Header", 0);
                close = true;
            } else {
                byte pvmaj = sockIO.readByte("majvrs"); // PVMAJ
                byte pvmin = sockIO.readByte("minvrs"); // PVMIN
                userName = sockIO.readUTF("username"); // USRNM
                if ((pvmaj != 3) || (pvmin != 0)) {
                    debugmsg("Protocol version (" + pvmaj + "." + pvmin + ") not supported", 0);
                    close = true;
                }
            }
            if (!close) {
                debugmsg("Header ok, negotiating keys", 3);
                // ESTABLISH ENCRPYTED CONTACT
                byte[] rawPubKey = new byte[129]; // PUBKY
                sockIO.readFully(rawPubKey, "pubkey/client");
                clientKey = new RSAKeyParameters(
                        false,
                        new BigInteger(rawPubKey),
                        BigInteger.valueOf(41)
                );
                serverKeyPair = WAM_Server.ioServer.serverKeyPair; // key does not have to be regenerated each time
                sockIO.write(WAM_Server.ioServer.serverPubKey, "pubkey/server"); // SPUBK
                byte[] send = blk_crypt(randomBytes);
                sockIO.writeInt(send.length, "length..."); // PKSLN
                sockIO.write(blk_crypt(randomBytes), "testpacket"); // PACKT
                sockIO.flush();
                // just make sure the other host responds OK
                int receiveLength = sockIO.readInt("length..."); // PKRLN
                byte[] receive = readBlock(receiveLength, "testpacket-return"); // REPKT
                receive = blk_decrypt(receive);
                boolean correct = true;
                for (int i = 0; i < 64; ++i)
                    if (receive[i] != randomBytes[i])
                        correct = false;
                if (!correct) {
                    debugmsg("Key negotiation failed", 0);
                    close = true;
                }
            }
            if (!close) {
                debugmsg("Secure line set up, sending service information", 3);
                sock.setSoTimeout(0);
                WAM_Server.ioServer.connListAdd(this); // after this conn is usable for other "programs"
                sockIO.writeUTF("WLC", "welcome"); // WELCM
                for (int i = 0, l = WAM_Server.modList.length; i < l; ++i) {
                    if (WAM_Server.modList[i] != null) {
                        sockIO.writeByte((byte) i, "modnum"); // MODL#
                        sockIO.writeUTF(WAM_Server.modList[i].getName(), "modname"); // SRVCN
                    }
                }
                sockIO.writeByte((byte) -1, "nomoremods"); // FMODS
                // now that setup is finished and the client knows the services -> wait for messages
                debugmsg("Waiting for Commands", 3);
            }
            int msgID = 0;
            active = true;
            while (!close) try {
                byte sID       = sockIO.readByte("sid");
                tsRec          = System.currentTimeMillis();
                tsSent         = sockIO.readLong("sentts");
                msgID          = sockIO.readInt ("mid");
                byte command   = sockIO.readByte("command");
                int msgLength  = sockIO.readInt ("datalength");
                debugmsg("Got command: sID=" + sID + " mID=" + msgID + " cmd=" + command + " msgLen=" + msgLength, 4);
                byte[] message = null;
                if (msgLength != 0) {
                    message = readBlock(msgLength, "data");
                    signed  = sockIO.readByte("signed")  == 1;
                    crypted = sockIO.readByte("crypted") == 1;
                    if (crypted) {
                        if ((message = blk_decrypt(message)) == null)
                            throw new MessageError("CS!CRYPTE", "ID " + sID);
                    }
                    if (signed) {
                        if ((message = blk_verify(message)) == null) // verify has to be called after decrypt
                            throw new MessageError("CS!VALIDE", "ID " + sID);
                    }
                } else { // no data, but 2 fields also no data
                    crypted = signed = false;
                }
                WAM_Module curMod = null;
                if ((sID > 0) && (sID < WAM_Server.modList.length))
                    curMod = WAM_Server.modList[sID];
                else if (sID != 0)
                    throw new MessageError("CS!NOSRVC", "ID " + sID);
                DataInputStream messageReader = (msgLength > 0) ? new DataInputStream(new ByteArrayInputStream(message)) : null;
                MsgBlock output = MsgBlock.createError("CS!NOCMND", "ID " + command);
                switch (command) {
                    case 0x01: output = cmd_REG(curMod, messageReader); break;
                    case 0x02: output = cmd_UNR(curMod, messageReader); break;
                    case 0x03: output = cmd_SND(curMod, messageReader); break;
                    case 0x04: output = cmd_SET(curMod, messageReader); break;
                    case 0x05: output = cmd_CMD(curMod, messageReader); break;
                    case 0x06: output = cmd_RGS(curMod, messageReader); break;
                    case 0x07: output = cmd_LON(curMod, messageReader); break;
                    case 0x08: output = cmd_LOF(curMod, messageReader); break;
                    case 0x09: output = cmd_TIM(curMod, messageReader); break;
                    case 0x64: output = null; pong(); break;
                    default: debugmsg(MsgCodeFactory.getMsgCode("CS!NOCMND", "ID " + command), 0);
                }
                if (output != null) {
                    if (output.sign())
                        output.setMsgOverride(blk_sign(output.getMessage()));
                    if (output.crypt())
                        output.setMsgOverride(blk_cryptpre(output.getMessage()));
                    modOutput(output.setMsgID(msgID));
                }
            } catch (MessageError e) {
                debugmsg(e.getMessage(), 0);
                modOutput(MsgBlock.createError(e.getErrorID(), e.getErrorExpl()).setMsgID(msgID));
            }
            Thread.sleep(3000); // give the remaining messages 3 secs to get out
            sock.close();
        } catch (IOException e) {
            debugmsg("Exception while receiving: " + e, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // a connection that ended with an exception (the client went away) is closed here too
        try { sock.close(); } catch (IOException e) { }
        active = false;
        if (corrUser != null)
            UserRegistry.logoffUser(userName, this, !close);
        WAM_Server.ioServer.connListRemove(this);
        msgQueue.shutdown();
        debugmsg("Conn closed", 2);
        logConn("Logfile end");
        if (logfile != null)
            logfile.close();
    }

    int pingcnt = 0;
    int lastpingcnt = -1;
    int repeats = 0;

    public void ping () {
        if (!active)
            return;
        if (pingcnt == lastpingcnt)
            ++repeats;
        else
            repeats = 0;
        if (repeats == 3) {
            try {
                sock.close();
            } catch (Exception ignore) {}
            return;
        }
        lastpingcnt = pingcnt;
        modOutput(MsgBlock.createMessage("CS-PINGPC"));
    }

    public void pong () {
        ++pingcnt;
    }

    /**
     * Reads a block of the given length from the socket in chunks, so that
     * memory is only taken up as the data actually arrives.
     */
    private byte[] readBlock (int length, String label) throws IOException {
        if (length < 0)
            throw new IOException("Invalid block length: " + length);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            if (n != chunk.length)
                chunk = new byte[n];
            sockIO.readFully(chunk, label);
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    public void closeConn () {
        close = true;
    }

    /**
     * Returns the User's access level for the given module.
     * @param module The module to return access to
     * @param effective Whether the effective or the saved access lvl should be returned
     */
    public int getAccessLvl (String module, boolean effective) {
        if (corrUser == null)
            return -1;
        if (module == null)
            return corrUser.getGenAccess();
        if (effAccess.containsKey(module) && effective) // controls whether the serveraccess lvl for this module isn't already saved locally
            return ((Integer) effAccess.get(module)).intValue();
        else
            return corrUser.getSrvAccess(module);
    }

    /**
     * Returns the Users current accesslevel for the given module.
     * Just creates a shortcut for {@link IOConn#getAccessLvl(String, boolean)}.
     */
    public int getAccessLvl (String module) {
        return getAccessLvl(module, true);
    }

    private MsgBlock cmd_LON (WAM_Module mod, DataInputStream data) throws MessageError {
        try {
            String password = data.readUTF();
            if ((!signed) || (!crypted))
                throw new MessageError("CS!UNSUFS", null);
            if (corrUser != null)
                throw new MessageError("CS!ALRLOG", null);
            if (!UserRegistry.logonUser(userName,password,this))
                throw new MessageError("CS!LOGERR", null);
            debugmsg("User logged on as '" + userName + "'",1);
            return (MsgBlock.createMessage("CS-LOGSUC"));
        } catch (Exception e) { // if the data-stream was invalid
            throw new MessageError("CS!INVDAT", null);
        }
    }

    private MsgBlock cmd_LOF (WAM_Module mod, DataInputStream data) throws MessageError {
        try {
            if (corrUser == null)
                throw new MessageError("CS!NOTLOG", null);
            UserRegistry.logoffUser(userName,this,false);
            return (MsgBlock.createMessage("CS-LOGOFF"));
        } catch (Exception e) { // if the data-stream was invalid
            throw new MessageError("CS!INVDAT", null);
        }
    }

    private MsgBlock cmd_REG (WAM_Module mod, DataInputStream data) throws MessageError {
        try {
            int preferredAccLvl = data.readInt();
            int minimumAccLvl = data.readInt();
            if (corrUser == null)
                throw new MessageError("CS!NOTLOG", null);
            int accessType = 0;
            if (mod == null)
                throw new MessageError("CS!INVSID", null);
            if (UserRegistry.isUserBoundToModule(userName, mod.getName()))
                throw new MessageError("CS!ALRREG", null);
            if ((preferredAccLvl == 0) || (preferredAccLvl > getAccessLvl(mod.getName())))
                preferredAccLvl = getAccessLvl(mod.getName());
            if ((accessType = UserRegistry.registerUser(userName, preferredAccLvl, mod.getName())) < minimumAccLvl) {
                if (accessType > 0)
                    UserRegistry.unregisterUser(userName, mod.getName(), false);
                throw new MessageError("CS!REGERR", null);
            }
            debugmsg("User bound to '" + mod.getName() + "' as '" + userName + "', accesslevel=" + accessType, 2);
            effAccess.put(mod.getName(), new Integer(accessType));
            boundMod.add(mod);
            return MsgBlock.createMessage("CS-REGSUC").addByte(mod.getNumber());
        } catch (Exception e) { // if the data-stream was invalid
            throw new MessageError("CS!INVDAT", null);
        }
    }

    private MsgBlock cmd_UNR (WAM_Module mod, DataInputStream data) throws MessageError {
        if (corrUser == null)
            throw new MessageError("CS!NOTLOG", null);
        if (mod == null)
            throw new MessageError("CS!INVSID", null);
        if (!boundMod.contains(mod))
            throw new MessageError("CS!NOTBND", null);
        UserRegistry.unregisterUser(userName, mod.getName(), false);
        boundMod.remove(mod);
        effAccess.remove(mod.getName());
        return MsgBlock.createMessage("CS-UNRSUC").addByte(mod.getNumber());
    }

    private MsgBlock cmd_SET (WAM_Module mod, DataInputStream data) throws MessageError {
        try {
            byte pref  = data.readByte();
            int value = data.readInt();
            switch (pref) {
                case 0x1: equipment.setPreset(value);     break; // 1
                case 0x2: equipment.screensizex = value; break; // 2
                case 0x3: equipment.screensizey = value; break; // 3
                case 0x4: equipment.speed       = value; break; // 4
                default:
                    throw new MessageError("CS!NOSETN", "ID " + pref);
            }
            return MsgBlock.createMessage("CS-SETSTR");
        } catch (IOException e) { // if the data-stream was invalid
            throw new MessageError("CS!INVDAT", null);
        }
    }

    private MsgBlock cmd_SND (WAM_Module mod, DataInputStream data) throws MessageError {
        if (corrUser == null)
            throw new MessageError("CS!NOTLOG", null);
        if (mod == null)
            throw new MessageError("CS!INVSID", null);
        if (!boundMod.contains(mod))
            throw new MessageError("CS!NOTBND", null);
        return mod.process(
                data,
                userName,
                getAccessLvl(mod.getName()),
                equipment,
                (byte)((crypted ? WAM_Module.CRYPTED : 0) + (signed ? WAM_Module.SIGNED : 0)));
    }

    private MsgBlock cmd_CMD (WAM_Module mod, DataInputStream data) throws MessageError {
        try {
            byte cmd = data.readByte();
            switch (cmd) {
                case 0:
                    close = true;
                    return MsgBlock.createMessage("CS-CONCLS");
                case 1:
                    if (corrUser == null)
                        throw new MessageError("CS!NOTLOG", null);
                    if (mod == null)
                        throw new MessageError("CS!INVSID", null);
                    return mod.update(equipment);
                case 2:
                    if (corrUser == null)
                        throw new MessageError("CS!NOTLOG", null);
                    if (mod == null)
                        throw new MessageError("CS!INVSID", null);
                    return mod.status(equipment, userName);
                case 3:
                    if (corrUser == null)
                        throw new MessageError("CS!NOTLOG", null);
                    if (mod == null)
                        return MsgBlock.createMessage("CS-USRACS").addByte((byte) getAccessLvl(null));
                    else
                        return MsgBlock.createMessage(mod, "CS-USRACS").addByte((byte) getAccessLvl(mod.getName()));
                case 4:
                    if (corrUser == null)
                        throw new MessageError("CS!NOTLOG", null);
                    if (mod == null)
                        throw new MessageError("CS!INVSID", null);
                    return mod.synch(userName,false);
                case 5:
                    if (corrUser == null)
                        throw new MessageError("CS!NOTLOG", null);
                    if (mod == null)
                        throw new MessageError("CS!INVSID", null);
                    return mod.synch(userName,true);
                default:
                    throw new MessageError("CS!NOCCMD", null);
            }
        } catch (IOException e) { // if the data-stream was invalid
            throw new MessageError("CS!INVDAT", null);
        }
    }

    private MsgBlock cmd_RGS (WAM_Module mod, DataInputStream data) throws MessageError {
        if (corrUser == null)
            throw new MessageError("CS!NOTLOG", null);
        try {
            byte cmd = data.readByte();
            switch (cmd) {
                case 0: { // user gives her general data
                    String key = data.readUTF();
                    String val = data.readUTF();
                    UserRegistry.setUserData(userName, key, val);
                    MsgBlock.createMessage("SYNCH")
                        .beginSCommand(0, 6)
                            .addByte(5) // cmd: SET_USERDATA
                            .addLine(userName)
                            .addLine(key)
                            .addLine(val)
                        .broadcast("!" + userName);
                    return MsgBlock.createMessage("CS-USDSTR");
                }
                case 1: { // user requests another users general data - sanity-check needed
                    String user = data.readUTF();
                    HashMap uData = UserRegistry.getAllUserData(user);
                    if (uData == null)
                        throw new MessageError("CS!NOUSER", null);
                    MsgBlock out = MsgBlock.createMessage("CS-USDFOL").addInt(uData.keySet().size());
                    for (Iterator it = uData.keySet().iterator(); it.hasNext();) {
                        String key = (String) it.next();
                        String val = (String) uData.get(key);
                        if (val != null)
                            out.addLine(key).addLine(val);
                        else
                            out.addLine("-").addLine("-");
                    }
                    return out.addLine("username").addLine(user);
                }
                case 2: { // user requests all users available
                    ArrayList lis = UserRegistry.getAllUsers();
                    if (mod != null)
                        lis = UserRegistry.getUsersBoundToModule(mod.getName());
                    MsgBlock out = MsgBlock.createMessage(mod, "CS-USLFOL").addInt(lis.size());
                    for (Iterator it = lis.iterator(); it.hasNext();)
                        out.addLine(((User) it.next()).getName());
                    return out;
                }
                default: { // all other commands require a sufficient accessLevel
                    // in this case this is the general access lvl
                    if (getAccessLvl(null) < 7)
                        throw new MessageError("CS!SYNONL", null);
                    switch (cmd) {
                        case 3: {
                            ArrayList lis = UserRegistry.getAllUsers();
                            MsgBlock out = MsgBlock.createMessage("SYNCH");
                            for (Iterator it = lis.iterator(); it.hasNext();) {
                                User user = (User) it.next();
                                String name = user.getName();
                                if (name.equals(userName) ||
                                    ((user.getSuperUser() != null) && (user.getSuperUser().getName().equals(userName)))
                                   )
                                    continue; // prevents the users own and sub-user's rights from being re-synced
                                out.beginSCommand(0, 6) // PARAM: user name
                                    .addByte(4) // CMD: empty user
                                    .addLine(name)
                                   .endSCommand();
                                HashMap uData = UserRegistry.getAllUserData(name);
                                for (Iterator it2 = uData.keySet().iterator(); it2.hasNext();) {
                                    String vname = (String) it2.next();
                                    String value = (String) uData.get(vname);
                                    if (value != null) {
                                        out.beginSCommand(0, 6) // PARAM: user name, variable name, variable value
                                            .addByte(5) // CMD: add user data
                                            .addLine(name)
                                            .addLine(vname)
                                            .addLine(value)
                                           .endSCommand();
                                    }
                                }
                                for (Iterator it2 = UserRegistry.getBoundModulesOf(name).iterator(); it2.hasNext();) {
                                    String bMod = (String) it2.next();
                                    out.beginSCommand(0, 6) // PARAM: user name, module name
                                        .addByte(7) // CMD: add user to module
                                        .addLine(name)
                                        .addLine(bMod)
                                       .endSCommand();
                                }
                            }
                            out.broadcast(userName);
                            return MsgBlock.createMessage("CS-SYNSNT");
                        }
                        case 4: { // sub user gets registered
                            String user = data.readUTF();
                            UserRegistry.registerSubUser(userName, user);
                            return MsgBlock.createMessage("CS-SUSREG");
                        }
                        case 5: { // a user's general data is set
                            String subUser = data.readUTF();
                            String key = data.readUTF();
                            String val = data.readUTF();
                            UserRegistry.setUserData("" + subUser + " (" + userName + ")", key, val);
                            MsgBlock.createMessage("SYNCH")
                                .beginSCommand(0, 6)
                                    .addByte(5) // cmd: SET_USERDATA
                                    .addLine(subUser + " (" + userName + ")")
                                    .addLine(key)
                                    .addLine(val)
                                .broadcast("!" + userName);
                            return MsgBlock.createMessage("CS-SUDSTR");
                        }
                        case 6: { // sub user gets unregistered
                            String user = data.readUTF();
                            UserRegistry.unregisterSubUser(userName, user);
                            return MsgBlock.createMessage("CS-SUSUNR");
                        }
                        case 7: { // sub user gets bound to module
                            String user = data.readUTF();
                            String mMod = data.readUTF();
                            UserRegistry.bindSubUser(userName, user, mMod);
                            return MsgBlock.createMessage("CS-SUSBND");
                        }
                        case 8: { // sub user gets released from module
                            String user = data.readUTF();
                            String mMod = data.readUTF();
                            UserRegistry.unbindSubUser(userName, user, mMod);
                            return MsgBlock.createMessage("CS-SUSREL");
                        }
                        default: throw new MessageError("CS!NORCMD", null);
                    }
                }
            }
        } catch (IOException e) { // if the data-stream was invalid
            throw new MessageError("CS!INVDAT", null);
        }
    }

    private MsgBlock cmd_TIM (WAM_Module mod, DataInputStream data) throws MessageError {
        return MsgBlock.createMessage("CS-SETTIM").addLong(tsSent).addLong(tsRec);
    }

    // The queue thread and the connection thread share the RSA engine, so each use of it holds the
    // connection's lock.
    private synchronized byte[] blk_sign (byte[] input) {
        return Crypt.blk_sign(input, digest, asymCipher, serverKeyPair);
    }
    private synchronized byte[] blk_crypt (byte[] input) {
        return Crypt.blk_crypt(input, WAM_Server.ioServer.randomizer, asymCipher, symCipher, clientKey);
    }
    private byte[] blk_cryptpre  (byte[] input) {
        return Crypt.blk_cryptpre(input, WAM_Server.ioServer.randomizer, symCipher);
    }
    private synchronized byte[] blk_cryptpost (byte[] input) {
        return Crypt.blk_cryptpost(input, asymCipher, clientKey);
    }
    private synchronized byte[] blk_decrypt (byte[] input) {
        return Crypt.blk_decrypt(input, asymCipher, serverKeyPair, symCipher);
    }
    private synchronized byte[] blk_verify(byte[] input) {
        return Crypt.blk_verify(input, digest, asymCipher, clientKey);
    }
}
