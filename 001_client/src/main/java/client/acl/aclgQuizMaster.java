/*
 * Builds a teacher's quiz panel that edits, stores, runs and evaluates quiz items kept as XML
 * files under quizdir, one file per session. Choosing a node in the session tree copies its
 * session, sheet and item names into the text fields and loads that item into the multiple-choice
 * or multiple-multiple-choice editor through the shared question, answer and explanation fields.
 * Saving hands these values to the selected editor's save, together with the points, timeout and
 * retry numbers looked up by combo index in the D_ arrays. Activating or stopping sends the
 * returned XML onward and updates per-item call counters in txtQuizMaster. Results arriving
 * through updateQuizResult are kept in questList by item name and shown on a second card.
 */
package client.acl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import utility.GraphHelper;
import utility.TextLayout;
import utility.TextLayoutFontRepository;
import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_Eval;
import utility.datamgt.QuizItem_MC;
import utility.datamgt.QuizItem_MMC;
import utility.datamgt.QuizSession;
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;
import utility.datamgt.XMLText;

public class aclgQuizMaster extends Frame {
    /**
     * The two cards of this panel are "standard" for editing and running and "details" for
     * results; getQuizMasterGUI returns this container so the panel can be embedded elsewhere, as
     * main does.
     */
    private JPanel pQuizMasterCards = new JPanel();
    private CardLayout LpQuizMasterCards = new CardLayout();

    private JPanel pQuizMaster_Main = new JPanel();
    private BorderLayout LpQuizMaster_Main = new BorderLayout();
        private JPanel pQuizMaster_West = new JPanel();
        private BorderLayout LpQuizMaster_West = new BorderLayout();
            private JScrollPane scrQuizes = new JScrollPane();
                private JTree trQuizes = new JTree();
                    /**
                     * Kept apart from the tree because setTree builds a new JTree on every call;
                     * attaching this one model each time lets the selection that bSession_Go sets
                     * stay in the model the next tree uses.
                     */
                    private DefaultTreeSelectionModel trModel = new DefaultTreeSelectionModel();
        private JPanel pQuizMaster_South = new JPanel();
        private BorderLayout LpQuizMaster_South = new BorderLayout();
        private JPanel pQuizMaster_Center = new JPanel();
        private BorderLayout LpQuizMaster_Center = new BorderLayout();
            private JPanel pQuizMaster_Center_North = new JPanel();
            private GridLayout LpQuizMaster_Center_North = new GridLayout();
                private JLabel lSession = new JLabel();
                private JTextField tSession = new JTextField();
                private JButton bSession_Go = new JButton();
                private JLabel lSheet = new JLabel();
                private JTextField tSheet = new JTextField();
                private JLabel lItem = new JLabel();
                private JTextField tItem = new JTextField();
            private JPanel pQuizMaster_Center_Center = new JPanel();
                private JLabel lTimeout = new JLabel();
                private JComboBox cbTimeout = new JComboBox();
                private JLabel lRetries = new JLabel();
                private JComboBox cbRetries = new JComboBox();
                private JTabbedPane tpType = new JTabbedPane();
                    private JLabel lPoints = new JLabel();
                    private JComboBox cbPoints = new JComboBox();
            private JPanel pQuizMaster_Center_South = new JPanel();
                private JPanel pQuizMaster_Center_South_Center = new JPanel();
                    private JLabel lLastCall = new JLabel();
                    private JTextField tLastCall = new JTextField();
                    private JLabel lParticipants = new JLabel();
                    private JTextField tParticipants = new JTextField();
                    private JLabel lOverallCalls = new JLabel();
                    private JTextField tOverallCalls = new JTextField();
                    private JLabel lOverallParticipants = new JLabel();
                    private JTextField tOverallParticipants = new JTextField();
                private JPanel pFeedback_Center_South_North = new JPanel();
                    private BorderLayout LpMaster_Center_South_South = new BorderLayout();
                        private JPanel pSendCancel = new JPanel();
                        private BorderLayout LpSendCancel = new BorderLayout();
                            private JButton bCreateImage = new JButton();
                            private JButton bSave = new JButton();
                            private JButton bDeActivate = new JButton();
                            private JButton bResults = new JButton();
                            private JButton bDelete = new JButton();
                            private JButton bCancel = new JButton();
        private JPanel pD_QuizMaster_Main = new JPanel();
        private JLabel lD_OwnVote = new JLabel();
        private JTextField tD_CurrentQuestion = new JTextField();
        private JLabel lD_Seperator = new JLabel();
        private JTextField tD_MaximumQuestion = new JTextField();
        private JLabel lD_CurrentQuestion = new JLabel();
        private JLabel lD_Question = new JLabel();
        private JTextArea taD_Question = new JTextArea();

        private List liD_Questions = new List();
        private JButton bD_Remove = new JButton();

        private JButton bD_Back = new JButton();
        private JPanel pD_Result = new JPanel();
        private BorderLayout LpD_Result = new BorderLayout();
        private JTabbedPane tpD_Results = new JTabbedPane();
        private JPanel pD_GraphResult = new JPanel();
        private BorderLayout Lp_GraphResult = new BorderLayout();
            /**
             * Starts with no items; updateQuizResult replaces it with a frame over the received
             * items, and bD_Remove replaces it with an empty one again.
             */
            private aclgQuizResultFrame frameItems = new aclgQuizResultFrame(new LinkedList<QuizItem>());
        private JPanel pD_AccResult = new JPanel();
        private BorderLayout Lp_AccResult = new BorderLayout();
            private JTable tbD_AccResult = new JTable();
        private JPanel pD_DetResult = new JPanel();
        private BorderLayout LpD_DetResult = new BorderLayout();
            private JTable tbD_DetResult = new JTable();

    public static final String VERSION = "2.0";

    private  ResourceBundle messages;
    private  aclLanguage Language = new aclLanguage();
    /**
     * Results per item name. Each value is an Object[3] holding the question text, the accumulated
     * results and the detailed results. bDeActivate puts entries with only the question set,
     * updateQuizResult fills the other two, and liD_Questions_mouseClicked reads all three.
     */
    private  HashMap questList;
    /**
     * Relative to the working directory. Session files and sheet files are both named qz_ plus the
     * name plus .xml, and bCreateImage writes qz_ plus the sheet name plus .png here.
     */
    private  String quizdir;
    /**
     * Editor type index; setState keeps it equal to the selected tab, 0 for multiple choice and 1
     * for multiple-multiple choice, and clear sets both to 0.
     */
    private  int state;
    /** true while no quiz runs */
    private  boolean activate = true;
    /**
     * Store of per-item counters. Each record is a String[5]: the key, which is the session, sheet
     * and item names joined with nothing between them, then the last call time in milliseconds,
     * the participants of the current run, the overall number of calls and the overall
     * participants, all as decimal text.
     */
    private  acltQuizMaster txtQuizMaster = new acltQuizMaster();
    /**
     * Parallel arrays indexed by question part and filled up to questionParts entries. A text part
     * keeps its text here with a big-font flag of 1 or 0; a picture part keeps an empty string,
     * the flag -1 and its object in questionPartPic.
     */
    private  String[] questionPart = new String[100];
    private int questionParts;
    private int[] questionPartBigFont = new int[100];
    /** The non-text parts (pictures) of a loaded item, at the index of their part. */
    private Object[] questionPartPic = new Object[100];
    private String tip = new String();
    /**
     * Six answer slots, one per letter in chars; correctAnswer and explanation use the same index,
     * so slot 2 holds statement C, whether it is right and its explanation.
     */
    private String[] answer = new String[6];
    private boolean[] correctAnswer = new boolean[6];
    private String[] explanation = new String[6];

    /**
     * Each T_ array holds the labels shown in a combo box, and the D_ array of the same name holds
     * the stored number at the same index; save reads D_x[combo.getSelectedIndex()], so each pair
     * must keep the same order.
     */
    static String[] T_DURATION = new String[12];
    /**
     * Timeouts in seconds, with 0 for unlimited: selecting "2 min" at index 3 stores D_DURATION[3]
     * = 120, and "90 min" at index 10 stores 5400.
     */
    static int[] D_DURATION = {0,30,60,120,180,300,600,1200,1800,3600,5400,7200};
    static String[] T_VALUE = new String[16];
    /**
     * Points, where index 0, the "no" label, stores 0 and index 11, label "15", stores 15.
     */
    static int[] D_VALUE = {0,1,2,3,4,5,6,7,8,9,10,15,20,30,40,50,100};
    static String[] T_NAC = new String[6];
    /**
     * Retry counts looked up by T_NAC index. Index 0, "unlimited", maps to -1, index 1, "never",
     * maps to 0 and index 5, "five times", to 5.
     */
    static int[] D_NAC = {-1,0,1,2,3,5};
    /**
     * One letter per statement slot, used to label the statements in the rendered sheet image.
     */
    static String[] chars = { "A", "B", "C", "D", "E", "F" };

    /**
     * Replaced by a fresh model on each call of setAccResultTable or setDetResultTable, so rows do
     * not pile up across questions.
     */
    private DefaultTableModel accmodel = new DefaultTableModel();
    private DefaultTableModel detmodel = new DefaultTableModel();

    /**
     * Tab 0 holds mc and tab 1 holds mmc; save, getValues, setValues and trQuizesAction choose the
     * editor by that index.
     */
    private  aclgQM_MultipleChoice mc = new aclgQM_MultipleChoice();
    private  aclgQM_MultipleMultipleChoice mmc = new aclgQM_MultipleMultipleChoice();

  /**
   * An exception in jbInit is only printed, so construction still returns, with only the
   * components set up before the failure.
   */
  public aclgQuizMaster() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

     /**
      * Runs the panel alone in this frame: the frame's null layout is replaced by a BorderLayout
      * so the card panel fills the 800 by 600 window.
      */
     public static void main(String[] args) {
         aclgQuizMaster quizMaster = new aclgQuizMaster();
         quizMaster.setLayout(new BorderLayout());
         quizMaster.add(quizMaster.getQuizMasterGUI());
         quizMaster.setSize(800, 600);
         quizMaster.show();
     }

  /**
   * Builds the whole component tree. Labels come from the resource bundle returned by Language, so
   * messages is loaded first. clear and setTree run last because clear selects combo entries that
   * must already exist and setTree reads the session name that clear writes into tSession.
   */
  private void jbInit() throws Exception {
      quizdir = "resource/Admin/Quizpool/";
      messages = Language.setLanguage();
      questList = new HashMap();
      txtQuizMaster.init();

      // Labels built in the order of D_DURATION; T_VALUE and T_NAC below follow D_VALUE and D_NAC
      // the same way.
      T_DURATION = new String[] {
         messages.getString("unlimited"),
         "30 "+messages.getString("sec"),
         "1 "+messages.getString("min"),
         "2 "+messages.getString("min"),
         "3 "+messages.getString("min"),
         "5 "+messages.getString("min"),
         "10 "+messages.getString("min"),
         "20 "+messages.getString("min"),
         "30 "+messages.getString("min"),
         "60 "+messages.getString("min"),
         "90 "+messages.getString("min"),
         "120 "+messages.getString("min")
      };
      T_VALUE = new String[] {
         messages.getString("no"),
         "1",
         "2",
         "3",
         "4",
         "5",
         "6", "7", "8", "9", "10", "15", "20", "30", "40", "50", "100"
      };
      T_NAC = new String[] {
         messages.getString("unlimited"),
         messages.getString("never"),
         messages.getString("once"),
         messages.getString("twice"),
         messages.getString("threeTimes"),
         messages.getString("fiveTimes")
      };

    // The leading spaces indent the label text inside its grid cell.
    lSession.setText("   "+messages.getString("session"));
    bSession_Go.setText(messages.getString("go"));
      bSession_Go.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bSession_Go_actionPerformed(e);
      }
      });
    lSheet.setText("   "+messages.getString("sheet"));
    lItem.setText("   "+messages.getString("item"));
    bDelete.setText(messages.getString("delete"));
    bDelete.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bDelete_actionPerformed(e);
      }
      });
    lTimeout.setText(messages.getString("timeout"));
      // Absolute bounds take effect because pQuizMaster_Center_Center gets a null layout further
      // down.
      lTimeout.setBounds(new Rectangle(10, 10, 50, 25));
    cbTimeout.setBounds(new Rectangle(60, 10, 175, 25));
    lRetries.setText(messages.getString("retries"));
      lRetries.setBounds(new Rectangle(245, 10, 50, 25));
    cbRetries.setBounds(new Rectangle(305, 10, 150, 25));
    lPoints.setText(messages.getString("points"));
      lPoints.setBounds(new Rectangle(465, 10, 50, 25));
    cbPoints.setBounds(new Rectangle(525, 10, 75, 25));
    tpType.setBounds(new Rectangle(10, 40, 620, 270));
        // The order of these two tabs fixes what a tab index means to state, save and the editor
        // switches.
        tpType.add("MultipleChoice",mc);
        tpType.add("MultipleMultipleChoice",mmc);
    // The button text also carries the run state: bDeActivate_actionPerformed compares it with the
    // "activate" text to decide whether to start or stop.
    bDeActivate.setText(messages.getString("activate"));
    bDeActivate.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bDeActivate_actionPerformed(e);
      }
      });
    bResults.setText(messages.getString("results"));
    bResults.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bResults_actionPerformed(e);
      }
      });
    bCancel.setText(messages.getString("cancel"));
    bCancel.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bCancel_actionPerformed(e);
      }
      });
    lLastCall.setText(messages.getString("lastCall"));
             lLastCall.setBounds(new Rectangle(10, 5, 100, 25));
        tLastCall.setBounds(new Rectangle(117, 5, 200, 25));
    lParticipants.setText(messages.getString("participants"));
        lParticipants.setBounds(new Rectangle(343, 5, 120, 25));
        tParticipants.setBounds(new Rectangle(465, 5, 80, 25));
    lOverallCalls.setText(messages.getString("overallCalls"));
        lOverallCalls.setBounds(new Rectangle(10, 35, 100, 25));
        tOverallCalls.setBounds(new Rectangle(117, 35, 200, 25));
    lOverallParticipants.setText(messages.getString("overallParticipants"));
        lOverallParticipants.setBounds(new Rectangle(343, 35, 120, 25));
        tOverallParticipants.setBounds(new Rectangle(465, 35, 80, 25));
    // The details card is laid out by absolute bounds, so every component added to it needs
    // setBounds.
    pD_QuizMaster_Main.setLayout(null);
    bD_Back.setBounds(new Rectangle(705, 455, 80, 25));
        bD_Back.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bD_Back_actionPerformed(e);
            }
        });
    bResults.setText(messages.getString("results"));
    tD_CurrentQuestion.setEnabled(false);
    tD_CurrentQuestion.setText("0");
             tD_CurrentQuestion.setBounds(new Rectangle(650, 210, 40, 25));

    lD_Seperator.setText("/");
             lD_Seperator.setBounds(new Rectangle(700, 210, 10, 25));

    tD_MaximumQuestion.setEnabled(false);
    tD_MaximumQuestion.setText("0");
 tD_MaximumQuestion.setBounds(new Rectangle(720, 210, 40, 25));

    lD_CurrentQuestion.setText(messages.getString("currentQuestion"));
             lD_CurrentQuestion.setBounds(new Rectangle(650, 180, 100, 25));

    // The list of answered questions is hidden while the standard card shows; bResults shows it
    // and the back actions hide it again.
    liD_Questions.setBounds(new Rectangle(650, 240, 110, 150));
        liD_Questions.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              liD_Questions_mouseClicked(e);
            }
        });

    lD_OwnVote.setText(messages.getString("ownVote"));
        lD_OwnVote.setBounds(new Rectangle(10, 450, 100, 25));
        lD_OwnVote.setVisible(false);


    pD_Result.setBounds(new Rectangle(10, 120, 630, 330));
        pD_Result.setLayout(LpD_Result);

      bCreateImage.setText("Create Image");
      bCreateImage.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bCreateImage_actionPerformed(e);
        }
      });

    bSave.setText(messages.getString("save"));
    bSave.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bSave_actionPerformed(e);
      }
      });

    pD_GraphResult.setLayout(Lp_GraphResult);
    pD_GraphResult.setPreferredSize(new Dimension(500, 300));
    pD_AccResult.setLayout(Lp_AccResult);
    pD_AccResult.setPreferredSize(new Dimension(500, 300));
    pD_DetResult.setLayout(LpD_DetResult);
    pD_DetResult.setPreferredSize(new Dimension(500, 300));

    bD_Remove.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bD_Remove_actionPerformed(e);
      }
      });
        taD_Question.setEnabled(false);
        tbD_AccResult.setEnabled(false);
        tbD_DetResult.setEnabled(false);
        pD_QuizMaster_Main.add(lD_OwnVote, null);
    bD_Remove.setText(messages.getString("remove"));
        bD_Remove.setBounds(new Rectangle(650, 395, 110, 25));
        pD_QuizMaster_Main.add(bD_Remove, null);
    lD_Question.setBounds(new Rectangle(10, 10, 100, 25));
        lD_Question.setText(messages.getString("question"));
        taD_Question.setBounds(new Rectangle(10, 40, 750, 75));
        taD_Question.setText(messages.getString("theQuestion"));
    bD_Back.setText(messages.getString("back"));
        pD_QuizMaster_Main.add(lD_Question, null);
        pD_QuizMaster_Main.add(taD_Question, null);
        pD_QuizMaster_Main.add(bD_Back, null);
        pQuizMaster_Main.setLayout(LpQuizMaster_Main);
        pQuizMaster_West.setLayout(LpQuizMaster_West);
        pQuizMaster_Center.setLayout(LpQuizMaster_Center);
        pQuizMaster_Center_North.setLayout(LpQuizMaster_Center_North);
        LpQuizMaster_Center_North.setColumns(4);
        LpQuizMaster_Center_North.setRows(3);
        pQuizMaster_Center_Center.setLayout(null);
        pQuizMaster_Center_Center.setPreferredSize(new Dimension(600, 200));
        pQuizMaster_Center_South_Center.setLayout(null);
        pQuizMaster_Center_South_Center.setPreferredSize(new Dimension(600, 70));

    this.setTitle("WAM - TeacherClient");
    this.setResizable(false);
    this.setLayout(null);
    pQuizMasterCards.setLayout(LpQuizMasterCards);

        // These calls repeat the layout settings made above with some new values, and the later
        // call is the one in force, for example the 660 by 500 preferred size of the center panel.
        pQuizMaster_Main.setLayout(LpQuizMaster_Main);
        pQuizMaster_Main.setBounds(0, 0,800, 520);
        // Hidden here, but CardLayout makes a card visible when it is shown, which happens once
        // show("standard") runs.
        pQuizMaster_Main.setVisible(false);
        pQuizMaster_West.setLayout(LpQuizMaster_West);

    pQuizMaster_South.setLayout(LpQuizMaster_South);
        pQuizMaster_Center.setLayout(LpQuizMaster_Center);
        pQuizMaster_Center_North.setLayout(LpQuizMaster_Center_North);
        // With a nonzero row count GridLayout derives the column count from the number of
        // components, so the 8 components added below give 3 rows of (8 + 3 - 1) / 3 = 3 columns.
        LpQuizMaster_Center_North.setColumns(6);
        LpQuizMaster_Center_North.setRows(3);
        pQuizMaster_Center_Center.setLayout(null);
        pQuizMaster_Center_Center.setPreferredSize(new Dimension(660, 500));
        pQuizMaster_Center_South.setLayout(LpMaster_Center_South_South);
        pQuizMaster_Center_South_Center.setLayout(null);
        pQuizMaster_Center_South_Center.setPreferredSize(new Dimension(660, 60));
        pFeedback_Center_South_North.setLayout(LpSendCancel);
        pD_QuizMaster_Main.setLayout(null);

    pQuizMaster_Center_South_Center.add(lLastCall, null);
    pQuizMaster_Center_South_Center.add(tLastCall, null);
    pQuizMaster_Center_South_Center.add(lParticipants, null);
    pQuizMaster_Center_South_Center.add(tParticipants, null);
    pQuizMaster_Center_South_Center.add(lOverallCalls, null);
    pQuizMaster_Center_South_Center.add(tOverallCalls, null);
    pQuizMaster_Center_South_Center.add(lOverallParticipants, null);
    pQuizMaster_Center_South_Center.add(tOverallParticipants, null);
    // All six action buttons sit in one panel placed on the east side of the area below the
    // editor.
    pSendCancel.add(bCreateImage, null);
    pSendCancel.add(bSave, null);
    pSendCancel.add(bDeActivate, null);
    pSendCancel.add(bCancel, null);
    pSendCancel.add(bDelete, null);
    pSendCancel.add(bResults, null);
    pFeedback_Center_South_North.add(pSendCancel, "East");
    pQuizMaster_Center_South.add(pFeedback_Center_South_North, "North");
    pQuizMaster_Center_South.add(pQuizMaster_Center_South_Center,  "Center");

     // Filled in array order, so each combo's selected index is also the index into its D_ array.
     for (int i=0; i<T_VALUE.length; i++) {
         cbPoints.addItem(T_VALUE[i]);
     }
     for (int i=0; i<T_DURATION.length; i++) {
         cbTimeout.addItem(T_DURATION[i]);
     }
     for (int i=0; i<T_NAC.length; i++) {
         cbRetries.addItem(T_NAC[i]);
     }

    pQuizMaster_Center_Center.add(tpType, null);
    pQuizMaster_Center_Center.add(lPoints, null);
    pQuizMaster_Center_Center.add(cbPoints, null);
    pQuizMaster_Center_Center.add(lTimeout, null);
    pQuizMaster_Center_Center.add(cbTimeout, null);
    pQuizMaster_Center_Center.add(cbRetries, null);
    pQuizMaster_Center_Center.add(lRetries, null);
    pQuizMaster_Center_North.add(lSession, null);
    pQuizMaster_Center_North.add(tSession, null);
    pQuizMaster_Center_North.add(bSession_Go, null);
    pQuizMaster_Center_North.add(lSheet, null);
    pQuizMaster_Center_North.add(tSheet, null);
    // Empty filler that gives the sheet row a third cell like the session row, so lItem and tItem
    // start the third row.
    Label l = new Label();
    pQuizMaster_Center_North.add(l, null);
    pQuizMaster_Center_North.add(lItem, null);
    pQuizMaster_Center_North.add(tItem, null);

    pQuizMaster_Center.add(pQuizMaster_Center_South, "South");
    pQuizMaster_Center.add(pQuizMaster_Center_Center, "Center");
    pQuizMaster_Center.add(pQuizMaster_Center_North, "North");
    pQuizMaster_West.setPreferredSize(new Dimension(150, 600));
    // The tree starts empty; setTree, run at the end of jbInit, swaps in a tree built from the
    // session file.
    scrQuizes.getViewport().add(trQuizes);
    pQuizMaster_West.add(scrQuizes, "Center");
    pQuizMaster_West.add(pQuizMaster_South, "South");
    pQuizMaster_Main.add(pQuizMaster_Center, "Center");
    pQuizMaster_Main.add(pQuizMaster_West, "West");

    // These card names are the keys passed to LpQuizMasterCards.show throughout.
    pQuizMasterCards.add("standard",pQuizMaster_Main);
    pQuizMasterCards.add("details",pD_QuizMaster_Main);

    liD_Questions.setVisible(false);
    LpQuizMasterCards.show(pQuizMasterCards, "standard");
    this.add(pQuizMasterCards);

    pD_QuizMaster_Main.add(tD_CurrentQuestion, null);
    pD_QuizMaster_Main.add(lD_Seperator, null);
    pD_QuizMaster_Main.add(tD_MaximumQuestion, null);
    pD_QuizMaster_Main.add(lD_CurrentQuestion, null);
    pD_QuizMaster_Main.add(liD_Questions, null);
    pD_QuizMaster_Main.add(pD_Result, null);
    // The result tables are added without a scroll pane, so JTable shows no column header; the
    // first data row written by the set*ResultTable methods repeats the column names instead.
    pD_Result.add(tpD_Results, "North");
        tpD_Results.add(pD_GraphResult, "graph");
        tpD_Results.add(pD_AccResult, "accresult");
    pD_AccResult.add(tbD_AccResult, "Center");
        tpD_Results.add(pD_DetResult, "detresult");
    pD_DetResult.add(tbD_DetResult, "Center");

    // Display only; bDeActivate, updateQuizResult and trQuizesAction fill these fields from
    // txtQuizMaster records.
    tLastCall.setEnabled(false);
    tParticipants.setEnabled(false);
    tOverallCalls.setEnabled(false);
    tOverallParticipants.setEnabled(false);
    clear();
    setTree();
  }

  /**
   * Resets the editor to defaults: state and tab 0, both editors cleared, counters shown as 0 and
   * the last call set to now. Combos are chosen by label, and the "no" and "unlimited" labels are
   * the same bundle strings that built T_VALUE, T_DURATION and T_NAC, so each match selects index
   * 0. The run state, questList and txtQuizMaster are left as they are.
   */
  public void clear() {
      state = 0;
      tSession.setText("RNSS2003");
      tSheet.setText("vl03a");
      tItem.setText("Frage 1");
      tpType.setSelectedIndex(0);
      cbPoints.setSelectedItem(messages.getString("no"));
      cbTimeout.setSelectedItem(messages.getString("unlimited"));
      cbRetries.setSelectedItem(messages.getString("unlimited"));
      tLastCall.setText(new java.util.Date().toString());
      tParticipants.setText("0");
      tOverallCalls.setText("0");
      tOverallParticipants.setText("0");
      mc.clear();
      mmc.clear();
  }

    public JPanel getQuizMasterGUI() {
        return pQuizMasterCards;
    }

    public void bCancel_actionPerformed(ActionEvent e) {
      clear();
    }

    public void bDeletem_actionPerformed(ActionEvent e) {
      bDelete_actionPerformed(e);
    }

    /**
     * Switches to the result card; the list of answered questions is shown only there.
     */
    public void bResults_actionPerformed(ActionEvent e) {
      liD_Questions.setVisible(true);
      LpQuizMasterCards.show(pQuizMasterCards, "details");
    }

    public void bBack_actionPerformed(ActionEvent e) {
      liD_Questions.setVisible(false);
      LpQuizMasterCards.show(pQuizMasterCards, "standard");
    }

    /**
     * Back from the result card to the editing card; bD_Remove also ends with this call.
     */
    public void bD_Back_actionPerformed(ActionEvent e) {
        liD_Questions.setVisible(false);
        LpQuizMasterCards.show(pQuizMasterCards, "standard");
    }

     /**
      * Renders the whole sheet of the current item as a PNG. It first saves the current item, then
      * reads qz_ plus the sheet name plus .xml as a QuizSheet and builds one TextLayout markup
      * string: for each item its name and question, then one line per statement headed by its
      * letter. Only QuizItem_MC and QuizItem_MMC items are included; MC letters are followed by a
      * space, MMC letters by an underscore, and items after the first are separated by an extra
      * line break.
      */
     public void bCreateImage_actionPerformed(ActionEvent e) {
        bSave_actionPerformed(e);

        QuizSheet sheet = (QuizSheet)XMLFactory.restoreElement(new File(quizdir+"qz_"+tSheet.getText()+".xml"));

        String astext = "";
        Iterator it = sheet.items.iterator();
        boolean first = true;

        while (it.hasNext()) {
            QuizItem item = (QuizItem)it.next();
            if (item instanceof QuizItem_MC) {
                if (! first) {
                    astext += "<br>";
                }
                first = false;

                QuizItem_MC sItem = (QuizItem_MC)item;
                astext += "<s2><b><cff0000>"+item.name+":<s1><!b><c> "+item.getQuestionAsText();
                for (int i=0; i<sItem.statements.length; i++)
                    astext += "<s1><b><f2><c0000ff>" + chars[i] + " <s0><!b><c><f0>"+ sItem.statements[i] + "<br>";
            }

            if (item instanceof QuizItem_MMC) {
                if (! first) {
                    astext += "<br>";
                }
                first = false;

                QuizItem_MMC sItem = (QuizItem_MMC)item;
                astext += "<s2><b><cff0000>"+item.name+":<s1><!b><c> "+item.getQuestionAsText();
                for (int i=0; i<sItem.statements.length; i++)
                    astext += "<s1><b><f2><c0000ff>" + chars[i] + "_<s0><!b><c><f0>"+ sItem.statements[i] + "<br>";
            }

        }

        // A 2160 by 1440 canvas filled white; the text is drawn at offset 50, 50, so the wrap
        // width 2060 and the height limit 1340 leave a 50-pixel margin on every side (2160 - 2*50
        // and 1440 - 2*50).
        BufferedImage img = new BufferedImage(2160, 1440, BufferedImage.TYPE_INT_ARGB);

        Graphics pad = img.getGraphics();

        pad.setColor(Color.white);
        pad.fillRect(0, 0, 2160, 1440);

        TextLayout layout = null;

        // shrink the font until the text fits into the image
        int fontsize = 48;
        boolean done = false;
        while (! done) {
                TextLayoutFontRepository fonts = new TextLayoutFontRepository(new Frame(), fontsize, Color.black);
                layout = TextLayout.layoutText(astext, fonts, TextLayout.SIZE_NORMAL);
                layout.doLineWrapping(2060, -3.0, 1.0, 1.0);

                System.out.println("height @ " + fontsize + " : " + layout.height);
                // Example: if the text wraps to 1400 pixels at size 48 and to 1320 at size 46, the
                // loop stops after size 46 and that layout is drawn; fontsize is still lowered
                // once more after the fitting layout, but that value is not used again.
                if (layout.height < 1340)
                    done = true;

                fontsize--;
        }

        GraphHelper.drawTextLayout(pad, layout, 50, 50);

        pad.finalize();
        pad.dispose();

        try {
            // Written next to the sheet file, replacing an older image of the same name; a write
            // failure is only printed.
            ImageIO.write(img, "png", new File(quizdir+"qz_"+tSheet.getText()+".png"));
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }

     /**
      * Passes a record with all counters "0" under the session, sheet and item key to
      * txtQuizMaster before writing the item through save.
      */
     public void bSave_actionPerformed(ActionEvent e) {
        String[] quizdata = new String[5];
        quizdata[0] = tSession.getText() + tSheet.getText() + tItem.getText();
        quizdata[1] = "0";
        quizdata[2] = "0";
        quizdata[3] = "0";
        quizdata[4] = "0";

        txtQuizMaster.setQuiz(quizdata);

      save();
    }

    /**
     * Hands the current fields to the editor of the selected tab and returns that editor's XML.
     * Combo selections become numbers by index, e.g. retries "unlimited" at index 0 gives D_NAC[0]
     * = -1 and points "no" gives 0. Afterwards the tree is rebuilt from the session file and the
     * administrator GUI is switched to center 2 and back to 1.
     */
    public String save() {
        String xml = "";
        if (tpType.getSelectedIndex() == 0) {
            xml = mc.save(quizdir,tSession.getText(),tSheet.getText(),tItem.getText(),
                D_VALUE[cbPoints.getSelectedIndex()],
                D_DURATION[cbTimeout.getSelectedIndex()],
                D_NAC[cbRetries.getSelectedIndex()]);
            }
        else {
            xml = mmc.save(quizdir,tSession.getText(),tSheet.getText(),tItem.getText(),
                    D_VALUE[cbPoints.getSelectedIndex()],
                    D_DURATION[cbTimeout.getSelectedIndex()],
                    D_NAC[cbRetries.getSelectedIndex()]);
        }

        setTree();
        AdministratorClient.gui.setActiveCenter(2);
        AdministratorClient.gui.setActiveCenter(1);

        return xml;
    }

    public int getState() {
        return state;
    }

    /**
     * The value is also used as a tab index, so only 0 and 1 select a tab; JTabbedPane throws
     * IndexOutOfBoundsException for any other.
     */
    public void setState(int state) {
        this.state = state;
        tpType.setSelectedIndex(state);
    }

    /**
     * Toggles the run of the current sheet. Starting clears the participants of earlier runs,
     * makes sure every item of the sheet named in tSheet has a counter record, locks the three
     * name fields and turns the button into "stop"; stopping unlocks them. Both ways it then walks
     * the sheet again to refresh records and questList, clears the result view and passes the
     * current item's saved XML to sendQuiz or stopQuiz.
     */
    public void bDeActivate_actionPerformed(ActionEvent e) {
        if (bDeActivate.getText().equals(messages.getString("activate"))) {
            // Clears the previous run's participants before a new run starts.
            finalDurations();

            QuizSession session = (QuizSession)XMLFactory.restoreElement(new File(quizdir+"qz_"+tSession.getText()+".xml"));
            LinkedList sessionList = session.getSheets();
            Iterator it = sessionList.iterator();
            QuizSheet sheet = new QuizSheet();

            while(it.hasNext()) {
                sheet = (QuizSheet)it.next();
                if (sheet.name.equals(tSheet.getText())) {
                    LinkedList sheetList = sheet.getItems();
                    Iterator it2 = sheetList.iterator();
                    while(it2.hasNext()) {
                        QuizItem item = (QuizItem)it2.next();
                        String[] quizdata = new String[5];
                        // A record is created only when none exists, so the counters of earlier
                        // runs are kept.
                        if (txtQuizMaster.getQuiz(tSession.getText()+tSheet.getText()+item.name) == null) {
                            quizdata[0] = tSession.getText() + tSheet.getText() + item.name;
                            quizdata[1] = "0";
                            quizdata[2] = "0";
                            quizdata[3] = "0";
                            quizdata[4] = "0";

                            txtQuizMaster.setQuiz(quizdata);
                        }
                    }
                }
            }

            tSession.setEditable(false);
            tSheet.setEditable(false);
            tItem.setEditable(false);
            bDeActivate.setText(messages.getString("stop"));
            activate = false;
        }
        else {
            bDeActivate.setText(messages.getString("activate"));
            tSession.setEditable(true);
            tSheet.setEditable(true);
            tItem.setEditable(true);
            activate = true;
        }

        // The session file is read again here so this loop runs for both starting and stopping.
        QuizSession session = (QuizSession)XMLFactory.restoreElement(new File(quizdir+"qz_"+tSession.getText()+".xml"));
        LinkedList sessionList = session.getSheets();
        Iterator it = sessionList.iterator();
        QuizSheet sheet = new QuizSheet();

        while(it.hasNext()) {
            sheet = (QuizSheet)it.next();
            if (sheet.name.equals(tSheet.getText())) {
                LinkedList sheetList = sheet.getItems();
                Iterator it2 = sheetList.iterator();
                while(it2.hasNext()) {
                    QuizItem item = (QuizItem)it2.next();
                    String[] quizdata = new String[5];
                    if ((quizdata = txtQuizMaster.getQuiz(tSession.getText()+tSheet.getText()+item.name)) != null) {
                        // On start each item's record gets the current time as its last call and
                        // one more overall call, e.g. an item called 4 times before shows 5; on
                        // stop the record is shown unchanged. The fields end up showing the last
                        // item in the sheet that has a record, since each item overwrites them.
                        if (!activate) {
                            quizdata[1] = String.valueOf(new java.util.Date().getTime());
                            quizdata[3] = String.valueOf(Integer.parseInt(quizdata[3]) +1);
                        }
                        // A record created with "0" shows the time of epoch 0.
                        tLastCall.setText(new java.util.Date(Long.parseLong(quizdata[1])).toString());
                        tParticipants.setText(quizdata[2]);
                        tOverallCalls.setText(quizdata[3]);
                        tOverallParticipants.setText(quizdata[4]);

                        txtQuizMaster.setQuiz(quizdata);
                    }

                    // Every item of the sheet gets a fresh questList entry holding only its
                    // question, so results stored from an earlier run are dropped here.
                    String question = item.getQuestionAsText();
                    Object[] obj = new Object[3];
                    obj[0] = question;
                    if (questList.containsKey(item.name))
                      questList.remove(item.name);
                    questList.put(item.name, obj);
                    System.out.println(item.name+"!");
                }
            }
        }

        // Clears the list, tables and graph of earlier results and returns to the standard card
        // before the quiz is sent.
        bD_Remove_actionPerformed(e);

        // save runs in both branches, so sending or stopping also writes the current item and
        // rebuilds the tree.
        if (! activate)
            AdministratorClient.sendQuiz(save());
        else
            AdministratorClient.stopQuiz(save());
    }

    public boolean isActivated() {
        return activate;
    }

    /**
     * Deletes the item or the whole sheet named in the fields, chosen by the depth of the tree's
     * lead selection: a path of three or more components (session, sheet, item) removes the item,
     * a shorter one removes the sheet. Either case happens only when the sheet holds an item whose
     * name equals tItem; otherwise nothing is written.
     */
    public void bDelete_actionPerformed(ActionEvent e) {
        QuizSession session = (QuizSession)XMLFactory.restoreElement(new File(quizdir+"qz_"+tSession.getText()+".xml"));
        LinkedList sessionList = session.getSheets();
        QuizSheet sheet = null;
        QuizItem item = null;
        Iterator it = sessionList.iterator();
        boolean found = false;
        while ((it.hasNext()) ) {
            sheet = (QuizSheet)it.next();
            if (sheet.name.equals(tSheet.getText())) {
                LinkedList sheetList = sheet.getItems();
                sheetList.remove(tItem.getText());
                Iterator it2 = sheetList.iterator();
                while (it2.hasNext()) {
                    item = (QuizItem)it2.next();
                    if (item.name.equals(tItem.getText())) {
                        if (trQuizes.getLeadSelectionPath().getPathCount() > 2)  {
                            sheet.items.remove(item);
                        }
                        if (trQuizes.getLeadSelectionPath().getPathCount() < 3) {
                            sessionList.remove(sheet);
                        }
                        session.setSheets(sessionList);
                        // The changed session is written back, the tree rebuilt and the fields
                        // reset; returning at once keeps both iterators from being used after
                        // their lists changed.
                        XMLFactory.saveElementToFile(session, new File(quizdir+"qz_"+tSession.getText()+".xml"));
                        setTree();
                        clear();
                        return;
                    } // if
                } // while
            } // if
        } // while
    }

    /**
     * Takes the results of a run as the XML of a QuizSheet. For each item it stores the
     * accumulated and detailed results in questList, keeping a question text already stored there,
     * updates the counters, shows the accumulated table and moves the item's name to the end of
     * the result list. Each item also puts the panel back into the stopped state and tells the
     * administrator GUI. Finally the graph tab gets a new result frame over all received items.
     */
    public void updateQuizResult(String results) {
        QuizSheet newSheet = (QuizSheet)XMLFactory.restoreElement(results);
        LinkedList resItems = new LinkedList();
        Iterator it = newSheet.items.iterator();
        while (it.hasNext()) {
            QuizItem item = (QuizItem)it.next();
            // A QuizItem_Eval ends the whole update at once: items before it keep their updates,
            // but the graph step below is skipped.
            if (item instanceof QuizItem_Eval) return;

            resItems.add(item);

            Object[] obj = new Object[3];
            // A name not in questList gets an empty question text, so the text area shows nothing
            // for it.
            obj[0] = "";

            if (questList.containsKey(item.name))
                    obj = (Object[])questList.get(item.name);
            obj[1] = item.getAccResults();
            obj[2] = item.getDetResults();
            questList.remove(item.name);
            questList.put(item.name, obj);

            String[] quizdata = new String[5];
            quizdata = txtQuizMaster.getQuiz(tSession.getText()+tSheet.getText()+item.name);
            // The round's participants are the users in the detailed results; they are added to
            // the overall participants at once, as Activate counts the calls.
            if (quizdata != null) {
                // obj[2] is the detailed result, and its element 1 is an array with one entry per
                // user. Example: 3 users with 10 overall participants before give participants 3
                // and overall 13.
                int participants = ((Object[])((Object[])obj[2])[1]).length;
                quizdata[2] = String.valueOf(participants);
                quizdata[4] = String.valueOf(Integer.parseInt(quizdata[4]) + participants);
                txtQuizMaster.setQuiz(quizdata);
                tParticipants.setText(quizdata[2]);
                tOverallParticipants.setText(quizdata[4]);
            }

            setAccResultTable(item.getAccResults());
            taD_Question.setText(obj[0].toString());
            // Drops an earlier entry with the same name, so a repeated result moves the name to
            // the end instead of listing it twice; the number of entries then becomes the maximum
            // shown.
            for (int i=0; i<liD_Questions.getItemCount(); i++) {
                if (liD_Questions.getItem(i).equals(item.name))
                    liD_Questions.remove(i);
            }
            liD_Questions.add(item.name);
            tD_MaximumQuestion.setText(String.valueOf(liD_Questions.getItemCount()));
            bDeActivate.setText(messages.getString("activate"));
            tSession.setEditable(true);
            tSheet.setEditable(true);
            tItem.setEditable(true);
            activate = true;

            AdministratorClient.gui.setStopQuiz();

        }
        // With an empty item list the graph tab keeps its old content.
        if (resItems.size() > 0) {
            pD_GraphResult.removeAll();
            frameItems = new aclgQuizResultFrame(resItems);
            pD_GraphResult.add(frameItems);
        } else
             System.out.println("!!! no valid items");
    }

    /**
     * Fills the accumulated table from result[1], an array of rows in which each row holds the
     * total, the relative value and the correct flag, then either the description (4 entries) or
     * the score and description. The entry count is read from the first row and applied to all
     * rows. Rows whose flag is null are skipped, and the return value is the number of rows in
     * result rather than the number added, or 0 for null or no rows.
     */
    public int setAccResultTable(Object[] result) {
        if (result == null) return 0;

        accmodel = new DefaultTableModel();
        tbD_AccResult.setModel(accmodel);

        accmodel.addColumn("total");
        accmodel.addColumn("relative");
        accmodel.addColumn("correct");
        accmodel.addColumn("score");
        accmodel.addColumn("description");
        accmodel.addRow(new Object[]{"total","relative","correct","score","description"});

        int answers = ((Object[][])result[1]).length;
        if (answers == 0) return(0);
        int entries = ((Object[][])result[1])[0].length;

        for (int i=0; i<answers; i++) {
            String total = ((Object[][])result[1])[i][0].toString();
            String relative = ((Object[][])result[1])[i][1].toString();
            if (((Object[][])result[1])[i][2]!=null) {
                String correct = "";
                // Example: a row {7, 0.35, true, 2, text} has 5 entries and becomes 7, 0.35, X, 2,
                // text; any flag other than the text "true" shows a dash.
                if (((Object[][])result[1])[i][2].toString().equals("true"))
                    correct = "X";
                else
                    correct = "-";
                String score = "";
                String description = "-";
                if (entries == 4) {
                    score = "";
                    description = ((Object[][])result[1])[i][3].toString();
                }
                else {
                    score = ((Object[][])result[1])[i][3].toString();
                    description = ((Object[][])result[1])[i][4].toString();
                }
                accmodel.addRow(new Object[]{total,relative,correct,score,description});
            }
        }

        return(answers);
    }

    /**
     * Fills the detailed table from result[1] the same way: each row holds the user name, the
     * correct flag and the score, and with 5 entries also the answer and description, which
     * otherwise stay empty. Rows with a null flag are skipped, and the return value counts all
     * rows of result.
     */
    public int setDetResultTable(Object[] result) {
        if (result == null) return 0;

        detmodel = new DefaultTableModel();
        tbD_DetResult.setModel(detmodel);

        detmodel.addColumn("username");
        detmodel.addColumn("correct");
        detmodel.addColumn("score");
        detmodel.addColumn("answer");
        detmodel.addColumn("description");
        detmodel.addRow(new Object[]{"username","correct","score","answer","description"});

        int answers = ((Object[][])result[1]).length;
        if (answers == 0) return(0);
        int entries = ((Object[][])result[1])[0].length;

        for (int i=0; i<answers; i++) {
            String username = ((Object[][])result[1])[i][0].toString();
            if (((Object[][])result[1])[i][1]!=null) {
                // Example: a multiple-multiple choice row with flag 0.5 shows a dash and one with
                // 1.0 an X.
                String correct = "";
                // MMC rows hold the fraction of right ticks, 1.0 when all are right.
                if (((Object[][])result[1])[i][1].toString().equals("true") || ((Object[][])result[1])[i][1].toString().equals("1.0"))
                    correct = "X";
                else
                    correct = "-";
                String score = ((Object[][])result[1])[i][2].toString();
                String answer = "";
                String description = "";
                if (entries == 5) {
                    answer = ((Object[][])result[1])[i][3].toString();
                    description = ((Object[][])result[1])[i][4].toString();
                } // if entries
                detmodel.addRow(new Object[]{username,correct,score,answer,description});
            }
        }

       return(answers);
    }

    /**
     * Shows the clicked question's results: the 1-based position goes to the counter field, and
     * the questList entry under the selected name fills both tables and the question text. Every
     * listed name was put into questList by updateQuizResult before it was added to the list, so
     * the lookup finds an entry. The graph frame gets the same 1-based number.
     */
    public void liD_Questions_mouseClicked(MouseEvent e) {
        tD_CurrentQuestion.setText(String.valueOf(liD_Questions.getSelectedIndex()+1));

        Object item = questList.get(liD_Questions.getSelectedItem());

        Object acc = ((Object[])item)[1];
        setAccResultTable((Object[])acc);

        Object det = ((Object[])item)[2];
        setDetResultTable((Object[])det);

        Object question = ((Object[])item)[0];
        taD_Question.setText(question.toString());

        frameItems.setQuestion(liD_Questions.getSelectedIndex()+1);
    }

    /**
     * Resets the result card: list, counters, question, tables and graph. New tables are made
     * because removeAll took the old ones out of their panels; the empty result frame is not added
     * to the graph tab, which stays empty until updateQuizResult adds one. questList is kept.
     */
    public void bD_Remove_actionPerformed(ActionEvent e) {
        // reset the result view
        liD_Questions.removeAll();
        tD_CurrentQuestion.setText("0");
        tD_MaximumQuestion.setText("0");
        taD_Question.setText("");

        pD_AccResult.removeAll();
        pD_DetResult.removeAll();
        pD_GraphResult.removeAll();

        frameItems = new aclgQuizResultFrame(new LinkedList<QuizItem>());
        tbD_AccResult = new JTable();
        tbD_DetResult = new JTable();

        pD_AccResult.add(tbD_AccResult);
        pD_DetResult.add(tbD_DetResult);

        liD_Questions.setVisible(false);
        LpQuizMasterCards.show(pQuizMasterCards, "standard");

        bD_Back_actionPerformed(e);
    }

    /**
     * Rebuilds the tree from the file of the session named in tSession: the root is the session
     * name, with one child per sheet and under it one child per distinct item name. The new tree
     * gets the shared selection model and fresh listeners, since a new JTree has none, and the
     * scroll pane is put back into the west panel. The session is also written back to its file.
     */
    public void setTree() {
        pQuizMaster_West.remove(scrQuizes);
        DefaultMutableTreeNode session = new DefaultMutableTreeNode(tSession.getText());

        QuizSession quizSession = (QuizSession)XMLFactory.restoreElement(new File(quizdir+"qz_"+tSession.getText()+".xml"));

        if (quizSession == null)
            return;

        quizSession = (QuizSession)XMLFactory.restoreElement(new File(quizdir+"qz_"+tSession.getText()+".xml"));
        LinkedList sheets = quizSession.getSheets();

        boolean found = false;
        Iterator it = sheets.iterator();
        while (it.hasNext() ) {
            QuizSheet quizSheet = (QuizSheet)it.next();

            DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(quizSheet.name);
            session.add(treeNode);

            quizSession.setSheets(sheets);

            LinkedList items = quizSheet.getItems( );
            Iterator it2 = items.iterator();
            String[] names = new String[items.size()];
            int c = 0;

            while (it2.hasNext()) {
                QuizItem quizItem = (QuizItem)it2.next();
                names[c] = quizItem.name ;

                // items with a name already listed get no second node
                found = false;
                // Example: items named Q1, Q2, Q1 give the nodes Q1 and Q2, as the third matches
                // names[0]. Only earlier names of the same sheet are compared, so two sheets may
                // list the same item name.
                for (int i = 0; i < c; i++) {

                    if (names[ c] .equals(names[ i] )) {
                        found = true;
                    }
                }

                if (! found) treeNode.add(new DefaultMutableTreeNode(quizItem.name));
                quizSheet.items = items;
                c++;
            }
        }
        trQuizes = new JTree(session);
        trQuizes.setSelectionModel(trModel);

        XMLFactory.saveElementToFile(quizSession, new File(quizdir+"qz_"+tSession.getText()+".xml"));

        trQuizes.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                trQuizes_mousePressed(e);
            }
        });
        trQuizes.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                trQuizes_keyTyped(e);
            }
        });

        // A viewport holds a single view, so adding the new tree replaces the old one.
        scrQuizes.getViewport().add(trQuizes);
        pQuizMaster_West.add(scrQuizes);
        validate();
        repaint();
    }

    /**
     * Joins the three names with ", " into a one-component TreePath, sets it in the shared
     * selection model and clears its row selection, then rebuilds the tree for the session in
     * tSession and switches the administrator GUI to center 2 and back to 1.
     */
    public void bSession_Go_actionPerformed(ActionEvent e) {
        String spath = tSession.getText() + ", " + tSheet.getText() + ", " + tItem.getText();
        TreePath path = new TreePath(spath);
        trModel.setSelectionPath(path);
        trModel.resetRowSelection();

        setTree();
        AdministratorClient.gui.setActiveCenter(2);
        AdministratorClient.gui.setActiveCenter(1);
    }

    public void trQuizes_keyTyped(KeyEvent e) {
        trQuizesAction();
    }

    public void trQuizes_mousePressed(MouseEvent e) {
       trQuizesAction();
    }

    /**
     * Loads the selected tree node into the editor, and does nothing while a quiz runs, since
     * bDeActivate makes tSession read-only then. The lead selection depth decides which fields
     * change: depth 1 sets the session, 2 also the sheet, 3 also the item, so picking a sheet
     * keeps whatever item name tItem holds. A missing session file is first created with an empty
     * sheet list.
     */
    public void trQuizesAction() {
        if (! tSession.isEditable()) return;

        int count = 0;
        if (! trQuizes.isSelectionEmpty() ) {
            count = trQuizes.getLeadSelectionPath().getPathCount();
        }
        System.out.println(count+"!");
        if (count > 0) {
            tSession.setText(trQuizes.getLeadSelectionPath().getPathComponent(0).toString());
        }
        if (count > 1) {
            tSheet.setText(trQuizes.getLeadSelectionPath().getPathComponent(1).toString());
        }
        if (count > 2) {
            tItem.setText(trQuizes.getLeadSelectionPath().getPathComponent(2).toString());
        }

        if(XMLFactory.restoreElement(new File(quizdir+"qz_"+tSession.getText()+".xml")) == null) {
            QuizSession quizSession = new QuizSession(tSession.getText(), new LinkedList());
            XMLFactory.saveElementToFile(quizSession, new File(quizdir+"qz_"+tSession.getText()+".xml"));
        }

        QuizSession session = (QuizSession)XMLFactory.restoreElement(new File(quizdir+"qz_"+tSession.getText()+".xml"));
        LinkedList sheets = session.getSheets();

        Iterator it = sheets.iterator();
        boolean found = false;
        QuizSheet sheet = new QuizSheet();
        // When no sheet matches, sheet is left as the last sheet of the session, or the new empty
        // QuizSheet if there is none; the item search below falls back the same way, to the last
        // item or a new QuizItem_MC.
        while (it.hasNext() && ! found) {
            sheet = (QuizSheet)it.next();
            if (sheet.name.equals(tSheet.getText())) {
                found = true;
            }
        }
        LinkedList items = sheet.items;

        Iterator it2 = items.iterator();
        found = false;
        QuizItem item = new QuizItem_MC();
        while (it2.hasNext() && ! found) {
            item = (QuizItem)it2.next();
            if (item.name.equals(tItem.getText())) {
                found = true;
            }
        }

        // set default
        for (int i=0; i<T_DURATION.length; i++) {
            // A stored value with no matching entry leaves the current selection; the same holds
            // for retries and points. Points are matched by their number as text, and a score of 0
            // by the "no" entry.
            if (D_DURATION[i] == sheet.timeout)
                cbTimeout.setSelectedItem(T_DURATION[i]);

        }
        // Example: a stored retries value of 3 matches index 4, the "threeTimes" label, and -1
        // matches index 0, "unlimited".
        for (int i=0; i<T_NAC.length; i++) {
            if (D_NAC[i] == sheet.retries)
                cbRetries.setSelectedItem(T_NAC[i]);
        }
        // Example: a score of 15 selects "15", while a score of 12 matches no label.
        cbPoints.setSelectedItem(item.score == 0 ? T_VALUE[0] : String.valueOf(item.score));

        LinkedList quest = item.question;
        Iterator it3 = quest.iterator();

        // set question
        for (int i = 0; i < 100; i++)
            questionPart[ i] = "";
        // A new array, so pictures of the previously loaded item cannot appear in this one; the
        // text slots were emptied above for the same reason.
        questionPartPic = new Object[100];
        int c = 0;
        while (it3.hasNext() ) {
            Object part = it3.next();
            // Matches the exact XMLText class. Text parts keep their text and get a font flag of
            // 1 (big) or 0; any other part gets -1, an empty string and is kept as it is in
            // questionPartPic, so that Save writes it back. At most 100 parts fit the arrays.
            if (part.getClass().equals((xmlTextClass == null) ? ( xmlTextClass = classForName("utility.datamgt.XMLText") ) :
            xmlTextClass)) {
                questionPart[c] = ((XMLText)part).text;

                if (((XMLText)part).big)
                    questionPartBigFont[c] = 1;
                else
                    questionPartBigFont[c] = 0;
            } else {
                questionPartBigFont[c] = -1;
                questionPartPic[c] = part;
            }
            c++;
        }
        // Number of filled slots, passed to the editor by setValues.
        questionParts = c;

        // set answers
        XMLText[] answers = new XMLText[6];
        for (int i=0; i<answers.length; i++) {
            correctAnswer[i] = false;
        }
        // Any item whose class is not exactly QuizItem_MC is handled as a QuizItem_MMC: tab 1, its
        // statements, its correct flags and its calculation method.
        if (!item.getClass().equals((quizItemMcClass == null) ?
                        (quizItemMcClass = classForName("utility.datamgt.QuizItem_MC")) :
                        quizItemMcClass) ) {
            tpType.setSelectedIndex(1);
            answers = ((QuizItem_MMC)item).statements;
            // copyOf pads with null up to six entries or cuts off past six, e.g. four explanations
            // leave null at indices 4 and 5.
            explanation = java.util.Arrays.copyOf(((QuizItem_MMC)item).explanation, 6);
            boolean[] corrAnswers = ((QuizItem_MMC)item).corranswers;
            for (int i=0; i<answers.length; i++) {
                // One flag per statement is copied; flags of slots past the last statement stay
                // false from the loop above.
                correctAnswer[i] = corrAnswers[i];
            }
            mmc.setCalculation(((QuizItem_MMC)item).calcmethod);
        }
        else {
            tpType.setSelectedIndex(0);
            answers = ((QuizItem_MC)item).statements;
            explanation = java.util.Arrays.copyOf(((QuizItem_MC)item).explanation, 6);
            // MC has a single correct index: corranswer 2 marks slot 2, statement C.
            correctAnswer[((QuizItem_MC)item).corranswer] = true;
        }

        for (int i=0; i<answer.length; i++) {
            answer[i] = "";
        }
        // Slots past the last statement keep the empty string set above.
        for (int i=0; i<answers.length; i++) {
            answer[i] = answers[i].toString();
            answer[i] = answer[i].substring(0, answer[i].length());
        }

        tip = item.tip;

        // Order matters: setValues pushes the loaded fields into the editor of the tab chosen
        // above, and only then does that editor rebuild its parts, answer count and question
        // display.
        setValues();
        if (tpType.getSelectedIndex() == 0) {
            mc.selection();
            mc.removeParts();
            mc.setAnswer(answers.length);
            mc.showQuestion();
        } else {
            mmc.selection();
            mmc.removeParts();
            mmc.setAnswer(answers.length);
            mmc.showQuestion();
        }


        // set dates
        String[] quizdata = new String[5];
        // Counters are shown only for items with a record; otherwise the fields keep their earlier
        // values.
        if ((quizdata = txtQuizMaster.getQuiz(tSession.getText()+tSheet.getText()+tItem.getText())) == null) {
            return;
        }
        tLastCall.setText(new java.util.Date(Long.parseLong(quizdata[1])).toString());
        tParticipants.setText(quizdata[2]);
        tOverallCalls.setText(quizdata[3]);
        tOverallParticipants.setText(quizdata[4]);

    }

    /**
     * Prepares the counters for a new run. getQuestionNames returns the record count as text at
     * index 0, followed by the keys, e.g. {"2", k1, k2} visits k1 and k2.
     */
    public void finalDurations() {
        String[] questions = txtQuizMaster.getQuestionNames();
        for(int i=1; i <= Integer.parseInt(questions[0]); i++) {
            String[] quizdata = new String[5];
            quizdata = txtQuizMaster.getQuiz(questions[i]);
            // Only records that have a last-call time are reset. The participants were added to the
            // overall total when the run's results came in, so here they are only cleared.
            if (quizdata[1] != null && !quizdata[1].equals("null")) {
                quizdata[2] = "0"; // reset participants
                txtQuizMaster.setQuiz(quizdata);
            }
        }
    }

    /**
     * Copies the current state of the selected tab's editor into the shared fields, the opposite
     * direction of setValues; pictures are not read back.
     */
    public void getValues() {
      if (tpType.getSelectedIndex() == 0) {
          questionPart = mc.getQuestionPart();
          questionPartBigFont = mc.getQuestionPartBigFont();
          questionParts = mc.getQuestionParts();
          tip = mc.getTip();
          answer = mc.getAnswer();
          correctAnswer = mc.getCorrectAnswer();
          explanation = mc.getExplanation();
      }
      else {
          questionPart = mmc.getQuestionPart();
          questionPartBigFont = mmc.getQuestionPartBigFont();
          questionParts = mmc.getQuestionParts();
          tip = mmc.getTip();
          answer = mmc.getAnswer();
          correctAnswer = mmc.getCorrectAnswer();
          explanation = mmc.getExplanation();
      }
    }

    /**
     * Pushes the shared fields into the editor of the selected tab, picture parts included;
     * trQuizesAction calls it after loading an item.
     */
    public void setValues() {
      if (tpType.getSelectedIndex() == 0) {
          mc.setQuestionPart(questionPart);
          mc.setQuestionPartBigFont(questionPartBigFont);
          mc.setQuestionPartPic(questionPartPic);
          mc.setQuestionParts(questionParts);
          mc.setTip(tip);
          mc.setAnswer(answer);
          mc.setCorrectAnswer(correctAnswer);
          mc.setExplanation(explanation);
      }
      else {
          mmc.setQuestionPart(questionPart);
          mmc.setQuestionPartBigFont(questionPartBigFont);
          mmc.setQuestionPartPic(questionPartPic);
          mmc.setQuestionParts(questionParts);
          mmc.setTip(tip);
          mmc.setAnswer(answer);
          mmc.setCorrectAnswer(correctAnswer);
          mmc.setExplanation(explanation);
      }
    }

    /**
     * Filled on first use by the class checks in trQuizesAction and reused afterwards.
     */
    static Class xmlTextClass;
    static Class quizItemMcClass;
     /**
      * Loads a class by name; a missing class becomes a NoClassDefFoundError, which is unchecked,
      * so callers need no try block.
      */
     static Class classForName(String className) {
            try {
              return Class.forName(className);
            } catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
      }
}
