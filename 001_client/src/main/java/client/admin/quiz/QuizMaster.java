/*
 * Runs a console administrator for quizzes. The command line gives server address, port, user
 * name, password and an optional nodetails flag. After logging on and registering with the Quiz
 * service, the main thread reads load, show, stop and quit commands from standard input. Server
 * replies arrive through messageReceived, which saves and displays finished quiz results, notes
 * when a quiz starts and prints per-question progress. The quizrunning flag set by those replies
 * decides whether load and stop are accepted.
 */
package client.admin.quiz;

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

public class QuizMaster implements ClientListener
{
	private WAM_Client wamclient;
	boolean quizrunning;
	/**
	 * Holds progress pairs per question: entry 2q is the done count and entry 2q+1 the total for
	 * question q.
	 */
	int[] qzrslt;

	public static void main(String args[])
	{
		new QuizMaster().init(args);
	}

	public void messageReceived(ClientEvent e)
	{
		try
		{
			e.getRetCode();
			DataInputStream dis=e.getData();
			if(e.getRetCode().equals("QZ-RESULT"))
			{
				// Payload is an int byte count followed by that many bytes of sheet XML, one byte
				// per character as the XML declares (ISO-8859-1).
				int reslength=dis.readInt();
				byte[] resbin=new byte[reslength];

				dis.readFully(resbin);
				String results = new String(resbin, "ISO-8859-1");
				
				QuizSheet newSheet = (QuizSheet)XMLFactory.restoreElement(results);

				//Save Results
				File target = resultFile(newSheet.name);
				// resultFile gives null when the sheet name would place the file outside the
				// resource directory. The results are then only displayed, not saved.
				if(target != null)
				{
					PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(target), "ISO-8859-1"));
					pw.println(results);
					pw.close();
				}
				else System.out.println("!!! Invalid quiz sheet name: "+newSheet.name);
				
				//Show!
				LinkedList resItems = new LinkedList();
				QuizItem item;
				Iterator it = newSheet.items.iterator();
				while(it.hasNext())
				{
					item =(QuizItem) it.next();
					// Items of type QuizItem_Eval are left out of the result view; if nothing else
					// remains, no window opens.
					if(!(item instanceof QuizItem_Eval)) resItems.add(item);
				}
						
				if(resItems.size()>0) new QuizResultFrame(resItems, newSheet.name);

				//manage
				quizrunning = false;
			}
			if(e.getRetCode().equals("QZ-QZACTV"))
			{
				System.out.println("--> Quiz is started!");
				quizrunning = true;
				qzrslt = null;
			}
			if(e.isError()) System.out.println("!!! Got error message! "+e.getRetCode()+": "+e.getErrorMsg());
			if(e.getRetCode().equals("QZ-FINUPD"))
			{
				int qnr = dis.readInt();
				int pdon= dis.readInt();
				int pttl= dis.readInt();
				// The array grows to hold question qnr, keeping earlier pairs. For example, qnr 2
				// needs length 6 and fills entries 4 and 5, and the loop below then prints #1 to
				// #3.
				if(qzrslt==null) qzrslt = new int[(qnr+1)*2]; //create
				if(qzrslt.length<(qnr+1)*2) //extend
				{
					int[] nwqzrslt = new int[(qnr+1)*2];
					for(int i = 0 ; i < qzrslt.length ; i++) nwqzrslt[i] = qzrslt[i];
					qzrslt = nwqzrslt;
				}
				qzrslt[qnr*2] = pdon;
				qzrslt[qnr*2+1] = pttl;
				for(int i =0;i<=qnr;i++)
				{
					System.out.print("#"+(i+1)+":"+qzrslt[i*2]+"/"+qzrslt[i*2+1]+" ");
				}
				System.out.println("");
			}
		}
		catch(IOException e1) { e1.printStackTrace(); }
	}

	/**
	 * Resolves resource/qz_name.xml to a canonical path and accepts it only if it lies inside the
	 * canonical resource directory. A name such as ../x resolves outside it and yields null.
	 */
	private static File resultFile(String name) throws IOException
	{
		File base = new File("resource").getCanonicalFile();
		File target = new File(base, "qz_"+name+".xml").getCanonicalFile();
		if(!target.getPath().startsWith(base.getPath()+File.separator)) return null;
		return target;
	}

	public void init(String args[])
	{
		String serveradd = args[0];
		int serverport = Integer.parseInt(args[1]);
		String username = args[2];
		String password = args[3];
		
		// nodetails switches off the static detailed flag of both multiple-choice item types for
		// the whole process.
		if(args.length > 4 && args[4].equals("nodetails"))
		{
			QuizItem_MC.detailed = false;
			QuizItem_MMC.detailed = false;
		}

		System.out.println("--> creating client");

		wamclient=new WAM_Client(serveradd,serverport,"");
		System.out.println("--> initializing client");
		wamclient.addClientListener(this);

		// The client is started with the user name before the password is sent. A failed logon, a
		// missing Quiz service or a failed registration ends the process with status 1.
		wamclient.start(username);

		System.out.println("--> logging on");
		if(!wamclient.logon(password)) { System.out.println("!!! Couldn't logon"); System.exit(1); }

		System.out.println("--> connecting to datamgt");

		if(! wamclient.isServiceOffered("Quiz")) { System.out.println("!!! Quiz isn't offered"); System.exit(1);}
		if(!wamclient.register(wamclient.getServiceNumber("Quiz"),3,0)) { System.out.println("!!! Couldn't Register"); System.exit(1);}

		BufferedReader stdin= new BufferedReader(new InputStreamReader(System.in));
		while(true)
		{
			try
			{
				String command=stdin.readLine();
				System.out.println("You entered: "+command);
				// Each prefix is tested separately, and only the text after the five-character
				// load or show prefix is used as the sheet name.
				if(command.startsWith("load ")) doCmdLoad(command.substring(5));
				if(command.startsWith("show ")) doCmdShow(command.substring(5));
				if(command.startsWith("stop")) doCmdStop();
				if(command.startsWith("quit")) doCmdQuit();
			}
			catch(IOException e1)
			{
				System.out.println("!!! An Error occured");
			}
		}
	}


	private void doCmdLoad(String what)
	{
		// A new sheet is sent only while no quiz is running; a QZ-RESULT reply clears the flag
		// again.
		if(quizrunning) { System.out.println("!!! Quiz is running!"); return; }

		System.out.println("--> Loading Quiz Sheet");

		QuizSheet sheet = (QuizSheet)XMLFactory.restoreElement(new File("resource/qz_"+what+".xml"));

		System.out.println("sheet="+sheet);

		System.out.println("--> preparing XML for server");

		String xml = XMLFactory.saveElementToString(sheet);

		System.out.println("--> sending datamgt");

		// The command carries byte 1, the XML's character count and then the XML text.
		wamclient.sendCmd(wamclient.getServiceNumber("Quiz"),3,ClientCommand.begin().addByte((byte)1).addInt(xml.length()).addBinaryText(xml),true,true);
	}
	private void doCmdShow(String what)
	{
		System.out.println("--> Displaying last Quiz Sheet results");

		// Reads the same file that QZ-RESULT writes, so this shows stored results; a null sheet
		// returns without output.
		QuizSheet sheet = (QuizSheet)XMLFactory.restoreElement(new File("resource/qz_"+what+".xml"));
		if(sheet==null) return;

		LinkedList resItems = new LinkedList();
		QuizItem item;
		Iterator it =sheet.items.iterator();
		while(it.hasNext())
		{
			item =(QuizItem) it.next();
			if(!(item instanceof QuizItem_Eval)) resItems.add(item);
		}
						
		if(resItems.size()>0) new QuizResultFrame(resItems, sheet.name);
		else System.out.println("!!! no valid items");
	}

	private void doCmdStop()
	{
		if(!quizrunning) { System.out.println("!!! No Quiz is running!"); return; }

		System.out.println("--> stopping quiz");
		// Sends byte 2 to the Quiz service. The running flag is cleared only when the QZ-RESULT
		// reply arrives.
		wamclient.sendCmd(wamclient.getServiceNumber("Quiz"),3,ClientCommand.begin().addByte((byte)2),true,true);
	}

	private void doCmdQuit()
	{
		wamclient.sendCmd(0,5,ClientCommand.begin().addByte((byte)0),false,false);
		wamclient.close();
		System.exit(0);
	}
}
