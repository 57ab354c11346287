/*
 * Builds and runs the administrator client's main Swing window: a menu bar, a card-layout centre,
 * and a bottom bar with Back and Exit buttons. The centre switches between a tabbed work area and
 * options, help, homepage and about pages. Five sub-panels (call-in, quiz master, evaluation,
 * feedback, user data) supply the tabs. Most menu handlers and incoming-data methods just forward
 * to the matching panel. All labels and mnemonics come from a ResourceBundle loaded in jbInit
 * before any component is labelled. setActiveCenter keeps the current and previous card numbers so
 * that setLastCenter can go back one step.
 */
package client.acl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Frame that owns every sub-panel and routes menu, button and network-data events to them; the
 * card number in activeCenter decides which centre page is visible.
 */
public class aclgCommon extends JFrame {

	////////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////////
	private JMenuBar mbMain = new JMenuBar();
	private JMenu mFile = new JMenu();
	private JMenuItem miFile_Exit = new JMenuItem();
	private JMenu mCallIn = new JMenu();
	private JMenuItem miCallIn_Send = new JMenuItem();
	private JMenuItem miCallIn_Cancel = new JMenuItem();
	private JMenu mQuizMaster = new JMenu();
	private JMenuItem miQuizMaster_Save = new JMenuItem();
	private JMenuItem miQuizMaster_Cancel = new JMenuItem();
	private JMenuItem miQuizMaster_DeActivate = new JMenuItem();
	private JMenu miQuizMaster_Type = new JMenu();
	private JRadioButtonMenuItem miQuizMaster_Type_MultipleChoice = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem miQuizMaster_Type_MultipleMultipleChoice = new JRadioButtonMenuItem();
	private JMenu mEvaluation = new JMenu();
	private JMenuItem miEvaluation_Save = new JMenuItem();
	private JMenuItem miEvaluation_Cancel = new JMenuItem();
	private JMenuItem miEvaluation_Activate = new JMenuItem();
	private JMenu mFeedback = new JMenu();
	private JMenuItem miFeedback_Save = new JMenuItem();
	private JMenuItem miFeedback_Cancel = new JMenuItem();
	private JMenuItem miFeedback_Activate = new JMenuItem();
	private JMenu mUserData = new JMenu();
	private JMenuItem miUserData_Save = new JMenuItem();
	private JMenuItem miUserData_Cancel = new JMenuItem();
	private JMenu mOptions = new JMenu();
	private JMenuItem miOptions_Options = new JMenuItem();
	private JMenu mHelp = new JMenu();
	private JMenuItem miHelp_HelpTopics = new JMenuItem();
	private JMenuItem miHelp_Homepage = new JMenuItem();
	private JMenuItem miHelp_About = new JMenuItem();
	/**
	 * Static, so every instance of this frame adds its components into the same panel, and getGUI
	 * returns that shared panel whichever instance it is called on.
	 */
	private static JPanel pMain = new JPanel();
	private BorderLayout LpMain = new BorderLayout();
	private JPanel pCenter = new JPanel();
	private CardLayout LpCenter = new CardLayout();
	/**
	 * Tab order here fixes the indices the menu handlers select: 0 call-in, 1 quiz master, 2
	 * evaluation, 3 feedback, 4 user data.
	 */
	private JTabbedPane tpMain = new JTabbedPane();
	private JPanel pOptions_Main = new JPanel();
	private BorderLayout LpOptions_Main = new BorderLayout();
	private JPanel pOptions_Center = new JPanel();
	private JLabel lLanguage = new JLabel();
	private JComboBox cbLanguage = new JComboBox();
	private JLabel lPaths = new JLabel();
	private JComboBox cbFiles = new JComboBox();
	private JTextField tDirectory = new JTextField();
	private JLabel lFile = new JLabel();
	private JLabel lDirectory = new JLabel();
	private JCheckBox cHomepage = new JCheckBox();
	private JPanel pMain_South = new JPanel();
	private JPanel pSouth_East = new JPanel();
	private JButton bBack = new JButton();
	private JButton bExit = new JButton();
	private aclgCallIn pCallIn = new aclgCallIn();
	private aclgEvaluation pEvaluation = new aclgEvaluation();
	private aclgFeedback pFeedback = new aclgFeedback();
	private aclgQuizMaster pQuizMaster = new aclgQuizMaster();
	private aclgUserData pUserData = new aclgUserData();
	private aclgAbout pAbout = new aclgAbout();
	private aclgHelp pHelp = new aclgHelp();
	private aclgHomepage pHomepage = new aclgHomepage();

	public static final String VERSION = "2.0";
	/**
	 * Localized strings for every label and mnemonic; it must be non-null before jbInit reads any
	 * key, and it is replaced when the language handlers run.
	 */
	private ResourceBundle messages;
	/**
	 * Supplies both the current ResourceBundle and the list of available languages read in jbInit.
	 */
	private aclLanguage Language = new aclLanguage();
	/**
	 * One flag per entry of cbFiles (five entries, indices 0 to 4), shown and edited through the
	 * cHomepage checkbox.
	 */
	private boolean[] homepage = new boolean[5];
	/**
	 * Number of the visible centre card, 1 to 5, matching the card names handled in
	 * setActiveCenter.
	 */
	private int activeCenter;
	/**
	 * Card number shown before the current one; setLastCenter returns to it, and it is updated on
	 * every setActiveCenter call.
	 */
	private int last;

	/**
	 * Any exception thrown while building the UI is printed and swallowed, so construction still
	 * returns a frame that may be only partly set up.
	 */
	public aclgCommon(){
		try{
			jbInit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Standalone entry point: opens the frame at a fixed 800 by 600 size, which the later
	 * setResizable(false) keeps the user from changing.
	 */
	public static void main(String[] args){
		aclgCommon fMain = new aclgCommon();
		fMain.setSize(800,600);
		fMain.setVisible(true);
	}

	/**
	 * Returns the static root panel, letting another container embed this UI instead of showing
	 * the frame itself.
	 */
	public JPanel getGUI(){
		return pMain;
	}

	/**
	 * Builds the whole UI in one pass. The bundle must be loaded first, then the listeners are
	 * wired, the menus are filled, the options page is laid out, the tabs and cards are added, and
	 * the start card is shown. Every mnemonic is the first character of its localized label, so
	 * every key read here needs a non-empty value.
	 */
	private void jbInit(){

		// Both duration hooks also run on both exit paths, so they are called once at start and
		// again when the program closes.
		pQuizMaster.finalDurations();
		pUserData.finalDurations();

		// Startansicht ist der Tab-Bereich
		last = 1;
		// Both card counters start at 1, the tab area, so a Back step before any navigation stays
		// on the tabs.
		activeCenter = 1;

		// Hompage anzeigen?
		for(int i = 0; i <= 1; i++){
			// The loop clears only indices 0 and 1; the remaining entries keep Java's default of
			// false.
			homepage[i] = false;
		}

		// Laden der aktuellen Spracheinstellung
		if(messages == null){
			// Loads the bundle only when none is set yet; every getString call below depends on
			// this having succeeded.
			messages = Language.setLanguage();
		}

		// Menu mnemonics are taken from the first letter of the translated label, so they change
		// with the language.
		mFile.setMnemonic(messages.getString("file").charAt(0));
		miFile_Exit.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miFile_Exit_actionPerformed(e);
				}
			}
		);
		mCallIn.setMnemonic(messages.getString("callIn").charAt(0));
		// Opening a top-level menu also switches the tab area to the matching tab, through the
		// menuSelected callbacks.
		mCallIn.addMenuListener(
			new MenuListener(){
				public void menuDeselected(MenuEvent e){
				}

				public void menuCanceled(MenuEvent e){
				}

				public void menuSelected(MenuEvent e){
					mCallIn_menuSelected(e);
				}
			}
		);
		mCallIn.setMnemonic(messages.getString("callIn").charAt(0));
		mCallIn.setText(messages.getString("callIn"));
		miCallIn_Send.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miCallIn_Send_actionPerformed(e);
				}
			}
		);
		miCallIn_Cancel.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miCallIn_Cancel_actionPerformed(e);
				}
			}
		);
		// Selecting this menu also refreshes the type radio items and the activate/stop label from
		// the quiz master panel's state.
		mQuizMaster.addMenuListener(
			new MenuListener(){
				public void menuSelected(MenuEvent e){
					mQuizMaster_menuSelected(e);
				}

				public void menuDeselected(MenuEvent e){
				}

				public void menuCanceled(MenuEvent e){
				}
			}
		);
		miQuizMaster_Save.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miQuizMaster_Save_actionPerformed(e);
				}
			}
		);
		miQuizMaster_Cancel.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miQuizMaster_Cancel_actionPerformed(e);
				}
			}
		);
		miQuizMaster_DeActivate.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miQuizMaster_DeActivate_actionPerformed(e);
				}
			}
		);
		miQuizMaster_Type_MultipleChoice.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miQuizMaster_Type_MultipleChoice_actionPerformed(e);
				}
			}
		);
		miQuizMaster_Type_MultipleMultipleChoice.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miQuizMaster_Type_MultipleMultipleChoice_actionPerformed(e);
				}
			}
		);
		// miFile_Exit gets a second action listener here in addition to the one added above, so
		// one click dispatches to the handler through each registered listener.
		mFile.setMnemonic(messages.getString("file").charAt(0));
		mFile.setText(messages.getString("file"));
		mFile.add(miFile_Exit);
		miFile_Exit.setMnemonic(messages.getString("exit").charAt(0));
		miFile_Exit.setText(messages.getString("exit"));
		miFile_Exit.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miFile_Exit_actionPerformed(e);
				}
			}
		);
		mEvaluation.addMenuListener(
			new MenuListener(){
				public void menuSelected(MenuEvent e){
					mEvaluation_menuSelected(e);
				}

				public void menuDeselected(MenuEvent e){
				}

				public void menuCanceled(MenuEvent e){
				}
			}
		);
		miEvaluation_Save.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miEvaluation_Save_actionPerformed(e);
				}
			}
		);
		miEvaluation_Activate.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miEvaluation_Activate_actionPerformed(e);
				}
			}
		);
		miEvaluation_Cancel.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miEvaluation_Cancel_actionPerformed(e);
				}
			}
		);
		mFeedback.addMenuListener(
			new MenuListener(){
				public void menuSelected(MenuEvent e){
					mFeedback_menuSelected(e);
				}

				public void menuDeselected(MenuEvent e){
				}

				public void menuCanceled(MenuEvent e){
				}
			}
		);
		miFeedback_Save.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miFeedback_Save_actionPerformed(e);
				}
			}
		);
		miFeedback_Activate.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miFeedback_Activate_actionPerformed(e);
				}
			}
		);
		miFeedback_Cancel.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miFeedback_Cancel_actionPerformed(e);
				}
			}
		);
		mUserData.addMenuListener(
			new MenuListener(){
				public void menuSelected(MenuEvent e){
					mUserData_menuSelected(e);
				}

				public void menuDeselected(MenuEvent e){
				}

				public void menuCanceled(MenuEvent e){
				}
			}
		);
		miUserData_Save.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miUserData_Save_actionPerformed(e);
				}
			}
		);
		miUserData_Cancel.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miUserData_Cancel_actionPerformed(e);
				}
			}
		);
		mOptions.setMnemonic(messages.getString("options").charAt(0));
		mOptions.setText(messages.getString("options"));
		// Choosing an entry switches the language object by matching the shown display name, not
		// by its index.
		cbLanguage.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					cbLanguage_actionPerformed(e);
				}
			}
		);
		miOptions_Options.setMnemonic(messages.getString("options").charAt(0));
		miOptions_Options.setText(messages.getString("options"));
		miOptions_Options.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miOptions_Options_actionPerformed(e);
				}
			}
		);
		miHelp_HelpTopics.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miHelp_HelpTopics_actionPerformed(e);
				}
			}
		);
		miHelp_Homepage.setMnemonic(messages.getString("homepage").charAt(0));
		miHelp_Homepage.setText(messages.getString("homepage"));
		miHelp_Homepage.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miHelp_Homepage_actionPerformed(e);
				}
			}
		);
		miHelp_About.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					miHelp_About_actionPerformed(e);
				}
			}
		);
		// Closing the window ends the JVM directly, without running the finalDurations calls made
		// by the Exit menu and button handlers.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocale(new Locale("en","US",""));
		setJMenuBar(mbMain);
		setResizable(false);
		setTitle(messages.getString("wamTCL"));
		bBack.setText(messages.getString("back"));
		bBack.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					bBack_actionPerformed(e);
				}
			}
		);
		bExit.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					bExit_actionPerformed(e);
				}
			}
		);
		// The action command is set explicitly, so it does not depend on the translated button
		// text.
		bExit.setActionCommand("Exit");
		bExit.setText(messages.getString("exit"));
		pCenter.setLayout(LpCenter);
		// A click on the language box reloads the bundle as German, separately from the selection
		// handling in the action listener.
		cbLanguage.addMouseListener(
			new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
					cbLanguage_mouseClicked(e);
				}
			}
		);

		// Selecting a path entry shows that entry's homepage flag in the checkbox.
		cbFiles.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					cbFiles_actionPerformed(e);
				}
			}
		);

		tDirectory.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					tDirectory_actionPerformed(e);
				}
			}
		);

		// Toggling the checkbox stores the new state under the currently selected cbFiles index.
		cHomepage.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					cHomepage_actionPerformed(e);
				}
			}
		);
		// In the call-in menu, Cancel comes first, then a separator, then Send.
		mCallIn.add(miCallIn_Cancel);
		miCallIn_Cancel.setMnemonic(messages.getString("cancel").charAt(0));
		miCallIn_Cancel.setText(messages.getString("cancel"));
		mCallIn.addSeparator();
		mCallIn.add(miCallIn_Send);
		miCallIn_Send.setMnemonic(messages.getString("send").charAt(0));
		// The mnemonic comes from the key "send", but the text comes from "sendMessage", so the
		// two can differ in letter.
		miCallIn_Send.setText(messages.getString("sendMessage"));
		mQuizMaster.setMnemonic(messages.getString("quizMaster").charAt(0));
		mQuizMaster.setText(messages.getString("quizMaster"));
		miQuizMaster_Save.setMnemonic(messages.getString("save").charAt(0));
		miQuizMaster_Save.setText(messages.getString("save"));
		mQuizMaster.add(miQuizMaster_Save);
		miQuizMaster_Cancel.setMnemonic(messages.getString("cancel").charAt(0));
		miQuizMaster_Cancel.setText(messages.getString("cancel"));
		mQuizMaster.add(miQuizMaster_Cancel);
		mQuizMaster.addSeparator();
		// The same item toggles between the activate and stop labels; its handler decides the
		// action by comparing the current text with the localized strings.
		miQuizMaster_DeActivate.setText(messages.getString("activate"));
		miQuizMaster_DeActivate.setMnemonic(messages.getString("activate").charAt(0));
		mQuizMaster.add(miQuizMaster_DeActivate);
		mQuizMaster.addSeparator();
		miQuizMaster_Type.setMnemonic(messages.getString("type").charAt(0));
		miQuizMaster_Type.setText(messages.getString("type"));
		// Multiple choice is preselected; mQuizMaster_menuSelected resets it from the panel's
		// state each time the menu opens.
		miQuizMaster_Type_MultipleChoice.setSelected(true);
		mQuizMaster.add(miQuizMaster_Type);
		miQuizMaster_Type_MultipleChoice.setText(messages.getString("multipleChoice"));
		miQuizMaster_Type_MultipleChoice.setMnemonic(messages.getString("multipleChoice").charAt(0));
		miQuizMaster_Type.add(miQuizMaster_Type_MultipleChoice);
		miQuizMaster_Type_MultipleMultipleChoice.setText(messages.getString("multipleMultipleChoice"));
		miQuizMaster_Type_MultipleMultipleChoice.setMnemonic(messages.getString("multipleMultipleChoice").charAt(0));
		miQuizMaster_Type.add(miQuizMaster_Type_MultipleMultipleChoice);
		mEvaluation.setMnemonic(messages.getString("Evaluation").charAt(0));
		mEvaluation.setText(messages.getString("Evaluation"));
		miEvaluation_Save.setMnemonic(messages.getString("save").charAt(0));
		miEvaluation_Save.setText(messages.getString("save"));
		mEvaluation.add(miEvaluation_Save);
		miEvaluation_Cancel.setMnemonic(messages.getString("cancel").charAt(0));
		miEvaluation_Cancel.setText(messages.getString("cancel"));
		mEvaluation.add(miEvaluation_Cancel);
		mEvaluation.addSeparator();
		miEvaluation_Activate.setText(messages.getString("activate"));
		miEvaluation_Activate.setMnemonic(messages.getString("activate").charAt(0));
		mEvaluation.add(miEvaluation_Activate);
		mFeedback.setMnemonic(messages.getString("feedback").charAt(0));
		mFeedback.setText(messages.getString("feedback"));
		miFeedback_Save.setMnemonic(messages.getString("save").charAt(0));
		miFeedback_Save.setText(messages.getString("save"));
		mFeedback.add(miFeedback_Save);
		miFeedback_Cancel.setMnemonic(messages.getString("cancel").charAt(0));
		miFeedback_Cancel.setText(messages.getString("cancel"));
		mFeedback.add(miFeedback_Cancel);
		mFeedback.addSeparator();
		miFeedback_Activate.setText(messages.getString("activate"));
		miFeedback_Activate.setMnemonic(messages.getString("activate").charAt(0));
		mFeedback.add(miFeedback_Activate);
		mUserData.setMnemonic(messages.getString("mn_userData").charAt(0));
		mUserData.setText(messages.getString("userData"));
		miUserData_Save.setMnemonic(messages.getString("acceptChanges").charAt(0));
		miUserData_Save.setText(messages.getString("acceptChanges"));
		mUserData.add(miUserData_Save);
		miUserData_Cancel.setMnemonic(messages.getString("cancelChanges").charAt(0));
		miUserData_Cancel.setText(messages.getString("cancelChanges"));
		mUserData.add(miUserData_Cancel);
		mHelp.setMnemonic(messages.getString("help").charAt(0));
		mHelp.setText(messages.getString("help"));
		miHelp_HelpTopics.setMnemonic(messages.getString("helpTopics").charAt(0));
		miHelp_HelpTopics.setText(messages.getString("helpTopics"));
		mHelp.add(miHelp_HelpTopics);
		mHelp.add(miHelp_Homepage);
		mHelp.addSeparator();
		miHelp_About.setText(messages.getString("about"));
		mHelp.add(miHelp_About);
		miHelp_About.setMnemonic(messages.getString("about").charAt(0));
		mbMain.add(mFile);
		mbMain.add(mCallIn);
		mbMain.add(mQuizMaster);
		mbMain.add(mEvaluation);
		mbMain.add(mFeedback);
		mbMain.add(mUserData);
		mbMain.add(mOptions);
		mbMain.add(mHelp);
		pOptions_Main.setLayout(LpOptions_Main);
		// A null layout means every options component needs the explicit bounds set below, or it
		// will not show.
		pOptions_Center.setLayout(null);
		tDirectory.setText("DUMMY!!!");
		lLanguage.setText(messages.getString("language"));
		lLanguage.setBounds(10,10,100,25);
		cbLanguage.setBounds(new Rectangle(10, 40, 200, 25));

		// languages[0] enthält die Anzahl, danach folgen Paare aus Sprach- und Ländercode
		String[] languages = Language.getLanguages();
		// languages[0] holds the count as text, and pairs follow from index 1. For a count of 2, i
		// = 1 reads index 1 and i = 2 reads index 3, the language codes. Only "de" and "en"
		// produce entries; any other code adds nothing.
		for(int i = 1; i <= Integer.parseInt(languages[0]); i++){
			if(languages[2*i-1].equals("de")){
				cbLanguage.addItem("Deutsch");
			}
			if(languages[2*i-1].equals("en")){
				cbLanguage.addItem("English (US)");
			}
		}

		cbFiles.setBounds(new Rectangle(10, 100, 200, 25));

		// Five entries in this order, so selected indices 0 to 4 line up with the five slots of
		// the homepage array.
		cbFiles.addItem(messages.getString("quizes"));
		cbFiles.addItem(messages.getString("help"));
		cbFiles.addItem(messages.getString("homepage"));
		cbFiles.addItem(messages.getString("data"));
		cbFiles.addItem(messages.getString("messages"));



		tDirectory.setBounds(new Rectangle(10, 160, 300, 25));
		lFile.setText(messages.getString("file"));
		lFile.setBounds(new Rectangle(10, 70, 100, 25));
		lDirectory.setText(messages.getString("directory"));
		lDirectory.setBounds(new Rectangle(10, 130, 100, 25));
		pOptions_Center.add(lLanguage, null);
		pOptions_Center.add(cbLanguage, null);
		pOptions_Center.add(lPaths, null);
		pOptions_Center.add(cbFiles, null);
		pOptions_Center.add(tDirectory, null);
		pOptions_Center.add(lFile, null);
		pOptions_Center.add(lDirectory, null);
		pOptions_Center.add(cHomepage, null);
		pOptions_Main.add(pOptions_Center, BorderLayout.CENTER);
		// Tabs are added in the order the menu handlers rely on for setSelectedIndex 0 to 4.
		tpMain.addTab(messages.getString("callIn"),null,pCallIn.getCallInGUI());
		tpMain.addTab(messages.getString("quizMaster"),null,pQuizMaster.getQuizMasterGUI());
		tpMain.addTab(messages.getString("Evaluation"),null,pEvaluation.getEvaluationGUI());
		tpMain.addTab(messages.getString("Feedback"),null,pFeedback.getFeedbackGUI());
		tpMain.addTab(messages.getString("userData"),null,pUserData.getUserDataGUI());
		pMain_South.setLayout(new BorderLayout());
		pMain_South.add(pSouth_East, BorderLayout.EAST);
		pSouth_East.add(bBack, null);
		pSouth_East.add(bExit, null);
		pMain.add(pCenter, BorderLayout.CENTER);
		pMain.setLayout(LpMain);
		pMain.add(mbMain, BorderLayout.NORTH);
		// The card names added here are the strings that setActiveCenter(int) shows for numbers 1
		// to 5.
		pCenter.add("tab", tpMain);
		pCenter.add("options", pOptions_Main);
		pCenter.add("help",pHelp.getHelpGUI());
		pCenter.add("homepage",pHomepage.getHomepageGUI());
		pCenter.add("about",pAbout.getAboutGUI());
		pMain.add(pCenter, BorderLayout.CENTER);
		// Shows the tab card at start and hides Back; the counters were already set to 1, so last
		// stays 1.
		setActiveCenter(1);
		pMain.add(pMain_South, BorderLayout.SOUTH);
		getContentPane().add(pMain, null);
		mOptions.add(miOptions_Options);

	}

	// reicht die Daten für userData an pUserData weiter
	private synchronized void updateUserDataLis(int sID, String code, DataInputStream data) throws IOException{
		// Synchronized on the frame, so calls from different threads reach the user-data panel one
		// at a time.
		pUserData.updateUserDataLis(sID, code, data);
	}

	// reicht die Daten für userData an pUserData weiter
	private synchronized void updateUserDataUpd(int sID, String code, DataInputStream data) throws IOException{
		pUserData.updateUserDataUpd(sID, code, data);
	}

	// reicht die Daten für userData an pUserData weiter
	public synchronized void updateUserData(int sID, String code, DataInputStream data) throws IOException{
		// The only public user-data update entry; it is synchronized like the two private
		// variants.
		pUserData.updateUserData(sID, code, data);
	}

	public void UserData (String name){
		pUserData.UserData(name);
	}

	public void UserData (String name, HashMap userdata){
		pUserData.UserData(name, userdata);
	}


	// liest die Daten für vote
	public synchronized void updateVoteData(DataInputStream data) throws IOException{
		// Single-target variant: only the feedback panel reads this stream.
		pFeedback.updateVoteData(data);
	}

	// liest die Daten für vote: jeder Reiter bekommt die Nachricht von vorn
	public synchronized void updateVoteData(int sID, String code, DataInputStream data) throws IOException{
		// Marks the start so that both panels can read the same message. This relies on the
		// underlying stream supporting mark/reset; otherwise reset throws IOException.
		data.mark(Integer.MAX_VALUE);
		pFeedback.updateVoteData(sID, code, data);
		// Rewinds to the mark so the evaluation panel reads the message from its first byte, not
		// from where feedback stopped.
		data.reset();
		pEvaluation.updateVoteData(sID, code, data);
	}

	/**
	 * Returns null, so callers get no list model from this frame.
	 */
	public DefaultListModel getQuizData (){
		return null;
	}

	public JList getQuizList (){
		return null;
	}

	/**
	 * "Exit" Button in der Leiste (unten rechts).
	 * @param e Event
	 */
	public void bExit_actionPerformed(ActionEvent e){
		// Runs the quiz master and user-data duration hooks before handing shutdown to
		// AdministratorClient, in the same order as the File/Exit handler.
		pQuizMaster.finalDurations();
		pUserData.finalDurations();
		AdministratorClient.closeClient();
	}

	/**
	 * Menü "CallIn".
	 * @param e Event
	 */
	public void mCallIn_menuSelected(MenuEvent e){
		// Opening the call-in menu brings tab 0 to the front.
		tpMain.setSelectedIndex(0);
	}

	/**
	 * Menü "QuizMaster".
	 * @param e Event
	 */
	public void mQuizMaster_menuSelected(MenuEvent e){
		// Selects tab 1 first, so the quiz master panel is visible while its menu is open.
		tpMain.setSelectedIndex(1);

		// neu initialisieren
		miQuizMaster_Type_MultipleChoice.setSelected(false);
		miQuizMaster_Type_MultipleMultipleChoice.setSelected(false);

		// Both radio items were cleared first, so states 0 and 1 select exactly one item and any
		// other state leaves both unselected.
		if(pQuizMaster.getState() == 0){
			miQuizMaster_Type_MultipleChoice.setSelected(true);
		}
		if(pQuizMaster.getState() == 1){
			miQuizMaster_Type_MultipleMultipleChoice.setSelected(true);
		}

		// Recomputes the toggle label from the panel on every menu open, overriding whatever the
		// toggle handler last set.
		if(pQuizMaster.isActivated()){
			miQuizMaster_DeActivate.setText(messages.getString("activate"));
			miQuizMaster_DeActivate.setMnemonic(messages.getString("activate").charAt(0));
		}else{
			miQuizMaster_DeActivate.setText(messages.getString("stop"));
			miQuizMaster_DeActivate.setMnemonic(messages.getString("stop").charAt(0));
		}
	}

	/**
	 * Menü "Evaluation".
	 * @param e Event
	 */
	public void mEvaluation_menuSelected(MenuEvent e){
		tpMain.setSelectedIndex(2);
	}

	/**
	 * Menü "Feedback".
	 * @param e Event
	 */
	public void mFeedback_menuSelected(MenuEvent e){
		tpMain.setSelectedIndex(3);
	}

	/**
	 * Menü "SMS".
	 * @param e Event
	 */
	public void mSMS_menuSelected(MenuEvent e){
		// Selects tab 4, the same index the user-data menu uses.
		tpMain.setSelectedIndex(4);
	}

	/**
	 * Menü "UserData".
	 * @param e Event
	 */
	public void mUserData_menuSelected(MenuEvent e){
		tpMain.setSelectedIndex(4);
	}

	/**
	 * @param center Wert des Tabs
	 */
	public void setActiveCenter(String center){
		// Maps card names to numbers 1 to 5 through separate ifs; an unknown name matches nothing
		// and leaves the view unchanged.
		if(center.equals("tab")){
			setActiveCenter(1);
		}
		if(center.equals("options")){
			setActiveCenter(2);
		}
		if(center.equals("help")){
			setActiveCenter(3);
		}
		if(center.equals("homepage")){
			setActiveCenter(4);
		}
		if(center.equals("about")){
			setActiveCenter(5);
		}
	}

	/**
	 * @param center neue Nr für den Wert des Tabs
	 */
	public void setActiveCenter(int center){

		// Back is hidden only on the tab card, because Back always returns there.
		if(center == 1){
			bBack.setVisible(false);
		}else{
			bBack.setVisible(true);
		}

		// Numbers outside 1 to 5 fall to default, where no card is shown. The Back visibility and
		// both counters below are still updated.
		switch(center){
			case 1:
				LpCenter.show(pCenter, "tab");
				break;
			case 2:
				LpCenter.show(pCenter, "options");
				break;
			case 3:
				LpCenter.show(pCenter, "help");
				break;
			case 4:
				LpCenter.show(pCenter, "homepage");
				break;
			case 5:
				LpCenter.show(pCenter, "about");
				break;
			default:
				break;
		}

		// Repaints the shared root panel so the newly shown card appears.
		pMain.repaint();
		// The order matters: last takes the old value before activeCenter is overwritten. For
		// example, going from 1 to 2 gives last 1, active 2; setLastCenter then shows 1 and leaves
		// last 2, active 1.
		last = activeCenter;
		activeCenter = center;
	}

	/**
	 * setzt das Center der Hauptseite auf das Center vor dem aktuellen
	 */
	public void setLastCenter(){
		// Toggles between the two most recent cards, because setActiveCenter records the current
		// card as the new last.
		setActiveCenter(last);
	}

	/**
	 * "Back" Button in der Leiste (unten rechts).
	 * @param e Event
	 */
	public void bBack_actionPerformed(ActionEvent e){
		// Always goes to the tab card, not to the previously shown card.
		setActiveCenter(1);
	}

	/**
	 * Menü "Options".
	 * @param e Event
	 */
	public void miOptions_Options_actionPerformed(ActionEvent e){
		setActiveCenter(2);
	}

	/**
	 * Menü "HelpTopics".
	 * @param e Event
	 */
	public void miHelp_HelpTopics_actionPerformed(ActionEvent e){
		setActiveCenter(3);
	}

	/**
	 * Menü "Homepage".
	 * @param e Event
	 */
	public void miHelp_Homepage_actionPerformed(ActionEvent e){
		setActiveCenter(4);
	}

	/**
	 * Menü "About".
	 * @param e Event
	 */
	public void miHelp_About_actionPerformed(ActionEvent e){
		setActiveCenter(5);
	}

	/**
	 * Combobox in den Optionen (unterstütze Sprachen).
	 * @param e Event
	 */
	public void cbLanguage_actionPerformed(ActionEvent e){
		// Compares the displayed names added in jbInit; only the language object is switched, and
		// messages and the existing labels are left unchanged.
		if(cbLanguage.getSelectedItem().toString().equals("English (US)")){
			Language.setLanguage("en","US");
		}
		if(cbLanguage.getSelectedItem().toString().equals("Deutsch")){
			Language.setLanguage("de","DE");
		}
	}

	/**
	 * Combobox in den Optionen (unterstütze Sprachen).
	 * @param e Event
	 */
	public void cbLanguage_mouseClicked(MouseEvent e){
		// Reloads the bundle as German, whichever entry is shown, then revalidates and repaints
		// the frame. Labels already set keep their text until they are set again.
		messages = Language.setLanguage("de","DE");
		validate();
		repaint();
	}

	/**
	 * Combobox in den Optionen (Paths).
	 * @param e Event
	 */
	public void cbFiles_actionPerformed(ActionEvent e){
		tDirectory.setText("DUMMY!!!2");
		// The selected index is used directly as the array index, valid for the five entries added
		// in jbInit.
		cHomepage.setSelected(homepage[cbFiles.getSelectedIndex()]);
		// Compares with the literal "Homepage", not the localized label, and disables the checkbox
		// only on an exact match.
		if(cbFiles.getSelectedItem().equals("Homepage")){
			cHomepage.setEnabled(false);
		}else{
			cHomepage.setEnabled(true);
		}

	}

	/**
	 * Textfeld in den Optionen (Paths).
	 * @param e Event
	 */
	public void tDirectory_actionPerformed(ActionEvent e){
	}

	/**
	 * CheckBox in den Optionen (Paths).
	 * @param e Event
	 */
	public void cHomepage_actionPerformed(ActionEvent e){
		// Writes the checkbox state into the slot for the selected path entry, so
		// cbFiles_actionPerformed can restore it later.
		homepage[cbFiles.getSelectedIndex()] = cHomepage.isSelected();
	}

	/**
	 * Setzt die Sprache auf Deutsch.
	 * @param e Event
	 */
	public void cbLookAndFeel_keyTyped(KeyEvent e){
		// Switches this frame's bundle to German, then sets the evaluation panel's language object
		// to German as well.
		messages = Language.setLanguage("de","DE");	// neu initialisieren
		pEvaluation.Language.setLanguage("de","DE");
		validate();
		repaint();
	}

	/**
	 * Menü "Exit".
	 * @param e Event
	 */
	public void miFile_Exit_actionPerformed(ActionEvent e){
		// Same hooks as bExit, but this path ends the JVM itself with status 0 instead of calling
		// AdministratorClient.
		pQuizMaster.finalDurations();
		pUserData.finalDurations();
		System.exit(0);
	}

	/**
	 * Menü "CallIn".
	 * @param e Event
	 */
	public void miCallIn_Cancel_actionPerformed(ActionEvent e){
		pCallIn.bCancelMessage_actionPerformed(e);
	}

	/**
	 * Menü "CallIn".
	 * @param e Event
	 */
	public void miCallIn_Send_actionPerformed(ActionEvent e){
		pCallIn.bSend_actionPerformed(e);
	}

	/**
	 * Menü "CallIn".
	 * @param e Event
	 */
	public void miCallIn_DeleteData_actionPerformed(ActionEvent e){
		// Forwards to the quiz master panel's delete handler, not to the call-in panel.
		pQuizMaster.bDelete_actionPerformed(e);
	}

	/**
	 * Übergibt eine Nachricht an den CallIn-Bereich.
	 * @param message Inhalt
	 */
	public void addMessage(Object[] message, JPanel panel){
		// Passes the message array and the given panel straight to the call-in panel.
		pCallIn.addMessage(message, panel);
	}

	/**
	 * Menü "QuizMaster".
	 * @param e Event
	 */
	public void miQuizMaster_Save_actionPerformed(ActionEvent e){
		pQuizMaster.bSave_actionPerformed(e);
	}

	/**
	 * Menü "QuizMaster".
	 */
	public void setStopQuiz(){
		// Sets only the menu label to the stop text; the quiz master panel's state is not changed
		// here.
		miQuizMaster_DeActivate.setText(messages.getString("stop"));
		miQuizMaster_DeActivate.setMnemonic(messages.getString("stop").charAt(0));
	}

	/**
	 * Menü "QuizMaster".
	 * @param e Event
	 */
	public void miQuizMaster_DeActivate_actionPerformed(ActionEvent e){
		// Decides the direction by comparing the current label with the localized "activate" text,
		// so the label must come from the same bundle that messages holds now.
		if(miQuizMaster_DeActivate.getText().equals(messages.getString("activate"))){
			miQuizMaster_DeActivate.setText(messages.getString("stop"));
			miQuizMaster_DeActivate.setMnemonic(messages.getString("stop").charAt(0));
		}else{
			miQuizMaster_DeActivate.setText(messages.getString("activate"));
			miQuizMaster_DeActivate.setMnemonic(messages.getString("activate").charAt(0));
		}

		// The label is flipped before forwarding, and the panel's handler runs on every click
		// either way.
		pQuizMaster.bDeActivate_actionPerformed(e);
	}

	/**
	 * Menü "QuizMaster".
	 * @param e Event
	 */
	public void miQuizMaster_Cancel_actionPerformed(ActionEvent e){
		pQuizMaster.bCancel_actionPerformed(e);
	}

	/**
	 * Menü "QuizMaster".
	 * @param e Event
	 */
	public void miQuizMaster_Type_MultipleChoice_actionPerformed(ActionEvent e){
		// Keeps the two radio items mutually exclusive by hand, then stores type 0 in the quiz
		// master panel.
		miQuizMaster_Type_MultipleChoice.setSelected(true);
		miQuizMaster_Type_MultipleMultipleChoice.setSelected(false);
		pQuizMaster.setState(0);
	}

	/**
	 * Menü "QuizMaster".
	 * @param e Event
	 */
	public void miQuizMaster_Type_MultipleMultipleChoice_actionPerformed(ActionEvent e){
		// Mirror of the multiple-choice handler: selects this item, clears the other, and stores
		// type 1.
		miQuizMaster_Type_MultipleChoice.setSelected(false);
		miQuizMaster_Type_MultipleMultipleChoice.setSelected(true);
		pQuizMaster.setState(1);
	}

	/**
	 * Aktualliesiert die Ergebnisse des Quiz.
	 * @param results Ergebnisse des gestarteten Quiz
	 */
	public void updateQuizResult(String results){
		// Passes the result string unchanged to the quiz master panel.
		pQuizMaster.updateQuizResult(results);
	}

	/**
	 * Menü "Evaluation".
	 * @param e Event
	 */
	public void miEvaluation_Save_actionPerformed(ActionEvent e){
		pEvaluation.bSave_actionPerformed(e);
	}

	/**
	 * Menü "Evaluation".
	 * @param e Event
	 */
	public void miEvaluation_Activate_actionPerformed(ActionEvent e){
		pEvaluation.bActivate_actionPerformed(e);
	}

	/**
	 * Menü "Evaluation".
	 * @param e Event
	 */
	public void miEvaluation_New_actionPerformed(ActionEvent e){
		// Forwards to the same cancel handler as the Cancel menu item.
		pEvaluation.bCancel_actionPerformed(e);
	}

	/**
	 * Menü "Evaluation".
	 * @param e Event
	 */
	public void miEvaluation_Cancel_actionPerformed(ActionEvent e){
		pEvaluation.bCancel_actionPerformed(e);
	}

	/**
	 * Menü "Evaluation".
	 * @param e Event
	 */
	public void miEvaluation_Results_actionPerformed(ActionEvent e){
		// Forwards to the same activate handler as the Activate menu item.
		pEvaluation.bActivate_actionPerformed(e);
	}

	/**
	 * Menü "Feedback".
	 * @param e Event
	 */
	public void miFeedback_Save_actionPerformed(ActionEvent e){
		pFeedback.bSave_actionPerformed(e);
	}

	/**
	 * Menü "Feedback".
	 * @param e Event
	 */
	public void miFeedback_Activate_actionPerformed(ActionEvent e){
		pFeedback.bActivate_actionPerformed(e);
	}

	/**
	 * Menü "Feedback".
	 * @param e Event
	 */
	public void miFeedback_New_actionPerformed(ActionEvent e){
		// Forwards to the feedback panel's cancel handler, like the Cancel item.
		pFeedback.bCancel_actionPerformed(e);
	}

	/**
	 * Menü "Feedback".
	 * @param e Event
	 */
	public void miFeedback_Cancel_actionPerformed(ActionEvent e){
		pFeedback.bCancel_actionPerformed(e);
	}

	/**
	 * Menü "Feedback".
	 * @param e Event
	 */
	public void miFeedback_Results_actionPerformed(ActionEvent e){
		// Forwards to the same activate handler as the feedback Activate item.
		pFeedback.bActivate_actionPerformed(e);
	}

	/**
	 * Menü "UserData".
	 * @param e Event
	 */
	public void miUserData_Save_actionPerformed(ActionEvent e){
		// The Save item accepts the user-data panel's pending changes.
		pUserData.bAcceptChanges_actionPerformed(e);
	}

	/**
	 * Menü "UserData".
	 * @param e Event
	 */
	public void miUserData_Cancel_actionPerformed(ActionEvent e){
		// The Cancel item discards the user-data panel's pending changes through its cancel
		// handler.
		pUserData.bCancelChanges_actionPerformed(e);
	}

}
