/*
 * Builds a window for writing feedback questions on a three-term scale, storing them through
 * acltFeedback, activating them through AdministratorClient and showing their vote results. The
 * frame holds two cards. "standard" edits the question picked in the navigation tree, and
 * "details" steps through activated questions and shows one aclgFeedbackResults panel at a time.
 * Every question is a 24-slot String record read and written by name: slots 0 to 6 hold texts and
 * settings, 7 to 17 counts, 18 a timestamp, 19 to 21 participation figures and 22 and 23 server
 * numbers. The two updateVoteData overloads take server messages: one opens a results panel for a
 * question, the other adds a vote to it, and catList keeps panels by question name.
 */
package client.acl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import utility.datamgt.FeedbackItem;
import utility.datamgt.FeedbackServerItem;
import utility.datamgt.XMLFactory;

/**
 *
 * Description: gui for creating feedback questions
 *
 *
 */

public class aclgFeedback extends Frame {


    /** <code>JPanel</code> holding the main GUI elements. */
    private JPanel pFeedbackCards = new JPanel();
    /**
     * Switches between the cards registered in jbInit as "standard" and "details"; every show call
     * elsewhere uses those two names.
     */
    private CardLayout LpFeedbackCards = new CardLayout();


    /** <code>JPanel</code> holding the main GUI elements. */
    private JPanel pFeedback_Main = new JPanel();
    private BorderLayout LpFeedback_Main = new BorderLayout();


    /** <code>JPanel</code> holding the navigational elements. */
    private JPanel pFeedback_West = new JPanel();
    private BorderLayout LpFeedback_West = new BorderLayout();

    /**
     * Tree used for navigation.
     */
    private JTree trPath = new JTree();
    /**
     * Shared across tree rebuilds: setTree attaches this same instance to each new JTree, and
     * bBouquet_Go_actionPerformed sets its path on it directly.
     */
    private DefaultTreeSelectionModel trModel = new DefaultTreeSelectionModel();



    private JPanel pFeedback_Center = new JPanel();
    private BorderLayout LpFeedback_Center = new BorderLayout();

    private JPanel pFeedback_Center_North = new JPanel();
    /**
     * Set to 2 rows by 4 columns in jbInit; it holds the basket label, field and Go button, then
     * the question label and field.
     */
    private GridLayout LpFeedback_Center_North = new GridLayout();

    private JLabel lBasket = new JLabel();

    /** textfield holds the quiestion's basket */
    private JTextField tBasket = new JTextField();

    private JButton bBouquet_Go = new JButton();

    private JLabel lQuestion_Question = new JLabel();

    /** textfield holds the quiestion's question */
    private JTextField tQuestion = new JTextField();


    /**
     * Null layout with a preferred size of 600 by 200, so the question text, slider, best-value
     * box and term fields sit at the bounds given in jbInit.
     */
    private JPanel pFeedback_Center_Center = new JPanel();

    private JLabel lQuestion_Center = new JLabel();

    /** textarea holds the quiestion's base question */
    private JTextArea taQuestion = new JTextArea();

    private JLabel lAnswers = new JLabel();

    /** slider shows the slider's value for granularity */
    private JSlider sGranularity = new JSlider();

    /**
     * Disabled mirror of the slider; save, activate and bResults read the granularity from this
     * text, not from the slider.
     */
    private JTextField tGranularity_Current = new JTextField();

    private JLabel lBestValue = new JLabel();

    /** combobox holds the slider's best value (left, center or right)*/
    private JComboBox cbBestValue = new JComboBox();

    private JLabel lMinimum_Term = new JLabel();

    /** textfield holds the slider's term for the minimum */
    private JTextField tMinimum_Term = new JTextField();

    private JLabel lMiddle_Term = new JLabel();

    /** textfield holds the slider's term for the middle */
    private JTextField tMiddle_Term = new JTextField();

    private JLabel lMaximum_Term = new JLabel();

    /** textfield holds the slider's term for the maximum */
    private JTextField tMaximum_Term = new JTextField();


    private JPanel pFeedback_Center_South = new JPanel();
    private BorderLayout LpFeedback_Center_South = new BorderLayout();

    private JPanel pFeedback_Center_South_Center = new JPanel();

    private JLabel lLastCall = new JLabel();

    /** textfield holds the time of the last call */
    private JTextField tLastCall = new JTextField();

    private JLabel lParticipants = new JLabel();

    /** textfield holds the number of current votes  */
    private JTextField tParticipants = new JTextField();

    private JLabel lOverallCalls = new JLabel();

    /** textfield holds the number of calls  */
    private JTextField tOverallCalls = new JTextField();

    private JLabel lOverallParticipants = new JLabel();

    /** textfield holds the number of the overall votes  */
    private JTextField tOverallParticipants = new JTextField();


    private JPanel pFeedback_Center_South_North = new JPanel();
    private BorderLayout LpFeedback_Center_South_North = new BorderLayout();

    /**
     * Holds the save, activate, cancel, delete and results buttons, placed at the east of the
     * south-north panel.
     */
    private JPanel pSendCancel = new JPanel();

    private JButton bSave = new JButton();

    private JButton bActivate = new JButton();

    private JButton bCancel = new JButton();

    private JButton bDelete = new JButton();

    /** <code>JPanel</code> holding the GUI elements for the details */
    private JPanel pD_Feedback_Main = new JPanel();

    /** <code>JPanel</code> holding the result statistics */
    private JPanel pCat = new JPanel();
    /**
     * The statistics panel holds one card named "statistics"; each time a results panel is shown,
     * the old one is removed and the new one added under that name.
     */
    private CardLayout LpCat = new CardLayout();

    private JLabel lD_Question = new JLabel();

    /**
     * Question text shown on the details card, copied from the editor or from the record of the
     * question being viewed.
     */
    private JTextArea taD_Question = new JTextArea();

    private JLabel lD_CurrentQuestion = new JLabel();

    /**
     * One-based position of the selected row in liD_Questions; it reads "0" when no row is
     * selected.
     */
    private JTextField tD_CurrentQuestion = new JTextField();

    private JLabel lD_Seperator = new JLabel();

    /**
     * Number of activated questions, written when the results card opens.
     */
    private JTextField tD_MaximumQuestion = new JTextField();

    private JButton bResults = new JButton();

    private JLabel lD_OwnVote = new JLabel();

    /**
     * AWT List of activated question names in activation order. Save and activate check a name
     * against it to decide whether the question is new or already listed.
     */
    private List liD_Questions = new List();

    private JButton bD_LastQuestion = new JButton();

    private JButton bD_NextQuestion = new JButton();

    private JButton bD_Remove = new JButton();


    private JButton bD_Back = new JButton();

    /** Version number for this release. */
    public static final String VERSION = "2.0";

    /** <code>Box</code> that holds the result charts.
     */
    private Box catCont;

    /** <code>HashMap</code> that holds all loaded questions and their results
     *
     * @see client.acl.aclgFeedbackResults
     *
     */
    private HashMap catList;

    /**
     * The message resource for internationalization.
     * */
    public aclLanguage Language = new aclLanguage();
    /**
     * Set from Language.setLanguage() in jbInit; every label, button text and default value is
     * read from it by key, so it must exist before any text is set.
     */
    private ResourceBundle messages;


    /**
     * The text handler for the feedback data
     * */
    private acltFeedback txtFeedback = new acltFeedback();

    static boolean updSlider = false;


    /**
     * Results panel last built or updated; bD_Remove_actionPerformed closes it, and each handler
     * that builds a panel reassigns it.
     */
    private aclgFeedbackResults result;

    /**
     * Returns the card panel so a host window can embed the editor; main adds it to this frame.
     */
    public JPanel getFeedbackGUI() {
        return pFeedbackCards;
    }


    /**
     * An exception from jbInit is printed and the constructor still returns, leaving the GUI built
     * only up to the failing step.
     */
    public aclgFeedback() {

        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Standalone start: the null layout that jbInit gives the frame is replaced by a BorderLayout,
     * so the card panel fills the 800 by 600 window.
     */
    public static void main(String[] args)
    {
        aclgFeedback feedback = new aclgFeedback();
        feedback.setLayout(new BorderLayout());
        feedback.add(feedback.getFeedbackGUI());
        feedback.setSize(800, 600);
        feedback.show();
    }


    /**
     * Order matters: the store is initialised and the bundle loaded before setTree and the first
     * getString, because the tree reads question names from the store and every text comes from
     * the bundle. catList is created here so that a vote arriving later finds the map.
     */
    private void jbInit() throws Exception {
        trPath.setEditable(true);
        txtFeedback.init();
        this.messages = Language.setLanguage();
        catList = new HashMap();
        this.setLayout(null);
        setTree();
        this.setTitle(this.messages.getString("wamTCL"));
        this.setResizable(false);
        this.catCont = Box.createVerticalBox();
        bBouquet_Go.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bBouquet_Go_actionPerformed(e);
            }
        });

        sGranularity.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e)  {
                sGranularity_stateChanged(e);
            }
        });
        bSave.setText(this.messages.getString("save"));
        bSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)  {
                bSave_actionPerformed(e);
            }
        });
        bActivate.setText(this.messages.getString("activate"));
        bActivate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)  {
                bActivate_actionPerformed(e);
            }
        });
        bDelete.setText(this.messages.getString("delete"));
        bDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)  {
                bDelete_actionPerformed(e);
            }
        });
        bResults.setText(this.messages.getString("results"));
        bResults.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)  {
                bResults_actionPerformed(e);
            }
        });


        // The details card uses a null layout, so this box of result panels sits at a fixed spot
        // below the question text.
        catCont.setBounds(0,120, 640, 320);
        pCat.setLayout(this.LpCat);
        trPath.setSelectionModel(trModel);
        trPath.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                trPath_keyTyped(e);
            }
        });
        trPath.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                trPath_mousePressed(e);
            }
        });
        pD_Feedback_Main.setLayout(null);

        lD_CurrentQuestion.setText(this.messages.getString("currentQuestion"));
        lD_CurrentQuestion.setBounds(new Rectangle(650, 180, 100, 25));
        tD_CurrentQuestion.setText("0");
        tD_CurrentQuestion.setBounds(new Rectangle(650, 210, 40, 25));
        // On Enter the typed position is capped at the number of activated questions.
        tD_CurrentQuestion.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                tD_CurrentQuestion_keyTyped(e);
            }
        });
        lD_Seperator.setText("/");
        lD_Seperator.setBounds(new Rectangle(700, 210, 10, 25));
        tD_MaximumQuestion.setText("0");
        tD_MaximumQuestion.setBounds(new Rectangle(720, 210, 40, 25));
        // The list stays hidden until bResults_actionPerformed shows it.
        liD_Questions.setBounds(new Rectangle(650, 240, 110, 125));
        liD_Questions.setEnabled(false);
        liD_Questions.setVisible(false);

        bD_LastQuestion.setBounds(new Rectangle(650, 370, 50, 25));
        bD_LastQuestion.setText("<");
        bD_LastQuestion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)  {
                bD_LastQuestion_actionPerformed(e);
            }
        });
        bD_NextQuestion.setBounds(new Rectangle(710, 370, 50, 25));
        bD_NextQuestion.setText(">");
        bD_NextQuestion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)  {
                bD_NextQuestion_actionPerformed(e);
            }
        });

        bD_Remove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)  {
                bD_Remove_actionPerformed(e);
            }
        });

        bD_Back.setBounds(new Rectangle(705, 455, 80, 25));

        bD_Back.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e)  {
                bD_Back_actionPerformed(e);
            }
        });


        pD_Feedback_Main.add(catCont);
        lD_OwnVote.setText(this.messages.getString("ownVote"));
        lD_OwnVote.setBounds(new Rectangle(10, 450, 100, 25));
        lD_OwnVote.setVisible(false);
        pD_Feedback_Main.add(lD_OwnVote);
        bD_Remove.setText(this.messages.getString("remove"));
        bD_Remove.setBounds(650, 400, 110, 25);
        pD_Feedback_Main.add(bD_Remove);
        lBasket.setText("   " + this.messages.getString("bouquet"));
        bBouquet_Go.setText(this.messages.getString("go"));
        lQuestion_Question.setText("   " + this.messages.getString("question"));
        lQuestion_Center.setText(this.messages.getString("question"));
        lQuestion_Center.setBounds(new Rectangle(10, 15, 100, 25));
        taQuestion.setBounds(new Rectangle(115, 15, 445, 100));
        lAnswers.setBounds(new Rectangle(10, 150, 60, 25));
        lAnswers.setText(this.messages.getString("answers"));
        sGranularity.setBounds(new Rectangle(80, 150, 250, 25));
        tGranularity_Current.setBounds(new Rectangle(335, 150, 25, 25));
        tGranularity_Current.setEnabled(false);
        lBestValue.setBounds(new Rectangle(370, 150, 80, 25));
        lBestValue.setText(this.messages.getString("bestValue"));
        cbBestValue.setBounds(new Rectangle(460, 150, 80, 25));
        lMinimum_Term.setBounds(new Rectangle(10, 180, 60, 25));
        lMinimum_Term.setText(this.messages.getString("minimum"));
        tMinimum_Term.setBounds(new Rectangle(80, 180, 100, 25));
        lMiddle_Term.setBounds(new Rectangle(190, 180, 60, 25));
        lMiddle_Term.setText(this.messages.getString("middle"));
        tMiddle_Term.setBounds(new Rectangle(260, 180, 100, 25));
        lMaximum_Term.setBounds(new Rectangle(370, 180, 60, 25));
        lMaximum_Term.setText(this.messages.getString("maximum"));
        tMaximum_Term.setBounds(new Rectangle(440, 180, 100, 25));
        lLastCall.setText(this.messages.getString("lastCall"));
        lLastCall.setBounds(new Rectangle(10, 10, 100, 25));
        tLastCall.setBounds(new Rectangle(115, 10, 200, 25));
        lParticipants.setText(this.messages.getString("participants"));
        lParticipants.setBounds(new Rectangle(345, 10, 120, 25));
        tParticipants.setBounds(new Rectangle(465, 10, 100, 25));
        lOverallCalls.setText(this.messages.getString("overallCalls"));
        lOverallCalls.setBounds(new Rectangle(10, 40, 100, 25));
        tOverallCalls.setBounds(new Rectangle(115, 40, 200, 25));
        lOverallParticipants.setText(this.messages.getString("overallParticipants"));
        lOverallParticipants.setBounds(new Rectangle(345, 40, 120, 25));
        tOverallParticipants.setBounds(new Rectangle(465, 40, 100, 25));
        bCancel.setText(this.messages.getString("cancel"));
        bCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bCancel_actionPerformed(e);
            }
        });
        bActivate.setText(this.messages.getString("activate"));
        lD_Question.setBounds(new Rectangle(10, 10, 100, 25));
        lD_Question.setText(this.messages.getString("question"));
        taD_Question.setBounds(new Rectangle(10, 40, 750, 75));
        taD_Question.setText(this.messages.getString("theQuestion"));
        bD_Back.setText(this.messages.getString("back"));


        pD_Feedback_Main.add(lD_Question);
        pD_Feedback_Main.add(taD_Question);
        pD_Feedback_Main.add(bD_Back);
        pFeedback_Main.setLayout(LpFeedback_Main);
        pFeedback_Center.setLayout(LpFeedback_Center);
        pFeedback_Center_North.setLayout(LpFeedback_Center_North);
        this.LpFeedback_Center_North.setColumns(4);
        this.LpFeedback_Center_North.setRows(2);
        pFeedback_Center_Center.setLayout(null);
        pFeedback_Center_Center.setPreferredSize(new Dimension(600, 200));
        pFeedback_Center_South.setLayout(LpFeedback_Center_South);
        pFeedback_Center_South_Center.setLayout(null);
        pFeedback_Center_South_Center.setPreferredSize(new Dimension(600, 70));
        pFeedback_Center_South_North.setLayout(LpFeedback_Center_South_North);
        pFeedback_West.setMinimumSize(new Dimension(150, 21));
        pFeedback_West.setPreferredSize(new Dimension(150, 37));

        catCont.add(pCat, null);
        pSendCancel.add(bSave, null);
        pSendCancel.add(bActivate, null);
        pSendCancel.add(bCancel, null);
        pSendCancel.add(bDelete, null);
        pSendCancel.add(bResults, null);
        pFeedback_Center_South_North.add(pSendCancel, BorderLayout.EAST);
        pFeedback_Center_South_Center.add(lLastCall, null);
        pFeedback_Center_South_Center.add(tLastCall, null);
        pFeedback_Center_South_Center.add(lParticipants, null);
        pFeedback_Center_South_Center.add(tParticipants, null);
        pFeedback_Center_South_Center.add(lOverallCalls, null);
        pFeedback_Center_South_Center.add(tOverallCalls, null);
        pFeedback_Center_South_Center.add(lOverallParticipants, null);
        pFeedback_Center_South_Center.add(tOverallParticipants, null);
        pFeedback_Center_South.add(pFeedback_Center_South_North, BorderLayout.NORTH);
        pFeedback_Center_South.add(pFeedback_Center_South_Center, BorderLayout.CENTER);
        pFeedback_Center_Center.add(this.lQuestion_Center, null);
        pFeedback_Center_Center.add(this.taQuestion, null);
        pFeedback_Center_Center.add(this.lAnswers, null);
        pFeedback_Center_Center.add(this.sGranularity, null);
        pFeedback_Center_Center.add(this.tGranularity_Current, null);
        pFeedback_Center_Center.add(this.lBestValue, null);
        pFeedback_Center_Center.add(this.cbBestValue, null);
        pFeedback_Center_Center.add(this.lMinimum_Term, null);
        pFeedback_Center_Center.add(this.tMinimum_Term, null);
        pFeedback_Center_Center.add(this.lMiddle_Term, null);
        pFeedback_Center_Center.add(this.tMiddle_Term, null);
        pFeedback_Center_Center.add(this.lMaximum_Term, null);
        pFeedback_Center_Center.add(this.tMaximum_Term, null);

        // Insertion order fixes the indices: left is 0, middle 1, right 2. Right is preselected,
        // so a fresh question stores "2" in slot 5.
        cbBestValue.addItem(this.messages.getString("left"));
        cbBestValue.addItem(this.messages.getString("middle"));
        cbBestValue.addItem(this.messages.getString("right"));
        cbBestValue.setSelectedItem(this.messages.getString("right"));
        pFeedback_Center_North.add(this.lBasket, null);
        pFeedback_Center_North.add(this.tBasket, null);
        pFeedback_Center_North.add(this.bBouquet_Go, null);
        pFeedback_Center_North.add(this.lQuestion_Question, null);
        pFeedback_Center_North.add(this.tQuestion, null);
        pFeedback_Center.add(pFeedback_Center_South, BorderLayout.SOUTH);
        pFeedback_Center.add(pFeedback_Center_Center, BorderLayout.CENTER);
        pFeedback_Center.add(pFeedback_Center_North, BorderLayout.NORTH);
        pFeedback_West.setLayout(this.LpFeedback_West);
        pFeedback_West.setPreferredSize(new Dimension(150, 600));
        pFeedback_West.setBackground(Color.white);
        pFeedback_West.add(trPath, BorderLayout.CENTER);
        pFeedback_Main.add(this.pFeedback_West, BorderLayout.WEST);
        pFeedback_Main.add(this.pFeedback_Center, BorderLayout.CENTER);
        pFeedback_Main.setBounds(0, 0,800,520);
        // Both cards start invisible; the CardLayout then makes only the card named in show
        // visible.
        this.pFeedback_Main.setVisible(false);
        pD_Feedback_Main.setBounds(0, 0,800,520);
        pD_Feedback_Main.setVisible(false);
        pFeedbackCards.setLayout(this.LpFeedbackCards);

        // These names are the keys that every later LpFeedbackCards.show call uses.
        this.pFeedbackCards.add("standard", this.pFeedback_Main);
        this.pFeedbackCards.add("details", this.pD_Feedback_Main);

        this.LpFeedbackCards.show(this.pFeedbackCards,"standard");
        this.add(this.pFeedbackCards);

        // Added after the cards are registered; with the details card's null layout their
        // setBounds values alone place them.
        pD_Feedback_Main.add(liD_Questions, null);
        pD_Feedback_Main.add(tD_CurrentQuestion, null);
        pD_Feedback_Main.add(lD_Seperator, null);
        pD_Feedback_Main.add(tD_MaximumQuestion, null);
        pD_Feedback_Main.add(bD_LastQuestion, null);
        pD_Feedback_Main.add(bD_NextQuestion, null);
        pD_Feedback_Main.add(lD_CurrentQuestion, null);

        // clear fills the editor defaults and progress disables the display-only fields, so both
        // run after all components exist.
        clear();
        progress();

    }

    /**
     * Reads a vote message in this order: int id, UTF user, int vote, int count n (0 to 11), then
     * n ints. The id becomes a question name through the store. The panel for that name is created
     * or updated, and every other panel in catList is written back and dropped.
     */
    public synchronized void updateVoteData(DataInputStream data) throws IOException {
           // A copy of the keys taken first, so removing other names from catList at the end does
           // not disturb this iteration.
           Set cats = new HashSet(this.catList.keySet());
           int id = data.readInt();
           System.out.println(id);
           String name = txtFeedback.getNameByID(String.valueOf(id));
           // Categories of the evaluation tab are not in this store.
           if (name == null)
               return;
           int[] values;
           String[] dbData;
           // Selects the list row whose name matches and shows its one-based number: a match in
           // the third row shows "3".
           for (int question = 0; question < this.liD_Questions.countItems(); question++) {
               if (liD_Questions.getItem(question).equals(name)) {
                       liD_Questions.select(question);
                   tD_CurrentQuestion.setText(String.valueOf(question + 1));
               }
           }
           String user = data.readUTF();
           int vote = data.readInt();
           // Null when this question has no panel yet; that case builds one below, otherwise the
           // existing panel takes the vote.
           this.result = (aclgFeedbackResults) this.catList.get(name);
           int max = data.readInt();
           if (max < 0 || max > 11) {
               throw new IOException("Invalid number of results: " + max);
           }
           // max is the number of counts (granularity + 1) that follow on the stream. For
           // granularity 5, six ints are read.
           int[] results = new int[max];
           for (int i = 0; i < results.length; i++) {
               results[i] = data.readInt();
           }
           if (this.result == null) {
               dbData = txtFeedback.getFeedback(name);
               if (dbData == null)
                   return;
               for (int l = 0; l < results.length; l++) {
                   // Stored slots start at 7; with max = 11 the last write goes to dbData[17].
                   dbData[l + 7] = String.valueOf(results[l]);
               }
               // Stores results.length - 1, the granularity: six results give "5".
               dbData[6] = String.valueOf(results.length-1);
               // Eleven zeros matching the eleven counter slots. The panel takes the vote below,
               // then the counts of all votes that the message carries.
               values = new int[11];
               for (int i = 0; i < 11; i++) {

                   values[i] = 0;
               }
               this.result = new aclgFeedbackResults(name,dbData[1],dbData[2],dbData[3],dbData[4],Integer.parseInt(dbData[6]), values, txtFeedback);
               this.result.updateResult(user, vote);
               this.result.calculate(results);
               values = results;
               // Writes the first granularity counts again after the panel is built: for six
               // results with granularity 5, slots 7 to 11 get the values the first loop already
               // wrote.
               for (int i =0; i < Integer.parseInt(dbData[6]);i++) {
                  dbData[7 + i] = String.valueOf(values[i]);
               }
               txtFeedback.setFeedback(dbData);
               // The panel's counts and participants go over the record, as on every later vote.
               this.result.toTxt();
               this.taD_Question.setText(dbData[1]);
               // Replaces whatever panel the statistics card held with this question's panel.
               this.pCat.removeAll();
               this.pCat.add("statistics", this.result);
               this.LpCat.show(this.pCat,"statistics");
               this.result.repaint();
               this.catList.put(name,this.result);
           }
           else {
               this.result.updateResult(user, vote);
               this.result.calculate(results);
               // The store takes the message's counts too, whether the panel is painted or not.
               this.result.toTxt();
               result.repaint();
           }


           // The voted question keeps its panel, and each other panel from the snapshot goes to
           // the store through toTxt and leaves catList. For example, with panels for A and B and
           // a vote for A, B is written and removed and only A remains.
           cats.remove(name);
           for (Iterator it = cats.iterator(); it.hasNext();) {
               name = (String) it.next();
               aclgFeedbackResults dropped = (aclgFeedbackResults) this.catList.remove(name);
               dropped.toTxt();
               catCont.remove(dropped);
           }


           // Lays the frame out again after panels were swapped or removed.
           this.validate();
           this.repaint();
    }

    /**
     * Messages with code "FB-UPDATE" go to the vote reader above. Any other code opens a results
     * panel from a message read in this order: int serial number, UTF name, three UTF terms, a
     * boolean and an int that are read but not kept, int granularity, an int read but not kept,
     * and UTF description. Every field is read before the store lookup, so the stream is past the
     * whole message even when the name has no record.
     */
    public synchronized void updateVoteData(int sID, String code, DataInputStream data) throws IOException {
       if (code.equals("FB-UPDATE")) {
           updateVoteData(data);
           return;
       }
       int serNum = data.readInt();
       String name = data.readUTF();
       String[] dbData;
       int[] values;
       String minimum = data.readUTF();
       String middle = data.readUTF();
       String maximum = data.readUTF();
       data.readBoolean();
       int max = data.readInt();
       data.readInt();
       String description = data.readUTF();
           //open result dlg

       dbData = txtFeedback.getFeedback(name);
       // Categories of the evaluation tab are not in this store.
       if (dbData == null)
           return;
       // Shifts the server numbers: the former slot 22 moves to 23 and the new number goes to 22.
       // With "100" in slot 22 and serial 7, slot 23 becomes "100" and slot 22 "7"; activate later
       // passes slot 23 to removeCat.
       dbData[23] = dbData[22];
       dbData[22] = String.valueOf(serNum);
       txtFeedback.setFeedback(dbData);
       // The eleven stored counts in slots 7 to 17 seed the panel, so reopening a question shows
       // the counts already saved.
       values = new int[11];
       for (int i = 0; i < 11; i++) {
           values[i] = Integer.parseInt(dbData[i + 7]);
       }
       // Description, terms and granularity come from the message, not from the stored record.
       this.result = new aclgFeedbackResults(name,description,minimum,middle,maximum,max, values,txtFeedback);
       // The panel shown is the one that takes the question's votes.
       this.catList.put(name, this.result);
       this.pCat.removeAll();
       this.pCat.add("statistics", this.result);
       this.LpCat.show(this.pCat,"statistics");
       this.result.repaint();

       this.validate();
       this.repaint();
   }


    /**
     * Resets the editor to the bundle defaults; the basket field gets the store's current name.
     */
    public void clear() {
        this.taQuestion.setText("");
        this.tBasket.setText(txtFeedback.getTxtName());
        this.tQuestion.setText(this.messages.getString("Feedback_tQuestion"));
        // Minimum, then value, then maximum: on the first call this goes from JSlider's default 0
        // to 100 through 2 to 100 to 2 to 10, and 5 stays inside each range. The text is set
        // directly because no change event fires when the value is already 5.
        this.sGranularity.setMinimum(2);
        this.sGranularity.setValue(5);
        this.sGranularity.setMaximum(10);
        this.tGranularity_Current.setText("5");
        this.tMinimum_Term.setText(this.messages.getString("Feedback_tMinimum_Term"));
        this.tMiddle_Term.setText(this.messages.getString("Feedback_tMiddle_Term"));
        this.tMaximum_Term.setText(this.messages.getString("Feedback_tMaximum_Term"));
        this.tLastCall.setText(this.messages.getString("Feedback_tLastCall"));
        this.tParticipants.setText(this.messages.getString("Feedback_tParticipants"));
        this.tOverallCalls.setText(this.messages.getString("Feedback_tOverallCalls"));
        this.tOverallParticipants.setText(this.messages.getString("Feedback_tOverallParticipants"));

    }

    /** Reads the basket's and questions's names from the
    * data transfer object to create the navigation tree (trPath).
    *
    */
    public void setTree() {
        // The old tree leaves the panel and a new JTree is built, so the shared selection model
        // and both listeners must be attached again to the new instance.
        pFeedback_West.remove(trPath);

        DefaultMutableTreeNode table = new DefaultMutableTreeNode(txtFeedback.getTxtName());
        String[] questions = txtFeedback.getQuestionNames();
        // questions[0] holds a number one greater than the count of names after it: "4" adds
        // questions[1] to questions[3]. A null array leaves only the root.
        if (questions != null)
            for (int i = 1; i <= (Integer.parseInt(questions[0])-1); i++)
                table.add(new DefaultMutableTreeNode(questions[i]));
        trPath = new JTree(table);
        trPath.setSelectionModel(trModel);
        trPath.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                trPath_keyTyped(e);
            }
        });
        trPath.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                trPath_mousePressed(e);
            }
        });
        trPath.validate();
        trPath.repaint();
        pFeedback_West.add(trPath, BorderLayout.CENTER);
        pFeedback_West.validate();
        pFeedback_West.repaint();
    }


    /**
     * Disables the statistics fields and the position fields so they show values but do not take
     * typing, and hides the activated list.
     */
    public void progress() {
       tParticipants.setEnabled(false);
       tLastCall.setEnabled(false);
       tOverallParticipants.setEnabled(false);
       tOverallCalls.setEnabled(false);
       liD_Questions.setVisible(false);
       tD_CurrentQuestion.setEnabled(false);
       tD_MaximumQuestion.setEnabled(false);
    }

    public void bActivate_actionPerformed(ActionEvent e) {
        activate();
    }

    public void bQuestion_New_actionPerformed(ActionEvent e) {
        clear();
    }

    public void bActivateg_actionPerformed(ActionEvent e) {
        activate();
    }

    /** performs all neccessary actions when the go-button is pressed
    *
    * @param e the Java ActionEvent of the button
    *
    */
    public void bBouquet_Go_actionPerformed(ActionEvent e) {
        // The store switches to the name typed in the basket field and reloads from text before
        // the tree is rebuilt, so the tree lists that basket's questions.
        txtFeedback.setTxtName(tBasket.getText());
        txtFeedback.fromTxt();
        // The joined string is one object, so the TreePath has a single component; it is set on
        // the shared model before setTree builds the new tree.
        String spath = "Feedback, " + tBasket.getText() + ", " + tQuestion.getText();
        TreePath path = new TreePath(spath);
        trModel.setSelectionPath(path);
        trModel.resetRowSelection();
        setTree();
        clear();

    }

    /*********************************************************************************************************************/
    //Slider
    /*********************************************************************************************************************/

    public void sGranularity_stateChanged(ChangeEvent e) {
            // Keeps the disabled field equal to the slider; that field is what gets saved into
            // slot 6.
            tGranularity_Current.setText(Integer.toString(sGranularity.getValue()));
    }

    /*********************************************************************************************************************/
    //Save, Activate etc
    /*********************************************************************************************************************/


    public void bSave_actionPerformed(ActionEvent e) {
        // With no question text nothing is stored and an information dialog is shown.
        if (taQuestion.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, messages.getString("noMessageToSave"), messages.getString("message"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Stays true while the name is not in the activated list; then a fresh 24-slot record is
        // filled, otherwise the stored record is reused.
        boolean update = true;

        for (int i = 0; i < liD_Questions.countItems(); i++) {
            if (liD_Questions.getItem(i).equals(tQuestion.getText()))
               update = false;

        }

        Date date = new Date();

        tLastCall.setText(date.toString());
        String[] data = new String[24];
        if (!update)
            data = txtFeedback.getFeedback(tQuestion.getText());
        data[0] = tQuestion.getText();
        data[1] = taQuestion.getText();
        data[2] = tMinimum_Term.getText();
        data[3] = tMiddle_Term.getText();
        data[4] = tMaximum_Term.getText();
        data[5] = String.valueOf(cbBestValue.getSelectedIndex());
        data[6] = tGranularity_Current.getText();
        // Every save zeroes the eleven counter slots 7 to 17, which covers a granularity of up to
        // 10 plus one.
        for (int i = 7; i <= 17; i++)
             data[i] = "0";

        // Epoch milliseconds; trPath_mousePressed turns this back into a date for the last-call
        // field.
        data[18] = String.valueOf(date.getTime());
        data[19] = "0";
        // A new question starts at one call and zero overall participants. A listed one adds one
        // call and adds the participants from slot 19 to the overall figure. If getFeedback
        // returns 3, 10 and 4 in slots 20, 21 and 19, the results are 4 and 14.
        if (update) {
            data[20] = "1";
            data[21] = "0";
        }
        else {
            data[20]= String.valueOf(Integer.parseInt(txtFeedback.getFeedback(data[0])[20]) + 1);
            data[21] = String.valueOf(Integer.parseInt(txtFeedback.getFeedback(data[0])[21]) + Integer.parseInt(txtFeedback.getFeedback(data[0])[19]));
        }

        data[19] = "0";
        // Both server-number slots are reset to "100" on every save; finalClear's loop runs up to
        // 100.
        data[22] = "100";
        data[23] = "100";
        txtFeedback.setFeedback(data);

        tParticipants.setText(data[19]);
        tOverallCalls.setText(data[20]);
        tOverallParticipants.setText(data[21]);
        // Rebuilt so that a newly saved name appears in the tree.
        setTree();
    }

    /**
     * Activates only a name that is not yet in the activated list; a listed name returns with
     * nothing changed.
     */
    public void activate() {
        if (taQuestion.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, messages.getString("noMessageToActivate"), messages.getString("message"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        boolean update = true;
        for (int i = 0; i < liD_Questions.countItems(); i++) {
            if (liD_Questions.getItem(i).equals(tQuestion.getText()))
               update = false;

        }
        if (!update)
            return;
        // A question that was never saved is saved first, so that it has a record.
        if (txtFeedback.getFeedback(tQuestion.getText()) == null)
            bSave_actionPerformed(null);
        // The name joins the list before its record is rewritten, so from here on save and
        // activate treat it as listed.
        liD_Questions.add(tQuestion.getText());

        Date date = new Date();

        tLastCall.setText(date.toString());
        String[] data = new String[24];
        // The stored record for this question is read and overwritten.
        data = txtFeedback.getFeedback(tQuestion.getText());
        data[0] = tQuestion.getText();
        data[1] = taQuestion.getText();
        data[2] = tMinimum_Term.getText();
        data[3] = tMiddle_Term.getText();
        data[4] = tMaximum_Term.getText();
        data[5] = String.valueOf(cbBestValue.getSelectedIndex());
        data[6] = tGranularity_Current.getText();
        for (int i = 7; i <= 17; i++)
             data[i] = "0";

        data[18] = String.valueOf(date.getTime());
        // Unlike save, this leaves slots 22 and 23 as stored, so the server number recorded for
        // this question survives.
        data[19] = "0";
        if (update) {
            data[20] = "1";
            data[21] = "0";
        }
        else {
            data[20]= String.valueOf(Integer.parseInt(txtFeedback.getFeedback(data[0])[20]) + 1);
            data[21] = String.valueOf(Integer.parseInt(txtFeedback.getFeedback(data[0])[21]) + Integer.parseInt(txtFeedback.getFeedback(data[0])[19]));
        }

        data[19] = "0";
        txtFeedback.setFeedback(data);

        tParticipants.setText(data[19]);
        tOverallCalls.setText(data[20]);
        tOverallParticipants.setText(data[21]);

        // The best-value index 0 to 2 is passed as 1 to 3, so "right" at index 2 becomes 3.
        // Granularity comes from slot 6, and the boolean is always false here.
        FeedbackItem feedbackItem = new FeedbackItem(data[0],data[1],data[2],data[3],data[4],false,Integer.parseInt(data[6]),Integer.parseInt(data[5])+1);
        FeedbackServerItem feedbackServerItem = new FeedbackServerItem(feedbackItem);

        String xml = XMLFactory.saveElementToString(feedbackServerItem);


        // Removes the number held in slot 23 before the new XML is added; after a plain save that
        // number is "100".
        AdministratorClient.removeCat(Integer.parseInt(data[23]));
        AdministratorClient.addCat(xml);
        setTree();
    }

    /** resets the input fields
     *
     */
    public void bCancel_actionPerformed(ActionEvent e) {
        clear();

    }

    /**
     * Deletes the store record named in the question field, returns to the standard card and
     * rebuilds the tree and defaults. The activated list keeps its rows.
     */
    public void bDelete_actionPerformed(ActionEvent e) {
        txtFeedback.deleteFeedback(tQuestion.getText());
        this.LpFeedbackCards.show(this.pFeedbackCards,"standard");
        setTree();
        clear();
    }

    /**
     * With no activated question the results card does not open.
     */
    public void bResults_actionPerformed(ActionEvent e) {
        if (liD_Questions.countItems() == 0)
            return;
        // The fields of this array are changed, but nothing in this method stores it again. A name
        // with no record (e.g. after a clear) still opens the results.
        String[] data = txtFeedback.getFeedback(tQuestion.getText());
        if (data == null)
            data = new String[24];
        data[1] = taQuestion.getText();
        data[2] = tMinimum_Term.getText();
        data[3] = tMiddle_Term.getText();
        data[4] = tMaximum_Term.getText();
        data[5] = String.valueOf(cbBestValue.getSelectedIndex());
        data[6] = tGranularity_Current.getText();
        for (int j = 7; j <= 17; j++)
            data[j] = "0";
        // The list is visible only while the details card is up; bD_Back and bD_Remove hide it
        // again.
        liD_Questions.setVisible(true);

        // Uses the list size, so "/ 3" shows after three activations.
        this.tD_MaximumQuestion.setText(String.valueOf(this.liD_Questions.getItemCount()));
        this.taD_Question.setText(taQuestion.getText());
        this.LpFeedbackCards.show(this.pFeedbackCards,"details");
    }

    /*********************************************************************************************************************/
    //Tree
    /*********************************************************************************************************************/

    public void trPath_keyTyped(KeyEvent e) {

        // Component 0 is the root, which holds the basket name, and component 1 a question;
        // selecting the root fills only the basket field.
        int count = trPath.getLeadSelectionPath().getPathCount();
        if (count > 0) {
            tBasket.setText(trPath.getLeadSelectionPath().getPathComponent(0).toString());
        }
        if (count > 1) {
            tQuestion.setText(trPath.getLeadSelectionPath().getPathComponent(1).toString());
        }
    }

    /**
     * Besides filling the basket and question fields from the selected path, a press loads the
     * stored record for that question into the editor. With no record, only the two name fields
     * change.
     */
    public void trPath_mousePressed(MouseEvent e) {
        int count = trPath.getLeadSelectionPath().getPathCount();
        if (count > 0) {
            tBasket.setText(trPath.getLeadSelectionPath().getPathComponent(0).toString());
        }
        if (count > 1) {
            tQuestion.setText(trPath.getLeadSelectionPath().getPathComponent(1).toString());
        }
        String[] data = new String[24];
        data = txtFeedback.getFeedback(tQuestion.getText().toString());

        if (data != null) {
            taQuestion.setText(data[1]);
            tMinimum_Term.setText(data[2]);
            tMiddle_Term.setText(data[3]);
            tMaximum_Term.setText(data[4]);
            cbBestValue.setSelectedIndex(Integer.parseInt(data[5]));
            // Setting the slider fires its change listener, which updates the granularity field
            // whenever the value differs.
            sGranularity.setValue(Integer.parseInt(data[6]));
            Date date = new Date();
            // A record without slot 18 shows the current time as the last call.
            if (data[18] != null)
                date= new Date(Long.parseLong(data[18]));

            tLastCall.setText(date.toString());

            tParticipants.setText(data[19]);
            tOverallCalls.setText(data[20]);
            tOverallParticipants.setText(data[21]);
        }
    }

    /**
     * Acts only on Enter: the typed number is capped at the number of questions.
     */
    public void tD_CurrentQuestion_keyTyped(KeyEvent e) {
            // On Enter the key char is replaced by char 0, since it is neither a digit nor
            // backspace. The field text is then parsed and capped: "9" with four activated
            // questions becomes "4". Text that is not a number makes parseInt throw
            // NumberFormatException.
            if (e.getKeyChar() == '\n') {
                    if (e.getKeyChar() < '0' || e.getKeyChar() > '9')
                        if (e.getKeyChar() != '\b')
                            e.setKeyChar((char)0);
                if (Integer.parseInt(this.tD_CurrentQuestion.getText()) > this.liD_Questions.getItemCount())
                        this.tD_CurrentQuestion.setText(String.valueOf(this.liD_Questions.getItemCount()));
            }
    }

    /**
     * Steps to the previous row unless the first row is selected, then rebuilds the panel from
     * that question's stored counts. The new panel goes into catList under the record's name,
     * replacing any panel already there.
     */
    public void bD_LastQuestion_actionPerformed(ActionEvent e) {
        String[] dbData;
        int[] values;
        if (this.liD_Questions.getSelectedIndex() > 0) {
                this.liD_Questions.select(this.liD_Questions.getSelectedIndex()-1);
        }
        // One-based position; with no row selected the index is -1, so "0" is shown.
        this.tD_CurrentQuestion.setText(String.valueOf(this.liD_Questions.getSelectedIndex() + 1));
        dbData = txtFeedback.getFeedback(this.liD_Questions.getSelectedItem());
        if (dbData == null)
            return;
        this.taD_Question.setText(dbData[1]);

        values = new int[11];
        for (int i = 0; i < 11; i++) {
            values[i] = Integer.parseInt(dbData[i + 7]);
        }
        this.result = new aclgFeedbackResults(dbData[0],dbData[1],dbData[2],dbData[3],dbData[4],Integer.parseInt(dbData[6]), values, txtFeedback);
        this.catList.put(dbData[0], this.result);
        this.pCat.removeAll();
        this.pCat.add("statistics", this.result);
        this.LpCat.show(this.pCat,"statistics");
        this.result.repaint();
    }

    public void bD_NextQuestion_actionPerformed(ActionEvent e) {
        String[] dbData;
        int[] values;
        // Steps forward while a later question exists. The results panel is then rebuilt the
        // same way as for the previous question.
        if (this.liD_Questions.getSelectedIndex() < this.liD_Questions.getItemCount() - 1) {
                this.liD_Questions.select(this.liD_Questions.getSelectedIndex()+1);
        }
        this.tD_CurrentQuestion.setText(String.valueOf(this.liD_Questions.getSelectedIndex() + 1));
        dbData = txtFeedback.getFeedback(this.liD_Questions.getSelectedItem());
        if (dbData == null)
            return;
        values = new int[11];
        this.taD_Question.setText(dbData[1]);

        for (int i = 0; i < 11; i++) {
            values[i] = Integer.parseInt(dbData[i + 7]);
        }
        this.result = new aclgFeedbackResults(dbData[0],dbData[1],dbData[2],dbData[3],dbData[4],Integer.parseInt(dbData[6]), values, txtFeedback);
        this.catList.put(dbData[0], this.result);
        this.pCat.removeAll();
        this.pCat.add("statistics", this.result);
        this.LpCat.show(this.pCat,"statistics");
        this.result.repaint();
    }

    /**
     * Hides the activated list and returns to the editor card without changing any stored data.
     */
    public void bD_Back_actionPerformed(ActionEvent e) {
        this.liD_Questions.setVisible(false);
         this.LpFeedbackCards.show(this.pFeedbackCards,"standard");
    }

    /**
     * Removes the selected question from the activated list, returns to the standard card and
     * closes the panel last held in result. With no row selected or no panel yet, there is
     * nothing of that to remove or close.
     */
    public void bD_Remove_actionPerformed(ActionEvent e) {

        if (this.liD_Questions.getSelectedIndex() >= 0)
            this.liD_Questions.remove(this.liD_Questions.getSelectedIndex());
        this.liD_Questions.setVisible(false);
         this.LpFeedbackCards.show(this.pFeedbackCards,"standard");
        // The tree and editor defaults are rebuilt before the last results panel is closed.
        setTree();
        clear();
        if (this.result != null)
            this.result.close();
    }
    /*********************************************************************************************************************/
    //FinalClear
    /*********************************************************************************************************************/

    public void finalClear() {
        // Calls removeCat for every number from 0 through 100 inclusive, 101 calls, so the "100"
        // that save writes into slots 22 and 23 is among them.
        for (int i = 0 ; i <= 100; i++)
            AdministratorClient.removeCat(i);
    }

}
