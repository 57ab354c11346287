/*
 * Opens an encrypted session to a server and exchanges numbered commands over it. start() loads or
 * generates the client's RSA key pair under basedir, connects, sends a header, the user name and
 * the public key, then reads the server key. It then runs a test packet round trip and reads the
 * offered modules before handing the stream to a StreamParser and starting a HeartBeat that calls
 * ping(). Outgoing commands go through sendCmd, optionally signed and then encrypted. Events given
 * to fireClientListeners either count as pongs, wake a thread blocked in sendAndWaitForAnswer
 * through mIDMonitor, or reach every registered listener.
 */
package client.utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import utility.Crypt;
import utility.DataIOStream;
import utility.HeartBeat;

public class WAM_Client
{
	public final static String VERSION = "2.0.0001";
	
	HeartBeat heartbeat;

	/*
	 * Program info
	 */
	public static final boolean debug = false;
	/**
	 * Holds each ClientListener at most once, because addClientListener removes the listener
	 * before adding it.
	 */
	private Vector listeners = new Vector();
	private Socket sockD;
	private DataIOStream ioStr;
	private PrintWriter logfile;
	
	public String addr;
	public int port;
	String basedir;


	/**
	 * Filled only during the handshake in start(), mapping each module name the server offers to
	 * its number.
	 */
	public Hashtable moduleMap = new Hashtable(); // (string->int)
	/**
	 * Keyed by message ID: it holds the waiting Thread until the answer arrives, then the
	 * answering ClientEvent until the waiter removes it.
	 */
	private Hashtable mIDMonitor = new Hashtable(); // (int->Object)
	
	private AsymmetricCipherKeyPair clientKeyPair;
	private byte[] clientPubKey;
	private CipherParameters serverKey;
	AsymmetricBlockCipher asymCipher = new RSAEngine();
	BufferedBlockCipher symCipher = new BufferedBlockCipher(new IDEAEngine());
	Digest digest = new SHA1Digest();
	
	Random randomizer = new SecureRandom();
	
	private boolean started = false;
	/**
	 * Added to the local clock by getTime(); it stays zero until synchronizeTime succeeds.
	 */
	private long clockoffset;
	boolean disablecommin = false;
	public void disableCommIn(boolean disable){ disablecommin = disable;}
	boolean disablecommout = false;
	public void disableCommOut(boolean disable){ disablecommout = disable;}
	
	/*
	 * System variables
	 */
	int mIDctr;
	/**
	 * Counts pongs; ping() compares it with lastpingcnt to notice that the server has gone quiet.
	 */
	int pingcnt;

	/*
	 * Client services
	 */
	public void addClientListener(ClientListener list)
	{
		removeClientListener(list);
		listeners.addElement(list);
	}

	public void removeClientListener(ClientListener list)
	{
		// removeElement drops only one match per call, so the loop repeats until no copy is left.
		while ( listeners.removeElement(list) )
			;
	}

	protected void fireClientListeners(ClientEvent event)
	{
		if ( event == null )
			return;
		if ( disablecommin )
			return;
			
		int mID = event.getMID();
		// An event with this return code only increments the pong counter and never reaches a
		// waiter or a listener.
		if (event.getRetCode().equals("CS-PINGPC"))
		{
			this.pong();
			return;
		}


		// A thread blocked in sendAndWaitForAnswer gets the event handed over and is woken up
		Object blocker = mIDMonitor.remove(new Integer(mID));
		// Events with an mID of zero or below, or with no waiting thread, go to the listeners
		// instead; the remove above has already cleared any non-thread entry.
		if ( mID > 0 && blocker != null && blocker instanceof Thread )
		{
			// The event replaces the thread under the same key, so the woken thread can take it
			// from the map.
			mIDMonitor.put(new Integer(mID), event);
			((Thread)blocker).interrupt();
		}
		else
		{
			Enumeration	it = listeners.elements();
			while (it.hasMoreElements())
			{
				ClientListener temp = (ClientListener)it.nextElement();
				temp.messageReceived(event);
			}
		}
	}
	
	public WAM_Client(String addr, int port, String basedir)
	{
		this.addr = addr;
		this.port = port;
		this.basedir = basedir;
	}

	public synchronized boolean start(String name)
	{
		if ( started )
			return false;
			
		try{
			File keyfile = new File("resource/Client.keys");
			try{
				
				// the key is kept under basedir, where it is also written
				if ( new File(basedir+keyfile).exists() )
				{
					// Reads eight hex strings in writeUTF form, in the order they are written
					// below: modulus, public exponent, private exponent, p, q, the two CRT
					// exponents and the CRT coefficient.
					DataInputStream dis = new DataInputStream(new FileInputStream(basedir+keyfile));
					
					BigInteger mod = new BigInteger(dis.readUTF(), 16);
					BigInteger pubE = new BigInteger(dis.readUTF(), 16);
					BigInteger prvE = new BigInteger(dis.readUTF(), 16);
					BigInteger p = new BigInteger(dis.readUTF(), 16);
					BigInteger q = new BigInteger(dis.readUTF(), 16);
					BigInteger pExp = new BigInteger(dis.readUTF(), 16);
					BigInteger qExp = new BigInteger(dis.readUTF(), 16);
					BigInteger qInv = new BigInteger(dis.readUTF(), 16);

					clientKeyPair = new AsymmetricCipherKeyPair(
						new RSAKeyParameters(false, mod, pubE),
						new RSAPrivateCrtKeyParameters(mod, pubE, prvE, p, q, pExp, qExp, qInv));

					// Only the modulus is sent as the public key, because the exponent is the
					// fixed 0x29 on both sides; toByteArray gives signed big-endian bytes.
					clientPubKey = ((RSAKeyParameters)clientKeyPair.getPublic()).getModulus().toByteArray();
					
					dis.close();
				}
			}catch(IOException err){;}
			if ( clientKeyPair == null )
			{
				RSAKeyPairGenerator pGen = new RSAKeyPairGenerator();
				// Uses public exponent 0x29, a key size from Crypt.ASYMKEYLEN and certainty 25 for
				// the prime tests.
				RSAKeyGenerationParameters genParam = new RSAKeyGenerationParameters(BigInteger.valueOf(0x29), new SecureRandom(), Crypt.ASYMKEYLEN, 25);
				
				pGen.init(genParam);

				clientKeyPair = pGen.generateKeyPair();

				clientPubKey = ((RSAKeyParameters)clientKeyPair.getPublic()).getModulus().toByteArray();
				
				try{
					// If saving fails, the session still uses the new pair, but the next start()
					// will find no file and generate another.
					DataOutputStream dos = new DataOutputStream(new FileOutputStream(basedir+keyfile));
					dos.writeUTF(((RSAPrivateCrtKeyParameters)clientKeyPair.getPrivate()).getModulus().toString(16));
					dos.writeUTF(((RSAPrivateCrtKeyParameters)clientKeyPair.getPrivate()).getPublicExponent().toString(16));
					dos.writeUTF(((RSAPrivateCrtKeyParameters)clientKeyPair.getPrivate()).getExponent().toString(16));
					dos.writeUTF(((RSAPrivateCrtKeyParameters)clientKeyPair.getPrivate()).getP().toString(16));
					dos.writeUTF(((RSAPrivateCrtKeyParameters)clientKeyPair.getPrivate()).getQ().toString(16));
					dos.writeUTF(((RSAPrivateCrtKeyParameters)clientKeyPair.getPrivate()).getDP().toString(16));
					dos.writeUTF(((RSAPrivateCrtKeyParameters)clientKeyPair.getPrivate()).getDQ().toString(16));
					dos.writeUTF(((RSAPrivateCrtKeyParameters)clientKeyPair.getPrivate()).getQInv().toString(16));

					dos.close();
				}
				catch(IOException err){;}
			}

			sockD = new Socket(addr, port);

			ioStr = new DataIOStream( sockD.getInputStream(), sockD.getOutputStream(), logfile);
			
			sockD.setSoTimeout(90000); //wait for answer max. 90 sec
			ioStr.writeUTF("UCEP", "header"); // header
			ioStr.writeByte((byte)3, "majvrs"); // version
			ioStr.writeByte((byte)0, "minvrs");
			
			ioStr.writeUTF(name, "username");
			ioStr.write(clientPubKey, "pubkey/client");
			ioStr.flush();

			// The server modulus is read as exactly 129 bytes, taken as a signed big-endian number
			// and paired with the same fixed exponent.
			byte[] rawPubKey = new byte[129];
			
			ioStr.readFully(rawPubKey, "pubkey/server");
			
			serverKey = new RSAKeyParameters(false, new BigInteger(rawPubKey), BigInteger.valueOf(0x29));

			// The server sends a packet encrypted for this client; decrypting it and returning it
			// encrypted under the server key shows both keys work, and a null decrypt aborts the
			// start.
			byte[] testComm = new byte[ioStr.readInt("length...")];
			
			ioStr.readFully(testComm, "testpacket");
			testComm = blk_decrypt(testComm);
			if ( testComm == null )
				throw new Exception("Secure communication failed");
			
			testComm = blk_crypt(testComm);
			
			ioStr.writeInt(testComm.length, "length...");
			ioStr.write(testComm, "testpacket-return");
			ioStr.flush();
			
			String test = ioStr.readUTF("welcome");
			if ( ! test.equals("WLC") )
				throw new Exception("Handshake failed");

			byte num = -1;

			// module list is terminated by a negative module number
			do
			{
				// readByte is signed, so module numbers can only range from 0 to 127.
				num = ioStr.readByte("modnum");
				if ( num >= 0 )
				{
					moduleMap.put(ioStr.readUTF("modname"), new Integer(num));
				}
			} while ( num >= 0 );
			
			// Clearing the timeout lets the parser block on reads for as long as the connection
			// stays idle.
			sockD.setSoTimeout(0);
			new StreamParser(ioStr, this).start();
			started = true;
			heartbeat = new HeartBeat(10000);
			heartbeat.addAction(new Runnable(){public void run(){ping();}});
			
			// Must follow started = true, because sendCmd returns -2 before that. It runs while
			// start() still holds the client lock, blocking until the answer comes or the wait
			// ends.
			synchronizeTime();
		}catch(Exception e){
			e.printStackTrace();
			try{
				ioStr.flush();
			}catch (Exception ee){}
			return false;
		}
		try{
			ioStr.flush();
		}catch (Exception ee){}
		return true;
	}
	
	// CLIENT SEND/RECEIVE
	
	public synchronized void sendRaw(byte[] rawData)
	{
		if ( disablecommout )
			return;
		try
		{
			ioStr.write(rawData, "rawdata");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the frame as service byte, timestamp, mID and command byte. A frame with no payload
	 * ends with a zero length; otherwise it carries the length, the payload and two flag bytes.
	 * Returns mID on success or when output is disabled, -2 before start, -3 when a write fails.
	 */
	public synchronized int sendCmd(int sID, int mID, int cmd, ClientCommand cmdD, boolean crypt, boolean sign)
	{
		if ( disablecommout )
			return mID;
		if ( ! started )
			return -2;

		byte[] data = cmdD.getData();

		try
		{
			ioStr.writeByte((byte)sID, "sid");
			ioStr.writeLong(getTime(), "sendts");
			ioStr.writeInt(mID, "mid");
			ioStr.writeByte((byte)cmd, "command");
			if ( data == null || data.length == 0)
			{
				ioStr.writeInt(0, "nodata");
				ioStr.flush();
				return mID;
			}

			// Signing happens first, so when both flags are set the signature ends up inside the
			// encrypted block.
			if ( sign )
				data = blk_sign(data);
			if ( crypt )
				data = blk_crypt(data);

			ioStr.writeInt(data.length, "datalength");
			ioStr.write(data, 0, data.length, "data");
			ioStr.writeByte((byte)( sign ? 1 : 0), "crypt");
			ioStr.writeByte((byte)( crypt ? 1 : 0), "sign");
			ioStr.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -3;
		}
		return mID;
	}
	
	public int sendCmd(int sID, int cmd, ClientCommand cmdD, boolean crypt, boolean sign)
	{
		// Pre-incrementing makes the first ID 1, which keeps IDs positive as fireClientListeners
		// requires for a hand-over.
		return sendCmd(sID, ++mIDctr, cmd, cmdD, crypt, sign);
	}
	
	public ClientEvent sendAndWaitForAnswer(int sID, int cmd, ClientCommand cmdD, boolean crypt, boolean sign)
	{
		int useMID = ++mIDctr;
		// The thread is registered before sending, so even an answer that comes back at once finds
		// the waiter.
		mIDMonitor.put(new Integer(useMID), Thread.currentThread());
		sendCmd(sID, useMID, cmd, cmdD, crypt, sign);
		
		// the answer arrives by interrupting this thread; a timeout yields null
		try{
			Thread.sleep(60000);
			return null;
		}catch (InterruptedException e){
			// Returns the event that fireClientListeners stored under useMID in place of this
			// thread.
			return (ClientEvent)mIDMonitor.remove(new Integer(useMID));
		}
		
	}
	
	/*
	 * ADMIN COMMANDS
	 */

	
	public boolean logon(String password)
	{
		// An empty or null password is sent as "*".
		if ( password == null || password.equals("") )
			password = "*";
		
		// Command 7 on service 0 is signed and encrypted; no answer or an error event gives false.
		ClientEvent evnt = sendAndWaitForAnswer(0, 7, ClientCommand.begin().addLine(password), true, true);
		if ( evnt == null )
			return false;
		if ( evnt.isError() )
			return false;
			
		return true;
	}
	
	public boolean register(int sID, int min, int max)
	{
		// Command 1 writes max before min; no answer or an error event gives false.
		ClientEvent evnt = sendAndWaitForAnswer(sID, 1, ClientCommand.begin().addInt(max).addInt(min), false, true);
		if ( evnt == null )
			return false;
		if ( evnt.isError() )
			return false;
			
		return true;
	}
	
	public boolean register(int sID)
	{
		return register(sID, 0, 0);
	}
	
	/*
	 * Misc. services
	 */
	
	public boolean isServiceOffered(String service)
	{
		if ( moduleMap.get(service) != null )
			return true;
		else
			return false;
	}
	
	public byte getServiceNumber(String service)
	{
		Integer num = (Integer)moduleMap.get(service);
		// An unknown service maps to 0, which is also a valid module number, so isServiceOffered
		// tells the two cases apart.
		if ( num == null )
			return 0;
		return num.byteValue();
	}
	
	public long getTime(){
		return System.currentTimeMillis()+clockoffset;
	}
	
	private void synchronizeTime(){
		try{
			// Command 9 runs while clockoffset is still zero, so both stamps this client makes
			// come from its local clock.
			ClientEvent evnt = sendAndWaitForAnswer(0, 9, ClientCommand.begin(), false, false);
			DataInputStream data = evnt.getData();
			long ts1 = data.readLong();
			long ts2 = data.readLong();
			long ts3 = evnt.getTsSent();
			long ts4 = evnt.getTsRec();
			
			long delay = (ts4-ts1) - (ts2 - ts3);
			// Example: ts1=1000, ts2=1600, ts3=1650, ts4=1100 gives ((600)+(550))/2 = 575 ms added
			// by getTime().
			clockoffset = ((ts2-ts1)+(ts3-ts4)) / 2;
		}catch (Exception e){ // also no answer within the wait (a null event)
			System.out.println("Clock synchronization did not work");
		}
	}

	// NETWORK

	public synchronized void close()
	{
		// Does nothing before a successful start, so it can be called more than once.
		if ( ! started )
			return;
		try
		{
			sockD.close();
		}
		catch (Exception e) { }
		started = false;
		heartbeat.kill = true;
	}

	int lastpingcnt = -1;
	int repeats = 0;
	public void ping()
	{
		// close the connection after three pings without any pong in between
		if ( pingcnt == lastpingcnt )
			repeats++;
		else
			repeats = 0;

		if ( repeats == 3 )
		{
			try
			{
				close();
			}
			catch (Exception e) {}
			return;
		}

		
		lastpingcnt = pingcnt;
		// Sends command 100 on service 0 with mID 0, which is not a key any waiter registers
		// under, and with neither signing nor encryption.
		sendCmd(0, 0, 100, ClientCommand.begin(), false, false);
	}

	public void pong()
	{
		pingcnt++;
	}



	
	// ENCRYPTION
	// A sending thread and the StreamParser share the engines and the digest; each use holds the
	// RSA engine's lock (not the client's, which start() keeps while it waits for the parser).
	byte[] blk_sign(byte[] input)
	{
		synchronized (asymCipher) { return Crypt.blk_sign(input, digest, asymCipher, clientKeyPair); }
	}
	byte[] blk_crypt(byte[] input)
	{
		synchronized (asymCipher) { return Crypt.blk_crypt(input, randomizer, asymCipher, symCipher, serverKey); }
	}
	byte[] blk_decrypt(byte[] input)
	{
		synchronized (asymCipher) { return Crypt.blk_decrypt(input, asymCipher, clientKeyPair, symCipher); }
	}
	byte[] blk_verify(byte[] input)
	{
		synchronized (asymCipher) { return Crypt.blk_verify(input, digest, asymCipher, serverKey); }
	}
}
