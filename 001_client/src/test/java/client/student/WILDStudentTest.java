/*
 * Drives the student client end to end against the test server, reaching into its fields and pages
 * through PageProbe and clicking items as the mouse does. One client logs on as student1 before
 * all tests and is shared by them, so no test may leave it logged off. Tests that need a teacher
 * log one on through TestServer and register it for the service. They then send numbered service
 * and command pairs and check what arrives on either side. Logon, events and page changes happen
 * on other threads, so results are awaited with waitFor rather than read at once.
 */
package client.student;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Observer;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import client.student.gui.DItem;
import client.student.gui.DItem_Actionbar;
import client.student.gui.DItem_CBox;
import client.student.gui.DItem_CBoxS;
import client.student.gui.DItem_Pic;
import client.student.gui.DItem_Slider;
import client.student.gui.DPage;
import client.student.gui.PageProbe;
import client.utility.ClientCommand;
import client.utility.ClientEvent;
import server.TestServer;
import server.TestServer.Events;
import server.usermgt.UserRegistry;
import utility.datamgt.FeedbackBouquet;
import utility.datamgt.FeedbackItem;
import utility.datamgt.FeedbackServerItem;
import utility.datamgt.QuizItem;
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;

/** The student client started as LaunchClient starts it, against the test server. */
class WILDStudentTest {

    /**
     * Set in logOn; every test reads and changes the plugins, pages and status of this one client.
     */
    static WILDStudent student;

    /**
     * Builds the client by reflection and configures it through Observer.update with an array of
     * the value 2, the host, port, user and password, and the base folder "./". The client then
     * connects on its own, so callers wait for the result.
     */
    static WILDStudent start(String user, String pass, int port) throws Exception {
        Observer client = (Observer) Class.forName("client.student.WILDStudent").getDeclaredConstructor().newInstance();
        client.update(null, new Object[] {Integer.valueOf(2), new String[] {"127.0.0.1", String.valueOf(port), user, pass}, "./"});
        return (WILDStudent) client;
    }

    /**
     * Polls every 100 ms for at most 300 rounds, about 30 seconds, then asserts once more so that
     * a timeout fails the test instead of passing silently.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    static WILDStudentPlugin plugin(String name) {
        return plugin(student, name);
    }

    /**
     * Compares getName of each entry in modPlugins and returns null when none matches, which
     * callers check with assertNotNull.
     */
    static WILDStudentPlugin plugin(WILDStudent student, String name) {
        for (int i = 0; i < student.modPlugins.size(); i++)
            if (((WILDStudentPlugin) student.modPlugins.elementAt(i)).getName().equals(name))
                return (WILDStudentPlugin) student.modPlugins.elementAt(i);
        return null;
    }

    @BeforeAll
    static void logOn() throws Exception {
        student = start("student1", "student1", TestServer.port());
        // Logon is complete only when the main plugin exists and is the one shown; before that the
        // tests would find no pages.
        waitFor(() -> student.mainPlugin != null && student.current == student.mainPlugin);
    }

    @AfterAll
    static void logOff() throws Exception {
        student.args[1] = "1"; // no reconnection
        student.client.close();
        student.mainWindow.dispose();
        // The server releases the user's bindings on its own thread after the socket closes, so
        // this waits until both are gone.
        waitFor(() -> !UserRegistry.isUserBoundToModule("student1", "Quiz") && !UserRegistry.isUserBoundToModule("student1", "Feedback"));
    }

    @Test
    void logsOnRegistersTheServicesWithPluginsAndShowsTheInfoPage() throws Exception {
        assertEquals("info", PageProbe.current(student.mainPlugin));
        // Exactly two service plugins are created for student1.
        assertEquals(2, student.modPlugins.size());
        assertNotNull(plugin("Quiz"));
        assertNotNull(plugin("Feedback"));
        // The info page names the user inside the markup that text items use.
        assertTrue(PageProbe.texts(student.mainPlugin.getCurrentPage()).contains("<i>student1<!i>"));
        assertTrue(UserRegistry.isUserBoundToModule("student1", "Quiz"));

        // A wrong password ends on the system plugin's "f:login" page, while port 1, where nothing
        // listens, ends on "f:invpar".
        WILDStudent refused = start("student2", "wrong", TestServer.port());
        waitFor(() -> refused.sysPlugin != null && "f:login".equals(PageProbe.current(refused.sysPlugin)));
        refused.mainWindow.dispose();
        WILDStudent unreachable = start("student2", "student2", 1);
        waitFor(() -> unreachable.sysPlugin != null && "f:invpar".equals(PageProbe.current(unreachable.sysPlugin)));
        unreachable.mainWindow.dispose();
    }

    @Test
    void aQuizAnsweredOnThePageReachesTheServer() throws Exception {
        // a second student leaves the three-option item blank
        WILDStudent other = start("student2", "student2", TestServer.port());
        // Both plugins must exist before the quiz starts, or the second student would miss it.
        waitFor(() -> other.modPlugins.size() == 2);
        WILDStudentPlugin otherQuiz = plugin(other, "Quiz");
        // Level 3 is the minimum level asked for; the same call is used for students in
        // ManyConnectionsTest.
        Events teacher = TestServer.logon("teacher", "teacher");
        assertTrue(teacher.client.register(1, 3, 0));
        // The demo quiz is read and written back to a single string, so its length can be sent
        // ahead of the text after command byte 1.
        String xml = XMLFactory.saveElementToString(XMLFactory.restoreElement(new File("resource/qz_demo.xml")));
        // At most 50 tries, 200 ms apart, about 10 seconds. Any answer other than QZ-QZACTV leads
        // to another try. If none succeeds, the loop just ends and the waits below fail.
        for (int i = 0; i < 50; i++) {
            // a round of another test may still be ending
            if (teacher.client.sendAndWaitForAnswer(1, 3, ClientCommand.begin().addByte(1).addInt(xml.length()).addBinaryText(xml), true, true).getRetCode().equals("QZ-QZACTV"))
                break;
            Thread.sleep(200);
        }
        WILDStudentPlugin quiz = plugin("Quiz");
        waitFor(() -> "quiz".equals(PageProbe.current(quiz)));
        waitFor(() -> student.statusText.contains("New quiz has started!"));
        DPage page = quiz.getCurrentPage();
        // Boxes 0 to 2 belong to the first item and 3 to 6 to the second. A click on box 1
        // therefore gives "010", and clicks on boxes 3 and 5 give "1010", as checked at the end.
        Vector boxes = PageProbe.items(page, DItem_CBox.class);
        assertEquals(7, boxes.size());
        PageProbe.click((DItem) boxes.elementAt(1), 0); // Paris
        PageProbe.click((DItem) boxes.elementAt(3), 0); // 2
        PageProbe.click((DItem) boxes.elementAt(5), 0); // 13
        // The position is the picture origin plus its size times the percent, rounded up, so the
        // server records "73,50".
        PageProbe.clickPicture((DItem_Pic) PageProbe.items(page, DItem_Pic.class).lastElement(), 73, 50);
        PageProbe.click((DItem) PageProbe.items(page, DItem_CBoxS.class).firstElement(), 4);
        // With every item answered, the first action bar region sends at once and shows the
        // receipt.
        PageProbe.click((DItem) PageProbe.items(page, DItem_Actionbar.class).firstElement(), 0);
        assertEquals("receipt", PageProbe.current(quiz));
        assertTrue(PageProbe.texts(quiz.getCurrentPage()).contains("03: <f2>73,50<f0>"), PageProbe.texts(quiz.getCurrentPage()));

        waitFor(() -> "quiz".equals(PageProbe.current(otherQuiz)));
        DPage otherPage = otherQuiz.getCurrentPage();
        PageProbe.click((DItem) PageProbe.items(otherPage, DItem_CBox.class).elementAt(3), 0); // 2
        PageProbe.click((DItem) PageProbe.items(otherPage, DItem_Actionbar.class).firstElement(), 0);
        // the blank item is reviewed as not answered, then sent as it is
        assertTrue(PageProbe.texts(otherQuiz.getCurrentPage()).contains("01: not answered yet"), PageProbe.texts(otherQuiz.getCurrentPage()));
        // A second click on the review page's action bar sends the answers.
        PageProbe.click((DItem) PageProbe.items(otherQuiz.getCurrentPage(), DItem_Actionbar.class).firstElement(), 0);
        assertEquals("receipt", PageProbe.current(otherQuiz));

        Thread.sleep(1000); // the quiz is active after quiz_predelay
        // Command byte 2 leads the server to send QZ-RESULT, whose data is the sheet as a
        // length-prefixed ISO-8859-1 text.
        teacher.client.sendCmd(1, 3, ClientCommand.begin().addByte(2), true, true);
        DataInputStream data = teacher.await("QZ-RESULT").getData();
        byte[] sheet = new byte[data.readInt()];
        data.readFully(sheet);
        QuizSheet result = (QuizSheet) XMLFactory.restoreElement(new String(sheet, "ISO-8859-1"));
        // Checkbox answers hold one digit per option, the picture answer holds its x,y percent,
        // and the selection holds the clicked region's number.
        String[] expected = {"010", "1010", "73,50", "4"};
        for (int i = 0; i < 4; i++)
            assertEquals(expected[i], ((QuizItem) result.items.get(i)).curResults.get("student1"));
        // the individual results replace the idle page once the receipt is closed
        waitFor(() -> PageProbe.texts(PageProbe.page(quiz, "noquiz")).contains("100% of the answers are correct"));
        PageProbe.click((DItem) PageProbe.items(quiz.getCurrentPage(), DItem_Actionbar.class).firstElement(), 0);
        assertEquals("noquiz", PageProbe.current(quiz));
        // The other student's score is not fixed, so only the presence of a result text is
        // checked.
        waitFor(() -> PageProbe.texts(PageProbe.page(otherQuiz, "noquiz")).contains("of the answers are correct"));
        other.args[1] = "1"; // no reconnection
        other.client.close();
        other.mainWindow.dispose();
        teacher.client.close();
    }

    /** Opens a menu and clicks one of its entries, as the mouse does. */
    static void menu(int menu, int entry) {
        // The first click opens the menu at its place in the bar. The second lands one pixel
        // inside the chosen row below the bar; for example, entry 1 is hit at menuBarHeight plus
        // one param_menuheight plus 1.
        student.click(student.menuX[menu] + 1, 1);
        student.click(student.menuX[menu] + 1, student.menuBarHeight() + entry * student.toolkit.getDInt("param_menuheight") + 1);
    }

    @Test
    void theMenusSwitchToTheServicesAndTheHelpPages() throws Exception {
        waitFor(() -> student.menuX[2] > 0); // placed when the window is painted
        // Menu 1 lists the services in modPlugins order, so entry i shows plugin i.
        for (int i = 0; i < student.modPlugins.size(); i++) {
            menu(1, i);
            assertSame(student.modPlugins.elementAt(i), student.current);
        }
        menu(2, 1); // help/usage
        assertSame(student.mainPlugin, student.current);
        assertEquals("help", PageProbe.current(student.mainPlugin));
        // Entry 0 of menu 2 returns to the info page.
        menu(2, 0);
        assertEquals("info", PageProbe.current(student.mainPlugin));
    }

    /**
     * Builds a QZ-QZRSLT message as the server sends it: an int 100, then worse before better,
     * even though the parameters are better first. Then come the score and the last score, the int
     * 1, three strings and a boolean.
     */
    static ClientEvent result(int better, int worse, double score, double last) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(100);
        dos.writeInt(worse);
        dos.writeInt(better);
        dos.writeDouble(score);
        dos.writeDouble(last);
        dos.writeInt(1);
        dos.writeUTF("CI");
        dos.writeUTF("Red dot");
        dos.writeUTF("Click on the red dot.");
        dos.writeBoolean(true);
        // The event is handed straight to recMessage with the student as its source; no server
        // takes part.
        ClientEvent evt = new ClientEvent(student);
        evt.setData((byte) 1, 0, "QZ-QZRSLT", bos.toByteArray(), 0, 0, true, true);
        return evt;
    }

    @Test
    void resultTextsAndRemainingTime() throws Exception {
        WILDStudent_Quiz quiz = (WILDStudent_Quiz) WILDStudentPlugin.getPlugin("Quiz", student, student.toolkit);
        // Each row holds better %, worse %, score, last score, the expected rank sentence and the
        // expected change word. Against a last score of 0.5, differences of 0.1 read as somewhat
        // and 0.3 as significantly.
        Object[][] cases = {
            {0, 0, 0.8, 0.5, "All students have equally good results.", "significantly better"},
            {0, 40, 0.6, 0.5, "No other student has better results than you, 40% of the students have a lower score.", "somewhat better"},
            {30, 0, 0.5, 0.5, "30% of the students have a higher score than you, no other student has less points.", "neither better nor worse"},
            {30, 40, 0.4, 0.5, "30% of the students have a higher score than you, 40% of the students have a lower score.", "somewhat worse"},
            {30, 40, 0.2, 0.5, "30% of the students have a higher score than you, 40% of the students have a lower score.", "significantly worse"},
        };
        for (int i = 0; i < cases.length; i++) {
            assertTrue(quiz.recMessage(result((Integer) cases[i][0], (Integer) cases[i][1], (Double) cases[i][2], (Double) cases[i][3])));
            String texts = PageProbe.texts(PageProbe.page(quiz, "noquiz"));
            assertTrue(texts.contains(cases[i][4] + "\n"), texts);
            assertTrue(texts.contains(cases[i][5] + "<c> than in the prior quiz round."), texts);
        }
        // A last score of -1 leaves the comparison with the prior round out.
        quiz.recMessage(result(0, 0, 0.5, -1));
        assertFalse(PageProbe.texts(PageProbe.page(quiz, "noquiz")).contains("prior quiz round"));

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        // QuizData.newQuiz reads a name, an int 0, a time of 62 seconds and an int 3 in that
        // order, and toString then reports 1m 0s.
        dos.writeUTF("demo");
        dos.writeInt(0);
        dos.writeInt(62); // seconds
        dos.writeInt(3);
        quiz.curQuiz = client.student.quiz.QuizData.newQuiz(quiz, new DataInputStream(new ByteArrayInputStream(bos.toByteArray())), new Vector());
        assertEquals("[Quiz] Remaining time: 1m 0s", quiz.toString());
    }

    /**
     * Command byte 1 carries the category as server-item XML. The serial number is read from the
     * FB-NEWCAT event, and the teacher must already be registered for service 2.
     */
    static int addCategory(Events teacher, FeedbackItem item) throws Exception {
        teacher.client.sendCmd(2, 3, ClientCommand.begin().addByte(1).addLine(XMLFactory.saveElementToString(new FeedbackServerItem(item))), true, true);
        return teacher.await("FB-NEWCAT").getData().readInt();
    }

    @Test
    void aClickOnASliderVotesAndRemovedCategoriesDisappear() throws Exception {
        Events teacher = TestServer.logon("teacher1", "<password>");
        assertTrue(teacher.client.register(2, 3, 0));
        FeedbackBouquet bouquet = (FeedbackBouquet) XMLFactory.restoreElement(new File("resource/fb_demo.xml"));
        int speed = addCategory(teacher, (FeedbackItem) bouquet.items.get(0));
        int clarity = addCategory(teacher, (FeedbackItem) bouquet.items.get(1));
        WILDStudentPlugin feedback = plugin("Feedback");
        // Both new categories show up as sliders.
        waitFor(() -> PageProbe.items(feedback.getCurrentPage(), DItem_Slider.class).size() == 2);

        // removing the first category moves the second to the top
        teacher.client.sendCmd(2, 3, ClientCommand.begin().addByte(2).addInt(speed), true, true);
        waitFor(() -> PageProbe.items(feedback.getCurrentPage(), DItem_Slider.class).size() == 1);
        DItem slider = (DItem) PageProbe.items(feedback.getCurrentPage(), DItem_Slider.class).firstElement();
        // Clicking region 7 of the slider casts vote 7.
        PageProbe.click(slider, 7);
        DataInputStream data;
        // FB-UPDATE events can come for other users, so they are read until student1's. Each must
        // be for clarity, the only category left.
        do {
            data = teacher.await("FB-UPDATE").getData();
            assertEquals(clarity, data.readInt());
        } while (!data.readUTF().equals("student1"));
        assertEquals(7, data.readInt());
        // The slider takes the value once the server confirms it.
        waitFor(() -> Integer.valueOf(7).equals(slider.value));
        // Removing the last category leaves the page with no slider.
        teacher.client.sendCmd(2, 3, ClientCommand.begin().addByte(2).addInt(clarity), true, true);
        waitFor(() -> PageProbe.items(feedback.getCurrentPage(), DItem_Slider.class).isEmpty());
        teacher.client.close();
    }
}
