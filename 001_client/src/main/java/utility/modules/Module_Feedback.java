/*
 * Keeps feedback categories, keyed by serial number, in which users below teacher level vote, and
 * pushes results to clients as they change. process reads a leading command byte and dispatches to
 * creating or removing a category (teachers) or changing a vote (voters). The userNames list,
 * filled by register and trimmed by unregister, tracks voters so a new category can enroll them
 * and status can tell whether a caller needs full results. A category's open field decides whether
 * its results reach all clients or only teachers and administrators.
 */
package utility.modules;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import server.WAM_Module;
import server.usermgt.User;
import server.utility.DeviceProperties;
import server.utility.MsgBlock;

import utility.datamgt.FeedbackServerItem;
import utility.datamgt.XMLFactory;

public class Module_Feedback implements WAM_Module
{
	/**
	 * Categories by serial number; a new category whose serial number already exists replaces the
	 * old entry.
	 */
	HashMap<Integer,FeedbackServerItem> categories;
	LinkedList<String> userNames;
	
	public Module_Feedback()
	{
		categories = new HashMap<>();
		userNames = new LinkedList<>();
	}
	
	@Override
	public String getName()
	{
		return "Feedback";
	}

	@Override
	public int getNumber()
	{
		return 2;
	}

	@Override
	public int register(String user, int accessType)
	{
		// Only users below teacher level become voters; teachers are added neither to categories
		// nor to userNames, so status later treats them as needing a full results update.
		if (accessType<User.ACCESS_TEACHER)
		{
			for (Integer si: categories.keySet())
			{
				FeedbackServerItem item = categories.get(si);
				
				item.addNewUser(user);
	
				// Results of an open category go to every client. Those of a closed one go only to
				// teachers and administrators.
				if (item.open)
					MsgBlock.createMessage(this, "FB-UPDATE")
						.addInt(item.serNum)
						.addBinary(item.getCurResultsData("(init)",0))
						.broadcast();
				else
					MsgBlock.createMessage(this, "FB-UPDATE")
						.addInt(item.serNum)
						.addBinary(item.getCurResultsData("(init)",0))
						.broadcast(User.ACCESS_TEACHER,User.ACCESS_ADMINISTRATOR);
			}
			userNames.add(user);
		}
		
		return accessType;
	}

	@Override
	public void unregister(String user)
	{
		for (FeedbackServerItem item: categories.values())
		{
			item.removeUser(user);
		}
		
		userNames.remove(user);
	}

	public long timeOutDelay()
	{
		return 300;
	}

	@Override
	public synchronized MsgBlock process(DataInputStream data, String user, int accessType, DeviceProperties equipment, byte flags)
	{
		try
		{
			byte cmd = data.readByte();
			
			// Commands 1 and 2 need teacher access and the SNC flag bits, and command 7 needs
			// below-teacher access and the SIGNED bits; any other combination, or an exception
			// while reading, falls through to FB!INVCMD.
			if (cmd==1 && accessType>=User.ACCESS_TEACHER && (flags&SNC)==SNC)
				return process_newCategory(data,user);
			else if (cmd==2 && accessType>=User.ACCESS_TEACHER && (flags&SNC)==SNC)
				return process_remCategory(data,user);
			else if (cmd==7 && accessType<User.ACCESS_TEACHER && (flags&SIGNED)==SIGNED)
				return process_changeVote(data,user);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return MsgBlock.createError(this, "FB!INVCMD",null);
	}

	private MsgBlock process_newCategory(DataInputStream data, String user) throws Exception
	{
		FeedbackServerItem item = null;
		String catRawData;

		try
		{
			catRawData = data.readUTF();
			// A restored object of another type throws ClassCastException, which escapes to
			// process and ends as FB!INVCMD.
			item = (FeedbackServerItem) XMLFactory.restoreElement(catRawData);

			if (item==null)
				return MsgBlock.createError(this, "FB!INVCDT", null);
		}
		catch (IOException e)
		{
			return MsgBlock.createError(this, "FB!INVDAT", null);
		}

		// Enroll every voter already registered so the initial results cover them.
		for (String student: userNames)
		{
			item.addNewUser(student);
		}
		
		categories.put(new Integer(item.serNum), item);
		byte[] catData = XMLFactory.constructByteArray(item);
		
		MsgBlock.createMessage(this, "FB-NEWCAT").addBinary(catData).broadcast();
		// All clients get the built byte form, while teachers and administrators also get the raw
		// XML text as received.
		MsgBlock.createMessage(this, "FB-CATXML").addLine(catRawData).broadcast(User.ACCESS_TEACHER,User.ACCESS_ADMINISTRATOR);
		
		if (item.open)
			MsgBlock.createMessage(this, "FB-UPDATE")
				.addInt(item.serNum)
				.addBinary(item.getCurResultsData("(init)",0))
				.broadcast();
		else
			MsgBlock.createMessage(this, "FB-UPDATE")
				.addInt(item.serNum)
				.addBinary(item.getCurResultsData("(init)",0))
				.broadcast(User.ACCESS_TEACHER,User.ACCESS_ADMINISTRATOR);
		
		return MsgBlock.createMessage(this, "FB-SUCCES");
	}

	private MsgBlock process_remCategory(DataInputStream data, String user) throws Exception
	{
		int itemNum = data.readInt();
		
		FeedbackServerItem item = categories.remove(new Integer(itemNum));
		
		if (item==null)
			return MsgBlock.createError(this, "FB!NOSCAT",null);
		
		MsgBlock.createMessage(this, "FB-REMCAT").addInt(itemNum).broadcast();

		return MsgBlock.createMessage(this, "FB-SUCCES");
	}

	private MsgBlock process_changeVote(DataInputStream data, String user) throws Exception
	{
		int itemNum = data.readInt();
		int vote = data.readInt();
		
		FeedbackServerItem item = categories.get(new Integer(itemNum));
		
		if (item==null)
			return MsgBlock.createError(this, "FB!NOSCAT",null);
		
		// Valid votes run from 0 to granularity inclusive; with granularity 4, votes 0 to 4 pass
		// and 5 is rejected.
		if (vote<0 || vote>item.granularity)
			return MsgBlock.createError(this, "FB!INVVOT",null);
		
		item.changeVote(user, vote);
		if (item.open)
			MsgBlock.createMessage(this, "FB-UPDATE")
				.addInt(item.serNum)
				.addBinary(item.getCurResultsData(user,vote))
				.broadcast();
		else	
			MsgBlock.createMessage(this, "FB-UPDATE")
				.addInt(item.serNum)
				.addBinary(item.getCurResultsData(user,vote))
				.broadcast(User.ACCESS_TEACHER,User.ACCESS_ADMINISTRATOR);
		
		// The voter also gets back the vote the category now holds for them, sent only to that
		// user.
		MsgBlock.createMessage(this, "FB-YOURVT")
			.addInt(item.serNum)
			.addInt(item.getVote(user))
			.broadcast(user);
		
		return MsgBlock.createMessage(this, "FB-SUCCESS");
	}

	@Override
	public MsgBlock update(DeviceProperties equipment)
	{
		// Every category definition is resent to all clients, not only to the device passed in.
		for (FeedbackServerItem item: categories.values())
		{
			MsgBlock.createMessage(this, "FB-NEWCAT")
				.addBinary(XMLFactory.constructByteArray(item))
				.broadcast();
		}
		return MsgBlock.createMessage(this, "FB-SUCCES");
	}

	@Override
	public MsgBlock status(DeviceProperties equipment, String user)
	{
		// Users missing from userNames, such as teachers, first get each category's current
		// results; every caller then gets their own vote per category.
		boolean bigUpdate = !userNames.contains(user);
		for (FeedbackServerItem item: categories.values())
		{
			if(bigUpdate)
				MsgBlock.createMessage(this,"FB-UPDATE")
					.addInt(item.serNum)
					.addBinary(item.getCurResultsData("(updt)", 0))
					.broadcast(user);
			
			MsgBlock.createMessage(this, "FB-YOURVT")
				.addInt(item.serNum)
				.addInt(item.getVote(user))
				.broadcast(user);
		}
		return MsgBlock.createMessage(this, "FB-SUCCES");
	}

	@Override
	public MsgBlock synch(String user, boolean resync)
	{
		return null;
	}
}
