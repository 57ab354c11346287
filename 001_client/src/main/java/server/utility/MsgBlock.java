package server.utility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import server.WAM_Module;
import server.WAM_Server;

/**
 * This class represents a message to be sent by the networking system.
 * As there are several different types of data to be sent, a special
 * representation was set up to make handling easier. Simply create
 * a MsgBlock with createMessage() when you want to send a message and fill it with the 
 * desired data by using the addLine, addByte, addChar [...] methods.
 * To make debugging a little easier, you can add one or more lines
 * by using addLine() at any time. Of course, the receiving end needs
 * to know how to break apart the bytearray again, so it should be
 * documented for the methods that send and receive the messages which
 * data is included at what position.
 *
 * There are additional access types, recipient and some additional info
 * associated with each Message. They can be used to control access and
 * send the message to some other users than the local user client.
 *
 */
public class MsgBlock
{
    public static final String VERSION = "2.0.0001";

    String msgCode;

    private ByteArrayOutputStream messageBuffer;
    /**
     * Saved outer stream and buffer while an s-command is open; messageS is non-null only between
     * beginSCommand and endSCommand.
     */
    private ByteArrayOutputStream messageBufferS;
    private DataOutputStream message;
    private DataOutputStream messageS;

    int messageID = 0;
    WAM_Module origin;
    String recip = null;
    int accessmin = 0;
    int accessmax = 0;
    boolean sign = false;
    boolean crypt = false;

    /**
     * Private, so blocks are created only through createMessage, createError or getClone.
     */
    private MsgBlock()
    {
        messageBuffer = new ByteArrayOutputStream();
        message = new DataOutputStream(messageBuffer);
        messageS = null;
    }
    
    /**
     * Copies the payload through getMessage, so a set override becomes the clone's payload bytes
     * while the clone itself has no override.
     */
    public MsgBlock getClone()
    {
        MsgBlock newBlock = new MsgBlock();
        newBlock.addBinary(this.getMessage());
        newBlock.messageID = messageID;
        newBlock.recip = recip;
        newBlock.origin = origin;
        newBlock.msgCode = msgCode;
        newBlock.accessmin = accessmin;
        newBlock.accessmax = accessmax;
        newBlock.sign = sign;
        newBlock.crypt = crypt;
        return newBlock;
    }
    
    public static MsgBlock createMessage(WAM_Module origin, String msgCode)
    {
        MsgBlock ret = new MsgBlock();
        ret.msgCode = msgCode;
        ret.origin = origin;
        return ret;
    }

    public static MsgBlock createError(WAM_Module origin, String msgCode, String info)
    {
        // The payload is a single UTF line with the text for msgCode from MsgCodeFactory, or
        // "Unknown MsgCode" if it cannot be resolved.
        return MsgBlock.createMessage(origin, msgCode).addLine(MsgCodeFactory.getMsgCode(msgCode,info));
    }

    public static MsgBlock createMessage(String msgCode)
    {
        return MsgBlock.createMessage(null, msgCode);
    }

    public static MsgBlock createError(String msgCode, String info)
    {
        return MsgBlock.createError(null, msgCode, info);
    }

    /**<b>DEPRECATED -- use addLine instead</b><br>Adds a line to the MsgBlock, written as UTF.
     */
    public MsgBlock addline(String line)
    {
        // writeUTF writes a two-byte length and then modified UTF-8. A string whose encoded form
        // exceeds 65535 bytes throws UTFDataFormatException, which is swallowed, so nothing is
        // written. A null line throws NullPointerException, which is not caught.
        try
        {
            message.writeUTF(line);
        }
        catch (IOException ex)
        {
            // No error generated -- throwing exceptions here is certainly the worst idea.
        }
        return this;
    }

    /**<b>DEPRECATED -- use addLine instead</b><br>Adds several lines to the MsgBlock, each written as UTF.
     */
    public MsgBlock addline(String[] lines)
    {
        // A null array throws NullPointerException. A line that fails to write is skipped and the
        // rest are still written.
        for (int i=0; i<lines.length; i++)
        {
            try
            {
                message.writeUTF(lines[i]);
            }
            catch (IOException ex)
            {
            }
        }
        return this;
    }

    /**
     * Adds a line to the MsgBlock, written as UTF.
     */
    public MsgBlock addLine(String line)
    {
        return addline(line);
    }

    /** The same as addLine(String), for each given line.
     */
    public MsgBlock addLine(String[] lines)
    {
        return addline(lines);
    }


    /**
     * Adds a boolean value.
     */
    public MsgBlock addBoolean(boolean data)
    {
        try
        {
            message.writeBoolean(data);
        }
        catch (IOException ex)
        {
        }
        return this;
    }

    /**
     * Adds a byte value.
     */
    public MsgBlock addByte(byte data)
    {
        try
        {
            message.writeByte(data);
        }
        catch (IOException ex)
        {
        }
        return this;
    }

    /**
     * Adds a char value.
     */
    public MsgBlock addChar(char data)
    {
        try
        {
            // Written as two bytes, high byte first.
            message.writeChar(data);
        }
        catch (IOException ex)
        {
        }
        return this;
    }

    /**
     * Adds a double value.
     */
    public MsgBlock addDouble(double data)
    {
        try
        {
            message.writeDouble(data);
        }
        catch (IOException ex)
        {
        }
        return this;
    }

    /**
     * Adds a float value.
     */
    public MsgBlock addFloat(float data)
    {
        try
        {
            message.writeFloat(data);
        }
        catch (IOException ex)
        {
        }
        return this;
    }

    /**
     * Adds a int value.
     */
    public MsgBlock addInt(int data)
    {
        try
        {
            message.writeInt(data);
        }
        catch (IOException ex)
        {
        }
        return this;
    }

    /**
     * Adds a long value.
     */
    public MsgBlock addLong(long data)
    {
        try
        {
            message.writeLong(data);
        }
        catch (IOException ex)
        {
        }
        return this;
    }

    /**
     * Adds a short value.
     */
    public MsgBlock addShort(short data)
    {
        try
        {
            message.writeShort(data);
        }
        catch (IOException ex)
        {
        }
        return this;
    }

    /**
     * Adds a byte value. Converts int value to byte by truncation.
     */
    public MsgBlock addByte(int data)
    {
        try
        {
            // Only the low 8 bits are kept, e.g. 300 is written as 44.
            message.writeByte((byte) data);
        }
        catch (IOException ex)
        {
        }
        return this;
    }

    /**
     * Adds a short value. Converts int value to short by truncation.
     */
    public MsgBlock addShort(int data)
    {
        try
        {
            // Only the low 16 bits are kept, e.g. 70000 is written as 4464.
            message.writeShort((short) data);
        }
        catch (IOException ex)
        {
        }
        return this;
    }

    /**
     * Adds binary data. The array is added at the current position
     * of the stream.
     */
    public MsgBlock addBinary(byte[] data)
    {
        try
        {
            // A null array throws NullPointerException, which is not caught.
            message.write(data, 0, data.length);
        }
        catch (IOException ex)
        {
        }
        return this;
    }

    /**
     * Adds binary text data. This function is not recommended! It should only
     * be used if it can be reasonably ensured that the added binary data 
     * carries only ASCII values. USE WITH CARE!<br/>
     * Only the low byte of each character is written, without any
     * length prefix.
     */
    public MsgBlock addBinaryText(String data)
    {
        try
        {
            // Each char loses its high byte, e.g. 0x263A is written as 0x3A.
            message.writeBytes(data);
        }
        catch (IOException ex)
        {
        }
        return this;
    }


    /**
     * Sets the recipient of the message.
     */
    public MsgBlock setRecipient(String recip)
    {
        this.recip = recip;
        return this;
    }

    /**
     * Sets the minimum and maximum required access levels of the message.
     * Defaults to 0.
     */
    public MsgBlock setAccessRequirement(int min, int max)
    {
        accessmin = min;
        accessmax = max;
        return this;
    }

    /**
     * Sets the MessageID.
     */
    public MsgBlock setMsgID(int mID)
    {
        this.messageID = mID;
        return this;
    }

    /**
     * Sets an indicator showing wether the message needs to be signed.
     * The setting defaults to false.
     */
    public MsgBlock sign(boolean val)
    {
        sign = val;
        return this;
    }

    /**
     * Sets an indicator showing wether the message needs to be encrypted.
     * The setting defaults to false.
     */
    public MsgBlock crypt(boolean val)
    {
        crypt = val;
        return this;
    }
    
    
    /**
     * Writes the s-command header (sID, length placeholder, cmd) and redirects
     * further data into a separate buffer until endSCommand() is called.
     */
    public MsgBlock beginSCommand(int sID, int cmd)
    {
        // Header layout is 1 byte sID, a 4-byte -1, then 1 byte cmd. The -1 is never overwritten;
        // endSCommand writes the real length after cmd.
        addByte((byte) sID);
        addInt(-1);
        addByte((byte) cmd);
        // Only one level is kept: a second beginSCommand before endSCommand replaces the saved
        // outer stream and the outer data is lost.
        messageS = message;
        messageBufferS = messageBuffer;
        messageBuffer = new ByteArrayOutputStream();
        message = new DataOutputStream(messageBuffer);
        return this;
    }
    
    /**
     * Closes the open s-command and appends its length and data to the message.
     */
    public MsgBlock endSCommand()
    {
        // Must follow beginSCommand. Otherwise messageS is null, message becomes null, and the
        // addInt below throws NullPointerException.
        byte[] cmdBlock = messageBuffer.toByteArray();
        message = messageS;
        messageBuffer = messageBufferS;
        messageS = null;
        // E.g. three addInt calls inside the s-command give a length of 12 followed by those 12
        // bytes.
        addInt(cmdBlock.length);
        addBinary(cmdBlock);
        return this;
    }
        
    

    /**
     * Checks if this MsgBlock originated from a error.
     */
    public boolean isError()
    {
        // True when msgCode has '!' at index 3. Shorter codes give false, and a null msgCode
        // throws NullPointerException.
        return msgCode.startsWith("!", 3);
    }

    /**
     * Checks if this Block causes a shutdown because of a fatal error.
     */
    public boolean isFatal()
    {
        // Checks for "!!!" at indices 1 to 3, so every fatal code is also an error.
        return msgCode.startsWith("!!!", 1);
    }

    /**
     * While set, getMessage returns these bytes instead of the built data. add calls still write
     * to the buffer, and that data reappears after resetOverride.
     */
    byte[] override = null;

    public void setMsgOverride(byte[] override)
    {
        this.override = override;
    }

    public void resetOverride()
    {
        override = null;
    }
    
    /**
     * Returns the complete message block, or the override data if one is set.
     */
    public byte[] getMessage()
    {
        if (override != null)
        {
            // Returns the stored array itself, whereas the branch below returns a fresh copy.
            return override;
        }
        return messageBuffer.toByteArray();
    }

    /**Returns the return type of the message.
     */
    public String getReturnType()
    {
        return msgCode;
    }

    /**
     * Returns the recipient for the message.
     */
    public String getRecipient()
    {
        return recip;
    }

    /**
     * Returns the messageID of the message. It defaults to 0.
     */
    public int getMsgID()
    {
        return messageID;
    }

    /**
     * Gets the minimum access value.
     */
    public int getMinAccess()
    {
        return accessmin;
    }

    /**
     * Gets the maximum acess value.
     */
    public int getMaxAccess()
    {
        return accessmax;
    }

    /**
     * Returns the origin of the MsgBlock.
     */
    public WAM_Module getModule()
    {
        return origin;
    }

    /**
     * Returns true if the message needs to be signed.
     */
    public boolean sign()
    {
        return sign;
    }

    /**
     * Returns true if the message needs to be encrypted.
     */
    public boolean crypt()
    {
        return crypt;
    }

    /**
     * Broadcasts this MsgBlock.
     * If an s-command is still open, it will automatically
     * be terminated.
     */
    public MsgBlock broadcast()
    {
        // Closes the s-command first so its length and data land in the outer buffer before
        // sending.
        if (messageS != null)
        {
            endSCommand();
        }
        WAM_Server.ioServer.send(this);
        return this;
    }

    /**
     * Broadcasts this MsgBlock while setting the recipient
     * to the given value.
     * This means that you can use the following shortcut if you
     * need to set recipient, too: .broadcast("recipient")<br>
     * If an s-command is still open, it will automatically
     * be terminated.
     */
    public MsgBlock broadcast(String recip)
    {
        // The recipient stays set on this block after sending.
        setRecipient(recip);
        return broadcast();
    }

    /**
     * Broadcasts this MsgBlock while setting the required access level.
     * This means that you can use the following shortcut if you
     * need to set the access level, too: .broadcast(2,0)<br>
     * If an s-command is still open, it will automatically
     * be terminated.
     */
    public MsgBlock broadcast(int min, int max)
    {
        setAccessRequirement(min, max);
        return broadcast();
    }
    
    /**
     * Broadcasts this MsgBlock while setting the recipient
     * to the given value and the access level appropriately.
     * If an s-command is still open, it will automatically
     * be terminated.
     */
    public MsgBlock broadcast(String recip, int min, int max)
    {
        setRecipient(recip);
        setAccessRequirement(min, max);
        return broadcast();
    }
}
