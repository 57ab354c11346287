/*
 * Echo module for testing the message path: process returns the received string together with who
 * sent it and under which security flags, and tells all clients that input arrived. The other
 * callbacks answer with a fixed no-action message.
 */
package utility.modules;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import server.WAM_Module;
import server.utility.DeviceProperties;
import server.utility.MsgBlock;

public class Module_Loopback implements WAM_Module
{
	public static final String VERSION = "2.0.0001";
	
	Random randomizer = new Random();
	
	public Module_Loopback()
	{
		
	}

	@Override
	public String getName()
	{
		return "Loopback";
	}

	@Override
	public int getNumber()
	{
		return 127;
	}

	@Override
	public int register(String user, int accessType)
	{
		return 1;
	}

	@Override
	public void unregister(String user)
	{
	}

	@Override
	public long timeOutDelay()
	{
		return 0;
	}

	@Override
	public MsgBlock process(DataInputStream data, String user, int accessType, DeviceProperties equipment, byte flags)
	{
		try
		{
			MsgBlock ret = MsgBlock.createMessage(this, "LB-RETURN").addLine(data.readUTF());
			String info=user+"["+accessType+"]";
			// For user u1 with access type 2 and only the SIGNED bits set, the info line reads
			// u1[2](signed).
			if ((flags&SIGNED)>0) info+="(signed)";
			if ((flags&CRYPTED)>0) info+="(crypted)";
			
			ret.addLine(info);
			MsgBlock.createMessage(this, "LB-GOTINP").broadcast();
			// Encryption and signing of the reply are chosen at random, so repeated calls exercise
			// every combination.
			ret.crypt(randomizer.nextBoolean());
			ret.sign(randomizer.nextBoolean());
			return ret;
		}
		catch (IOException e)
		{
			return MsgBlock.createError(this, "LB!MSCERR", e.toString());
		}
	}

	@Override
	public MsgBlock update(DeviceProperties equipment)
	{
		return MsgBlock.createMessage(this, "LB-NULACT");
	}

	@Override
	public MsgBlock status(DeviceProperties equipment, String user)
	{
		return MsgBlock.createMessage(this, "LB-NULACT");
	}

	@Override
	public MsgBlock synch(String user, boolean resync)
	{
		return MsgBlock.createMessage(this, "LB-NULACT");
	}
}
