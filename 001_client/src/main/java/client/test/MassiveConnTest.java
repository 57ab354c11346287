/*
 * Starts 150 threads, one per second, each of which logs on as its own numbered user, registers
 * for the Feedback and Quiz services, holds the connection for ten minutes, and then sends the
 * message the other test clients send just before closing. Static counters shared by all threads
 * track connected, failed and lost clients, and every status line prints all three.
 * messageReceived marks a thread's connection as ended when it gets "#FAIL" or "#CLOSE", and run
 * then skips its final send.
 */
package client.test;

import client.utility.ClientCommand;
import client.utility.ClientEvent;
import client.utility.ClientListener;
import client.utility.WAM_Client;

public class MassiveConnTest extends Thread implements ClientListener
{
	/**
	 * Incremented only on "#FAIL"; "#CLOSE" changes alive but not this count.
	 */
	static int connlostcounter=0;
	/**
	 * Counts threads that stopped at logon, at a service lookup or at a registration.
	 */
	static int noconncounter=0;
	/**
	 * Raised once a thread has both registrations, and lowered on "#FAIL" or "#CLOSE".
	 */
	static int alive=0;
	static String serveradd="203.0.113.30";
	
	WAM_Client wamclient;
	int number;
	String tdNum;
	/**
	 * Set by messageReceived; if true once the hold time is over, run sends nothing.
	 */
	boolean killed=false;
	
	public synchronized void messageReceived(ClientEvent evt)
	{
		if (evt.getRetCode().equals("#FAIL"))
		{
			System.out.println("### ["+tdNum+"] Connection terminated!");
			alive--;
			connlostcounter++;
			killed=true;
			
			System.out.println("------- STATUS: "+alive+" alive, "+noconncounter+" couldn't connect, "+connlostcounter+" were disconnected.");
		}
		if (evt.getRetCode().equals("#CLOSE"))
		{
			System.out.println("### ["+tdNum+"] Connection closed.");
			alive--;
			killed=true;
			
			System.out.println("------- STATUS: "+alive+" alive, "+noconncounter+" couldn't connect, "+connlostcounter+" were disconnected.");
		}
	
	}
	
	MassiveConnTest(int number)
	{
		this.number=number;
	}
	
	public void run()
	{
		int serverport=2904;
		tdNum=String.valueOf(number);
		// Pads the number to three digits, e.g. 7 becomes "007", which gives users student000 to
		// student149 for the 150 threads started in main.
		while (tdNum.length()<3) { tdNum="0"+tdNum; }
		String username="student"+tdNum;
		String password="<password>";
		
		System.out.println("--> ["+tdNum+"] creating client");
		wamclient=new WAM_Client(serveradd,serverport,"");
		
		System.out.println("--> ["+tdNum+"] initializing client");
		wamclient.addClientListener(this);
		wamclient.start(username);
		
		System.out.println("--> ["+tdNum+"] logging on");
		if (!wamclient.logon(password))
		{
			System.out.println("!!! ["+tdNum+"] Couldn't logon");
			noconncounter++;
			System.out.println("------- STATUS: "+alive+" alive, "+noconncounter+" couldn't connect, "+connlostcounter+" were disconnected.");
			return;
		}
		
		System.out.println("--> ["+tdNum+"] connecting to feedback");
		if (!wamclient.isServiceOffered("Feedback"))
		{
			System.out.println("!!! ["+tdNum+"] Feedback isn't offered");
			noconncounter++;
			System.out.println("------- STATUS: "+alive+" alive, "+noconncounter+" couldn't connect, "+connlostcounter+" were disconnected.");
			return;
		}
		
		// Each of the four setup checks adds to noconncounter and returns, so the thread stops
		// before alive is raised.
		if (!wamclient.register(wamclient.getServiceNumber("Feedback"),3,0))
		{
			System.out.println("!!! ["+tdNum+"] Couldn't Register");
			noconncounter++;
			System.out.println("------- STATUS: "+alive+" alive, "+noconncounter+" couldn't connect, "+connlostcounter+" were disconnected.");
			return;
		}
		
		System.out.println("--> ["+tdNum+"] connecting to quiz");
		if (!wamclient.isServiceOffered("Quiz"))
		{
			System.out.println("!!! ["+tdNum+"] Quiz isn't offered");
			noconncounter++;
			System.out.println("------- STATUS: "+alive+" alive, "+noconncounter+" couldn't connect, "+connlostcounter+" were disconnected.");
			return;
		}
		
		if (!wamclient.register(wamclient.getServiceNumber("Quiz"),3,0))
		{
			System.out.println("!!! ["+tdNum+"] Couldn't Register");
			noconncounter++;
			System.out.println("------- STATUS: "+alive+" alive, "+noconncounter+" couldn't connect, "+connlostcounter+" were disconnected.");
			return;
		}
		
		alive++;
		System.out.println("------- STATUS: "+alive+" alive, "+noconncounter+" couldn't connect, "+connlostcounter+" were disconnected.");
		// Holds the connection open for 10*60*1000 = 600000 ms.
		try { sleep(10*60*1000); }
		catch (Exception e) {}
				
		if (!killed)
		{
			System.out.println("--> ["+tdNum+"] disconnecting");
			wamclient.sendCmd(0,5,ClientCommand.begin().addByte(0),false,false);
		}
	}
	
	public static void main(String[] args)
	{
		// the first argument names the server
		if (args.length>0) serveradd=args[0];
		// With one second between starts, the last of the 150 threads begins about 149 seconds
		// after the first.
		for (int i=0;i<150;i++)
		{
			new MassiveConnTest(i).start();
			try { sleep(1000); } catch (Exception e) {}
		}
		// Keeps main alive for 20 minutes, longer than the ten-minute hold of the last thread
		// started.
		try { sleep(20*60*1000); } catch (Exception e) {}
	}
}
