/*
 * Logs on to a server on the local machine, registers for the service named "Loopback", and then
 * sends the same text line every three seconds forever, with encryption and signing each picked at
 * random. The instance is its own listener, so messageReceived prints each incoming event while
 * init keeps sending.
 */
package client.test;

import client.utility.ClientCommand;
import client.utility.ClientEvent;
import client.utility.ClientListener;
import client.utility.WAM_Client;

import java.util.Random;

import utility.DataIOStream;

public class LoopbackClient implements ClientListener
{
	public static final String VERSION = "2.0.0001";
	private WAM_Client wamclient;


	public static void main(String[] args)
	{
		new LoopbackClient().init();
	}


	public void messageReceived(ClientEvent e)
	{
		// Prints the event header: service and message ids, return code, the crypt and sign flags,
		// and the sent and received timestamps.
		System.out.println("Received: SID="+e.getSID()+" MID="+e.getMID()+" Code="+e.getRetCode()+" Crypted="+(e.isCrypted()?"YES":"NO")+" Signed="+(e.isSigned()?"YES":"NO")+" Sent="+e.getTsSent()+" Rec="+e.getTsRec());
		// Events without raw data print "(nodata)" instead of a byte dump.
		if (e.getRawData()!=null)
			System.out.println(DataIOStream.formatBytemap(e.getRawData(),0,e.getRawData().length));
		else
			System.out.println("(nodata)");
	}


	public void init()
	{
		String serveradd="127.0.0.1";
		int serverport=2904;
		String username="loopback_test";
		String password="<password>";
		
		Random randomize=new Random();
		
		System.out.println("creating client");
		wamclient=new WAM_Client(serveradd,serverport,"");
		
		System.out.println("initializing client");
		wamclient.addClientListener(this);
		wamclient.start(username);
		
		System.out.println("logging on");
		// Each setup step that fails ends the process with exit status 1.
		if (!wamclient.logon(password))
		{
			System.out.println("Couldn't logon");
			System.exit(1);
		}
		
		System.out.println("connecting to loopback");
		if (!wamclient.isServiceOffered("Loopback"))
		{
			System.out.println("Loopback isn't offered");
			System.exit(1);
		}
		
		if (!wamclient.register(wamclient.getServiceNumber("Loopback")))
		{
			System.out.println("Couldn't Register");
			System.exit(1);
		}
				
		System.out.println("Transferring data");
		while (true)
		{
			// Each flag tests the low bit of its own random int, so each is true about half the
			// time, independently of the other.
			boolean crypt=(randomize.nextInt()&1)==1;
			boolean signed=(randomize.nextInt()&1)==1;
			System.out.println("sending "+(crypt?"crypted":"")+" "+(signed?"signed":""));
			wamclient.sendCmd(wamclient.getServiceNumber("Loopback"),3,ClientCommand.begin()
				.addLine("The World was young the mountains green"),crypt,signed);
			// An interrupt is ignored, so the loop only ends when the process is killed from
			// outside.
			try { Thread.sleep(3000); }	catch (Exception e) {}
		}
	}
}
