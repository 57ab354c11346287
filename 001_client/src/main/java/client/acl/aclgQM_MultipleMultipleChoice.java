/*
 * Edits one quiz item whose answers can have several correct choices, and saves it as quiz XML.
 * The question is held as up to 100 text parts, with the tip as one string and up to six answers
 * that each have a correct flag and an explanation. cbSelection picks which of these is edited,
 * and cbPart picks the part or the answer. selection() and cbPart_actionPerformed copy the chosen
 * value into taText, and taText_keyTyped copies each edit back into the same array slot. save
 * turns the arrays into a QuizItem_MMC, puts it into its sheet and session, and writes both files
 * into the quiz folder.
 */
package client.acl;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_MMC;
import utility.datamgt.QuizSession;
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;
import utility.datamgt.XMLPic;
import utility.datamgt.XMLText;

public class aclgQM_MultipleMultipleChoice extends JPanel{

  /**
   * The entries are bundle strings in the order images, question, tip, answers, explanations. The
   * handlers pick the view by comparing the selected text with those same strings, and index 1 is
   * the question view.
   */
  private JComboBox cbSelection = new JComboBox();
  /**
   * Lists question parts in the question view and answers in the answers view; its selected index
   * is the slot of questionPart or answer being edited.
   */
  private JComboBox cbPart = new JComboBox();
  private JPanel pQuestion = new JPanel();
  private JButton bAddText = new JButton();
  private JButton bDeleteText = new JButton();
  private JPanel pAnswers = new JPanel();
  private JLabel lAnswers = new JLabel();
  private JSlider sAnswers = new JSlider();
  private JTextField tAnswer = new JTextField();
  private JPanel pExplanations = new JPanel();
  private JLabel lExplanations = new JLabel();
  private JSlider sExplanations = new JSlider();
  private JTextField tExplanations = new JTextField();
  /**
   * Read-only preview: the joined question parts, or in the explanations view the answer that the
   * explanation belongs to.
   */
  private JTextArea taQuestion = new JTextArea();
  private JTextArea taText = new JTextArea();
  private JLabel lPC = new JLabel();
  private JTextField tPC = new JTextField();
  private JLabel lPDA = new JLabel();
  private JTextField tPDA = new JTextField();
  /**
   * Stands in for taText when the selected part is flagged -1; pressing Enter stores its text as
   * that part.
   */
  private JTextField tPath = new JTextField();
  private JCheckBox cBigFont = new JCheckBox();
  private JCheckBox cCorrect = new JCheckBox();
  private JLabel lCalculation = new JLabel();
  private JComboBox cbCalculation = new JComboBox();

  public final static String VERSION = "2.0";


  private ResourceBundle messages;
  public aclLanguage Language = new aclLanguage();
  /**
   * Only slots 0 to questionParts - 1 are in use; bAddText and bDeleteText shift the slots above
   * the selected part.
   */
  private String[] questionPart = new String[100];
  private int questionParts;
  /**
   * Flag per part: 1 is big font, 0 is normal, and -1 marks a part edited in tPath; save writes
   * it back only from questionPartPic.
   */
  private int[] questionPartBigFont = new int[100];
  /** The non-text parts (pictures) of a loaded item, at the index of their part. */
  private Object[] questionPartPic = new Object[100];
  private String tip = new String();
  /**
   * Six slots match the answer slider maximum; save uses only the first sAnswers value of them.
   */
  private String[] answer = new String[6];
  private boolean[] correctAnswer = new boolean[6];
  private String[] explanation = new String[6];
  /**
   * The getters return the arrays themselves, so a caller's change to one is a change to this
   * panel's state.
   */
  public String[] getQuestionPart() {
    return questionPart;
  }

  public int getQuestionParts() {
    return questionParts;
  }

  public int[] getQuestionPartBigFont() {
    return questionPartBigFont;
  }

  public String getTip() {
    return tip;
  }

  public String[] getAnswer() {
    return answer;
  }

  public boolean[] getCorrectAnswer() {
    return correctAnswer;
  }

  public String[] getExplanation() {
    return explanation;
  }

  /**
   * The setters keep the given array, not a copy. clear writes slots 0 to 99 of questionPart and
   * questionPartBigFont and 0 to 5 of answer and correctAnswer, so shorter arrays make it throw.
   */
  public void setQuestionPart(String[] questionPart) {
    this.questionPart = questionPart;
  }

  public void setQuestionParts(int questionParts) {
    this.questionParts = questionParts;
  }

  public void setQuestionPartBigFont(int[] questionPartBigFont) {
    this.questionPartBigFont = questionPartBigFont;
  }

  public void setQuestionPartPic(Object[] questionPartPic) {
    this.questionPartPic = questionPartPic;
  }

  /**
   * Selects the scoring method, one of the QuizItem_MMC.CORR_* values; 0 counts as unset and
   * selects the last one, as in QuizEditor_MMC.
   */
  public void setCalculation(int calcmethod) {
    // With four entries, 0 becomes 4 and selects index 3, the last method, while 2 selects index
    // 1. A value above the entry count or below 0 is passed on to setSelectedIndex, which throws.
    if (calcmethod == 0) {
      calcmethod = cbCalculation.getItemCount();
    }
    cbCalculation.setSelectedIndex(calcmethod - 1);
  }

  public void setTip(String tip) {
    this.tip = tip;
  }

  public void setAnswer(String[] answer) {
    this.answer = answer;
  }

  public void setCorrectAnswer(boolean[] correctAnswer) {
    this.correctAnswer = correctAnswer;
  }

  public void setExplanation(String[] explanation) {
    this.explanation = explanation;
  }
  public void removeParts(){
	  cbPart.removeAllItems();
  }
  /**
   * Moves the answer slider; a change fires sAnswers_stateChanged, which refills cbPart with that
   * many answer entries.
   */
  public void setAnswer(int answers) {
    sAnswers.setValue(answers);
  }

  /**
   * Selecting the tip entry and then the question entry runs selection() for the question view,
   * which rebuilds the part list and preview from the arrays set beforehand.
   */
  public void showQuestion() {
    cbSelection.setSelectedIndex(2);
    cbSelection.setSelectedIndex(1);
  }

  public JPanel getMultipleChoiceGUI() {
    return this;
  }

  /**
   * If jbInit throws, the trace is printed and the panel is left as far as it got.
   */
  public aclgQM_MultipleMultipleChoice() {
    try {
      jbInit();
	} catch (Exception e) {
      e.printStackTrace();
	}
  }

 /**
  * Shows an empty editor in a frame for a quick look.
  */
 public static void main(String[] args) {
	 aclgQM_MultipleMultipleChoice mmc = new aclgQM_MultipleMultipleChoice();
	 JFrame frame = new JFrame();
	 frame.getContentPane().add(mmc);
	 frame.setSize(640, 320);
	 frame.setVisible(true);
 }
 
  /**
   * The bundle is loaded first because every label and combo entry comes from it. The null layout
   * is set last, so the setBounds calls decide where each component sits.
   */
  private void jbInit() throws Exception {
	messages  = Language.setLanguage();
    taQuestion.setLineWrap(true);
    taText.setLineWrap(true);
    for (int i = 0; i < 100; i++) {
      questionPart[i] = "";
    }
    for (int i = 0; i < 100; i++) {
      questionPartBigFont[i] = 0;
    }
    for (int i = 0; i < 6; i++) {
      answer[i] = "";
    }
    for (int i = 0; i < 6; i++) {
      correctAnswer[i] = false;
    }
    for (int i = 0; i < 6; i++) {
      explanation[i] = "";
    }
    questionParts = 0;
    taQuestion.setEditable(false);

    cbSelection.setBounds(new Rectangle(5, 90, 120, 25));
    cbSelection.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbSelection_actionPerformed(e);
      }
    });
    cbPart.setBounds(new Rectangle(135, 90, 150, 25));
    cbPart.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbPart_actionPerformed(e);
      }
    });
    pQuestion.setBounds(new Rectangle(270, 85, 300, 30));
    bAddText.setText(messages.getString("addText"));
    bAddText.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAddText_actionPerformed(e);
      }
    });
    bDeleteText.setText(messages.getString("deleteText"));
    bDeleteText.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bDeleteText_actionPerformed(e);
      }
    });
    // Shares the spot of pQuestion; selection() shows at most one of them.
    pAnswers.setBounds(new Rectangle(270, 85, 350, 30));
    lAnswers.setText(messages.getString("answers"));
    // The range 2 to 6 keeps the answer count within the six slots of the answer arrays.
    sAnswers.setMinimum(2);
    sAnswers.setMaximum(6);
    sAnswers.setValue(2);
    sAnswers.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        sAnswers_stateChanged(e);
      }
    });
    tAnswer.setText("2");
    tAnswer.setSize(25, 25);
    pExplanations.setBounds(new Rectangle(130, 85, 350, 30));
    lExplanations.setText("Explanations");
    // Its value minus one is the answer slot of the explanation; selection() and
    // sAnswers_stateChanged lower its maximum to the answer count.
    sExplanations.setMinimum(1);
    sExplanations.setMaximum(6);
    sExplanations.setValue(1);
    sExplanations.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        sExplanations_stateChanged(e);
      }
    });
    tExplanations.setText("2");
    tExplanations.setSize(25, 25);
    taQuestion.setBounds(new Rectangle(5, 5, 605, 75));
    lPC.setText("PC");
    lPC.setBounds(8, 125, 60, 25);
    tPC.setBounds(75, 125, 300, 25);
    lPDA.setText("PDA");
    lPDA.setBounds(8, 160, 60, 25);
    tPDA.setBounds(75, 160, 300, 25);
    taText.setBounds(new Rectangle(5, 125, 605, 75));
    taText.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        taText_keyTyped(e);
      }
    });
    tPath.setBounds(new Rectangle(10, 115, 200, 25));
    tPath.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tPath_actionPerformed(e);
      }
    });
    cBigFont.setText(messages.getString("bigFont"));
    cBigFont.setBounds(new Rectangle(5, 205, 100, 25));
    cBigFont.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cBigFont_actionPerformed(e);
      }
    });
    cCorrect.setText(messages.getString("correct"));
    cCorrect.setBounds(new Rectangle(5, 205, 100, 25));
    cCorrect.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cCorrect_actionPerformed(e);
      }
    });
    // selection() never hides the calculation controls, so the scoring method can be set from any
    // view.
    lCalculation.setBounds(new Rectangle(390, 205, 80, 25));
    lCalculation.setText(messages.getString("calculation"));
    cbCalculation.setBounds(new Rectangle(480, 205, 125, 25));
    // In the order of QuizItem_MMC.CORR_BINARY to CORR_EQUAL: index + 1 is the method.
    cbCalculation.addItem(messages.getString("calcBinary"));
    cbCalculation.addItem(messages.getString("calcHard"));
    cbCalculation.addItem(messages.getString("calcFair"));
    cbCalculation.addItem(messages.getString("calcEqual"));
    pQuestion.add(bAddText, null);
    pQuestion.add(bDeleteText, null);
    pAnswers.add(lAnswers, null);
    pAnswers.add(sAnswers, null);
    pAnswers.add(tAnswer, null);
    pExplanations.add(lExplanations, null);
    pExplanations.add(sExplanations, null);
    pExplanations.add(tExplanations, null);
    cbSelection.addItem(messages.getString("images"));
    cbSelection.addItem(messages.getString("question"));
    cbSelection.addItem(messages.getString("tip"));
    cbSelection.addItem(messages.getString("answers"));
    cbSelection.addItem(messages.getString("explanations"));
    this.add(cbSelection, null);
    this.add(cbPart, null);
    this.add(taQuestion, null);
    this.add(taText, null);
    this.add(lPC, null);
    this.add(tPC, null);
    this.add(lPDA, null);
    this.add(tPDA, null);
    this.add(tPath, null);
    tPath.hide();
    this.add(cBigFont, null);
    this.add(cCorrect, null);
    this.add(pQuestion, null);
    this.add(pAnswers, null);
    this.add(pExplanations, null);
    this.add(lCalculation, null);
    this.add(cbCalculation, null);
    pAnswers.hide();
    pExplanations.hide();
    this.setLayout(null);
  }

  public void cbSelection_actionPerformed(ActionEvent e) {
    selection();
  }

  /**
   * Hides every view control, then shows only those of the view named by cbSelection and loads the
   * stored value into taText. The images view shows the PC and PDA fields instead of taText.
   */
  public void selection() {
    pQuestion.hide();
    pAnswers.hide();
    pExplanations.hide();
    cbPart.hide();
    cBigFont.hide();
    cCorrect.hide();
    tPath.hide();
    taText.show();
    lPC.hide();
    tPC.hide();
    lPDA.hide();
    tPDA.hide();
    if (cbSelection.getSelectedItem().toString().equals(messages.getString(
        "images"))) {
      taText.hide();
      lPC.show();
      tPC.show();
      lPDA.show();
      tPDA.show();
    }
    if (cbSelection.getSelectedItem().toString().equals(messages.getString(
        "question"))) {
      pQuestion.show();
      cbPart.show();
      cBigFont.show();
      // Emptying the list fires cbPart_actionPerformed with nothing selected, which it ignores.
      // The first added entry becomes selected, so part 1 is loaded; with zero parts nothing is
      // selected and taText keeps its old text.
      cbPart.removeAllItems();
      for (int i = 0; i < questionParts; i++) {
        cbPart.addItem(messages.getString("part") + " " +
                       (long) (i + 1));
      }
      if (cbPart.getSelectedItem() != null) {
        taText.setText(questionPart[cbPart.getSelectedIndex()]);
      }
      // Parts are joined with no separator, so parts "What is " and "2+2?" preview as "What is
      // 2+2?".
      String question = "";
      for (int i = 0; i < questionParts; i++) {
        question += questionPart[i];
      }
      taQuestion.setText(question);
    }
    if (cbSelection.getSelectedItem().toString().equals(messages.getString(
        "tip"))) {
      taText.setText(tip);
    }
    if (cbSelection.getSelectedItem().toString().equals(messages.getString(
        "answers"))) {
      pAnswers.show();
      cbPart.show();
      cCorrect.show();
      cbPart.removeAllItems();
      // The slider minimum of 2 keeps this list non-empty, so the selected index below is at least
      // 0.
      for (int i = 1; i <= sAnswers.getValue(); i++) {
        cbPart.addItem(messages.getString("answer") + " " + (long) (i));
      }
      taText.setText(answer[cbPart.getSelectedIndex()]);
      String question = "";
      for (int i = 0; i < questionParts; i++) {
        question += questionPart[i];
      }
      taQuestion.setText(question);
    }
    if (cbSelection.getSelectedItem().toString().equals(messages.getString(
        "explanations"))) {
      // Lowering the maximum also lowers a larger value to it, so value minus one stays within the
      // answers in use.
      sExplanations.setMaximum(sAnswers.getValue());
      pExplanations.show();
      taText.setText(explanation[sExplanations.getValue() - 1]);
      taQuestion.setText(answer[sExplanations.getValue() - 1]);
    }
    validate();
    repaint();
  }

  public void cbPart_actionPerformed(ActionEvent e) {
    // Emptying the list fires this too, with nothing selected.
    if(cbPart.getSelectedItem() == null) return;
    tPath.hide();
    taText.hide();
    // A part flagged -1 is edited in tPath, any other slot in taText.
    if (questionPartBigFont[cbPart.getSelectedIndex()] == -1) {
      tPath.show();
    } else {
      taText.show();
    }
    // In the question view the check box shows flag 1 as big font; 0 and -1 leave it clear.
    if (cbSelection.getSelectedItem().toString().equals(messages.getString(
        "question"))) {
      taText.setText(questionPart[cbPart.getSelectedIndex()]);
      cBigFont.setSelected(false);
      if (questionPartBigFont[cbPart.getSelectedIndex()] == 1) {
        cBigFont.setSelected(true);
      }
    }
    // In the answers view the correct box follows the stored flag, and the preview is refreshed.
    if (cbSelection.getSelectedItem().toString().equals(messages.getString(
        "answers"))) {
      taText.setText(answer[cbPart.getSelectedIndex()]);
      cCorrect.setSelected(correctAnswer[cbPart.getSelectedIndex()]);
      String question = "";
      for (int i = 0; i < questionParts; i++) {
        question += questionPart[i];
      }
      taQuestion.setText(question);
    }
    validate();
    repaint();
  }

  /**
   * Inserts an empty part right after the selected one; with nothing selected the index is -1, so
   * the new part goes first. The entries are only the labels Part 1 to Part n, so one label is
   * added at the end while the contents shift up. Example: parts A, B, C with part 1 selected give
   * item 1; slots 3 and 2 take C and B, and slot 1 is cleared, giving A, "", B, C.
   */
  public void bAddText_actionPerformed(ActionEvent e) {
    tPath.hide();
    taText.show();
    int item = cbPart.getSelectedIndex() + 1;
    questionParts++;
    cbPart.addItem(messages.getString("part") + " " + (long) (questionParts));
    for (int i = questionParts; i > item; i--) {
      questionPart[i] = questionPart[i - 1];
      questionPartBigFont[i] = questionPartBigFont[i - 1];
      questionPartPic[i] = questionPartPic[i - 1];
    }
    questionPart[item] = "";
    questionPartBigFont[item] = 0;
    validate();
    repaint();
  }

  /**
   * Removes the selected part by shifting the later slots down one; the empty slot at
   * questionParts, just past the last part, fills the top. The last label is removed because
   * labels only number positions. Example: A, B, C with part 2 selected: slots 1 and 2 take C and
   * the empty slot 3, leaving A, C.
   */
  public void bDeleteText_actionPerformed(ActionEvent e) {
    if (questionParts == 0) {
      return;
    }
    tPath.hide();
    taText.show();
    int item = cbPart.getSelectedIndex();
    for (int i = item; i < questionParts; i++) {
      questionPart[i] = questionPart[i + 1];
      questionPartBigFont[i] = questionPartBigFont[i + 1];
      questionPartPic[i] = questionPartPic[i + 1];
    }
    cbPart.removeItem(messages.getString("part") + " " +
                      (long) (questionParts));
    questionParts--;
    // the selected slot now holds the following part, which is shown as on a selection
    cbPart_actionPerformed(null);
    String question = "";
    for (int i = 0; i < questionParts; i++) {
      question += questionPart[i];
    }
    taQuestion.setText(question);
    validate();
    repaint();
  }

  /**
   * Refills cbPart with one entry per answer and caps the explanation slider at the answer count.
   * Answers beyond the count keep their text in the array.
   */
  public void sAnswers_stateChanged(ChangeEvent e) {
    tAnswer.setText(String.valueOf(sAnswers.getValue()));
    cbPart.removeAllItems();
    for (int i = 1; i <= sAnswers.getValue(); i++) {
      cbPart.addItem(messages.getString("answer") + " " + (long) (i));
    }
    sExplanations.setMaximum(sAnswers.getValue());
    String question = "";
    for (int i = 0; i < questionParts; i++) {
      question += questionPart[i];
    }
    taQuestion.setText(question);
  }

  /**
   * Value 3 edits explanation[2] and previews answer[2].
   */
  public void sExplanations_stateChanged(ChangeEvent e) {
    tExplanations.setText(String.valueOf(sExplanations.getValue()));
    taText.setText(explanation[sExplanations.getValue() - 1]);
    taQuestion.setText(answer[sExplanations.getValue() - 1]);
  }

  /**
   * keyTyped arrives before the character reaches the text area, so the stored value is the
   * current text plus the typed key; a control key (backspace, delete, enter) has already done its
   * work and adds nothing. Nothing is stored while the part list is shown with nothing
   * selected; the tip and explanation views hide it and don't use it.
   */
  public void taText_keyTyped(KeyEvent e) {
    if (cbPart.getSelectedItem() == null && cbPart.isVisible()) {
      return;
    }
    char key = e.getKeyChar();
    String typed = Character.isISOControl(key) ? "" : String.valueOf(key);
    if (cbSelection.getSelectedItem().toString().equals(messages.getString(
        "question"))) {
      questionPart[cbPart.getSelectedIndex()] = taText.getText() + typed;
      if (cBigFont.isSelected()) {
        questionPartBigFont[cbPart.getSelectedIndex()] = 1;
      } else {
        questionPartBigFont[cbPart.getSelectedIndex()] = 0;
      }
      String question = "";
      for (int i = 0; i < questionParts; i++) {
        question += questionPart[i];
      }
      taQuestion.setText(question);
    }
    taText.setSelectionStart(taText.getText().length());
    if (cbSelection.getSelectedItem().toString().equals(messages.getString(
        "answers"))) {
      // Backspace has already removed the character, so it adds nothing, like any control key.
      answer[cbPart.getSelectedIndex()] = taText.getText() + typed;
      correctAnswer[cbPart.getSelectedIndex()] = cCorrect.isSelected();
    }
    // Compared with the bundle string that the combo entry was made from.
    if (cbSelection.getSelectedItem().toString().equals(messages.getString("explanations"))) {
      explanation[sExplanations.getValue() - 1] = taText.getText() + typed;
    }
    if (cbSelection.getSelectedItem().toString().equals(messages.getString(
        "tip"))) {
      tip = taText.getText() + typed;
    }
    validate();
    repaint();
  }

  public void tPath_actionPerformed(ActionEvent e) {
    questionPart[cbPart.getSelectedIndex()] = tPath.getText();
  }

  /**
   * The box is shown only in the answers view, so the selected index is an answer slot.
   */
  public void cCorrect_actionPerformed(ActionEvent e) {
    correctAnswer[cbPart.getSelectedIndex()] = cCorrect.isSelected();
  }

  /**
   * Uses the same flag rule as typing: 1 for big font and 0 otherwise, so clicking it on a part
   * flagged -1 turns that part into text.
   */
  public void cBigFont_actionPerformed(ActionEvent e) {
    if (cbSelection.getSelectedItem().toString().equals(messages.getString(
        "question"))) {
      if (cBigFont.isSelected()) {
        questionPartBigFont[cbPart.getSelectedIndex()] = 1;
      } else {
        questionPartBigFont[cbPart.getSelectedIndex()] = 0;
      }
    }
  }

  /**
   * Resets the arrays in place, except that explanation gets a new array, so one passed to
   * setExplanation is no longer shared. The slider reset to 2 refills cbPart with answers, and
   * selecting the question view then rebuilds it; the final call leaves the part list empty.
   */
  public void clear() {
    for (int i = 0; i < 100; i++) {
      questionPart[i] = "";
    }
    for (int i = 0; i < 100; i++) {
      questionPartBigFont[i] = 0;
    }
    for (int i = 0; i < 6; i++) {
      answer[i] = "";
    }
    explanation = new String[6];
    for (int i = 0; i < 6; i++) {
      explanation[i] = "";
    }
    for (int i = 0; i < 6; i++) {
      correctAnswer[i] = false;
    }
    questionParts = 0;
    tip = "";
    taQuestion.setText("");
    taText.setText("");
    sAnswers.setValue(2);
    cbSelection.setSelectedIndex(1);
    cbPart.removeAllItems();
  }

/**
 * Builds the item and stores it in the session file qz_<tSession>.xml and the sheet file
 * qz_<tSheet>.xml inside quizdir, so quizdir needs its trailing separator; the sheet is returned
 * as an XML string. Example: quizdir "quiz/", session "s1" and sheet "a" give "quiz/qz_s1.xml" and
 * "quiz/qz_a.xml".
 */
public String save(String quizdir, String tSession, String tSheet, String tItem, int points,int duration,int retries) {
    LinkedList quest = new LinkedList();
    XMLText[] state = new XMLText[sAnswers.getValue()];
    String question = "";
    // A picture name in the PC field becomes the first question element, read from quizdir plus
    // the name plus ".jpg"; the field is cleared afterwards.
    if (!"".equals(tPC.getText())) {
      quest.add(new XMLPic(new File(quizdir + tPC.getText() + ".jpg")));
      tPC.setText("");
    }
    for (int i = 0; i < questionParts; i++) {
      boolean bigFont = false;
      // Parts flagged -1 are written back as they were loaded.
      if (questionPartBigFont[i] != -1) {
        if (questionPartBigFont[i] == 1) {
          bigFont = true;
        }
        quest.add(new XMLText(questionPart[i], bigFont));
        question += questionPart[i];
        System.out.println(i + " " + questionPart[i]);
      } else if (questionPartPic[i] != null) {
        quest.add(questionPartPic[i]);
      }
    }
    // An empty answer is saved as "." and is also replaced in the answer array.
    for (int i = 0; i < state.length; i++) {
      if (answer[i].equals("")) {
        answer[i] = new String(".");
      }
      state[i] = new XMLText(answer[i], false);
    }
    QuizItem item = null;
    // The correct array is six long, matching the slider maximum; flags beyond the answer count
    // stay false.
    boolean[] correct = new boolean[sAnswers.getMaximum()];
    for (int i = 0; i < sAnswers.getValue(); i++) {
      correct[i] = correctAnswer[i];
    }

    // The scoring method is the combo index plus one, in the order noted in jbInit.
    item = new QuizItem_MMC(tItem, quest, tip, points, state, explanation,
                            correct, cbCalculation.getSelectedIndex() + 1);
    String xml="";
    // A null result from restoreElement is taken as a missing session; a new sheet then holds only
    // this item, and a new session holds only that sheet.
    if ((QuizSession)XMLFactory.restoreElement(new File(quizdir +
          "qz_" + tSession + ".xml")) ==null){
   //Session does not exists
         LinkedList sheetlist = new LinkedList();
         sheetlist.add(item);
         QuizSheet sheet = new QuizSheet(tSheet, sheetlist,duration,retries);
      LinkedList sessionlist = new LinkedList();
      sessionlist.add(sheet);
    xml = XMLFactory.saveElementToString(sheet);
         XMLFactory.saveElementToFile(sheet, new File(quizdir+"qz_"+tSheet+".xml"));
         QuizSession session = new QuizSession(tSession, sessionlist);
         XMLFactory.saveElementToFile(session, new File(quizdir +
           "qz_" + tSession + ".xml"));
        }
        else {
          QuizSession session = (QuizSession)XMLFactory.restoreElement(new File(quizdir + "qz_" + tSession + ".xml"));
    //Session exists
        LinkedList sessionList = session.getSheets();
        Iterator it = sessionList.iterator();
        boolean found = false;
        boolean found2 = false;
        // Stops at the first sheet whose name is tSheet.
        while (it.hasNext() && !found) {
          QuizSheet sheet = (QuizSheet) it.next();
          //    Did we find the sheet?
          if (sheet.name.equals(tSheet)) {
             LinkedList sheetlist = sheet.getItems();
             // the session's sheet takes the duration and retries
             sheet.timeout = duration;
             sheet.retries = retries;
            Iterator it2 = sheetlist.iterator();
            while (it2.hasNext()){
              QuizItem quizItem = (QuizItem)it2.next();
              // Every item with the same name is removed before the new one is appended, so saving
              // again replaces the item rather than adding a second one.
              if (quizItem.name.equals(tItem))
              { it2.remove();
                found2= true;
              }
            }
            sheetlist.add(item);
            // The sheet file gets a new QuizSheet built over the same item list.
            sheet = new QuizSheet(tSheet, sheetlist,duration,retries);
             LinkedList sessionlist = new LinkedList();
             sessionlist.add(sheet);
           xml = XMLFactory.saveElementToString(sheet);

            XMLFactory.saveElementToFile(sheet, new File(quizdir +
             "qz_" + tSheet + ".xml"));
           found = true;
          }
        }
        // A sheet not yet in the session is created with just this item and added to the session.
        if (!found) {
          //sheet not found
              QuizSheet sheet = new QuizSheet(tSheet, new LinkedList(),duration,retries);
          sheet.addItem(item);
          session.addSheet(sheet);
          LinkedList sessionlist = new LinkedList();
          sessionlist.add(sheet);
              xml = XMLFactory.saveElementToString(sheet);

          XMLFactory.saveElementToFile(sheet, new File(quizdir +
            "qz_" + tSheet + ".xml"));

        }
        LinkedList sheetlist = new LinkedList();
        if (sheetlist.contains(item)) {
          sheetlist.remove(item);
        }
        // The session file is rewritten both when the sheet was found and when it was created.
        XMLFactory.saveElementToFile(session, new File(quizdir + "qz_" + tSession + ".xml"));
   }
return xml;
 }
}
