/*
 * Manages evaluation questions in a Frame whose two-card panel holds a tree-and-form view and a
 * results view, where the user saves, activates, deletes and inspects questions. The questions are
 * kept as 24-field String records in an acltFeedback store. The tree on the left is rebuilt from
 * the store by setTree after each change, and clicks on it fill the form from the selected record.
 * Activate sends the question to AdministratorClient as XML and adds its name to the activated
 * list. Incoming messages go to the updateVoteData methods, which register a category's results
 * panel and then feed it vote counts; catList, result and the activated list are the state these
 * paths share.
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
import java.awt.event.ActionListener;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import utility.datamgt.FeedbackItem;
import utility.datamgt.FeedbackServerItem;
import utility.datamgt.XMLFactory;

/**
 * This is the main component for the administration of evaluation questions.
 * The GUI can be created with the method <code>getEvaluationGUI()</code>.
 *
 */
public class aclgEvaluation extends Frame {
    /**
     * Card container returned by getEvaluationGUI; its card "standard" holds the tree and the
     * editing form, and its card "details" holds the activated list and the results panel.
     */
    private JPanel pEvaluationCards = new JPanel();
    private CardLayout LpEvaluationCards = new CardLayout();
    private JPanel pEvaluation_Main = new JPanel();
    private BorderLayout LpEvaluation_Main = new BorderLayout();
    private JPanel pEvaluation_West = new JPanel();
    private BorderLayout LpEvaluation_West = new BorderLayout();
    private JTree trPath = new JTree();
    /**
     * Every tree that setTree builds gets this same selection model instance, so the tree object
     * can be replaced while the selection model stays.
     */
    private DefaultTreeSelectionModel trModel = new DefaultTreeSelectionModel();
    private JPanel pEvaluation_Center = new JPanel();
    private BorderLayout LpEvaluation_Center = new BorderLayout();
    private JPanel pEvaluation_Center_North = new JPanel();
    private GridLayout LpEvaluation_Center_North = new GridLayout();
    private JLabel lBasket = new JLabel();
    private JTextField tBasket = new JTextField();
    private JButton bBouquet_Go = new JButton();
    private JLabel lQuestion_Question = new JLabel();
    private JTextField tQuestion = new JTextField();
    private JPanel pEvaluation_Center_Center = new JPanel();
    private JLabel lQuestion_Center = new JLabel();
    private JTextArea taQuestion = new JTextArea();
    private JPanel pEvaluation_Center_South = new JPanel();
    private BorderLayout LpEvaluation_Center_South = new BorderLayout();
    private JPanel pEvaluation_Center_South_Center = new JPanel();
    private JLabel lLastCall = new JLabel();
    private JTextField tLastCall = new JTextField();
    private JLabel lParticipants = new JLabel();
    private JTextField tParticipants = new JTextField();
    private JLabel lOverallCalls = new JLabel();
    private JTextField tOverallCalls = new JTextField();
    private JLabel lOverallParticipants = new JLabel();
    private JTextField tOverallParticipants = new JTextField();
    private JPanel pEvaluation_Center_South_North = new JPanel();
    private BorderLayout LpEvaluation_Center_South_North = new BorderLayout();
    private JPanel pSendCancel = new JPanel();
    private JButton bSave = new JButton();
    private JButton bActivate = new JButton();
    private JButton bCancel = new JButton();
    private JButton bDelete = new JButton();
    /**
     * Details card with a null layout; its children are placed by absolute bounds, and both cards
     * get the same 800 by 520 bounds in jbInit.
     */
    private JPanel pD_Evaluation_Main = new JPanel();
    private JPanel pCat = new JPanel();
    private CardLayout LpCat = new CardLayout();
    private JLabel lD_Question = new JLabel();
    private JTextArea taD_Question = new JTextArea();
    private JLabel lD_CurrentQuestion = new JLabel();
    private JTextField tD_CurrentQuestion = new JTextField();
    private JLabel lD_Seperator = new JLabel();
    private JTextField tD_MaximumQuestion = new JTextField();
    private JButton bResults = new JButton();
    private JLabel lD_OwnVote = new JLabel();
    /**
     * AWT list of the names that activate has sent; save and activate compare the question field
     * against it to tell a first activation from a known one, and the results view steps through
     * it.
     */
    private List liD_Questions = new List();
    private JButton bD_LastQuestion = new JButton();
    private JButton bD_NextQuestion = new JButton();
    private JButton bD_Remove = new JButton();
    private JButton bD_Back = new JButton();
    
    /**
     * The version number of the class.
     */
    public static final String VERSION = "2.0";
    private Box catCont; // contains all categories
    /**
     * Keys are question names, values their results panels; updateVoteData(DataInputStream) drops
     * every key except the one it has just updated.
     */
    private HashMap catList; // Container for all categories
    
    /**
     * Instance of the class <code>aclLanguage</code> to retrieve the right
     * nationalisation.
     */
    public aclLanguage Language = new aclLanguage();
    
    /**
     * Localized strings, set from Language in jbInit before any label text or title is read, so
     * that order in jbInit matters.
     */
    private ResourceBundle messages;
    /**
     * Store of question records: each is a String[24] fetched by its name, with fields laid out as
     * the comments in bSave_actionPerformed list.
     */
    private acltFeedback txtEvaluation = new acltFeedback();
    
    static boolean updSlider = false;
    
    /**
     * Last results panel built or updated by any handler; both updateVoteData methods and the
     * question-stepping handlers reassign it, and bD_Remove_actionPerformed closes it.
     */
    private aclgEvaluationResults result;
    
    /**
     * This method retrieves the main GUI of the class to put into
     * the main area of acl.java.
     * @return JPanel to put into the main area of acl.java
     */
    public JPanel getEvaluationGUI(){
        return pEvaluationCards;
    }
    public aclgEvaluation() {
        try {
            // Any exception from building the GUI is printed and otherwise swallowed, so the
            // constructor does not throw and the frame holds whatever jbInit had built before the
            // failure.
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates a new instance of this class and shows it to the user.
     * @param args arguments for main - The class doesn't need them, so leave it
     * empty or anything you want.
     */
    public static void main(String[] args) {
        aclgEvaluation Evaluation = new aclgEvaluation();
        // jbInit gives the frame a null layout; main replaces it with BorderLayout so the card
        // panel fills the 800 by 600 window.
        Evaluation.setLayout(new BorderLayout());
        Evaluation.add(Evaluation.getEvaluationGUI());
        Evaluation.setSize(800, 600);
        Evaluation.show();
    }
    /**
     * Builds both cards. The store is initialised first and messages loaded next, because setTree
     * and every getString call below depend on them; clear and progress run last to fill the
     * default texts and put the statistics fields into display-only state.
     */
    private void jbInit() throws Exception {
        trPath.setEditable(true);
        txtEvaluation.init("Evaluation");
        messages = Language.setLanguage();
        catList = new HashMap();
        setLayout(null);
        // Replaces trPath with a tree built from the store, so the selection model and listener
        // calls further down act on that new tree.
        setTree();
        setTitle(messages.getString("wamTCL"));
        setResizable(false);  // nicht veraenderbare Fenstergroesse
        catCont = Box.createVerticalBox();
        
        bBouquet_Go.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bBouquet_Go_actionPerformed(e);
            }
        });
        bSave.setText(messages.getString("save"));
        bSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bSave_actionPerformed(e);
            }
        });
        bActivate.setText(messages.getString("activate"));
        bActivate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bActivate_actionPerformed(e);
            }
        });
        bDelete.setText(messages.getString("delete"));
        bDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bDelete_actionPerformed(e);
            }
        });
        bResults.setText(messages.getString("results"));
        bResults.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bResults_actionPerformed(e);
            }
        });
        // catCont sits below the question text in the details card and holds pCat, whose single
        // card is the current statistics panel.
        catCont.setBounds(0, 120, 640, 320);
        pCat.setLayout(LpCat);
        trPath.setSelectionModel(trModel);
        trPath.addKeyListener(new TrPathKeyListener(this));
        trPath.addMouseListener(new TrPathMouseListener(this));
        pD_Evaluation_Main.setLayout(null);
        lD_CurrentQuestion.setText(messages.getString("currentQuestion"));
        lD_CurrentQuestion.setBounds(new Rectangle(650, 180, 100, 25));
        tD_CurrentQuestion.setText("0");
        tD_CurrentQuestion.setBounds(new Rectangle(650, 210, 40, 25));
        tD_CurrentQuestion.addKeyListener(new CurrentQuestionKeyListener(this));
        lD_Seperator.setText("/");
        lD_Seperator.setBounds(new Rectangle(700, 210, 10, 25));
        tD_MaximumQuestion.setText("0");
        tD_MaximumQuestion.setBounds(new Rectangle(720, 210, 40, 25));
        liD_Questions.setBounds(new Rectangle(650, 240, 110, 125));
        // The list stays hidden until bResults_actionPerformed shows it, but it remains the source
        // of the activated names while hidden.
        liD_Questions.setEnabled(false);
        liD_Questions.setVisible(false);
        bD_LastQuestion.setBounds(new Rectangle(650, 370, 50, 25));
        bD_LastQuestion.setText("<");
        bD_LastQuestion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bD_LastQuestion_actionPerformed(e);
            }
        });
        bD_NextQuestion.setBounds(new Rectangle(710, 370, 50, 25));
        bD_NextQuestion.setText(">");
        bD_NextQuestion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bD_NextQuestion_actionPerformed(e);
            }
        });
        bD_Remove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bD_Remove_actionPerformed(e);
            }
        });
        bD_Back.setBounds(new Rectangle(705, 455, 80, 25));
        bD_Back.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bD_Back_actionPerformed(e);
            }
        });
        pD_Evaluation_Main.add(catCont);
        lD_OwnVote.setText(messages.getString("ownVote"));
        lD_OwnVote.setBounds(new Rectangle(10, 450, 100, 25));
        lD_OwnVote.setVisible(false);
        pD_Evaluation_Main.add(lD_OwnVote);
        bD_Remove.setText(messages.getString("remove"));
        bD_Remove.setBounds(650, 400, 110, 25);
        pD_Evaluation_Main.add(bD_Remove);
        lBasket.setText("   " + messages.getString("bouquet"));
        bBouquet_Go.setText(messages.getString("go"));
        lQuestion_Question.setText("   " + messages.getString("question"));
        lQuestion_Center.setText(messages.getString("question"));
        lQuestion_Center.setBounds(new Rectangle(10, 15, 100, 25));
        taQuestion.setBounds(new Rectangle(115, 15, 445, 100));
        lLastCall.setText(messages.getString("lastCall"));
        lLastCall.setBounds(new Rectangle(10, 10, 100, 25));
        tLastCall.setBounds(new Rectangle(115, 10, 200, 25));
        lParticipants.setText(messages.getString("participants"));
        lParticipants.setBounds(new Rectangle(345, 10, 120, 25));
        tParticipants.setBounds(new Rectangle(465, 10, 100, 25));
        lOverallCalls.setText(messages.getString("overallCalls"));
        lOverallCalls.setBounds(new Rectangle(10, 40, 100, 25));
        tOverallCalls.setBounds(new Rectangle(115, 40, 200, 25));
        lOverallParticipants.setText(messages.getString("overallParticipants"));
        lOverallParticipants.setBounds(new Rectangle(345, 40, 120, 25));
        tOverallParticipants.setBounds(new Rectangle(465, 40, 100, 25));
        bCancel.setText(messages.getString("cancel"));
        bCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bCancel_actionPerformed(e);
            }
        });
        bActivate.setText(messages.getString("activate"));
        lD_Question.setBounds(new Rectangle(10, 10, 100, 25));
        lD_Question.setText(messages.getString("question"));
        taD_Question.setBounds(new Rectangle(10, 40, 750, 75));
        taD_Question.setText(messages.getString("theQuestion"));
        bD_Back.setText(messages.getString("back"));
        pD_Evaluation_Main.add(lD_Question);
        pD_Evaluation_Main.add(taD_Question);
        pD_Evaluation_Main.add(bD_Back);
        pEvaluation_Main.setLayout(LpEvaluation_Main);
        pEvaluation_Center.setLayout(LpEvaluation_Center);
        pEvaluation_Center_North.setLayout(LpEvaluation_Center_North);
        // With two rows set, GridLayout derives the column count from the five components, which
        // gives three: row one holds the basket label, field and Go button, row two the question
        // label and field.
        LpEvaluation_Center_North.setColumns(4);
        LpEvaluation_Center_North.setRows(2);
        pEvaluation_Center_Center.setLayout(null);
        pEvaluation_Center_Center.setPreferredSize(new Dimension(600, 200));
        pEvaluation_Center_South.setLayout(LpEvaluation_Center_South);
        pEvaluation_Center_South_Center.setLayout(null);
        pEvaluation_Center_South_Center.setPreferredSize(new Dimension(600, 70));
        pEvaluation_Center_South_North.setLayout(LpEvaluation_Center_South_North);
        pEvaluation_West.setMinimumSize(new Dimension(150, 21));
        pEvaluation_West.setPreferredSize(new Dimension(150, 37));
        catCont.add(pCat,null);
        pSendCancel.add(bSave, null);
        pSendCancel.add(bActivate, null);
        pSendCancel.add(bCancel, null);
        pSendCancel.add(bDelete, null);
        pSendCancel.add(bResults, null);
        pEvaluation_Center_South_North.add(pSendCancel, BorderLayout.EAST);
        pEvaluation_Center_South_Center.add(lLastCall, null);
        pEvaluation_Center_South_Center.add(tLastCall, null);
        pEvaluation_Center_South_Center.add(lParticipants, null);
        pEvaluation_Center_South_Center.add(tParticipants, null);
        pEvaluation_Center_South_Center.add(lOverallCalls, null);
        pEvaluation_Center_South_Center.add(tOverallCalls, null);
        pEvaluation_Center_South_Center.add(lOverallParticipants, null);
        pEvaluation_Center_South_Center.add(tOverallParticipants, null);
        pEvaluation_Center_South.add(pEvaluation_Center_South_North, BorderLayout.NORTH);
        pEvaluation_Center_South.add(pEvaluation_Center_South_Center, BorderLayout.CENTER);
        pEvaluation_Center_Center.add(lQuestion_Center, null);
        pEvaluation_Center_Center.add(taQuestion, null);
        pEvaluation_Center_North.add(lBasket, null);
        pEvaluation_Center_North.add(tBasket, null);
        pEvaluation_Center_North.add(bBouquet_Go, null);
        pEvaluation_Center_North.add(lQuestion_Question, null);
        pEvaluation_Center_North.add(tQuestion, null);
        pEvaluation_Center.add(pEvaluation_Center_South, BorderLayout.SOUTH);
        pEvaluation_Center.add(pEvaluation_Center_Center, BorderLayout.CENTER);
        pEvaluation_Center.add(pEvaluation_Center_North, BorderLayout.NORTH);
        pEvaluation_West.setLayout(LpEvaluation_West);
        pEvaluation_West.setPreferredSize(new Dimension(150, 600));
        pEvaluation_West.setBackground(Color.white);
        pEvaluation_West.add(trPath, BorderLayout.CENTER);
        pEvaluation_Main.add(pEvaluation_West, BorderLayout.WEST);
        pEvaluation_Main.add(pEvaluation_Center, BorderLayout.CENTER);
        pEvaluation_Main.setBounds(0,0,800,520);
        pEvaluation_Main.setVisible(false);
        pD_Evaluation_Main.setBounds(0,0,800,520);
        pD_Evaluation_Main.setVisible(false);
        pEvaluationCards.setLayout(LpEvaluationCards);
        // Handlers switch cards by these two names, "standard" and "details".
        pEvaluationCards.add("standard",pEvaluation_Main);
        pEvaluationCards.add("details",pD_Evaluation_Main);
        LpEvaluationCards.show(pEvaluationCards,"standard");
        add(pEvaluationCards);
        pD_Evaluation_Main.add(liD_Questions, null);
        pD_Evaluation_Main.add(tD_CurrentQuestion, null);
        pD_Evaluation_Main.add(lD_Seperator, null);
        pD_Evaluation_Main.add(tD_MaximumQuestion, null);
        pD_Evaluation_Main.add(bD_LastQuestion, null);
        pD_Evaluation_Main.add(bD_NextQuestion, null);
        pD_Evaluation_Main.add(lD_CurrentQuestion, null);
        // clear reads messages and the store's name, so it has to follow their set-up above.
        clear();
        progress();
    }
    /**
     * updates the right aclgEvaluationResults panel with the new given DataInputStream.
     * The Data has to be in the Format of
     * <code>int questionID</code><br>
     * <code>String positionUsername</code><br>
     * <code>int position</code><br>
     * <code>int length = number of categories</code><br>
     * <code>int[] values</code>
     *
     * @param data formated data inputstream to save the new data
     * @throws IOException if an error occur while reading the DataInputstream
     */
    public synchronized void updateVoteData(DataInputStream data) throws IOException{
        // The keys are copied before catList changes, so removing entries in the loop at the end
        // does not disturb this iteration.
        Set cats = new HashSet(catList.keySet());
        int id = data.readInt();
        System.out.println(id);
        // getNameByID maps the numeric id from the message to the question name that keys both the
        // store and catList.
        String name = txtEvaluation.getNameByID(String.valueOf(id));
        // Categories of the feedback tab are not in this store.
        if (name == null) return;
        // Marks the activated question that received the vote and shows its 1-based position, e.g.
        // a match at row 2 shows 3.
        for (int i=0; i< liD_Questions.countItems(); i++){
            if (liD_Questions.getItem(i).equals(name)) {
                liD_Questions.select(i);
                tD_CurrentQuestion.setText(String.valueOf(i+1));
            }
        }
        // The reads follow the order in the method comment; reading a field out of that order
        // would misalign every later value in the stream.
        String user = data.readUTF();
        int vote = data.readInt();
        // Null when this name has no panel yet, which leads to the branch that builds one from the
        // stored record.
        result = (aclgEvaluationResults)catList.get(name);
        // The number of ints that follow is the sent count (granularity + 1); for example,
        // granularity 6 means 7 ints. The check accepts 0 to 11 ints, matching fields 7-17.
        int resultCount = data.readInt();
        // the saved results occupy the fields 7-17 of a feedback entry
        if (resultCount < 0 || resultCount > 11) {
            throw new IOException("invalid number of categories: " + resultCount);
        }
        int[] results = new int[resultCount];
        for (int i=0; i< results.length;i++) {
            results[i] = data.readInt();
        }
        if (result == null) {
            String[] dbData = txtEvaluation.getFeedback(name);
            if (dbData == null) return;
            // Copies the message's counts into fields 7 onward; with at most 11 counts the last
            // index written is 17.
            for (int i=0; i< results.length;i++) {
                dbData[i+7] = String.valueOf(results[i]);
            }
            // Field 6 becomes the count minus one, the granularity. For granularity 6, seven
            // counts go to fields 7-13, field 6 becomes 6, and the loop below overwrites fields
            // 7-12 with the panel's values.
            dbData[6] = String.valueOf(results.length-1);
            // The new panel starts from all-zero counts. updateResult applies this vote, then the
            // counts of all votes that the message carries are what gets stored.
            int[] values = new int[11];
            for (int i=0; i< 11;i++) {
                values[i] = 0;
            }
            // Fields 1-4 supply the description and the min, mid and max labels, and field 6, just
            // set, is passed as the int argument.
            result = new aclgEvaluationResults(name, dbData[1], dbData[2], dbData[3], dbData[4], Integer.parseInt(dbData[6]), values, txtEvaluation);
            result.updateResult(user, vote);
            result.calculate(results);
            values = results;
            for (int i = 0; i< Integer.parseInt(dbData[6]);i++) {
                dbData[7+i] = String.valueOf(values[i]);
            }
            // The record is stored first, so the store already holds these counts when toTxt
            // writes the panel's state.
            txtEvaluation.setFeedback(dbData);
            // The panel's counts and participants go over the record, as on every later vote.
            result.toTxt();
            taD_Question.setText(dbData[1]);
            // The details area shows one panel at a time: the old one is removed and this one
            // becomes the only "statistics" card.
            pCat.removeAll();
            pCat.add("statistics",result);
            LpCat.show(pCat,"statistics");
            result.repaint();
            // Registering the panel sends later votes for this name to the else branch, which only
            // updates it.
            catList.put(name,result);
        } else {
            result.updateResult(user, vote);
            result.calculate(results);
            // The store takes the message's counts too, whether the panel is painted or not.
            result.toTxt();
            result.repaint();
        }
        // Every other previously tracked category is dropped. It is written out via toTxt, and
        // its panel is removed, so only this update's question remains in catList.
        cats.remove(name);
        // Example: with panels for A, B and C and a vote for B, A and C are written out and
        // removed from catList and catCont, leaving B alone.
        Iterator it = cats.iterator();
        while(it.hasNext()) {
            name = (String)it.next();
            aclgEvaluationResults dropped = (aclgEvaluationResults)catList.remove(name);
            dropped.toTxt();
            catCont.remove(dropped);
        }
        // Relayout and repaint after panels were added or removed.
        validate();
        repaint();
    }
    /**
     * method to update the given categories with every answers/votes.
     * @param sID the senderID - not used
     * @param code a string that contains the command
     * @param data a DataInputStream that is specific to the command.
     * @throws IOException if an error occur while reading the DataInputstream
     */
    public synchronized void updateVoteData(int sID, String code, DataInputStream data) throws IOException{
        // The code string picks the message type: "FB-UPDATE" carries a vote, any other code a
        // category definition that is read below.
        if (code.equals("FB-UPDATE")){
            updateVoteData(data);
            return;
        }
        // Category definition in stream order: serial number, name, min, mid and max labels, a
        // skipped boolean, the mid value, a skipped int, then the description.
        int serNum = data.readInt();
        String name = data.readUTF();
        String min = data.readUTF();
        String mid = data.readUTF();
        String max = data.readUTF();
        data.readBoolean();
        int midV = data.readInt();
        data.readInt();
        String description=data.readUTF();
        String[] dbData= txtEvaluation.getFeedback(name);
        // Categories of the feedback tab are not in this store.
        if (dbData == null) return;
        // Field 23 keeps the previous serial number and field 22 takes the new one; activate later
        // passes field 23 to AdministratorClient.removeCat.
        dbData[23] = dbData[22];
        dbData[22] = String.valueOf(serNum);
        txtEvaluation.setFeedback(dbData);
        
        // Fields 7-17 are parsed as ints, so each must hold a number; save and activate fill them
        // with "0".
        int[] values = new int[11];
        for (int i=0; i<11; i++){
            values[i] = Integer.parseInt(dbData[i+7]);
        }
        // The panel shown is the one that takes the question's votes.
        result = new aclgEvaluationResults(name, description, min, mid, max, midV, values, txtEvaluation);
        // Replaces any earlier panel for this name, so the next vote for it updates this one.
        catList.put(name, result);
        pCat.removeAll();
        pCat.add("statistics",result);
        LpCat.show(pCat,"statistics");
        result.repaint();
        validate();
        repaint();
    }
    /**
     * method to empty the textareas.
     */
    public void clear(){
        taQuestion.setText("");
        // The basket field is refilled from the store rather than emptied, so after each clear it
        // shows the bouquet currently loaded.
        tBasket.setText(txtEvaluation.getTxtName());
        tQuestion.setText(messages.getString("Evaluation_tQuestion"));
        tLastCall.setText(messages.getString("Evaluation_tLastCall"));
        tParticipants.setText(messages.getString("Evaluation_tParticipants"));
        tOverallCalls.setText(messages.getString("Evaluation_tOverallCalls"));
        tOverallParticipants.setText(messages.getString("Evaluation_tOverallParticipants"));
    }
    /**
     * This Method rebuilds the tree.
     * It shows all the questions of the current bouquet.
     */
    public void setTree(){
        // The old tree is taken off the panel and a new one built, because the JTree is created
        // from the root node; listeners are attached again since they belonged to the old tree
        // object.
        pEvaluation_West.remove(trPath);
        DefaultMutableTreeNode table= new DefaultMutableTreeNode(txtEvaluation.getTxtName());
        // Example: {"3", "q1", "q2"} adds q1 and q2, as the loop stops at the count minus one; a
        // null array leaves only the root node.
        String[] Questions= txtEvaluation.getQuestionNames();
        // the first entry holds the count, the names follow
        if (Questions!= null)
            for (int i=1; i<=Integer.parseInt(Questions[0])-1; i++)
                table.add (new DefaultMutableTreeNode(Questions[i]));
        trPath=new JTree(table);
        trPath.setSelectionModel(trModel);
        trPath.addKeyListener(new TrPathKeyListener(this));
        trPath.addMouseListener(new TrPathMouseListener(this));
        trPath.validate();
        trPath.repaint();
        pEvaluation_West.add(trPath, BorderLayout.CENTER);
        pEvaluation_West.validate();
        pEvaluation_West.repaint();
    }
    /**
     * Puts the statistics and position fields into display-only state and hides the activated
     * list; jbInit calls it once at the end.
     */
    public void progress(){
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
    public void bBouquet_Go_actionPerformed(ActionEvent e) {
        // Loads the bouquet named in the basket field into the store before the tree is rebuilt
        // from it.
        txtEvaluation.setTxtName(tBasket.getText());
        txtEvaluation.fromTxt();
        String spath="Evaluation"+", "+tBasket.getText()+", "+tQuestion.getText();
        // This TreePath has a single component, the joined string; it is set as the selection and
        // then the row selection is reset.
        TreePath path =new TreePath(spath);
        trModel.setSelectionPath(path);
        trModel.resetRowSelection();
        // setTree then builds the tree from the loaded bouquet and clear refills the form.
        setTree();
        clear();
    }
    public void bSave_actionPerformed(ActionEvent e) {
        // An empty description stops the save with a message box.
        if (taQuestion.getText().length()==0) {
            JOptionPane.showMessageDialog(this, messages.getString("noMessageToSave"), messages.getString("message"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // A name already in the activated list counts as an existing record that is overwritten;
        // any other name gets a fresh 24-field array.
        boolean update = true;
        for (int i=0; i< liD_Questions.countItems(); i++){
            if (liD_Questions.getItem(i).equals(tQuestion.getText())) update = false;
        }
        Date date = new Date();
        tLastCall.setText(date.toString());
        String[] data = new String[24];
        if (!update) data = txtEvaluation.getFeedback(tQuestion.getText());
        // 0 name
        data[0]= tQuestion.getText();
        // 1 description
        data[1]= taQuestion.getText();
        // 2 min
        data[2]= "0%";
        // 3 mid
        data[3]= "50%";
        // 4 max
        data[4]= "100%";
        // 5 minV
        data[5]= "2";
        // 6 midV
        data[6]= "6";
        // 7-17 saved Results
        for (int i=7; i<=17; i++){
            data[i]= "0";
        }
        // 18 date
        data[18]= String.valueOf(date.getTime());
        // 19 participants
        data[19]= "0";
        // 20 overallCalls, 21 overallParticipants
        if (update){
            // A first save starts with one call and no participants.
            data[20] = "1";
            data[21] = "0";
        }else {
            // For a known question, overall calls rise by one and overall participants add the
            // participant count; e.g. fields 20, 21 and 19 read from the store as 2, 5 and 3 give
            // 3 and 8.
            data[20] = String.valueOf(Integer.parseInt(txtEvaluation.getFeedback(data[0])[20])+1);
            data[21] = String.valueOf(Integer.parseInt(txtEvaluation.getFeedback(data[0])[21])+Integer.parseInt(txtEvaluation.getFeedback(data[0])[19]));
        }
        // 19 participants
        data[19]= "0";
        // 22 catID
        data[22] = "100";
        // 23 old CatID
        data[23] = "100";
        // The record is fetched later by its name, and the tree is rebuilt at the end so a new
        // name shows up in it.
        txtEvaluation.setFeedback(data);
        tParticipants.setText(data[19]);
        tOverallCalls.setText(data[20]);
        tOverallParticipants.setText(data[21]);
        setTree();
    }
    public void activate() {
        // Like save, an empty description stops with a message box.
        if (taQuestion.getText().length()==0) {
            JOptionPane.showMessageDialog(this, messages.getString("noMessageToActivate"), messages.getString("message"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        boolean update = true;
        for (int i=0; i< liD_Questions.countItems(); i++){
            if (liD_Questions.getItem(i).equals(tQuestion.getText())) update = false;
        }
        // A name already in the activated list is not sent again.
        if (!update) return;
        // A question that was never saved is saved first, so that it has a record.
        if (txtEvaluation.getFeedback(tQuestion.getText()) == null) bSave_actionPerformed(null);
        // The name joins the activated list, which later picks save's overwrite branch and feeds
        // the results view.
        liD_Questions.add(tQuestion.getText());
        Date date = new Date();
        tLastCall.setText(date.toString());
        String[] data = new String[24];
        // The record saved above, or the one already stored, is reloaded and reset to the default
        // labels and zero counts before it is sent.
        data = txtEvaluation.getFeedback(tQuestion.getText());
        // 0 name
        data[0]= tQuestion.getText();
        // 1 description
        data[1]= taQuestion.getText();
        // 2 min
        data[2]= "0%";
        // 3 mid
        data[3]= "50%";
        // 4 max
        data[4]= "100%";
        // 5 minV
        data[5]= "2";
        // 6 midV
        data[6]= "6";
        // 7-17 saved Results
        for (int i=7; i<=17; i++){
            data[i]= "0";
        }
        // 18 date
        data[18]= String.valueOf(date.getTime());
        // 19 participants
        data[19]= "0";
        // 20 overallCalls, 21 overallParticipants
        if (update){
            data[20] = "1";
            data[21] = "0";
        }else {
            data[20] = String.valueOf(Integer.parseInt(txtEvaluation.getFeedback(data[0])[20])+1);
            data[21] = String.valueOf(Integer.parseInt(txtEvaluation.getFeedback(data[0])[21])+Integer.parseInt(txtEvaluation.getFeedback(data[0])[19]));
        }
        // 19 participants
        data[19]= "0";
        txtEvaluation.setFeedback(data);
        tParticipants.setText(data[19]);
        tOverallCalls.setText(data[20]);
        tOverallParticipants.setText(data[21]);
        // The item takes the name, description and labels, a false flag, field 6 as an int and
        // field 5 plus one, e.g. "6" and "2" give 6 and 3.
        FeedbackItem EvaluationItem = new FeedbackItem(data[0],data[1],data[2],data[3],data[4],false,Integer.parseInt(data[6]),Integer.parseInt(data[5])+1);
        FeedbackServerItem EvaluationServerItem =
                new FeedbackServerItem(EvaluationItem);
        // The server item is serialised to XML, the form in which addCat receives it.
        String xml = XMLFactory.saveElementToString(EvaluationServerItem);
        // The category id in field 23 is removed before the new definition is added; save sets
        // that field to its default, and updateVoteData(int, String, DataInputStream) shifts the
        // earlier serial number into it.
        AdministratorClient.removeCat(Integer.parseInt(data[23]));
        AdministratorClient.addCat(xml);
        setTree();
    }

    public void bCancel_actionPerformed(ActionEvent e) {
        clear();
    }
    public void bDelete_actionPerformed(ActionEvent e) {
        // The record is removed by the question field's name; the activated list is left as it is.
        txtEvaluation.deleteFeedback(tQuestion.getText());
        LpEvaluationCards.show(pEvaluationCards, "standard");
        setTree();
        clear();
    }
    public void bResults_actionPerformed(ActionEvent e) {
        // Nothing to show until at least one question has been activated.
        if (liD_Questions.countItems() == 0) return;
        String[] data = txtEvaluation.getFeedback(tQuestion.getText());
        // a name with no record (e.g. after a clear) still opens the results
        if (data == null) data = new String[24];
        // 1 description
        data[1]= taQuestion.getText();
        // 2 min
        data[2]= "0%";
        // 3 mid
        data[3]= "50%";
        // 4 max
        data[4]= "100%";
        // 5 minV
        data[5]= "2";
        // 6 midV
        data[6]= "6";
        // 7-17 saved Results
        for (int i=7; i<=17; i++){
            data[i]= "0";
        }
        // Shows the activated list and its size as the maximum position, copies the description
        // and switches to the details card; the statistics panel stays whatever pCat last held.
        liD_Questions.setVisible(true);
        tD_MaximumQuestion.setText(String.valueOf(liD_Questions.getItemCount()));
        taD_Question.setText(taQuestion.getText());
        LpEvaluationCards.show(pEvaluationCards, "details");
    }
    public void trPath_keyTyped(KeyEvent e) {
        // The lead path's first component is the root, named after the bouquet, and the second the
        // question node; a selection of the root alone fills only the basket field.
        int count = trPath.getLeadSelectionPath().getPathCount();
        if (count>0)
            tBasket.setText(trPath.getLeadSelectionPath().getPathComponent(0).toString());
        if (count>1)
            tQuestion.setText(trPath.getLeadSelectionPath().getPathComponent(1).toString());
    }
    public void trPath_mousePressed(MouseEvent e) {
        // Same path reading as trPath_keyTyped, then the form is filled from the question's stored
        // record if one exists.
        int count = trPath.getLeadSelectionPath().getPathCount();
        if (count>0)
            tBasket.setText(trPath.getLeadSelectionPath().getPathComponent(0).toString());
        if (count>1)
            tQuestion.setText(trPath.getLeadSelectionPath().getPathComponent(1).toString());
        String[] data = new String[24];
        data = txtEvaluation.getFeedback(tQuestion.getText().toString());
        if (data!=null){
            taQuestion.setText(data[1]);
            Date date = new Date();
            // Field 18 holds milliseconds since the epoch; without it the current time is shown.
            if (data[18]!= null)
                date = new Date(Long.parseLong(data[18]));
            tLastCall.setText(date.toString());
            //18 date, 19 participants, 20 overallCalls, 21 overallParticipants
            tParticipants.setText(data[19]);
            tOverallCalls.setText(data[20]);
            tOverallParticipants.setText(data[21]);
        }
    }
    /**
     * Checks run only when Enter is typed; a typed value above the number of questions is reset
     * to that value.
     */
    public void tD_CurrentQuestion_keyTyped(KeyEvent e) {
        if (e.getKeyChar() == '\n'){
            if (((e.getKeyChar()<'0') || (e.getKeyChar()>'9')) && (e.getKeyChar()!='\b'))
                e.setKeyChar('\0');
            // Example: with 4 activated questions, a typed 9 becomes 4, while numbers up to 4 stay
            // as typed.
            if (Integer.parseInt(tD_CurrentQuestion.getText())>liD_Questions.getItemCount())
                tD_CurrentQuestion.setText(String.valueOf(liD_Questions.getItemCount()));
        }
    }
    public void bD_LastQuestion_actionPerformed(ActionEvent e) {
        // Steps back one row unless the first row or nothing is selected; the position shown is
        // the 1-based index, so with nothing selected it reads 0.
        if (liD_Questions.getSelectedIndex()>0)
            liD_Questions.select(liD_Questions.getSelectedIndex()-1);
        tD_CurrentQuestion.setText(String.valueOf(liD_Questions.getSelectedIndex()+1));
        String[] dbData = txtEvaluation.getFeedback(liD_Questions.getSelectedItem());
        // no row selected, or no record for it
        if (dbData == null) return;
        // The panel is rebuilt from fields 7-17 of the stored record, registered in catList under
        // its name and shown as the only "statistics" card, so later votes for it update this
        // panel.
        int[] values = new int[11];
        taD_Question.setText(dbData[1]);
        for (int i=0; i<11; i++){
            values[i] = Integer.parseInt(dbData[i+7]);
        }
        result = new aclgEvaluationResults(dbData[0], dbData[1], dbData[2], dbData[3], dbData[4], Integer.parseInt(dbData[6]), values, txtEvaluation);
        catList.put(dbData[0], result);
        pCat.removeAll();
        pCat.add("statistics",result);
        LpCat.show(pCat,"statistics");
        result.repaint();
    }
    /**
     * Steps forward while a later question exists, then rebuilds the panel the same way as the
     * previous-question handler.
     */
    public void bD_NextQuestion_actionPerformed(ActionEvent e) {
        // With 3 rows and the last row (index 2) selected nothing moves and 3 is shown; with
        // nothing selected (index -1) the first row is selected and 1 is shown.
        if (liD_Questions.getSelectedIndex()<liD_Questions.getItemCount()-1)
            liD_Questions.select(liD_Questions.getSelectedIndex()+1);
        tD_CurrentQuestion.setText(String.valueOf(liD_Questions.getSelectedIndex()+1));
        String[] dbData = txtEvaluation.getFeedback(liD_Questions.getSelectedItem());
        if (dbData == null) return;
        int[] values = new int[11];
        taD_Question.setText(dbData[1]);
        for (int i=0; i<11; i++){
            values[i] = Integer.parseInt(dbData[i+7]);
        }
        result = new aclgEvaluationResults(dbData[0], dbData[1], dbData[2], dbData[3], dbData[4], Integer.parseInt(dbData[6]), values, txtEvaluation);
        catList.put(dbData[0], result);
        pCat.removeAll();
        pCat.add("statistics",result);
        LpCat.show(pCat,"statistics");
        result.repaint();
    }
    public void bD_Back_actionPerformed(ActionEvent e) {
        // Hides the activated list again, as progress does, and returns to the standard card.
        liD_Questions.setVisible(false);
        LpEvaluationCards.show(pEvaluationCards,"standard");
    }
    /**
     * Removes the selected name from the activated list only, so the stored record stays. The
     * current results panel is closed last. With no row selected or no panel yet, there is
     * nothing of that to remove or close.
     */
    public void bD_Remove_actionPerformed(ActionEvent e) {
        if (liD_Questions.getSelectedIndex() >= 0) liD_Questions.remove(liD_Questions.getSelectedIndex());
        liD_Questions.setVisible(false);
        LpEvaluationCards.show(pEvaluationCards,"standard");
        setTree();
        clear();
        // result is the last panel any handler built or updated, which need not be the panel of
        // the removed row.
        if (result != null) result.close();
    }
}
