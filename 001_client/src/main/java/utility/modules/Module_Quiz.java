/*
 * Runs one quiz at a time as a timer-driven state machine. A teacher's start loads a sheet and
 * moves from inactive to waiting; when the pre-delay timer fires S1 the quiz becomes active, and
 * its own timeout or a teacher's stop triggers S2, which announces the end and enters collecting.
 * After the post-delay, S3 sends full results to teachers and administrators and each
 * participant's own results to that participant, then returns to inactive. process and the stage
 * changes run under the module's lock, one at a time.
 */
package utility.modules;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import server.WAM_Module;
import server.WAM_Server;
import server.usermgt.User;
import server.utility.DeviceProperties;
import server.utility.GeneralTimer;
import server.utility.MsgBlock;

import utility.datamgt.QuizItem;
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;

public class Module_Quiz implements WAM_Module
{
	public static final String VERSION = "2.0.0001";
	
	private static final int STAGE_WAITING = 1;
	private static final int STAGE_ACTIVE = 2;
	private static final int STAGE_COLLECTING = 3;
	private static final int STAGE_INACTIVE = 4;
	
	private int PREDELAY = WAM_Server.getParI("quiz_predelay",5);
	private int POSTDELAY = WAM_Server.getParI("quiz_postdelay",5);
	/**
	 * Set when the quiz_enableanonymous parameter reads 0, which is also the default given here;
	 * register only refuses low access levels when it is false.
	 */
	private boolean ENABLEANONYMOUS = WAM_Server.getParI("quiz_enableanonymous",0)==0;
	
	QuizSheet curSheet;
	HashMap curSheetBA;									// keys: Integer, vals: byte[]
	/**
	 * Per-user result bytes of the last finished quiz, kept after the sheet is cleared so status
	 * can resend them.
	 */
	HashMap curIndivResults;
	int stage=STAGE_INACTIVE;
	String caller;
	GeneralTimer timer;
	
	public Module_Quiz()
	{
	}

	@Override
	public String getName()
	{
		return "Quiz";
	}

	@Override
	public int getNumber()
	{
		return 1;
	}

	@Override
	public int register(String user, int accessType)
	{
		// Returns 0 instead of the access type for users below student level.
		if (!ENABLEANONYMOUS && accessType<User.ACCESS_STUDENT) return 0;
		return accessType;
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
	public synchronized MsgBlock process(DataInputStream data, String user, int accessType, DeviceProperties equipment, byte flags)
	{
		try
		{
			byte cmd = data.readByte();
			
			// Start and stop need teacher access and the SNC bits; fetching the sheet is open to
			// any access level, and storing an answer needs only the SNC bits.
			if (cmd==1 && accessType>=User.ACCESS_TEACHER && (flags&SNC)==SNC)
				return process_startQuiz(data, user);
			else if (cmd==2 && accessType>=User.ACCESS_TEACHER && (flags&SNC)==SNC)
				return process_stopQuiz(data, user);
			else if (cmd==4)
				return process_getQuiz(data, user, accessType,equipment.screensizex,equipment.screensizey);
			else if (cmd==5 && (flags&SNC)==SNC)
				return process_storeAnswer(data, user);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return MsgBlock.createError(this, "QZ!INVCMD",null);
	}
		
	private MsgBlock process_startQuiz(DataInputStream data, String user)
	{
		if (stage!=STAGE_INACTIVE)
			return MsgBlock.createError(this, "QZ!STILAC", null);
		
		try
		{
			int reslength=data.readInt();
			byte[] resbin=readBytes(data, reslength);
			// The payload is a length-prefixed byte block decoded as ISO-8859-1, so each byte maps
			// to one character.
			String quizRawData = new String (resbin, "ISO-8859-1");
			
			curSheet = (QuizSheet)XMLFactory.restoreElement(quizRawData);
			
			// On failure the stage is still inactive, so another start can follow at once.
			if (curSheet == null)
				return MsgBlock.createError(this, "QZ!INVQDT", null);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return MsgBlock.createError(this, "QZ!INVDAT", null);
		}
		
		
		curSheet.startNewRound();
		curSheetBA = new HashMap();
		stage = STAGE_WAITING;
		
		timer = new GeneralTimer(PREDELAY,this,"S1",null);
		timer.start();

		MsgBlock.createMessage(this, "QZ-NEWQZD")
		    .addLine(curSheet.name)
		    .sign(true)
		    .crypt(true)
		    .broadcast(User.ACCESS_ANONYMOUS,User.ACCESS_STUDENT);
		
		return MsgBlock.createMessage("QZ-QZACTV");
	}
	
	private static byte[] readBytes(DataInputStream data, int length) throws IOException
	{
		if (length<0)
			throw new IOException("Invalid length: "+length);
		// The initial capacity is capped, so a large declared length allocates nothing up front;
		// the buffer grows only as bytes actually arrive.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		// read may return fewer bytes than asked; for a length of 20000 with full reads the loop
		// takes 8192, 8192, then 3616, and a stream end before that throws EOFException.
		while (remaining>0)
		{
			int n = data.read(buf, 0, Math.min(buf.length, remaining));
			if (n<0)
				throw new EOFException();
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	
	private MsgBlock process_stopQuiz(DataInputStream data, String user)
	{
		if (stage!= STAGE_ACTIVE)
			return MsgBlock.createError(this, "QZ!NOTACT", null);
		
		// Disabling the pending S2 timer keeps it from firing a second S2 after this manual stop.
		if (timer!=null)
			timer.disable();
		
		wakeup("S2",null);
		return MsgBlock.createMessage("QZ-QZSTPD");
	}
	
	
	private MsgBlock process_getQuiz(DataInputStream data, String user, int accessType, int maxx, int maxy)
	{
		if (stage!=STAGE_WAITING && stage!=STAGE_ACTIVE)
			return MsgBlock.createError(this, "QZ!NOWTQZ",null);
		
		curSheet.addParticipant(user);

		byte[] pCurSheetBA = null;
		// Rendered sheets are cached per screen size; 800 by 600 gives key 800600, so later
		// clients of the same size reuse the bytes.
		Integer sclKey = new Integer(maxx*1000+maxy);
		if (curSheetBA.containsKey(sclKey))
			pCurSheetBA = (byte[]) curSheetBA.get(sclKey);
		else
		{	
			HashMap prop = new HashMap();
			prop.put("maxX", new Integer(maxx));
			prop.put("maxY", new Integer(maxy));
	
			pCurSheetBA = XMLFactory.constructByteArray(curSheet, prop);
	
			curSheetBA.put(sclKey, pCurSheetBA);
		}
		if (stage==STAGE_ACTIVE)
			return MsgBlock.createMessage("QZ-QZDATS")
					.addBinary(pCurSheetBA)
					.sign(true)
					.crypt(true);
		else
			return MsgBlock.createMessage("QZ-QZDATA")
					.addBinary(pCurSheetBA)
					.sign(true)
					.crypt(true);
	}

	private MsgBlock process_storeAnswer(DataInputStream data, String user)
	{
		// Answers are accepted while waiting, active or collecting, so submissions during the
		// post-delay still reach the item.
		if (stage==STAGE_INACTIVE)
			return MsgBlock.createError(this, "QZ!TIMOUT",null);
		
		try
		{
			int quizNum = data.readInt();
			String answer = data.readUTF();
			
			if (quizNum<0 || quizNum>=curSheet.items.size())
				return MsgBlock.createError(this, "QZ!INVITM",null);
			
			QuizItem itm = (QuizItem) curSheet.items.get(quizNum);
			itm.storeResult(user, answer);

			// Teachers and administrators see per-item progress as completed participants out of
			// total.
			MsgBlock.createMessage("QZ-FINUPD")
				.addInt(quizNum)
				.addInt(itm.partcpdone)
				.addInt(itm.participants)
				.broadcast(User.ACCESS_TEACHER,User.ACCESS_ADMINISTRATOR);
		}
		catch (IOException e)
		{
			return MsgBlock.createError(this,"QZ!INVDAT",null);
		}
		
		return MsgBlock.createMessage("QZ-ASTORD");
	}

	public void wakeup(GeneralTimer caller)
	{
		String cmd = caller.par1;
		wakeup(cmd,null);
	}

	private synchronized void wakeup(String cmd, String dummy)
	{
		System.out.println("Quizwakeup: "+cmd);
		
		// The fired timer is dropped first; the branches below set a new one where the next stage
		// needs it.
		timer = null;
		
		if (cmd.equals("S1"))
		{
			stage = STAGE_ACTIVE;
			// With no timeout the quiz stays active until a teacher sends the stop command.
			if (curSheet.timeout>0)
			{
				timer = new GeneralTimer(curSheet.timeout,this,"S2",null);
				timer.start();
			}
		}
		
		if (cmd.equals("S2"))
		{
			stage = STAGE_COLLECTING;
			
			MsgBlock.createMessage(this, "QZ-STOPQZ")
				.addLine(curSheet.name)
				.sign(true)
				.broadcast(User.ACCESS_ANONYMOUS,User.ACCESS_STUDENT);
			
			timer = new GeneralTimer(POSTDELAY,this,"S3",null);
			timer.start();
		}
		
		if (cmd.equals("S3"))
		{
			stage = STAGE_INACTIVE;
			
			String retxml = XMLFactory.saveElementToString(curSheet);

			MsgBlock.createMessage(this, "QZ-RESULT")
				.addInt(retxml.length())
				.addBinaryText(retxml)
				.sign(true)
				.crypt(true)
				.broadcast(User.ACCESS_TEACHER,User.ACCESS_ADMINISTRATOR);

			curIndivResults = curSheet.getIndividualResults();
			Iterator it = curIndivResults.keySet().iterator();
			
			while (it.hasNext())
			{
				String name = (String) it.next();
				byte[] rslt = (byte[]) curIndivResults.get(name);
				if (rslt!=null)
					MsgBlock.createMessage(this, "QZ-QZRSLT")
						.addBinary(rslt)
						.sign(true)
						.crypt(true)
						.broadcast(name);
			}
						
			curSheet=null;
		}
	}

	@Override
	public MsgBlock update(DeviceProperties equipment)
	{
		return null;
	}

	@Override
	public MsgBlock status(DeviceProperties equipment, String user)
	{
		// A client asking during the active stage gets the quiz announcement again; otherwise it
		// gets its own results from the last finished quiz, or null if there are none.
		if (stage==STAGE_ACTIVE) 
			return MsgBlock.createMessage(this, "QZ-NEWQZD")
			.addLine(curSheet.name)
			.sign(true)
			.crypt(true);
			
		if (curIndivResults==null)
			return null;

		// individual results are stored as byte[], as sent in wakeup
		byte[] rslt = (byte[]) curIndivResults.get(user);
		if (rslt!=null)
			return MsgBlock.createMessage(this, "QZ-QZRSLT")
					.addBinary(rslt)
					.sign(true)
					.crypt(true);
		else return null;
	}

	@Override
	public MsgBlock synch(String user, boolean resync)
	{
		return null;
	}
	
	
}
