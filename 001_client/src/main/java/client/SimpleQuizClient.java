/*
 * Console client that logs on to a server through WAM_Client, registers for the "Quiz" service and
 * then reads commands from standard input: load sends a local sheet, show displays stored results,
 * stop ends the running quiz and quit logs off. Server replies arrive in messageReceived:
 * QZ-QZACTV marks the quiz as running, and QZ-RESULT carries the evaluated sheet, which is saved
 * under resource and opened in a result window. The quizrunning flag is set by these replies and
 * read by load and stop.
 */
package client;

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
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;

public class SimpleQuizClient implements ClientListener {

	private WAM_Client wamclient;
	/**
	 * True from QZ-QZACTV until QZ-RESULT; load is refused while it is true, and stop while it is
	 * false.
	 */
	boolean quizrunning;

	public static void main(String[] args) {
		new SimpleQuizClient().init(args);
	}

	/**
	 * @see client.utility.ClientListener#messageReceived(client.utility.ClientEvent)
	 */
	public void messageReceived(ClientEvent e) {
		try {
			// get the return code (and if its an error)
			e.getRetCode();
			DataInputStream dis = e.getData();

			if (e.getRetCode().equals("QZ-RESULT")) {
				// get new quiz sheet from XML
				int reslength = dis.readInt();
				byte[] resbin = new byte[reslength];
				dis.readFully(resbin);
				String results = new String(resbin, "ISO-8859-1");

				QuizSheet newSheet = (QuizSheet) XMLFactory.restoreElement(results);
				// The file name comes from the sheet name inside the received XML. A name that
				// resolves outside resource, for example through "../", is reported rather than
				// written.
				File resultFile = new File("resource/qz_" + newSheet.name + ".xml");
				if (isInsideFolder(new File("resource"), resultFile)) {
					PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(resultFile), "ISO-8859-1"));
					pw.println(results);
					pw.close();
				} else {
					System.out.println("!!! Invalid quiz sheet name: " + newSheet.name);
				}

				// display results
				LinkedList resItems = new LinkedList();
				Iterator it = newSheet.items.iterator();
				while (it.hasNext()) {
					// get loop item
					QuizItem item = (QuizItem) it.next();
					// QuizItem_Eval entries get no result page, and no window opens when no other
					// items remain.
					if (item instanceof QuizItem_Eval)
						continue;
					resItems.add(item);
				}

				if (resItems.size() > 0)
					new SimpleQuizClientResultFrame(resItems, newSheet.name);

				// A result ends the quiz, so a following load is accepted again.
				quizrunning = false;
			}
			if (e.getRetCode().equals("QZ-QZACTV")) {
				System.out.println("--> Quiz is started!");
				quizrunning = true;
			}
			// This check runs for every return code, including the two handled above.
			if (e.isError())
				System.out.println("!!! Got error message! " + e.getRetCode() + ": " + e.getErrorMsg());

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Expects the server address, port, user name and password as arguments. The client is started
	 * with the user name before logon, and the Quiz service must be offered before it is
	 * registered; any failing step exits with status 1.
	 */
	public void init(String[] args) {
		String serveradd = args[0];
		int serverport = Integer.parseInt(args[1]);

		String username = args[2];
		String password = args[3];

		System.out.println("--> creating client");

		wamclient = new WAM_Client(serveradd, serverport, "");

		System.out.println("--> initializing client");
		wamclient.addClientListener(this);

		wamclient.start(username);

		System.out.println("--> logging on");

		if (!wamclient.logon(password)) {
			System.out.println("!!! Couldn't logon");
			System.exit(1);
		}

		System.out.println("--> connecting to datamgt");

		if (!wamclient.isServiceOffered("Quiz")) {
			System.out.println("!!! Quiz isn't offered");
			System.exit(1);
		}

		if (!wamclient.register(wamclient.getServiceNumber("Quiz"), 0x3, 0)) {
			System.out.println("!!! Couldn't Register");
			System.exit(1);
		}

		// open InputStreamReader to read from user interface
		BufferedReader std_br = new BufferedReader(new InputStreamReader(System.in));

		// process user input commands
		while (true) {
			try {
				// read client command
				String cmd = std_br.readLine();
				System.out.println("You entered: " + cmd);

				// recognize commands
				if (cmd.startsWith("load "))
					doCmdLoad(cmd.substring(5));
				if (cmd.startsWith("show "))
					doCmdShow(cmd.substring(5));
				if (cmd.startsWith("stop"))
					doCmdStop();
				if (cmd.startsWith("quit"))
					doCmdQuit();
			} catch (IOException e) {
				System.out.println("!!! An Error occured");
			}
		}

	}

	/**
	 * The sheet is parsed and written back to XML, then sent as byte 0x01, the text length and the
	 * text.
	 */
	private void doCmdLoad(String what) {
		if (quizrunning) {
			System.out.println("!!! Quiz is running!");
			return;
		}

		System.out.println("--> Loading Quiz Sheet");
		QuizSheet sheet = (QuizSheet) XMLFactory.restoreElement(new File("resource/qz_" + what + ".xml"));
		System.out.println("sheet=" + sheet);

		System.out.println("--> preparing XML for server");
		String xml = XMLFactory.saveElementToString(sheet);

		System.out.println("--> sending datamgt");
		wamclient.sendCmd(wamclient.getServiceNumber("Quiz"), 0x3, ClientCommand.begin().addByte(0x01).addInt(xml.length()).addBinaryText(xml), true, true);
	}

	/**
	 * Reads a local file, such as one saved after QZ-RESULT, without contacting the server; a null
	 * sheet returns silently.
	 */
	private void doCmdShow(String what) {
		System.out.println("--> Displaying last Quiz Sheet results");
		QuizSheet sheet = (QuizSheet) XMLFactory.restoreElement(new File("resource/qz_" + what + ".xml"));
		if (sheet == null)
			return;

		LinkedList resItems = new LinkedList();
		Iterator it = sheet.items.iterator();
		while (it.hasNext()) {
			// get loop item
			QuizItem item = (QuizItem) it.next();
			if (item instanceof QuizItem_Eval)
				continue;
			resItems.add(item);
		}

		if (resItems.size() > 0)
			new SimpleQuizClientResultFrame(resItems, sheet.name);
		else
			System.out.println("!!! no valid items");
	}

	/**
	 * quizrunning stays true after this; it is cleared only when QZ-RESULT arrives.
	 */
	private void doCmdStop() {
		if (!quizrunning) {
			System.out.println("!!! No Quiz is running!");
			return;
		}

		System.out.println("--> stopping quiz");
		wamclient.sendCmd(wamclient.getServiceNumber("Quiz"), 0x3, ClientCommand.begin().addByte(0x02), true, true);
	}

	/**
	 * Sends a final command to service 0 before closing the connection and exiting with status 0.
	 */
	private void doCmdQuit() {
		wamclient.sendCmd(0x00, 0x5, ClientCommand.begin().addByte(0x00), false, false);
		wamclient.close();
		System.exit(0);
	}

	/**
	 * Canonical paths resolve ".." and links. The trailing separator stops "resource2/x" from
	 * matching the prefix "resource".
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

}
