/*
 * Reads console commands to load feedback bouquets from XML files under resource/, send their
 * items to the Feedback service, and later save them and ask the server to remove them. Three maps
 * share the state: bouquetList holds loaded bouquets by name, catList holds each item first by
 * title and then by the serial the server sends in an FB-NEWCAT reply, and titleList maps titles
 * to serials. FB-UPDATE messages put new values into the item for a serial, and doCmdSave writes
 * those values back with the bouquet. Unloading looks up serials in titleList, so it relies on
 * FB-NEWCAT having arrived for every item.
 */
package client.test;

import client.utility.ClientCommand;
import client.utility.ClientEvent;
import client.utility.ClientListener;
import client.utility.WAM_Client;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import utility.datamgt.FeedbackBouquet;
import utility.datamgt.FeedbackItem;
import utility.datamgt.FeedbackServerItem;
import utility.datamgt.XMLFactory;

public class SimpleFeedbackClient
	implements ClientListener
{
	private WAM_Client wamclient;
	
	HashMap catList=new HashMap(); // key=title until relocated, then serial; value=FeedbackItem
	HashMap bouquetList=new HashMap(); // key=bouquet name, value=FeedbackBouquet
	HashMap titleList=new HashMap(); // key=title, value=serial

	public static void main(String[] args)
	{
		new SimpleFeedbackClient().init();
	}
	
	public void messageReceived(ClientEvent e)
	{
		try
		{
			String cmd=e.getRetCode();
			DataInputStream dis=e.getData();
			if (cmd.equals("FB-NEWCAT")) // relocate a new category under its serial
			{
				// The payload is an int serial followed by a UTF title; a title not found in
				// catList is ignored.
				int sernum=dis.readInt();
				String title=dis.readUTF();
				
				FeedbackItem temp=(FeedbackItem) catList.remove(title);
				if (temp!=null)
				{
					// E.g. an item titled "Speed" that gets serial 42 moves from key "Speed" to
					// key 42, and titleList gets "Speed" -> 42.
					catList.put(new Integer(sernum),temp);
					titleList.put(temp.title,new Integer(sernum));
					System.out.println("!-> Relocated '"+temp.title+"' to "+sernum);
				}
			}
			
			if (cmd.equals("FB-UPDATE")) // update data
			{
				int sernum=dis.readInt();
				// Unknown serials are skipped; otherwise checkInNewValues reads the rest of the
				// stream into the item.
				FeedbackItem item=(FeedbackItem) catList.get(new Integer(sernum));
				if (item!=null)
				{
					item.checkInNewValues(dis);
					System.out.println("!-> Checked in new values into "+sernum);
				}

			}
			
			if (cmd.equals("FB-REMCAT")) // remove a category
			{
				int sernum=dis.readInt();
				// Only catList loses the entry; the title stays in titleList.
				FeedbackItem item=(FeedbackItem) catList.remove(new Integer(sernum));
				if (item!=null)
				{
					System.out.println("!-> Removed category "+sernum);
				}		
			}
			
			// Checked on every event, whatever its return code.
			if (e.isError())
			{
				System.out.println("!!! Got error message! "+e.getRetCode()+": "+e.getErrorMsg());
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

	}


	public void init()
	{
		String serveradd="127.0.0.1";
		int serverport=2904;
		String username="teacher1";
		String password="<password>";
		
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
		if (!wamclient.isServiceOffered("Feedback"))
		{
			System.out.println("!!! Feedback isn't offered");
			System.exit(1);
		}
		
		if (!wamclient.register(wamclient.getServiceNumber("Feedback"),3,0))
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
				// Commands match by prefix, e.g. "load lecture" strips five characters and loads
				// resource/fb_lecture.xml.
				if (cmd.startsWith("load "))
				{
					doCmdLoad(cmd.substring(5));
				}
				if (cmd.startsWith("list"))
				{
					doCmdList();
				}					
				if (cmd.startsWith("unload "))
				{
					doCmdUnload(cmd.substring(7));
				}					
				if (cmd.startsWith("save"))
				{
					doCmdSave();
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


	private void doCmdLoad(String what)
	{
		// A bouquet name that is already loaded is refused.
		FeedbackBouquet bouquet=(FeedbackBouquet) bouquetList.get(what);
		if (bouquet!=null)
		{
			System.out.println("!!! already loaded!");
			return;
		}
		
		System.out.println("--> loading bouquet '"+what+"'");
		bouquet=(FeedbackBouquet)
			XMLFactory.restoreElement(new File("resource/fb_"+what+".xml"));
		// If restoreElement returns null, nothing is stored or sent.
		if (bouquet==null) return;
		bouquetList.put(what,bouquet);
		
		Iterator it=bouquet.items.iterator();
		while (it.hasNext())
		{
			FeedbackItem fi=(FeedbackItem) it.next();
			// A new result set is started before the item is converted for the server.
			fi.startNewResultSet();
			System.out.println("--> preparing XML for server ("+fi.title+")");
			FeedbackServerItem fsi=new FeedbackServerItem(fi);
			String xml=XMLFactory.saveElementToString(fsi);
			// Stored under its title until FB-NEWCAT supplies the serial; items with the same
			// title replace each other here.
			catList.put(fi.title,fi);
			
			System.out.println("--> sending XML");
			// Sends byte 1 and the XML line, encrypted and signed.
			wamclient.sendCmd(wamclient.getServiceNumber("Feedback"),3,ClientCommand.begin()
				.addByte(1)
				.addLine(xml)
			,true,true);
		}
	}
	
	private void doCmdList()
	{
		Iterator it=bouquetList.keySet().iterator();
		while (it.hasNext())
		{
			String title=(String) it.next();
			System.out.println("--> Found in Bouquet-List: "+title);
		}
	}

	private void doCmdUnload(String what)
	{
		// "all" recurses once per bouquet name and then returns.
		if (what.equals("all"))
		{
			// iterate over a copy, the recursive calls remove entries
			Iterator it=new ArrayList(bouquetList.keySet()).iterator();
			while (it.hasNext())
			{
				doCmdUnload((String) it.next());
			}
			return;
		}
		// Saves every loaded bouquet, not just this one, before removing it, so with "all" the
		// saving happens once for each bouquet.
		doCmdSave();
			
		FeedbackBouquet bouquet=(FeedbackBouquet) bouquetList.remove(what);
		if (bouquet==null)
		{
			System.out.println("!!! No such bouquet");
			return;
		}
		
		Iterator it=bouquet.items.iterator();
		while (it.hasNext())
		{
			FeedbackItem fi=(FeedbackItem) it.next();
			// Needs the serial from an earlier FB-NEWCAT; if the title is missing, get returns
			// null and the unboxing throws a NullPointerException.
			int sernum=((Integer) titleList.get(fi.title)).intValue();
			
			System.out.println("--> removing "+sernum);
			// Sends byte 2 and the serial, encrypted and signed.
			wamclient.sendCmd(wamclient.getServiceNumber("Feedback"),3,ClientCommand.begin()
				.addByte(2)
				.addInt(sernum)
			,true,true);
		}
		
	}
	
	private void doCmdSave()
	{
		
		Iterator it=bouquetList.keySet().iterator();
		while (it.hasNext())
		{
			String title=(String) it.next();
			FeedbackBouquet bouquet=(FeedbackBouquet) bouquetList.get(title);
			
			// Overwrites the file the bouquet was loaded from, so values checked in through
			// FB-UPDATE are kept.
			XMLFactory.saveElementToFile(bouquet,new File("resource/fb_"+title+".xml"));
			System.out.println("--> Stored: "+title);
		}
	}
	
	private void doCmdQuit()
	{
		// All bouquets are saved and removed before the closing message and close().
		doCmdUnload("all");
		wamclient.sendCmd(0,5,ClientCommand.begin().addByte(0),false,false);

		wamclient.close();
		System.exit(0);
	}
}
