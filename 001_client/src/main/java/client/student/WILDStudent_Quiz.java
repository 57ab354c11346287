/*
 * Runs the student side of a quiz: recMessage sends server messages to handlers by return code,
 * and actionPerformed reacts to user actions. Incoming quiz data builds and shows a quiz page, a
 * stop message forces submission, and a result message rebuilds the noquiz page with scores. The
 * stage field records what is on screen (idle, quiz, review, receipt or info page), and it decides
 * how the next action or message is handled. send uploads the answers of curQuiz and then moves to
 * review, receipt or idle. lockgui is raised while a handler rebuilds pages or sends, so user
 * actions arriving meanwhile are ignored.
 */
package client.student;

import client.student.gui.DItem;
import client.student.gui.DItem_Actionbar;
import client.student.gui.DItem_Text;
import client.student.gui.DItem_VSpc;
import client.student.gui.DPage;
import client.student.quiz.QuizItem;
import client.utility.ClientCommand;
import client.utility.ClientEvent;

import java.io.DataInputStream;
import java.util.Vector;

public class WILDStudent_Quiz extends WILDStudentPlugin {
  public static final String VERSION = "2.0.0001";
  /**
   * Holds one of the STAGE_ constants. It decides how actionPerformed treats the next action and
   * whether new data or a stop must first submit the running quiz.
   */
  private int stage = STAGE_IDLE;
  /**
   * Handlers set this at their start and clear it before their normal return. While it is set,
   * actionPerformed returns at once.
   */
  private boolean lockgui = false;
  /**
   * The quiz being answered, or null when there is none; send does nothing while it is null.
   */
  client.student.quiz.QuizData curQuiz;
  private static final int STAGE_IDLE = 0;
  private static final int STAGE_QUIZ = 1;
  private static final int STAGE_REVIEW = 2;
  private static final int STAGE_RECEIPT = 3;
  private static final int STAGE_INFO = 4;
  public void initialize() {
    addLayout("noquiz", main.reqDPage(this, new DItem[] { new DItem_Text(toolkit.getLStr("quiz_noquiz"), true) }));
    // Sends command 5 with the single byte 2 to the service registered under this plugin's name,
    // without waiting for an answer.
    main.client.sendCmd(main.client.getServiceNumber(name), 5, ClientCommand.begin().addByte(2), false, false);
    main.mainWindow.repaint();
  }
  /**
   * Unknown codes return false. QZ-QZDATS is handled like QZ-QZDATA except that the quiz is marked
   * late.
   */
  public boolean recMessage(ClientEvent evt) {
    if (evt.getRetCode().equals("QZ-NEWQZD")) return recMessageNEWQZD(evt);
    else if (evt.getRetCode().equals("QZ-QZDATA")) return recMessageQZDATA(evt, false);
    else if (evt.getRetCode().equals("QZ-QZDATS")) return recMessageQZDATA(evt, true);
    else if (evt.getRetCode().equals("QZ-STOPQZ")) return recMessageSTOPQZ(evt);
    else if (evt.getRetCode().equals("QZ-ASTORD")) return recMessageASTORD(evt);
    else if (evt.getRetCode().equals("QZ-QZRSLT")) return recMessageQZRSLT(evt);
    else return false;
  }
	/**
	 * Concatenates the pieces with no separator, so {"a","7","b"} becomes "a7b". Resource arrays
	 * are filled at fixed indexes and then joined.
	 */
	private String joinSeamless(String[] data) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < data.length; i++) out.append(data[i]);
		return out.toString();
	}
  /**
   * Accepted only if signed and encrypted. It reads three ints, two doubles and a result count, in
   * that order, and then one block per result through QuizItem. With zero results, or no valid
   * block, the pages stay unchanged.
   */
  private boolean recMessageQZRSLT(ClientEvent evt) {
    if (!evt.isSigned() || !evt.isCrypted()) return false;
    lockgui = true;
    try {
			DataInputStream dis = evt.getData();
			int pCorr = dis.readInt();
			int pWorse = dis.readInt();
			int pBetter = dis.readInt();
			double wScore = dis.readDouble();
			double wLastScore = dis.readDouble();
			int numresults = dis.readInt();
			if (numresults == 0) { lockgui = false; return true; }
			boolean validdata = false;
      Vector tmpLayout = new Vector();
      tmpLayout.addElement(new DItem_Text(toolkit.getLStr("quiz_indres"), false));
      tmpLayout.addElement(new DItem_VSpc(10));
			String[] tmpStr = mStringRes("quiz_res1");
			tmpStr[1] = String.valueOf(pCorr);
			// The second figure is derived from the first, so pCorr 70 gives 30.
			tmpStr[3] = String.valueOf(100-pCorr);
			tmpLayout.addElement(new DItem_Text(joinSeamless(tmpStr), false));
			tmpLayout.addElement(new DItem_VSpc(10));
			// Exactly one of the four branches runs, chosen by which of pBetter and pWorse are
			// nonzero.
			if (pBetter == 0 && pWorse == 0) tmpLayout.addElement(new DItem_Text(toolkit.getLStr("quiz_res2a"), false));
			if (pBetter == 0 && pWorse != 0) {
				tmpStr = mStringRes("quiz_res2b");
				tmpStr[1] = String.valueOf(pWorse);
				tmpLayout.addElement(new DItem_Text(joinSeamless(tmpStr), false));
			}
			if (pBetter != 0 && pWorse == 0) {
				tmpStr = mStringRes("quiz_res2c");
				tmpStr[0] = String.valueOf(pBetter);
				tmpLayout.addElement(new DItem_Text(joinSeamless(tmpStr), false));
			}
			if (pBetter != 0 && pWorse != 0) {
				tmpStr = mStringRes("quiz_res2d");
				tmpStr[0] = String.valueOf(pBetter);
				tmpStr[2] = String.valueOf(pWorse);
				tmpLayout.addElement(new DItem_Text(joinSeamless(tmpStr), false));
			}
			tmpLayout.addElement(new DItem_VSpc(10));
			// For diff values of 0.25, 0.1, -0.1 and -0.25, the keys are res4a, res4b, res4c and
			// res4d. Any diff from -0.03 to 0.03 inclusive gives res4e, and 0.2 itself still gives
			// res4b.
			if (wLastScore > -1) {
				double diff = wScore-wLastScore;
				tmpStr = new String[3];
				tmpStr[0] = stringRes("quiz_res3");
				if (diff > 0.2) tmpStr[1] = stringRes("quiz_res4a");
				else if (diff > 0.03) tmpStr[1] = stringRes("quiz_res4b");
				else if (diff < -0.2) tmpStr[1] = stringRes("quiz_res4d");
				else if (diff < -0.03) tmpStr[1] = stringRes("quiz_res4c");
				else tmpStr[1] = stringRes("quiz_res4e");
				tmpStr[2] = stringRes("quiz_res5");
				tmpLayout.addElement(new DItem_Text(joinSeamless(tmpStr), false));
				tmpLayout.addElement(new DItem_VSpc(10));
			}
			tmpLayout.addElement(new DItem_VSpc(20));
      // Blocks are read one after another from the same stream. Only valid ones add a spacer, and
      // a single valid block is enough to publish the page.
      for (int i = 0; i < numresults; i++) {
      	boolean res = QuizItem.formatQuizResults(this, dis, tmpLayout);
      	if (res) tmpLayout.addElement(new DItem_VSpc(20));
      	validdata |= res;
      }
      if (!validdata) { lockgui = false; return true; }
	    addLayout("noquiz", main.reqDPage(this, tmpLayout));
	    // During a quiz or review the results replace the noquiz page silently and appear when the
	    // plugin next returns to it.
	    if (stage == STAGE_IDLE) switchLayout("noquiz");
  	  main.mainWindow.repaint();
  	} catch (Exception e) { e.printStackTrace(); }
    lockgui = false;
  	return true;
  }
  public boolean recMessageNEWQZD(ClientEvent evt) {
    // Answers with command 3 and byte 4 to this plugin's service, without waiting for a reply.
    main.client.sendCmd(main.client.getServiceNumber(name), 3, ClientCommand.begin().addByte(4), false, false);
    return true;
  }
  public boolean recMessageQZDATA(ClientEvent evt, boolean late) {
    if (!evt.isSigned() || !evt.isCrypted()) return false;
    lockgui = true;
    // Resets the noquiz page to plain text, so any earlier results page is no longer what the
    // switch below shows.
    addLayout("noquiz", main.reqDPage(this, new DItem[] { new DItem_Text(toolkit.getLStr("quiz_noquiz"), true) }));
    // a running quiz is submitted without receipt before the new one replaces it
    switch (stage) {
      // The cases fall through: all four non-idle stages end on the noquiz page with curQuiz
      // cleared, and idle skips the block.
      case STAGE_QUIZ:
      case STAGE_REVIEW:
      case STAGE_INFO:
        send(true, false);
      case STAGE_RECEIPT:
        switchLayout("noquiz");
        curQuiz = null;
    }
    Vector tempLayout = new Vector();
    // newQuiz parses the stream and appends the quiz items to tempLayout. A null result leaves the
    // plugin idle with no quiz page.
    curQuiz = client.student.quiz.QuizData.newQuiz(this, evt.getData(), tempLayout);
    if (curQuiz == null) { stage = STAGE_IDLE; lockgui = false; return true; }
    main.setInfoline(toolkit.getLStr("quiz_infonew"), 20);
    DItem [] layout = new DItem[tempLayout.size()];
    for (int i = 0; i < layout.length; i++)
      layout[i] = (DItem)tempLayout.elementAt(i);
    DPage quiz = main.reqDPage(this, layout);
    addLayout("quiz", quiz);
    switchLayout("quiz");
    stage = STAGE_QUIZ;
    repaint();
    curQuiz.late = late;
    stage = STAGE_QUIZ;
    lockgui = false;
    return true;
  }
  /**
   * Needs only a signature, not encryption. It forces a submission with receipt from quiz, review
   * or info, and idle or receipt stages ignore it.
   */
  public boolean recMessageSTOPQZ(ClientEvent evt) {
    if (!evt.isSigned()) return false;
    lockgui = true;
    switch (stage) {
      case STAGE_QUIZ:
      case STAGE_REVIEW:
      case STAGE_INFO:
        send(true, true);
    }
    lockgui = false;
    return true;
  }
  /**
   * Accepted and consumed. send checks this code on the reply returned by sendAndWaitForAnswer.
   */
  private boolean recMessageASTORD(ClientEvent evt) {
    return true;
  }
  public void actionPerformed(int src, int type, DItem origin, String action) {
    if (lockgui) return;
    // The title's info box opens from any stage. The next action then returns to the quiz.
    if (src == SRC_TITLEINFO) {
  		DItem[] infopage = {
        new DItem_Text(toolkit.getLStr("quiz_tip"), false),
        new DItem_Text(origin.getParameter("infobox"), false),
        new DItem_VSpc(10),
        new DItem_Actionbar(this, DItem_Actionbar.TYPE_OK)
      };
		  DPage info = main.reqDPage(this, infopage);
			addLayout("infopage", info);
			switchLayout("infopage");
			repaint();
			stage = STAGE_INFO;
		  return;
		}
    // Any action type triggers an unforced send with receipt, which turns into the review page if
    // answers are missing.
    if (stage == STAGE_QUIZ) {
      lockgui = true;
      send(false, true);
      lockgui = false;
      return;
    }
    if (stage == STAGE_INFO) {
      lockgui = true;
      switchLayout("quiz");
      stage = STAGE_QUIZ;
      repaint();
      lockgui = false;
      return;
    }
    if (stage == STAGE_REVIEW) {
      lockgui = true;
      // Type 1 forces the send despite missing answers, types 2 and 8 return to the quiz, and
      // other types leave the stage unchanged.
      switch (type) {
        case 1:
          send(true, true);
          break;
        case 2:
        case 8:
          switchLayout("quiz");
          stage = STAGE_QUIZ;
          repaint();
          break;
      }
      lockgui = false;
      return;
    }
    // Any action in the receipt stage ends the quiz and returns to idle.
    if (stage == STAGE_RECEIPT) {
      lockgui = true;
      switchLayout("noquiz");
      stage = STAGE_IDLE;
      curQuiz = null;
      repaint();
      lockgui = false;
      return;
    }
  }
  /**
   * force skips the missing-answer check, and receipt decides whether success ends on a receipt
   * page or straight on noquiz. getResults fills ergs and the receipt text, and a positive return
   * counts as missing answers.
   */
  public void send(boolean force, boolean receipt) {
		if (curQuiz == null) return;
		Vector v = new Vector();
		String[] ergs = new String[curQuiz.numQuest];
		StringBuffer resReceipt = new StringBuffer();
		boolean missing = curQuiz.getResults(ergs, resReceipt, toolkit.getLStr("quiz_nay")) > 0;
		if (missing && !force && receipt) { // unanswered questions: ask before sending
			DItem[] infopage = new DItem[6];
			infopage[0] = new DItem_Text(toolkit.getLStr("quiz_givansw"), true);
			infopage[1] = new DItem_VSpc(10);
			infopage[2] = new DItem_Text(resReceipt.toString(), false);
			infopage[3] = new DItem_VSpc(10);
			infopage[4] = new DItem_Text(toolkit.getLStr("quiz_miss"), true);
			infopage[5] = new DItem_Actionbar(this, DItem_Actionbar.TYPE_OK_CANCEL);
			DPage info = main.reqDPage(this, infopage);
			addLayout("review", info);
			switchLayout("review");
			repaint();
			stage = STAGE_REVIEW;
			return;
		}
		boolean failure = false;
		// Each non-null answer goes in its own blocking request with command 3, byte 5, its index
		// and its text. Any reply code other than QZ-ASTORD marks a failure, but the remaining
		// answers are still sent.
		for (int i = 0; i < ergs.length; i++) {
			if (ergs[i] != null) {
				  System.out.println("sending answer...");
					ClientEvent ret = main.client.sendAndWaitForAnswer(main.client.getServiceNumber(name), 3, ClientCommand.begin().addByte(5).addInt(i).addLine(ergs[i]), true, true);
					if (!ret.getRetCode().equals("QZ-ASTORD")) failure = true;
				}
		}
		DItem[] infopage = new DItem[4];
		infopage[0] = new DItem_Text(toolkit.getLStr(failure ? "quiz_unscsend" : "quiz_succsend"), true);
		infopage[1] = new DItem_VSpc(10);
		infopage[2] = new DItem_Text(resReceipt.toString(), false);
		infopage[3] = new DItem_Actionbar(this, DItem_Actionbar.TYPE_CLOSE);
		DPage info = main.reqDPage(this, infopage);
		// A failure shows the page in the review stage, so the next type-1 action retries with a
		// forced send and receipt, while type 2 or 8 returns to the quiz.
		if (failure) {
			addLayout("review", info);
			switchLayout("review");
			repaint();
			stage = STAGE_REVIEW;
			return;
		} else if (receipt) {
			addLayout("receipt", info);
			switchLayout("receipt");
			repaint();
			stage = STAGE_RECEIPT;
			return;
		} else {
			// no receipt was expected
			switchLayout("noquiz");
			repaint();
			curQuiz = null;
			stage = STAGE_IDLE;
			return;
		}
  }
  public String toString() {
  	if (curQuiz == null) return "[Quiz] ";
  	int timeleft = curQuiz.timeleft();
  	if (timeleft == 1000) return "[Quiz] ";
  	if (timeleft == 2000) return "[Quiz] ";
  	// The time is rounded down to a multiple of 5: 137 becomes 135, shown as "2m 15s". A value of
  	// 60 shows as "1m 0s", and 15 or less shows the hurry text.
  	timeleft = (timeleft/5)*5;
  	if (timeleft > 15) return new StringBuffer("[Quiz] ").append(stringRes("quiz_timeleft"))
  		.append((timeleft >= 60)?(new StringBuffer(String.valueOf(timeleft/60)).append("m ").toString()):"").append(timeleft%60).append("s").toString();
  	else return new StringBuffer("[Quiz] ").append(stringRes("quiz_hurry")).toString();
  }
}
