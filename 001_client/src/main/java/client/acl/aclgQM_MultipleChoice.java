/*
 * Swing panel with absolute positions for editing one multiple-choice quiz item: a question built
 * from up to 100 ordered parts, a tip, two to six answers with a correct one, and an explanation
 * per answer. The cbSelection combo chooses which of these is edited, selection() swaps the
 * visible controls and loads the stored value into the shared text area, and cbPart picks the part
 * or answer within that mode. Typing in that area reaches taText_keyTyped through TextKeyAdapter,
 * which writes the text straight back into the arrays, so the arrays rather than the widgets hold
 * the item. save() turns the arrays into a QuizItem_MC and writes it into the sheet and session
 * XML files under the quiz directory, and clear() resets everything for the next item.
 */
package client.acl;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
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

import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_MC;
import utility.datamgt.QuizSession;
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;
import utility.datamgt.XMLPic;
import utility.datamgt.XMLText;

public class aclgQM_MultipleChoice extends  JPanel {
  private JComboBox cbSelection = new JComboBox();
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
  private JTextArea taQuestion = new JTextArea();
  private JTextArea taText = new JTextArea();
  private JLabel lPC = new JLabel();
  private JTextField tPC = new JTextField();
  private JLabel lPDA = new JLabel();
  private JTextField tPDA = new JTextField();
  private JTextField tPath = new JTextField();
  private JCheckBox cBigFont = new JCheckBox();
  private JCheckBox cCorrect = new JCheckBox();
  public static final String VERSION = "2.0";
  private ResourceBundle messages;
  public aclLanguage Language = new aclLanguage();
  
  /**
   * Text of each question part, or a file path for parts flagged -1; only the first questionParts
   * entries belong to the item.
   */
  private String[] questionPart = new String[100];
  /**
   * Number of parts in use; in question mode it also numbers the cbPart labels.
   */
  private int questionParts;
  // 1 = big font, 0 = normal font, -1 = part is a path instead of text
  private int[] questionPartBigFont = new int[100];
  /** The non-text parts (pictures) of a loaded item, at the index of their part. */
  private Object[] questionPartPic = new Object[100];
  private String tip = new String();
  /**
   * Answers, correct flags and explanations share one index per answer; save() only reads the
   * first sAnswers value entries.
   */
  private String[] answer = new String[6];
  private boolean[] correctAnswer = new boolean[6];
  private String[] explanation = new String[6];
  
  
  public String[] getQuestionPart(){
	  return questionPart;
  }
  
  public int getQuestionParts(){
	  return questionParts;
  }
  
  public int[] getQuestionPartBigFont(){
	  return questionPartBigFont;
  }
  
  public String getTip(){
	  return tip;
  }
  
  public String[] getAnswer(){
	  return answer;
  }
  
  public boolean[] getCorrectAnswer(){
	  return correctAnswer;
  }
  
  public String[] getExplanation(){
	  return explanation;
  }
  
  public void setQuestionPart(String[] questionPart){
	  this.questionPart = questionPart;
  }
  
  public void setQuestionParts(int questionParts){
	  this.questionParts = questionParts;
  }
  
  public void setQuestionPartBigFont(int[] questionPartBigFont){
	  this.questionPartBigFont = questionPartBigFont;
  }
  
  public void setQuestionPartPic(Object[] questionPartPic){
	  this.questionPartPic = questionPartPic;
  }
  
  public void setTip(String tip){
	  this.tip = tip;
  }
  
  public void setAnswer(String[] answer){
	  this.answer = answer;
  }
  
  public void setCorrectAnswer(boolean[] correctAnswer){
	  this.correctAnswer = correctAnswer;
  }
  
  public void setExplanation(String[] explanation){
	  this.explanation = explanation;
  }
  public void removeParts(){
	 cbPart.removeAllItems();
  }
  /**
   * Overloads setAnswer; moving the slider to a different value fires sAnswers_stateChanged, which
   * rebuilds the answer list.
   */
  public void setAnswer(int answers){	  
	  sAnswers.setValue(answers);  
  }
  
  public void showQuestion(){
	  // Index 1 is the question entry, the second item added to cbSelection in jbInit.
	  cbSelection.setSelectedIndex(1);
	  repaint();
  }
  
  public JPanel getMultipleChoiceGUI(){
	  return this;
  }
  
  /**Construct the panel*/
  public aclgQM_MultipleChoice() {
    try  {
      jbInit();
    }  catch(Exception e) {
      e.printStackTrace();
    }
  }
  public static void main(String args[]){
    aclgQM_MultipleChoice mc = new aclgQM_MultipleChoice();
    JFrame frame = new JFrame();
    frame.getContentPane().add(mc);
    frame.setSize(640, 320);
    frame.setVisible(true);
  }

  /**Component initialization*/
  private void jbInit() throws Exception {
    // The bundle must be loaded first, because every label and each mode name that selection()
    // compares against come from it.
    messages = Language.setLanguage();
    taQuestion.setLineWrap(true);
    taText.setLineWrap(true);
    
    // Filling with empty strings lets the joins in selection() and the equals test in save() run
    // without meeting null.
    for(int i = 0;i < 100;i++){
      questionPart[i] = "";
    }
    
    for(int i = 0;i < 100;i++){
      questionPartBigFont[i] = 0;
    }
    
    
    for(int i = 0;i < 6;i++){
      answer[i] = "";
    }
    for(int i = 0;i < 6;i++){
      correctAnswer[i] = false;
    }
    
    
    for(int i = 0;i < 6;i++){
      explanation[i] = "";
    }
    questionParts = 0;
    taQuestion.setEditable(false);
    // cbSelection's modes are compared by their localized text; only showQuestion and clear depend
    // on its item order, by selecting index 1.
    cbSelection.setBounds(new Rectangle(5, 90, 120, 25));
    cbSelection.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbSelection_actionPerformed(e);
      }
    });
    cbPart.setBounds(new Rectangle(135, 90, 150, 25));
    cbPart.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbPart_actionPerformed(e);
      }
    });
    // pQuestion and pAnswers sit at the same place; selection() hides both and shows the one for
    // the current mode.
    pQuestion.setBounds(new Rectangle(270, 85, 300, 30));
    bAddText.setText(messages.getString("addText"));
    bAddText.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAddText_actionPerformed(e);
      }
    });
    bDeleteText.setText(messages.getString("deleteText"));
    bDeleteText.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bDeleteText_actionPerformed(e);
      }
    });
    pAnswers.setBounds(new Rectangle(270, 85, 350, 30));
    lAnswers.setText(messages.getString("answers"));
    // Two to six answers; the upper bound matches the six slots of the answer, correctAnswer and
    // explanation arrays.
    sAnswers.setMinimum(2);
    sAnswers.setMaximum(6);
    sAnswers.setValue(2);
    sAnswers.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        sAnswers_stateChanged(e);
      }
    });
    tAnswer.setText("2");
    tAnswer.setSize(25,25);
    pExplanations.setBounds(new Rectangle(130, 85, 350, 30));
    lExplanations.setText("Explanations");
    // The explanation slider is 1-based, and its maximum is later tied to the answer count.
    sExplanations.setMinimum(1);
    sExplanations.setMaximum(6);
    sExplanations.setValue(1);
    sExplanations.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
         sExplanations_stateChanged(e);
      }
    });
    tExplanations.setText("2");
    tExplanations.setSize(25,25);
    taQuestion.setBounds(new Rectangle(5, 5, 605, 75));
    lPC.setText("PC");
    lPC.setBounds(8, 125, 60, 25);
    tPC.setBounds(75, 125, 300, 25);
    lPDA.setText("PDA");
    lPDA.setBounds(8, 160, 60, 25);
    tPDA.setBounds(75, 160, 300, 25);
    // taText overlaps the PC and PDA fields; images mode hides it and shows those instead.
    taText.setBounds(new Rectangle(5, 125, 605, 75));
    // Only keyTyped is forwarded, so presses and releases of keys are not stored.
    taText.addKeyListener(new TextKeyAdapter(this));
    
    tPath.setBounds(new Rectangle(10, 115, 200, 25));
    tPath.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
         tPath_actionPerformed(e);
      }
    });
    cBigFont.setText(messages.getString("bigFont"));
    // cBigFont and cCorrect share bounds; question mode shows the first, answers mode the second.
    cBigFont.setBounds(new Rectangle(5, 205, 100, 25));
    cBigFont.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
         cBigFont_actionPerformed(e);
      }
    });
    cCorrect.setText(messages.getString("correct"));
    cCorrect.setBounds(new Rectangle(5, 205, 100, 25));
    cCorrect.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
         cCorrect_actionPerformed(e);
      }
    });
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
    add(cbSelection, null);
    add(cbPart, null);
    add(taQuestion, null);
    add(taText, null);
    add(lPC, null);
    add(tPC, null);
    add(lPDA, null);
    add(tPDA, null);
    add(tPath, null);
    tPath.hide();
    add(cBigFont, null);
    add(cCorrect, null);
    add(pQuestion, null);
    add(pAnswers, null);
    add(pExplanations, null);
    pAnswers.hide();
    pExplanations.hide();
    
    // With no layout manager, the setBounds positions set above decide where each component
    // appears.
    setLayout(null);
  }
  public void cbSelection_actionPerformed(ActionEvent e) {
    selection();
  }

  /**
   * Hides every mode-specific control, then shows and fills those for the selected mode; question
   * and answers modes rebuild cbPart, the other modes leave it hidden.
   */
  public void selection(){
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
	// Images mode edits picture names, so the text area gives way to the PC and PDA fields.
	if (cbSelection.getSelectedItem().toString().equals(messages.getString("images"))){
		  taText.hide();
		  lPC.show();
		  tPC.show();
		  lPDA.show();
		  tPDA.show();
	  }
	
    if (cbSelection.getSelectedItem().toString().equals(messages.getString("question"))){
      pQuestion.show();
      cbPart.show();
      cBigFont.show();
      cbPart.removeAllItems();
      // Labels are numbered from 1 by position, so a label's index equals its part's index.
      for (int i = 0;i < questionParts;i++){
        cbPart.addItem("Part "+(i+1));
      }
      // Nothing is selected when the question has no parts yet.
      if(cbPart.getSelectedItem()!=null)
        taText.setText(questionPart[cbPart.getSelectedIndex()]);
      // The read-only taQuestion shows all parts joined without separators, e.g. parts "What is "
      // and "2+2?" give "What is 2+2?".
      String question = "";
      for (int i = 0;i < questionParts;i++){
        question = question+questionPart[i];
      }
      taQuestion.setText(question);
    }

    if (cbSelection.getSelectedItem().toString().equals(messages.getString("tip"))){
      taText.setText(tip);
    }
    if (cbSelection.getSelectedItem().toString().equals(messages.getString("answers"))){
      pAnswers.show();
      cbPart.show();
      cCorrect.show();
      cbPart.removeAllItems();
      // With the slider minimum of 2 the list is never empty, and the first added label becomes
      // selected, so the index read below is at least 0.
      for (int i = 1;i <= sAnswers.getValue();i++){
        cbPart.addItem(messages.getString("answer")+" "+i);
      }
      taText.setText(answer[cbPart.getSelectedIndex()]);
      String question = "";
      for (int i = 0;i < questionParts;i++){
        question = question+questionPart[i];
      }
      taQuestion.setText(question);
    }
    if (cbSelection.getSelectedItem().toString().equals(messages.getString("explanations"))){
      // Capping the explanation slider at the answer count keeps value-1 a valid index into both
      // answer and explanation.
      sExplanations.setMaximum(sAnswers.getValue());
      pExplanations.show();
      // taQuestion shows the answer the explanation belongs to, e.g. slider value 3 edits
      // explanation[2] and shows answer[2].
      taText.setText(explanation[sExplanations.getValue()-1]);
      taQuestion.setText(answer[sExplanations.getValue()-1]);
    }
    validate();
    repaint();
  }

  /**
   * Shows the chosen part or answer: a part flagged -1 gets the path field, any other gets taText;
   * the big-font box follows the part's flag in question mode, and the correct box follows the
   * answer's flag in answers mode.
   */
  public void cbPart_actionPerformed(ActionEvent e) {
    // Emptying the list fires this too, with nothing selected.
    if(cbPart.getSelectedItem() == null) return;
    tPath.hide();
    taText.hide();
    if (questionPartBigFont[cbPart.getSelectedIndex()]==-1)
        tPath.show();
    else taText.show();
    if (cbSelection.getSelectedItem().toString().equals(messages.getString("question"))){
      taText.setText(questionPart[cbPart.getSelectedIndex()]);
      cBigFont.setSelected(false);
      if (questionPartBigFont[cbPart.getSelectedIndex()] == 1)
        cBigFont.setSelected(true);
    }
    if (cbSelection.getSelectedItem().toString().equals(messages.getString("answers"))){
      taText.setText(answer[cbPart.getSelectedIndex()]);
      cCorrect.setSelected(correctAnswer[cbPart.getSelectedIndex()]);
      String question = "";
      for (int i = 0;i < questionParts;i++){
        question = question+questionPart[i];
      }
      taQuestion.setText(question);
    }
    validate();
    repaint();
  }
  public void bAddText_actionPerformed(ActionEvent e) {
    tPath.hide();
    taText.show();
    // The new part goes into the slot after the selection; with nothing selected getSelectedIndex
    // is -1, so it goes first.
    int item = cbPart.getSelectedIndex() + 1;
    // Counting first lets the shift start at the new last slot, which must stay below 100.
    // Example: parts A,B,C with B selected give item 2 and, after the loop, A,B,"",C with
    // questionParts 4.
    questionParts++;
    cbPart.addItem(messages.getString("part")+" "+questionParts);
    // shift the following parts to make room for the new one
    for (int i = questionParts;i > item;i--){
      questionPart[i] = questionPart[i - 1];
      questionPartBigFont[i] = questionPartBigFont[i - 1];
      questionPartPic[i] = questionPartPic[i - 1];
    }
    // Flag 0 marks the new slot as normal text, so save() writes its text and ignores its
    // questionPartPic entry.
    questionPart[item] = "";
    questionPartBigFont[item] = 0;
    validate();
    repaint();
  }

  public void bDeleteText_actionPerformed(ActionEvent e) {
    if (questionParts == 0) return;
    tPath.hide();
    taText.show();
    int item = cbPart.getSelectedIndex();
    // Pulls every later part down one slot over the selected one; e.g. parts A,B,C with B selected
    // become A,C and questionParts drops to 2.
    for (int i = item;i < questionParts;i++){
      questionPart[i] = questionPart[i + 1];
      questionPartBigFont[i] = questionPartBigFont[i + 1];
      questionPartPic[i] = questionPartPic[i + 1];
    }
    // The highest label is removed because labels number positions, not contents.
    cbPart.removeItem(messages.getString("part")+" "+questionParts);
    questionParts = questionParts - 1;
    // the selected slot now holds the following part, which is shown as on a selection
    cbPart_actionPerformed(null);

    String question = "";
    for (int i = 0;i < questionParts;i++){
      question = question+questionPart[i];
    }
    taQuestion.setText(question);
    validate();
    repaint();
  }
  /**
   * Rebuilding the labels empties and refills cbPart; lowering the count keeps the dropped
   * answers' text in the array, but save() only reads the first slider-value entries, and the
   * explanation slider is capped so it never points past the last answer.
   */
  public void sAnswers_stateChanged(ChangeEvent e) {
    tAnswer.setText(String.valueOf(sAnswers.getValue()));
    cbPart.removeAllItems();
    for (int i= 1;i <= sAnswers.getValue();i++){
      cbPart.addItem(messages.getString("answer")+" "+i);
    }
    sExplanations.setMaximum(sAnswers.getValue());
    String question = "";
      for (int i = 0;i < questionParts;i++){
        question = question+questionPart[i];
      }
      taQuestion.setText(question);
  }

  /**
   * The 1-based value picks both the explanation to edit and the answer shown above it.
   */
  public void sExplanations_stateChanged(ChangeEvent e) {
    tExplanations.setText(String.valueOf(sExplanations.getValue()));
    taText.setText(explanation[sExplanations.getValue()-1]);
    taQuestion.setText(answer[sExplanations.getValue()-1]);
  }
  /**
   * Saves the edited text into the array for the current mode on every keystroke. Returns early
   * when the part list is shown with no part or answer selected; the tip and explanation views
   * hide it and don't use it.
   */
  public void taText_keyTyped(KeyEvent e) {
    if(cbPart.getSelectedItem() == null && cbPart.isVisible()){
	  return;
	}
    // the typed character is not yet part of the text area's content; a control key (backspace,
    // delete, enter) has already done its work when it arrives here and adds nothing
    char key = e.getKeyChar();
    String typed = Character.isISOControl(key) ? "" : String.valueOf(key);
    if (cbSelection.getSelectedItem().toString().equals(messages.getString("question"))){
      // Stores the text plus the pending character.
      questionPart[cbPart.getSelectedIndex()] = taText.getText()+typed;
      // The font flag follows the checkbox on every keystroke as well as on its click.
      if (cBigFont.isSelected()){
        questionPartBigFont[cbPart.getSelectedIndex()] = 1;
      }
      else{
       questionPartBigFont[cbPart.getSelectedIndex()] = 0;
      }

      String question = "";
      for (int i = 0;i < questionParts;i++){
        question = question+questionPart[i];
      }
      taQuestion.setText(question);
    }
    // Moving the caret to the end before the pending character is inserted makes it land at the
    // end, matching the stored text plus typed.
    taText.setSelectionStart(taText.getText().length());
    if (cbSelection.getSelectedItem().toString().equals(messages.getString("answers"))){
      // Backspace has already taken effect, so it adds nothing, like any control key.
      answer[cbPart.getSelectedIndex()] = taText.getText()+typed;
      // The correct flag is copied from the checkbox for the selected answer only.
      correctAnswer[cbPart.getSelectedIndex()] = cCorrect.isSelected();
    }
    
    
    if (cbSelection.getSelectedItem().toString().equals(messages.getString("explanations"))){
      explanation[sExplanations.getValue()-1] = taText.getText()+typed;
    }
    if (cbSelection.getSelectedItem().toString().equals(messages.getString("tip"))){
      tip = taText.getText()+typed;
    }
    validate();
    repaint();
  }

  /**
   * Pressing Enter in the path field stores the path as the selected part's content; the part's
   * flag is not changed here.
   */
  public void tPath_actionPerformed(ActionEvent e) {
    questionPart[cbPart.getSelectedIndex()] = tPath.getText();
  }

  /**
   * Clearing every flag first leaves at most one answer marked, in line with the single correct
   * index that save() writes.
   */
  public void cCorrect_actionPerformed(ActionEvent e) {
    for(int i = 0;i < correctAnswer.length;i++){
      correctAnswer[i] = false;
    }
    correctAnswer[cbPart.getSelectedIndex()] = cCorrect.isSelected();
      }

  /**
   * Clicking the box updates the selected part's flag at once; outside question mode it does
   * nothing.
   */
  public void cBigFont_actionPerformed(ActionEvent e) {
    if (cbSelection.getSelectedItem().toString().equals(messages.getString("question"))){
      if (cBigFont.isSelected()){
        questionPartBigFont[cbPart.getSelectedIndex()] = 1;
      }
      else {

        questionPartBigFont[cbPart.getSelectedIndex()] = 0;

      }
    }
  }
  
  /**
   * Resets to an empty question with two answers in question mode; explanation gets a new array,
   * while the others are emptied in place, which also empties any array a caller passed to their
   * setters.
   */
  public void clear(){
	  for(int i = 0;i < 100;i++){
	      questionPart[i] = "";
	    }

	    for(int i = 0;i < 100;i++){
	      questionPartBigFont[i] = 0;
	    }
	    
	    for(int i = 0;i < 6;i++){
	      answer[i] = "";
	    }
	   
	    explanation = new String[6];
	      for(int i = 0;i < 6;i++){
	        explanation[i] = "";
	      }

	      for(int i = 0;i < 6;i++){
	        correctAnswer[i] = false;
	      }
	      
	      questionParts = 0;
	      tip = "";
	      taQuestion.setText("");
	  	  taText.setText("");
	  	  // Setting the slider to 2 rebuilds the answer labels when it held another value; the
	  	  // list is emptied again at the end.
	  	  sAnswers.setValue(2);
	  	  cbSelection.setSelectedIndex(1);
	  	  cbPart.removeAllItems();
  }
  
  /**
   * Builds the item from the current arrays and stores it as qz_<session>.xml and qz_<sheet>.xml;
   * quizdir is joined without a separator, so it must end with one. Returns the sheet's XML text.
   */
  public String save(String quizdir, String tSession, 
		String tSheet, String tItem, int points, 
		int duration, int retries){
//		 write the item into a session
     LinkedList quest = new LinkedList();
     XMLText[] state = new XMLText[sAnswers.getValue()];

      String question = "";
	  // A non-empty PC field adds the picture quizdir+name+".jpg" as the first question element,
	  // and the field is then cleared.
	  if(!tPC.getText().equals("")){
		quest.add(new XMLPic(new File(quizdir+tPC.getText()+".jpg")));
		tPC.setText("");
	  } 
	  
      // Text parts become XMLText with their font flag; a part flagged -1 contributes its stored
      // picture object, if any.
      for (int i = 0;i < questionParts;i++){
          boolean bigFont = false;
          // Path parts (-1) are left out of the saved question text and written back as they
          // were loaded.
          if(questionPartBigFont[i] != -1){
            if (questionPartBigFont[i] == 1) bigFont = true;
            quest.add(new XMLText(questionPart[i], bigFont));
            question = question+questionPart[i];
            System.out.println(i+" "+questionPart[i]);
          }
          else if(questionPartPic[i] != null) quest.add(questionPartPic[i]);
      }

      // Empty answers become "." in the answer array itself, so the editor also shows "." for them
      // afterwards.
      for (int i = 0;i < state.length;i++){
        if(answer[i].equals("")) answer[i] = new String(".");
        
        state[i] = new XMLText(answer[i], false);
      }

      QuizItem item = null;
      byte correct = 0;
      // The last marked answer wins and none marked gives 0; e.g. flags false,true,false,true with
      // four answers give correct 3.
      for (int i = 0; i < sAnswers.getValue();i++){
        if (correctAnswer[i] == true) correct = (byte) i;
      }

      item = new QuizItem_MC(tItem, quest, tip, points, state, explanation, correct);
      String xml = ""; 
      QuizSession session;
        // When restoring the session file yields null, a new sheet holding only this item and a
        // new session holding only that sheet are written.
        if ((QuizSession) XMLFactory.restoreElement(new File(quizdir+"qz_"+tSession+".xml")) == null){
          LinkedList sheetlist = new LinkedList();
          sheetlist.add(item);
          QuizSheet sheet = new QuizSheet(tSheet, sheetlist, duration, retries);
          LinkedList sessionlist = new LinkedList();
          sessionlist.add(sheet);
          xml = XMLFactory.saveElementToString(sheet);
          XMLFactory.saveElementToFile(sheet, new File(quizdir+"qz_"+tSheet+".xml"));
          session = new QuizSession(tSession,sessionlist);
          XMLFactory.saveElementToFile(session, new File(quizdir+"qz_"+tSession+".xml"));
        }
        else{
          session = (QuizSession) XMLFactory.restoreElement(new File(quizdir+"qz_"+tSession+".xml"));

          LinkedList sessionList = session.getSheets();
          
          Iterator it = sessionList.iterator();
          boolean found = false;
          boolean found2 = false;
          // The search stops at the first sheet with the given name.
          while(it.hasNext()&&(!found)){
            QuizSheet sheet = (QuizSheet)it.next();

            if (sheet.name.equals(tSheet)){
              LinkedList sheetlist = sheet.getItems();
              // the session's sheet takes the duration and retries
              sheet.timeout = duration;
              sheet.retries = retries;
              // replace an existing item of the same name
              Iterator it2 = sheetlist.iterator();
              // Every item with that name is removed, so the new item appears once, at the end of
              // the list.
              while(it2.hasNext()){
                QuizItem quizItem = (QuizItem)it2.next();
                if(quizItem.name.equals(tItem)){
                  it2.remove();
                  found2 = true;
                }
              }
              sheetlist.add(item);
              // The sheet file is written from a new QuizSheet over the edited item list with the
              // given duration and retries.
              sheet = new QuizSheet(tSheet, sheetlist, duration, retries);
              LinkedList sessionlist = new LinkedList();
              sessionlist.add(sheet);
              xml = XMLFactory.saveElementToString(sheet);
              XMLFactory.saveElementToFile(sheet, new File(quizdir+"qz_"+tSheet+".xml"));
              found = true;
            }
          }
          // With no sheet of that name, a new sheet holding just this item is added to the
          // session.
          if(!found){
            QuizSheet sheet = new QuizSheet(tSheet, new LinkedList(), duration, retries);
            sheet.addItem(item);
            session.addSheet(sheet);
            LinkedList sessionlist = new LinkedList();
            sessionlist.add(sheet);
            xml = XMLFactory.saveElementToString(sheet);
            XMLFactory.saveElementToFile(sheet, new File(quizdir+"qz_"+tSheet+".xml"));
          }
          LinkedList sheetlist = new LinkedList();
          if(sheetlist.contains(item)){
            sheetlist.remove(item);
          }
          // The session file is rewritten from the restored session object, including any sheet
          // added above.
          XMLFactory.saveElementToFile(session, new File(quizdir+"qz_"+tSession+".xml"));
        }
        // Each branch sets xml to the XML text of the sheet that holds the new item.
        return xml;
  }
}
