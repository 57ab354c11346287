package client.student;

import client.student.gui.DItem;

/**
 *    Not its a quiz, its a QUIZ :-)
 *    <br>
 *    This class is used as quizdata storage container and doesn't provide
 *    methods except instantiation and timeleft().
 */
public class QuizData {
    /** version of this class */
    public static final String VERSION = "2.0.0001";

    /** the session-id of the quiz */
    public String sessID;
    /** the number of questions in the quiz */
    public int numQuest;
    /** the question-ids */
    public String [] questID;
    /** the question headline */
    public String [] questTitle;
    /** the type of each question */
    public byte [] questType;
    /** timeout (seconds), 0 means no timeout */
    public int timeout;
    /** starttime (absolute) (millisec) */
    public long starttime;

    /** user input value per question */
    public byte [] value;
    /** answer parameter per question */
    public int [] answparam;
    /** set when the quiz is too late */
    boolean late = false;

    /** the quiz layout */
    public DItem [] layout;

    /**
     *    constructor
     *    @param sessID session-id of the quiz.
     *    @param numQuest number of questions.
     */
    public QuizData(String sessID, int numQuest) {
        this.sessID = sessID;
        this.numQuest = numQuest;
        // All per-question arrays have length numQuest, so index i names the same question in
        // each. A negative count throws NegativeArraySizeException.
        questID = new String [numQuest];
        questTitle = new String [numQuest];
        questType = new byte [numQuest];
        // standard timeout: none
        timeout = 0;
        // The clock starts when this object is built, so timeleft() counts from local construction
        // time.
        starttime = System.currentTimeMillis();
        value = new byte [numQuest];
        answparam = new int [numQuest];
        layout = null;
    }

    /**
     *    this is not really a getTimeLeft() method ;)
     *    @return int value of the time left (in seconds) (1000 means no timeout, 2000 means too late).
     */
    public int timeleft() {
        // The markers 2000 and 1000 differ from real seconds only while timeout stays below 1000.
        if (late) return 2000;

        if (timeout == 0) return 1000;

        long timespan = System.currentTimeMillis() - starttime;
        // Whole seconds, truncated. Timeout 60 after 75500 ms gives 60-75 = -15, so the result
        // goes negative once time is up.
        return (timeout - ((int) (timespan/1000)));
    }
}
