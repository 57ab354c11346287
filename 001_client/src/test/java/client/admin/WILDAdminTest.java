/*
 * Tests the admin client end to end against the test server. One WILDAdmin is started for the
 * whole class, its Control and Quiz plugins are taken from its plugin map, and the tests drive
 * them directly or on the Swing event thread. The connection is shared across tests, so each test
 * that needs a logon first calls ensureConnected. Tree helpers read sheet and item names from
 * session trees, edit runs a modal editor on a side thread and closes it, and waitFor polls for
 * results of asynchronous server traffic.
 */
package client.admin;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import client.admin.quiz.QuizEditor;
import client.admin.quiz.QuizEditor_MC;
import client.admin.quiz.QuizEditor_MMC;
import client.utility.ClientCommand;
import server.TestServer;
import server.TestServer.Events;
import server.usermgt.UserRegistry;
import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_Eval;
import utility.datamgt.QuizItem_MC;
import utility.datamgt.QuizItem_MMC;
import utility.datamgt.QuizSession;
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;

/** WILDAdmin with the plugins found in the built jar, against the test server. */
class WILDAdminTest {

    /**
     * Set once in start and shared by every test, so state left by one test carries into the next.
     */
    static WILDAdmin admin;
    static WILDAdmin_Main control;
    static WILDAdmin_Quiz quiz;

    /**
     * Polls up to 300 times with 100 ms sleeps, about 30 seconds in all; the final assertTrue
     * checks once more, so a condition that turns true on the last try still passes and one that
     * never does fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    @BeforeAll
    static void start() throws Exception {
        // The returned port is not used here; the call is made before any WILDAdmin exists.
        TestServer.port();
        admin = new WILDAdmin();
        admin.init();
        // Plugins are keyed by name, and these casts require the Control and Quiz entries to be
        // these plugin classes.
        control = (WILDAdmin_Main) admin.plugins.get("Control");
        quiz = (WILDAdmin_Quiz) admin.plugins.get("Quiz");
    }

    @AfterAll
    static void stop() throws Exception {
        // The client is closed only when one was set.
        if (admin.wamclient != null)
            admin.wamclient.close();
        admin.mainFrame.dispose();
        // Waits until the server has dropped the teacher's binding to the Quiz module, so the
        // class ends only after the close has been handled.
        waitFor(() -> !UserRegistry.isUserBoundToModule("teacher1", "Quiz"));
    }

    static boolean connect() throws Exception {
        // Gives true only for a successful logon; the port goes in as a string.
        return control.connect("teacher1", "<password>", "127.0.0.1", String.valueOf(TestServer.port()));
    }

    static void ensureConnected() throws Exception {
        // The quiz tab's start button serves as the connection flag because it is enabled only
        // while connected; this lets each test run whether an earlier test left the client
        // connected or not.
        if (!quiz.butStart.isEnabled())
            assertTrue(connect());
    }

    @Test
    void pluginsAreFoundInTheJar() {
        WILDAdminPlugin[] found = WILDAdminPlugin.getAllPlugins(admin);
        // Each plugin must point back to this admin, with Control at priority 5 and Quiz below it;
        // the plugin name is the failure message.
        assertEquals(2, found.length);
        for (int i = 0; i < found.length; i++) {
            assertSame(admin, found[i].main);
            assertTrue(found[i].name.equals("Control") && found[i].priority == 5
                || found[i].name.equals("Quiz") && found[i].priority < 5, found[i].name);
        }
        // Control is expected as the first tab.
        assertEquals(2, admin.tabPane.getTabCount());
        assertEquals("Control", admin.tabPane.getTitleAt(0));
        // the quiz package's base class gives none of these classes, so its list holds no null
        assertEquals(0, client.admin.quiz.WILDAdminPlugin.getAllPlugins(admin).length);
    }

    @Test
    void connectRegistersTheQuizTabAndDisconnectResetsTheButtons() throws Exception {
        // A wrong password gives false, and the error text reaches the status line asynchronously,
        // hence the wait.
        assertFalse(control.connect("teacher1", "wrong", "127.0.0.1", String.valueOf(TestServer.port())));
        waitFor(() -> control.statusDispl.getText().contains("ERROR: Couldn't logon"));
        ensureConnected();
        assertTrue(UserRegistry.isUserBoundToModule("teacher1", "Quiz"));
        assertTrue(quiz.butStart.isEnabled());

        // Disconnects on the event thread with the command the button sends; the buttons, the
        // server binding and the user list each change later, so each is awaited.
        SwingUtilities.invokeAndWait(() -> control.actionPerformed(new ActionEvent(control.butDisconnect, 0, "DISC")));
        waitFor(() -> control.butConnect.isEnabled() && !quiz.butStart.isEnabled());
        waitFor(() -> !UserRegistry.isUserBoundToModule("teacher1", "Quiz"));
        waitFor(() -> control.userListData.isEmpty());

        // closing the window saves the fields
        WILDAdmin.props.saveProps();
        // Reads back the fields stored by saveProps, which must hold the user and port of the last
        // connect.
        WILDAdminSaveProp saved = WILDAdminSaveProp.getProps();
        assertEquals("teacher1", saved.main_user);
        assertEquals(String.valueOf(TestServer.port()), saved.main_ipport);
    }

    @Test
    void aStudentLoggingOnAppearsInTheUserListUntilItLeaves() throws Exception {
        ensureConnected();
        // The teacher itself is in the list returned on connecting.
        waitFor(() -> control.userListData.contains("teacher1")); // the list asked for on connecting
        Events student = TestServer.logon("student2", "student2");
        assertTrue(student.client.register(1));
        waitFor(() -> control.userListData.contains("student2"));
        // The label must follow the list size, for example 2 entries give "2 user(s) connected".
        waitFor(() -> control.userCnt.getText().equals(control.userListData.size() + " user(s) connected"));
        // At least two, because clients from other tests may still be logged on.
        assertTrue(control.userListData.size() >= 2);
        // After this command the student must leave the list, and the counter must follow.
        student.client.sendCmd(0, 5, ClientCommand.begin().addByte(0), false, false);
        waitFor(() -> !control.userListData.contains("student2"));
        waitFor(() -> control.userCnt.getText().equals(control.userListData.size() + " user(s) connected"));
    }

    static DefaultMutableTreeNode child(DefaultMutableTreeNode node, int i) {
        return (DefaultMutableTreeNode) node.getChildAt(i);
    }

    /**
     * Builds a comma-terminated list of child names, for example "demo,[quizpool]," for a session;
     * any child that is not a QuizSheet is cast to QuizItem.
     */
    static String names(DefaultMutableTreeNode node) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < node.getChildCount(); i++)
            ret.append(child(node, i).getUserObject() instanceof QuizSheet
                ? ((QuizSheet) child(node, i).getUserObject()).name : ((QuizItem) child(node, i).getUserObject()).name).append(',');
        return ret.toString();
    }

    @Test
    void aSessionIsShownAsTreeAndAnItemMovesOntoAnotherSheet() {
        // The root's user object is the QuizSession, its children are sheets and their children
        // are items.
        DefaultMutableTreeNode sess = quiz.openSession(new File("resource/qs_demo.xml"));
        assertEquals("demo,[quizpool],", names(sess));
        DefaultMutableTreeNode demo = child(sess, 0), pool = child(sess, 1);
        assertEquals("Capital,Primes,Red dot,Lesson,", names(demo));
        // the tooltip of an item is its question with the answers
        quiz.sessTree.expandPath(new TreePath(demo.getPath()));
        // The sheet is expanded first, because JTree gives no bounds for a row that is not
        // visible; the synthetic event points 5 pixels into the first item's cell.
        Rectangle cell = quiz.sessTree.getPathBounds(new TreePath(child(demo, 0).getPath()));
        String tip = quiz.sessTree.getToolTipText(new MouseEvent(quiz.sessTree, 0, 0, 0, cell.x + 5, cell.y + 5, 0, false));
        assertTrue(tip.startsWith("Which city is the capital of France?\n") && tip.contains("[Paris]"), tip);
        assertTrue(quiz.sessTree.createToolTip() instanceof utility.gui.JMultiLineToolTip);

        // Moving Lesson, the item at index 3, onto the pool sheet updates both the tree and the
        // session model.
        quiz.moveOperation(child(demo, 3), pool);
        assertEquals("Capital,Primes,Red dot,", names(demo));
        assertEquals("Lesson,", names(pool));
        QuizSession session = (QuizSession) sess.getUserObject();
        assertTrue(((QuizSheet) session.sheets.get(1)).items.getFirst() instanceof QuizItem_Eval);
        assertEquals(3, ((QuizSheet) session.sheets.get(0)).items.size());
        // The " *" suffix marks unsaved changes, and a successful save removes it.
        assertEquals("demo *", session.toString());
        assertTrue(quiz.saveSession(sess, new File("resource/qs_saved.xml")));
        assertEquals("demo", session.toString());
        // Reading the file back shows the move was written out.
        QuizSession saved = (QuizSession) XMLFactory.restoreElement(new File("resource/qs_saved.xml"));
        assertEquals(3, ((QuizSheet) saved.sheets.get(0)).items.size());
        assertEquals("Lesson", ((QuizItem) ((QuizSheet) saved.sheets.get(1)).items.getFirst()).name);
    }

    @Test
    void moveRules() {
        DefaultMutableTreeNode sess = quiz.openSession(new File("resource/qs_demo.xml"));
        DefaultMutableTreeNode demo = child(sess, 0);
        QuizSession session = (QuizSession) sess.getUserObject();
        // an item onto an item goes before it
        quiz.moveOperation(child(demo, 2), child(demo, 0));
        // Red dot at index 2, dropped onto Capital at index 0, lands before it.
        assertEquals("Red dot,Capital,Primes,Lesson,", names(demo));
        assertEquals("Red dot", ((QuizItem) ((QuizSheet) session.sheets.get(0)).items.getFirst()).name);
        // a sheet onto a sheet goes before it, onto a session to its end
        DefaultMutableTreeNode extra = quiz.newSheet(sess, "extra");
        assertEquals("demo,[quizpool],extra,", names(sess));
        quiz.moveOperation(extra, demo);
        assertEquals("extra,demo,[quizpool],", names(sess));
        assertEquals("extra", ((QuizSheet) session.sheets.getFirst()).name);
        quiz.moveOperation(extra, sess);
        assertEquals("demo,[quizpool],extra,", names(sess));
        assertEquals("extra", ((QuizSheet) session.sheets.getLast()).name);
        // an item onto a session stays where it is
        quiz.moveOperation(child(demo, 0), sess);
        assertEquals("Red dot,Capital,Primes,Lesson,", names(demo));
    }

    /** Runs the editor's dialog in a thread of its own and closes it with the given action. */
    static void edit(QuizEditor editor, DefaultMutableTreeNode sheet, DefaultMutableTreeNode item, int action) throws Exception {
        // runEditor blocks until the dialog closes, so it runs on its own thread while this one
        // closes the dialog.
        Thread dialog = new Thread(() -> quiz.runEditor(editor, sheet, item));
        dialog.start();
        waitFor(editor::isShowing);
        SwingUtilities.invokeAndWait(() -> {
            // For a save, the editor's fields are copied into its item first; finalAction then
            // tells runEditor whether to keep the result.
            if (action == QuizEditor.FINAL_SAVE)
                editor.saveInfoToItem();
            editor.finalAction = action;
            SwingUtilities.getWindowAncestor(editor).dispose();
        });
        // Waits at most 10 seconds for runEditor to return.
        dialog.join(10000);
    }

    @Test
    void aSavedItemGoesIntoTheSheetADiscardedOneDoesNot() throws Exception {
        DefaultMutableTreeNode sess = quiz.openSession(new File("resource/qs_demo.xml"));
        DefaultMutableTreeNode pool = child(sess, 1);
        // With no item given, a discarded new item leaves the pool empty and the session unmarked.
        edit(new QuizEditor_MC(), pool, null, QuizEditor.FINAL_DISCARD);
        assertEquals(0, pool.getChildCount());
        assertEquals("demo", sess.getUserObject().toString());
        // A saved new item is added to the pool sheet and marks the session as changed.
        edit(new QuizEditor_MC(), pool, null, QuizEditor.FINAL_SAVE);
        assertEquals(1, pool.getChildCount());
        assertTrue(((QuizSheet) pool.getUserObject()).items.getFirst() instanceof QuizItem_MC);
        assertEquals("demo *", sess.getUserObject().toString());
    }

    @Test
    void aTickedStatementHiddenByALowerCountIsNoLongerTrue() throws Exception {
        DefaultMutableTreeNode demo = child(quiz.openSession(new File("resource/qs_demo.xml")), 0);
        DefaultMutableTreeNode primes = child(demo, 1); // 2 and 13 of 2, 9, 13, 21 are true
        QuizEditor_MMC editor = new QuizEditor_MMC((QuizItem) primes.getUserObject());
        // Both fields are private to QuizEditor_MC, which QuizEditor_MMC inherits, so they are
        // reached by reflection.
        java.lang.reflect.Field corr = QuizEditor_MC.class.getDeclaredField("stateCorr");
        java.lang.reflect.Field num = QuizEditor_MC.class.getDeclaredField("stateNum");
        corr.setAccessible(true);
        num.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((javax.swing.JToggleButton[]) corr.get(editor))[0].doClick(); // 2 is not true
                ((javax.swing.JComboBox) num.get(editor)).setSelectedItem("2"); // hides 13
            } catch (Exception e) {
                // invokeAndWait takes a Runnable, which cannot throw the checked reflection
                // exceptions.
                throw new RuntimeException(e);
            }
        });
        edit(editor, demo, primes, QuizEditor.FINAL_SAVE);
        // With 2 unticked and the count cut to 2, only 2 and 9 remain, and neither is ticked, so
        // both answers are false.
        assertArrayEquals(new boolean[] {false, false}, ((QuizItem_MMC) primes.getUserObject()).corranswers);
    }

    /**
     * Gives the first showing JDialog with exactly this title, or null if there is none.
     */
    static JDialog shownDialog(String title) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            if (windows[i] instanceof JDialog && windows[i].isShowing() && ((JDialog) windows[i]).getTitle().equals(title))
                return (JDialog) windows[i];
        return null;
    }

    @Test
    void aQuizStartedFromTheTabEndsWithItsResultsInTheSession() throws Exception {
        ensureConnected();
        Events student = TestServer.logon("student2", "student2");
        assertTrue(student.client.register(1));
        DefaultMutableTreeNode sess = quiz.openSession(new File("resource/qs_demo.xml"));
        DefaultMutableTreeNode demo = child(sess, 0);
        // With these settings the status window closes by itself and the results dialog opens.
        WILDAdmin.props.quiz_autocloseactwin = true;
        WILDAdmin.props.quiz_autoshowresult = true;
        // startQuiz blocks until the quiz ends and its results dialog closes, so it runs on a
        // separate thread.
        Thread run = new Thread(() -> quiz.startQuiz(demo));
        run.start();

        assertNotNull(student.await("QZ-NEWQZD"));
        student.client.sendAndWaitForAnswer(1, 3, ClientCommand.begin().addByte(4), false, false);
        // The answer line "010" sent here comes back later as student2's result for the first
        // item.
        assertEquals("QZ-ASTORD", student.client.sendAndWaitForAnswer(1, 3, ClientCommand.begin().addByte(5).addInt(0).addLine("010"), true, true).getRetCode());
        Thread.sleep(1500); // active after quiz_predelay
        // Stops the quiz through the status window's own action handler on the event thread.
        SwingUtilities.invokeAndWait(() -> quiz.status.actionPerformed(new ActionEvent(this, 0, "STOP")));

        // the status window closes by itself and shows the results
        waitFor(() -> shownDialog("Quiz: demo") != null);
        // Closing the results dialog lets startQuiz return.
        SwingUtilities.invokeAndWait(() -> shownDialog("Quiz: demo").dispose());
        run.join(10000);
        assertFalse(run.isAlive());
        // The results sit in the sheet held by the tree node, which must be the same object as the
        // session's first sheet, and its first item the first child node's object.
        QuizSheet result = (QuizSheet) demo.getUserObject();
        assertEquals("010", ((QuizItem) result.items.getFirst()).curResults.get("student2"));
        assertSame(result, ((QuizSession) sess.getUserObject()).sheets.getFirst());
        assertSame(result.items.getFirst(), child(demo, 0).getUserObject());
        assertEquals("demo *", sess.getUserObject().toString());

        // the earlier round
        long round = Long.parseLong((String) result.resultIterator().next());
        Thread show = new Thread(() -> quiz.showResults(result, round));
        show.start();
        waitFor(() -> shownDialog("Quiz: demo") != null);
        SwingUtilities.invokeAndWait(() -> shownDialog("Quiz: demo").dispose());
        show.join(10000);
        // Logs the student off once the quiz is done.
        student.client.close();
    }
}
