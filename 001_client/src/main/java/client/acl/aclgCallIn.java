/*
 * Builds a fixed-size call-in window with a list of incoming messages on the left and, on the
 * right, the selected message, an answer area on a text or picture card, and counts for each
 * sender. addMessage takes a new message: it picks a unique list key, stores the message in
 * hMessages, writes text messages to a CIR_ file, and records the message and a question count
 * through txtCallIn. sendTextData runs from the send buttons: it writes the answer to a CIS_ file,
 * stores the reply time, raises the answered count and drops the list entry. loadMessages rebuilds
 * the list from txtCallIn and the CIR_ files, and clicking an entry fills the fields from its
 * stored record. The card that is showing decides which answer area a send reads.
 */
package client.acl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * <p>
 * Description: Creates the GUI for managing call-in messages.
 * </p>
 */

public class aclgCallIn extends Frame {

	/**
	 * Root panel, with the list column in WEST and the message view in CENTER; getCallInGUI
	 * returns it, so it can be placed in another container as well as in this frame.
	 */
	private JPanel pCallIn_Main = new JPanel();

	private BorderLayout LpCallIn_Main = new BorderLayout();

	private JPanel pCallIn_West = new JPanel();

	private BorderLayout LpCallIn_West = new BorderLayout();

	private JList messageList = new JList();

	/**
	 * Entries are the same strings that key hMessages and that are passed to txtCallIn as
	 * subjects.
	 */
	private DefaultListModel messageListModel;

	private JPanel pCallIn_South = new JPanel();

	private BorderLayout LpCallIn_South = new BorderLayout();

	private JPanel pCallIn_South_Center = new JPanel();

	private FlowLayout LpCallIn_South_Center = new FlowLayout();

	private JPanel pCallIn_Center = new JPanel();

	private BorderLayout LpCallIn_Center = new BorderLayout();

	private JPanel pCallIn_Center_North = new JPanel();

	private GridLayout LpCallIn_Center_North = new GridLayout();

	private JLabel lTableMessages = new JLabel();

	private JTextField tTableMessages = new JTextField();

	private JButton bTableMessages_Go = new JButton();

	private JLabel lTableStatistics = new JLabel();

	private JTextField tTableStatistics = new JTextField();

	private JButton bTableStatistics_Go = new JButton();

	private JPanel pCallIn_Center_Center = new JPanel();

	private JLabel lSender = new JLabel();

	private JTextField tSender = new JTextField();

	private JLabel lTime = new JLabel();

	private JTextField tTime = new JTextField();

	private JLabel lSubject = new JLabel();

	private JTextField tSubject = new JTextField();

	private JLabel lMessage = new JLabel();

	private JTextArea taMessage = new JTextArea();

	private JLabel lReply = new JLabel();

	private JTextArea taReply = new JTextArea();

	/**
	 * Holds the text and picture answer cards under the names "text" and "picture"; the card that
	 * is showing decides the branch taken in sendTextData and in the two send handlers.
	 */
	private JPanel pCallIn_Center_CenterCards = new JPanel();

	private CardLayout LpCallIn_Center_CenterCards = new CardLayout();

	private JPanel pTextMessage = new JPanel();

	private JTextArea taSMSReceived = new JTextArea();

	private JLabel lMessageReceived = new JLabel();

	private JTextArea taSMSToSend = new JTextArea();

	private JLabel lMessageToSend = new JLabel();

	private JButton bSendMessageAnswer = new JButton();

	private JButton bCancelMessage = new JButton();

	private JButton bDeleteMessage = new JButton();

	private JPanel pPictureMessage = new JPanel();

	private JLabel lPictureMessageReceived = new JLabel();

	private JTextArea fPicAnswerToSend = new JTextArea();

	private JLabel lPictureMessageToSend = new JLabel();

	private JButton bSendPictureAnswer = new JButton();

	private JPanel pCallIn_Center_South = new JPanel();

	private BorderLayout LpCallIn_Center_South = new BorderLayout();

	private JPanel pCallIn_Center_South_Center = new JPanel();

	private JLabel lReplyTime = new JLabel();

	private JTextField tReplyTime = new JTextField();

	private JLabel lUserQuestions = new JLabel();

	private JTextField tUserQuestions = new JTextField();

	private JLabel lAnswered = new JLabel();

	private JTextField tAnswered = new JTextField();

	private JLabel lForwarded = new JLabel();

	private JTextField tForwarded = new JTextField();

	private JPanel pCallIn_Center_South_South = new JPanel();

	private BorderLayout LpCallIn_Center_South_South = new BorderLayout();

	public static final String VERSION = "2.0";

	private ResourceBundle messages;

	private aclLanguage Language = new aclLanguage();

	/**
	 * Message and statistics store. Records are five strings: subject, sender, receive time, reply
	 * time and reply key. Statistics are four strings: sender, then the question, answered and
	 * forwarded counts.
	 */
	private acltCallIn txtCallIn = new acltCallIn();

	/**
	 * Maps each list key to an Object array of sender, type ("text" or another value) and content;
	 * the numbering loop in addMessage checks it for clashes.
	 */
	private HashMap hMessages = new HashMap();

	private String reference = new String();

	/**
	 * Receive time in milliseconds of the message shown in the fields; sendTextData stores it as
	 * the record's receive time.
	 */
	private long timeLong;

	/**
	 * Reply time in milliseconds; 0 marks a message as unanswered.
	 */
	private long replyTimeLong;

	/** The panel of the received picture message on the picture card, or null. */
	private JPanel receivedPicture;

	/**
	 * Set to 0 in jbInit and only read through getState.
	 */
	private int state;

	// Construct the frame
	public aclgCallIn() {
		// A setup error is printed and leaves the frame partly built; the constructor does not
		// fail.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
	}

	// Component initialization
	private void jbInit() throws Exception {
		// The bundle must be loaded first, because every label below reads its text from it.
		messages = Language.setLanguage();
		// The store must be initialised before getTxtMessages and getTxtStatistics fill the table
		// fields further down.
		txtCallIn.init();
		state = 0;
		// The model is created before the list so that the list displays it; loadMessages and
		// addMessage change the model, not the list.
		messageListModel = new DefaultListModel();
		messageList = new JList(messageListModel);
		lTableMessages.setText("   " + messages.getString("messages"));
		bTableMessages_Go.setText(messages.getString("go"));
		bTableMessages_Go.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bTableMessages_Go_actionPerformed(e);
			}
		});
		lTableStatistics.setText(messages.getString("statistics"));
		bTableStatistics_Go.setText(messages.getString("go"));
		bTableStatistics_Go.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bTableStatistics_Go_actionPerformed(e);
			}
		});

		lSender.setText(messages.getString("sender"));
		// The center panel uses a null layout, so each of these bounds is an absolute position in
		// pixels.
		lSender.setBounds(new Rectangle(10, 15, 100, 25));
		tSender.setBounds(new Rectangle(117, 15, 120, 25));
		lTime.setText(messages.getString("date"));
		lTime.setBounds(new Rectangle(247, 15, 50, 25));
		tTime.setBounds(new Rectangle(283, 15, 200, 25));
		lSubject.setText(messages.getString("subject"));
		lSubject.setBounds(new Rectangle(10, 45, 100, 25));
		tSubject.setBounds(new Rectangle(117, 45, 366, 25));
		tReplyTime.setText(messages.getString("replyTime"));
		lReplyTime.setBounds(new Rectangle(10, 10, 100, 25));
		lReplyTime.setText(messages.getString("replyTime"));
		tReplyTime.setBounds(new Rectangle(117, 10, 200, 25));
		lUserQuestions.setText(messages.getString("userQuestions"));
		lUserQuestions.setBounds(new Rectangle(10, 45, 100, 25));
		tUserQuestions.setText(messages.getString("userQuestions"));
		tUserQuestions.setBounds(new Rectangle(117, 45, 80, 25));
		lAnswered.setText(messages.getString("answered"));
		lAnswered.setBounds(new Rectangle(209, 45, 80, 25));
		tAnswered.setBounds(new Rectangle(291, 45, 80, 25));
		lForwarded.setText(messages.getString("forwarded"));
		lForwarded.setBounds(new Rectangle(383, 45, 80, 25));
		tForwarded.setBounds(new Rectangle(475, 45, 80, 25));
		pCallIn_South.setLayout(LpCallIn_South);
		pCallIn_South_Center.setLayout(LpCallIn_South_Center);
		pCallIn_Center.setLayout(LpCallIn_Center);
		pCallIn_Center_Center.setPreferredSize(new Dimension(600, 200));
		// One row of six cells holds the two label, field and Go button groups of the top bar.
		LpCallIn_Center_North.setColumns(6);
		LpCallIn_Center_North.setRows(1);
		pCallIn_Center_North.setLayout(LpCallIn_Center_North);
		pCallIn_Center_Center.setLayout(null);
		pCallIn_Center_South_Center.setPreferredSize(new Dimension(660, 75));
		pCallIn_Center_South.setLayout(LpCallIn_Center_South);
		pCallIn_Center_South_Center.setLayout(null);
		pCallIn_Center_South_South.setLayout(LpCallIn_Center_South_South);
		
		setTitle(messages.getString("wamTCL"));
		setResizable(false);

		// The card panel sits below the sender, date and subject rows, at y = 75 inside the
		// absolutely placed center panel.
		pCallIn_Center_CenterCards.setBounds(new Rectangle(10, 75, 555, 415));
		pCallIn_Center_CenterCards.setLayout(LpCallIn_Center_CenterCards);
		pTextMessage.setMinimumSize(new Dimension(555, 415));
		pTextMessage.setPreferredSize(new Dimension(555, 415));
		pPictureMessage.setMinimumSize(new Dimension(555, 415));
		pPictureMessage.setPreferredSize(new Dimension(555, 415));

		bDeleteMessage.setBounds(new Rectangle(5, 225, 80, 27));
		bDeleteMessage.setText(messages.getString("delete"));
		bDeleteMessage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bDeleteMessage_actionPerformed(e);
			}
		});

		bSendMessageAnswer.setBounds(new Rectangle(230, 225, 120, 27));
		bSendMessageAnswer.setText(messages.getString("sendMessage"));
		bSendMessageAnswer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bSendMessageAnswer_actionPerformed(e);
			}
		});

		bSendPictureAnswer.setBounds(new Rectangle(230, 225, 120, 27));
		bSendPictureAnswer.setText(messages.getString("sendMessage"));
		bSendPictureAnswer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bSendPictureAnswer_actionPerformed(e);
			}
		});
		
		bCancelMessage.setBounds(new Rectangle(360, 225, 80, 27));
		bCancelMessage.setText(messages.getString("cancel"));
		bCancelMessage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bCancelMessage_actionPerformed(e);
			}
		});

		// The listener is attached to the list created above, not to the one from the field
		// initializer.
		messageList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				messageList_mouseClicked(e);
			}
		});

		pCallIn_Center_South_Center.add(lUserQuestions, null);
		pCallIn_Center_South_Center.add(tUserQuestions, null);
		pCallIn_Center_South_Center.add(lAnswered, null);
		pCallIn_Center_South_Center.add(tAnswered, null);
		pCallIn_Center_South_Center.add(tForwarded, null);
		pCallIn_Center_South_Center.add(lForwarded, null);

		pCallIn_Center_South.add(pCallIn_Center_South_Center, BorderLayout.CENTER);
		pCallIn_Center_South.add(pCallIn_Center_South_South, BorderLayout.SOUTH);

		pCallIn_Center_Center.add(lSender, null);
		pCallIn_Center_Center.add(tSender, null);
		pCallIn_Center_Center.add(lTime, null);
		pCallIn_Center_Center.add(tTime, null);
		pCallIn_Center_Center.add(lSubject, null);
		pCallIn_Center_Center.add(tSubject, null);
		pCallIn_Center_Center.add(lMessage, null);
		pCallIn_Center_Center.add(taMessage, null);
		pCallIn_Center_Center.add(lReply, null);
		pCallIn_Center_Center.add(taReply, null);
		pCallIn_Center_Center.add(pCallIn_Center_CenterCards, null);

		pCallIn_Center_North.add(lTableMessages, null);
		pCallIn_Center_North.add(tTableMessages, null);
		pCallIn_Center_North.add(bTableMessages_Go, null);
		pCallIn_Center_North.add(lTableStatistics, null);
		pCallIn_Center_North.add(tTableStatistics, null);
		pCallIn_Center_North.add(bTableStatistics_Go, null);

		pCallIn_Center.add(pCallIn_Center_North, BorderLayout.NORTH);
		pCallIn_Center.add(pCallIn_Center_Center, BorderLayout.WEST);
		pCallIn_Center.add(pCallIn_Center_South, BorderLayout.SOUTH);

		pCallIn_South.add(pCallIn_South_Center, BorderLayout.CENTER);
		pCallIn_South.setPreferredSize(new Dimension(200, 0));
		pCallIn_West.setLayout(LpCallIn_West);
		pCallIn_West.add(pCallIn_South, BorderLayout.SOUTH);
		pCallIn_West.add(messageList, BorderLayout.CENTER);

		pCallIn_Main.setLayout(LpCallIn_Main);
		pCallIn_Main.add(pCallIn_Center, BorderLayout.CENTER);
		pCallIn_Main.add(pCallIn_West, BorderLayout.WEST);
		this.add(pCallIn_Main, BorderLayout.CENTER);

		// add cards panels
		pTextMessage.setLayout(null);
		
		// The received text area is recreated here and disabled, so the message can be read but
		// not edited.
		taSMSReceived = new JTextArea();
		taSMSReceived.setEnabled(false);

		// create a scrollpane and cover the textarea
		JScrollPane fSMSPaneReceived = new JScrollPane(taSMSReceived);
		fSMSPaneReceived.setBounds(5, 45, 210, 170);
		pTextMessage.add(fSMSPaneReceived);

		lMessageReceived = new JLabel(messages.getString("receivedMessage") + ":");
		lMessageReceived.setBounds(5, 15, 210, 25);
		pTextMessage.add(lMessageReceived);

		taSMSToSend = new JTextArea();
		
		JScrollPane fSMSPaneToSend = new JScrollPane(taSMSToSend);
		fSMSPaneToSend.setBounds(230, 45, 210, 170);
		pTextMessage.add(fSMSPaneToSend);

		lMessageToSend = new JLabel(messages.getString("enterAnswer") + ":");
		lMessageToSend.setBounds(230, 15, 210, 25);
		pTextMessage.add(lMessageToSend);

		pTextMessage.add(bSendMessageAnswer);
		pTextMessage.add(bDeleteMessage);
		pTextMessage.add(bCancelMessage);
		
		pPictureMessage.setLayout(null);
		
		lPictureMessageReceived = new JLabel(messages.getString("receivedPicture") + ":");
		lPictureMessageReceived.setBounds(5, 15, 210, 25);
		pPictureMessage.add(lPictureMessageReceived);
		
		fPicAnswerToSend = new JTextArea();
		JScrollPane fPicPaneToSend = new JScrollPane(fPicAnswerToSend);
		fPicPaneToSend.setBounds(230, 45, 210, 170);
		pPictureMessage.add(fPicPaneToSend);

		lPictureMessageToSend = new JLabel(messages.getString("enterAnswer") + ":");
		lPictureMessageToSend.setBounds(230, 15, 210, 25);
		pPictureMessage.add(lPictureMessageToSend);

		pPictureMessage.add(bSendPictureAnswer);

		// These card names must match the strings passed to show elsewhere; the text card is shown
		// first.
		pCallIn_Center_CenterCards.add("text", pTextMessage);
		pCallIn_Center_CenterCards.add("picture", pPictureMessage);
		LpCallIn_Center_CenterCards.show(pCallIn_Center_CenterCards, "text");

		pCallIn_Center_Center.add(pCallIn_Center_CenterCards, null);

		// Fills the two top fields from the store's current messages and statistics text, so the
		// Go buttons start from those values.
		tTableMessages.setText(txtCallIn.getTxtMessages());
		tTableStatistics.setText(txtCallIn.getTxtStatistics());

		// The header and count fields are display only; their values come from the store or from
		// addMessage.
		tSubject.setEnabled(false);
		tSender.setEnabled(false);
		tTime.setEnabled(false);
		tReplyTime.setEnabled(false);
		tUserQuestions.setEnabled(false);
		tAnswered.setEnabled(false);
		tForwarded.setEnabled(false);

		// clear runs before loadMessages, so the fields hold the bundle defaults while the list is
		// filled.
		clear();
		loadMessages();
	}

	/**
	 * Lists the messages that the message store holds. The text of each comes from its CIR_ file,
	 * whose key is taken from the text as in addMessage.
	 */
	public void loadMessages() {
		messageListModel.clear();
		hMessages.clear();
		String[] subjects = txtCallIn.getMessageSubjects();
		// The first element holds the count as a string, and elements 1 up to that count are list
		// keys; a count of 0 leaves the list empty.
		for (int i = 1; i <= Integer.parseInt(subjects[0]); i++) {
			String[] data = txtCallIn.getCallInMessages(subjects[i]);
			// Applies the CIR_ file key rule from addMessage to the list key. The text "Hello
			// there friend" gets the list key "Hello there fri" (15 chars), and both give the file
			// key "Hello th".
			String key = subjects[i].length() > 9 ? subjects[i].substring(0, 8).trim() : subjects[i];
			String text = subjects[i];
			// If the file can't be read, the message text stays equal to the list key.
			try {
				text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
						"resource/Admin/Messages/CIR_" + key.replace('/', '_').replace('\\', '_') + ".txt")),
						"ISO-8859-1");
			} catch (IOException e) {
			}
			// Every reloaded entry is typed "text" and takes data[1], the stored sender, so a
			// picture message reloads as a text entry.
			hMessages.put(subjects[i], new Object[] {data[1], "text", text});
			messageListModel.addElement(subjects[i]);
		}
	}

	public JPanel getCallInGUI() {
		return pCallIn_Main;
	}

	/**
	 * Resets the header and count fields to the bundle's default strings and empties the received,
	 * answer, message and reply areas; the picture answer area and any received picture panel are
	 * left as they are.
	 */
	public void clear() {
		tSender.setText(messages.getString("CallIn_tUser"));
		tTime.setText(messages.getString("CallIn_tDate"));
		tSubject.setText(messages.getString("CallIn_tSubject"));
		taMessage.setText(messages.getString("CallIn_taMessage"));
		taReply.setText(messages.getString("CallIn_taReply"));
		tReplyTime.setText(messages.getString("CallIn_tReplyTime"));
		tUserQuestions.setText(messages.getString("CallIn_tUser_Questions"));
		tAnswered.setText(messages.getString("CallIn_tAnswered"));
		tForwarded.setText(messages.getString("CallIn_tForwarded"));
		taMessage.setText("");
		taSMSReceived.setText("");
		taSMSToSend.setText("");
		taReply.setText("");
	}

	/**
	 * Sends the answer from whichever card is showing, saves it to a CIS_ file, updates the record
	 * and the answered count, and removes the list entry. Empty input only shows a dialog; an
	 * answer that can't be saved leaves the message as it was.
	 */
	private void sendTextData() {
		String text;
		if (pTextMessage.isShowing()) {
			// Newlines become '|' so the answer is stored on one line; the tokenizer below splits
			// on the same character.
			text = taSMSToSend.getText().replace('\n', '|');
			
		} else {
			text = fPicAnswerToSend.getText().replace('\n', '|');
		}
		if (!text.equals("") && text != null) {
			try {
				String key;
				// File key: the first 7 chars of an answer longer than 8, trimmed. "See you|soon"
				// (12 chars) gives "See you".
				if (text.length() > 8) {
					key = text.substring(0, 7).trim();
				} else {
					key = text.trim();
				}
				// keep the answer from naming a file outside the message folder
				key = key.replace('/', '_').replace('\\', '_');
				// An answer whose key matches an earlier one overwrites that CIS_ file.
				FileOutputStream file = new FileOutputStream(
						"resource/Admin/Messages/CIS_" + key + ".txt");
				DataOutputStream dout = new DataOutputStream(file);
				dout.writeBytes(text);

				dout.close();
				file.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return; // not saved: the message stays unanswered
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			String[] messages = new String[5];

			Date date = new Date();
			
			messages[0] = tSubject.getText();
			messages[1] = tSender.getText();
			messages[2] = String.valueOf(timeLong);
			// The reply time is the current time; the receive time comes from timeLong, which
			// addMessage or a list click set.
			messages[3] = String.valueOf(date.getTime());
			String key;
			// Reply key for the record: the first 15 chars of an answer longer than 16, otherwise
			// the whole trimmed answer.
			if (text.length() > 16) {
				key = text.substring(0, 15).trim();
			} else {
				key = text.trim();
			}

			messages[4] = key;
			
			txtCallIn.setCallInMessages(messages);

			StringTokenizer parser = new StringTokenizer(text, "|");
			String[] tLines = new String[parser.countTokens()];
			for (int i = 0; i < tLines.length; i++) {
				tLines[i] = parser.nextToken();
			}

			String[] statistics = new String[4];
			statistics = txtCallIn.getCallInStatistics(tSender.getText());
			// A sender with no statistics yet starts with all three counts at "0".
			if (statistics == null) {
				statistics = new String[4];
				statistics[0] = tSender.getText();
				for (int i = 1; i <= 3; i++) {
					statistics[i] = "0";
				}
			}

			// Only the answered count changes here; a stored count that isn't numeric makes
			// parseInt throw NumberFormatException.
			statistics[2] = String.valueOf(Integer.parseInt(statistics[2]) + 1);
			tAnswered.setText(statistics[2]);
			txtCallIn.setCallInStatistics(statistics);
			// Removes the list entry named by the subject field, which addMessage and list clicks
			// set to the list key. hMessages keeps the entry, so a later message with the same key
			// still gets a number.
			messageListModel.removeElement(messages[0]);
			// Goes back to the text card so the next message starts there.
			LpCallIn_Center_CenterCards.show(pCallIn_Center_CenterCards, "text");
			clear();
		} else {
			JOptionPane.showMessageDialog(this, this.messages.getString("noMessage"),
					this.messages.getString("message"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/*
	 * Loads a received message and sets it ready to be answered. Text messages
	 * are shown and saved to a file; for other messages the given panel is
	 * shown on the picture card.
	 */
	public void addMessage(Object[] message, JPanel panel) {
		Date date = new Date();
		tTime.setText(date.toString());
		// Receive time of the new message, used again below as the record's receive time.
		timeLong = date.getTime();
		boolean ok = false;
		String key = new String();
		// List key for text: the first 15 chars of a text longer than 16, otherwise the trimmed
		// text. Every message that isn't text starts from "Picture".
		if (message[1].toString().equals("text")) {
			if (message[2].toString().length() > 16) {
				key = message[2].toString().substring(0, 15).trim();
			} else {
				key = message[2].toString().trim();
			}
			LpCallIn_Center_CenterCards.show(pCallIn_Center_CenterCards, "text");
		} else {
			key = "Picture";
			LpCallIn_Center_CenterCards.show(pCallIn_Center_CenterCards, "picture");
		}
		String curkey = key;
		int i = 2;
		reference = key;
		// append a running number until the key is unique
		while (!ok) {
			if (hMessages.containsKey(curkey)) {
				// Two picture messages get "Picture" and "Picture [2]", and a third gets "Picture
				// [3]".
				curkey = key + " [" + String.valueOf(i) + "]";
				i++;
			} else {
				ok = true;
			}
		}

		hMessages.put(curkey, message);
		messageListModel.addElement(curkey);
		
		// Selects the new entry, which is the last one in the model.
		messageList.setSelectedIndex(messageListModel.getSize() - 1);
		tSender.setText(message[0].toString());
		// The subject field holds the unique list key, which send and delete use to find the
		// entry.
		tSubject.setText(curkey);

		if (message[1].toString().equals("text")) {
			taSMSReceived.setText(message[2].toString());

			// Saving the message (already before forwarding or answering)
			try {
				// CIR_ file key: the first 8 chars of a text longer than 9, trimmed; loadMessages
				// applies the same rule to the list key to find the file again.
				if (message[2].toString().length() > 9) {
					key = message[2].toString().substring(0, 8).trim();
				} else {
					key = message[2].toString().trim();
				}
				// keep the received text from naming a file outside the message folder
				key = key.replace('/', '_').replace('\\', '_');
				FileOutputStream file = new FileOutputStream(
						"resource/Admin/Messages/CIR_" + key + ".txt");
				DataOutputStream dout = new DataOutputStream(file);
				dout.writeBytes(message[2].toString());

				dout.close();
				file.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// The caller's panel goes where the received text box sits on the text card, and
			// receivedPicture keeps it so a picture send can remove it.
			panel.setBounds(5, 45, 210, 170);
			pPictureMessage.add(panel);
			receivedPicture = panel;
		}

		String[] messages = new String[5];
		 messages[0] = tSubject.getText();
		 messages[1] = tSender.getText();
		 timeLong = date.getTime();
		 messages[2] = String.valueOf(date.getTime());
		 // A new record has reply time 0 and an empty reply key, which marks it as unanswered.
		 replyTimeLong = 0L;
		 messages[3] = String.valueOf(0);
		 messages[4] = "";
		 txtCallIn.setCallInMessages(messages);

		String[] statistics = new String[4];
		statistics[0] = messages[1];
		// Looks up the sender's counts; the statistics[0] assignment above only supplies the
		// argument for this call.
		statistics = txtCallIn.getCallInStatistics(statistics[0]);
		if (statistics == null) {
			statistics = new String[4];
			statistics[0] = messages[1];
			for (i = 1; i <= 3; i++) {
				statistics[i] = "0";
			}
		}
		// Each added message raises the sender's question count by one.
		statistics[1] = String.valueOf(Integer.parseInt(statistics[1]) + 1);

		tUserQuestions.setText(statistics[1]);
		tAnswered.setText(statistics[2]);
		tForwarded.setText(statistics[3]);
		txtCallIn.setCallInStatistics(statistics);
	}

	public void bSendMessageAnswer_actionPerformed(ActionEvent e) {
		// Acts only while the text card is showing, then empties both text areas after the send.
		if (pTextMessage.isShowing()) {
			sendTextData();
			taSMSReceived.setText("");
			taSMSToSend.setText("");
		}
	}

	public void bSendPictureAnswer_actionPerformed(ActionEvent e) {
		// Acts only while the picture card is showing; after the send it takes the received
		// picture off the card and empties the picture answer.
		if (pPictureMessage.isShowing()) {
			sendTextData();
			if (receivedPicture != null) pPictureMessage.remove(receivedPicture);
			fPicAnswerToSend.setText("");
		}
	}

	public void bTableMessages_Go_actionPerformed(ActionEvent e) {
		// Passes the edited messages text to the store, lets the store parse it, then rebuilds the
		// list from the result.
		txtCallIn.setTxtMessages(tTableMessages.getText());
		txtCallIn.fromTxtMessages();
		loadMessages();
	}

	public void bTableStatistics_Go_actionPerformed(ActionEvent e) {
		// Does the same for the statistics text, but nothing on screen is refreshed.
		txtCallIn.setTxtStatistics(tTableStatistics.getText());
		txtCallIn.fromTxtStatistics();
	}

	/**
	 * A subject field that holds no key of the list (after a clear or a send) removes nothing.
	 */
	public void bDeleteMessage_actionPerformed(ActionEvent e) {
		// Deletes by the subject field, which holds the list key of the message last added or
		// clicked.
		txtCallIn.deleteCallInMessages(tSubject.getText());
		messageListModel.removeElement(tSubject.getText());
		clear();
	}

	/**
	 * After the send, clears both cards, whichever one was showing.
	 */
	public void bSend_actionPerformed(ActionEvent e) {
		sendTextData(); // first, because it needs taSMSToSend
		taSMSReceived.setText("");
		taSMSToSend.setText("");
		if (receivedPicture != null) pPictureMessage.remove(receivedPicture);
		fPicAnswerToSend.setText("");
	}

	public void bCancelMessage_actionPerformed(ActionEvent e) {
		// Clears only the typed text answer; the received text stays.
		taSMSToSend.setText("");
	}

	public int getState() {
		return state;
	}

	public void messageList_mouseClicked(MouseEvent e) {
		// A click with nothing selected does nothing.
		if (messageList.isSelectionEmpty()) {
			return;
		}

		Object[] message = (Object[]) hMessages.get(messageList
				.getSelectedValue());
		// Picture entries are also shown on the text card, with the word "picture" instead of the
		// image.
		if (message[1].equals("text")) {
			LpCallIn_Center_CenterCards.show(pCallIn_Center_CenterCards, "text");
			taSMSReceived.setText(message[2].toString());
		} else {
			LpCallIn_Center_CenterCards.show(pCallIn_Center_CenterCards, "text");
			taSMSReceived.setText("picture");
		}

		String[] data = new String[4];
		// The record gives the subject, the sender, and the receive and reply times in
		// milliseconds, which are parsed back into dates.
		data = txtCallIn.getCallInMessages(messageList.getSelectedValue()
				.toString());
		tSubject.setText(data[0]);
		tSender.setText(data[1]);
		timeLong = Long.parseLong(data[2]);
		tTime.setText(new Date(Long.parseLong(data[2])).toString());
		replyTimeLong = Long.parseLong(data[3]);
		// A reply time of 0 means unanswered and shows as an empty field.
		if (Long.parseLong(data[3]) == 0) {
			tReplyTime.setText("");
		} else {
			tReplyTime.setText(new Date(Long.parseLong(data[3])).toString());
		}

		data = new String[4];
		// Shows the sender's stored counts without changing them.
		data = txtCallIn.getCallInStatistics(tSender.getText());
		tUserQuestions.setText(data[1]);
		tAnswered.setText(data[2]);
		tForwarded.setText(data[3]);

	}
}
