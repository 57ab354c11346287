/*
 * Runs a console client for the Quiz service, taking server, port, user, password and an optional
 * "nodetails" flag from the command line. The load, show, stop and quit commands send a sheet from
 * resource/qz_<name>.xml, display saved results, stop the quiz or leave. Server events set the
 * state: QZ-QZACTV marks a quiz as running and clears the per-question tally, QZ-FINUPD records
 * and prints points per question, and QZ-RESULT saves the returned sheet, shows it in a result
 * frame and marks the quiz as over. load is refused while a quiz runs and stop is refused when
 * none runs.
 */
package client.test;

import client.utility.ClientCommand;
import client.utility.ClientEvent;
import client.utility.ClientListener;
import client.utility.WAM_Client;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_Eval;
import utility.datamgt.QuizItem_MC;
import utility.datamgt.QuizItem_MMC;
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;

public class SimpleQuizClient
	implements ClientListener
{
	private WAM_Client wamclient;
	/**
	 * Set by QZ-QZACTV and cleared by QZ-RESULT; checked by doCmdLoad and doCmdStop.
	 */
	boolean quizrunning;
	
	/**
	 * Holds two entries per question: index 2n is the points obtained for question n and 2n+1 the
	 * total.
	 */
	int[] qzrslt;

	public static void main(String[] args)
	{
		new SimpleQuizClient().init(args);
	}
	
	public void messageReceived(ClientEvent e)
	{
		try
		{
			DataInputStream dis=e.getData();
			
			
			if (e.getRetCode().equals("QZ-RESULT"))
			{
				// The result arrives as an int byte count followed by that many bytes, which are
				// decoded as ISO-8859-1.
				int reslength=dis.readInt();
				byte[] resbin=new byte[reslength];
				dis.readFully(resbin);
				String results=new String(resbin, "ISO-8859-1");
				
				QuizSheet newSheet=(QuizSheet)
					XMLFactory.restoreElement(results);
				// resultFile builds the path from the sheet's name using the same resource/qz_
				// pattern that load and show read, so "show <name>" later displays these results.
				PrintWriter pw=new PrintWriter(new OutputStreamWriter(new FileOutputStream(resultFile(newSheet.name)), "ISO-8859-1"));
				pw.println(results);
				pw.close();
					
				// Leave out the evaluations for the result frame
				
				LinkedList resItems=new LinkedList();
				Iterator it=newSheet.items.iterator();
				while (it.hasNext())
				{
					QuizItem item=(QuizItem) it.next();
					// Evaluation items are left out, and no frame opens if nothing else remains.
					if (!(item instanceof QuizItem_Eval)) resItems.add(item);
				}
				
				if (resItems.size()>0)
				{
					new SimpleQuizClientResultFrame(resItems,newSheet.name);
				}
				quizrunning=false;
			}
			if (e.getRetCode().equals("QZ-QZACTV"))
			{
				System.out.println("--> Quiz is started!");
				quizrunning=true;
				qzrslt=null;
			}
			if (e.isError())
			{
				System.out.println("!!! Got error message! "+e.getRetCode()+": "+e.getErrorMsg());
			}
			if (e.getRetCode().equals("QZ-FINUPD"))
			{
				// Question Nr, Points Obtained, Points Total
				int qnr=dis.readInt();
				int pdon=dis.readInt();
				int pttl=dis.readInt();
				
				// The first update after QZ-QZACTV sizes the array to qnr+1 pairs, e.g. qnr=2
				// gives length 6.
				if (qzrslt==null)
					qzrslt=new int[(qnr+1)*2];
					
				// enlarge array if necessary
				if (qzrslt.length<(qnr+1)*2)
				{
					int[] nwqzrslt=new int[(qnr+1)*2];
					for (int i=0;i<qzrslt.length;i++) nwqzrslt[i]=qzrslt[i];
					qzrslt=nwqzrslt;
				}
				qzrslt[qnr*2]=pdon;
				qzrslt[qnr*2+1]=pttl;
				
				// Prints every question up to qnr, e.g. "#1:2/3 #2:0/0 #3:1/1", where 0/0 marks a
				// question not yet reported.
				for (int i=0;i<=qnr;i++)
				{
					System.out.print("#"+(i+1)+":"+qzrslt[i*2]+"/"+qzrslt[i*2+1]+" ");
				}
				System.out.println("");			
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

	}


	public void init(String[] args)
	{
		// At least four arguments are required; with fewer, the array access throws.
		String serveradd=args[0];
		int serverport=Integer.parseInt(args[1]);
		String username=args[2];
		String password=args[3];
	
		// A fifth argument of "nodetails" clears the static detailed flag on both QuizItem_MC and
		// QuizItem_MMC for the whole process.
		if (args.length>4)
			if (args[4].equals("nodetails"))
			{
				QuizItem_MC.detailed=false;
				QuizItem_MMC.detailed=false;
			}
		
		System.out.println("--> creating client");
		wamclient=new WAM_Client(serveradd,serverport,"");
		
		System.out.println("--> initializing client");
		wamclient.addClientListener(this);
		wamclient.start(username);
		
		System.out.println("--> logging on");
		if (!wamclient.logon(password))
		{
			System.out.println("!!! Couldn't logon");
			System.exit(1);
		}
		
		System.out.println("--> connecting to datamgt");
		if (!wamclient.isServiceOffered("Quiz"))
		{
			System.out.println("!!! Quiz isn't offered");
			System.exit(1);
		}
		
		if (!wamclient.register(wamclient.getServiceNumber("Quiz"),3,0))
		{
			System.out.println("!!! Couldn't Register");
			System.exit(1);
		}
		
		BufferedReader stdin=new BufferedReader(new InputStreamReader(System.in));
		
		while (true)
		{
			try
			{
				String cmd=stdin.readLine();
				
				System.out.println("You entered: "+cmd);
				
				if (cmd.startsWith("load "))
				{
					doCmdLoad(cmd.substring(5));
				}			
				if (cmd.startsWith("show "))
				{
					doCmdShow(cmd.substring(5));
				}					
				if (cmd.startsWith("stop"))
				{
					doCmdStop();
				}					
				if (cmd.startsWith("quit"))
				{
					doCmdQuit();
				}					
			}
			catch (IOException e1)
			{
				System.out.println("!!! An Error occured");
			}
		}
	}


	private static File resultFile(String name) throws IOException
	{
		// Canonical paths resolve ".." and links, so a name like "../x" ends outside the folder
		// and fails the check. The IOException lands in messageReceived's catch. The separator is
		// added so that a sibling folder such as "resource2" cannot pass the prefix test.
		File base=new File("resource").getCanonicalFile();
		File target=new File(base,"qz_"+name+".xml").getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath()+File.separator))
			throw new IOException("Sheet name leads outside the resource folder: "+name);
		return target;
	}


	private void doCmdLoad(String what)
	{
		if (quizrunning)
		{
			System.out.println("!!! Quiz is running!");
			return;
		}
		System.out.println("--> Loading Quiz Sheet");
		QuizSheet sheet=(QuizSheet) 
			XMLFactory.restoreElement(new File("resource/qz_"+what+".xml"));
		System.out.println("sheet="+sheet);
		System.out.println("--> preparing XML for server");
		String xml=XMLFactory.saveElementToString(sheet);
		
		System.out.println("--> sending datamgt");
		// Sends byte 1, the XML's character count from xml.length(), and the text, encrypted and
		// signed.
		wamclient.sendCmd(wamclient.getServiceNumber("Quiz"),3,ClientCommand.begin()
			.addByte(1)
			.addInt(xml.length())
			.addBinaryText(xml)
		,true,true);
	}
	
	private void doCmdShow(String what)
	{
		System.out.println("--> Displaying last Quiz Sheet results");
		QuizSheet sheet=(QuizSheet)
			XMLFactory.restoreElement(new File("resource/qz_"+what+".xml"));
		if (sheet==null) return;
		LinkedList resItems=new LinkedList();
		Iterator it=sheet.items.iterator();
		while (it.hasNext())
		{
			QuizItem item=(QuizItem) it.next();
			if (!(item instanceof QuizItem_Eval)) resItems.add(item);
		}
		if (resItems.size()>0)
		{
			new SimpleQuizClientResultFrame(resItems,sheet.name); 
		}
		else
		{
			System.out.println("!!! no valid items");
		}
	}
	
	private void doCmdStop()
	{
		if (!quizrunning)
		{
			System.out.println("!!! No Quiz is running!");
			return;
		}
		System.out.println("--> stopping quiz");
		// Sends byte 2 alone, and only while this client believes a quiz is running.
		wamclient.sendCmd(wamclient.getServiceNumber("Quiz"),3,ClientCommand.begin()
			.addByte(2)
		,true,true);
	}

	private void doCmdQuit()
	{
		// Sends the same closing message the feedback client sends before close().
		wamclient.sendCmd(0,5,ClientCommand.begin().addByte(0),false,false);

		wamclient.close();
		System.exit(0);
	}
}
