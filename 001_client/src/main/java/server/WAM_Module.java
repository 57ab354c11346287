package server;

import java.io.DataInputStream;

import server.utility.DeviceProperties;
import server.utility.MsgBlock;

/**
 * The WAM_Module Interface
 */
public interface WAM_Module {
    //Version ID
    public static final String VERSION = "2.0.0001";

    //Security Flags
    public static final byte SIGNED = 0x01;
    public static final byte CRYPTED = 0x02;
    public static final byte SNC = (SIGNED | CRYPTED);

    /**
     * Gets the Modules short Name
     *
     * @return Modul Name
     */
    //Returns Name of Module
    public String getName();

    /**
     * Gets the Modules unique Number
     *
     * @return Modul Index
     */
    //Returns Index of Module
    public int getNumber();

    /**
     * Registers a user to the module
     *
     * @return the access level the user gets in the module
     */
    //Registers the user in "user" with the access level in "accessType"
    public int register(String user, int accessType);

    /**
     * Unregisters a user from the module
     */
    //UnRegisters the user in "user"
    public void unregister(String user);

    /**
     * Getter for the Modules time out delay.
     */
    //Returns Time Out Delay of Module
    public long timeOutDelay();

    /**
     * Processes the Message sent from the client.
     *
     * @param data    Payload to process
     * @param sender  Responsible user
     * @param accessType the sender's access level in this module
     * @param client  Client device properties
     * @param secinfo bit-field of SIGNED and CRYPTED to determine if the encryption and signing was performed correctly
     * @return The answer
     */
    //Processes Message From Conn To Module
    public MsgBlock process(DataInputStream data, String sender, int accessType, DeviceProperties client, byte secinfo);

    //Requests Update from Module
    public MsgBlock update(DeviceProperties client);

    //Requests Status from Module
    public MsgBlock status(DeviceProperties client, String user);

    //Does Full or Semi-Full Update from Module
    public MsgBlock synch(String receiver, boolean onlyChanges);
}
