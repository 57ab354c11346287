/*
 * Drives the teacher client end to end against the test server. logOn goes through the log-on
 * dialog once for the class, and logOff closes the connection. Each test works the client's Swing
 * panels through their private fields and handler methods, which are reached by reflection. It
 * then checks the files under resource/Admin and the events that logged-on students receive. onEdt
 * runs panel actions on the event thread, and waitFor polls for results that the client's own
 * threads write. The tests share the one logged-on client, whose quiz master panel is kept in qm.
 */
package client.acl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import client.utility.ClientCommand;
import server.TestServer;
import server.TestServer.Events;
import server.usermgt.UserRegistry;
import utility.datamgt.QuizItem_MC;
import utility.datamgt.QuizSession;
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;
import utility.datamgt.XMLPic;
import utility.datamgt.XMLText;

/** The AdministratorClient started through its logon dialog, against the test server. */
class AdministratorClientTest {

    /**
     * getDeclaredField finds only fields declared by the object's own class; a field inherited
     * from a superclass throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Invokes a private no-argument method declared by the object's own class, such as the
     * dialog's sendData.
     */
    static void call(Object o, String name) throws Exception {
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(o);
    }

    /** Waits for a condition; the stores may be read while the client writes them. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 100 ms apart, about 30 seconds in all. A RuntimeException from
        // the condition, as when a store is read while the client writes it, counts as not yet met
        // rather than failing the test.
        for (int i = 0; i < 300; i++) {
            try {
                if (condition.getAsBoolean())
                    return;
            } catch (RuntimeException e) {
            }
            Thread.sleep(100);
        }
        // Reached only when the condition never held within the 300 tries.
        fail("condition not met");
    }

    static void onEdt(Runnable r) throws Exception {
        // invokeAndWait blocks until r has run on the event thread; an exception thrown by r comes
        // back wrapped in InvocationTargetException and fails the calling test.
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Returns the first showing JDialog whose title matches exactly, or null when none is showing
     * yet.
     */
    static JDialog dialog(String title) {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                return (JDialog) w;
        return null;
    }

    /**
     * The client's quiz master panel, set once in logOn and used by the quiz tests so they all
     * work on the same editor fields.
     */
    static aclgQuizMaster qm;

    @BeforeAll
    static void logOn() throws Exception {
        TestServer.port();
        // The dialog fills its fields from resource/Admin/logon.cfg when it is built, which the
        // first two asserts check.
        aclgLogonDialog logon = new aclgLogonDialog();
        // pre-filled from resource/Admin/logon.cfg
        assertEquals("teacher", ((JTextField) field(logon, "tName")).getText());
        assertEquals("127.0.0.1", ((JTextField) field(logon, "tAddr")).getText());

        // an empty field is refused with its message
        ((JTextField) field(logon, "tName")).setText("");
        // The refusal shows a modal message that blocks sendData until it is closed, so sendData
        // runs on its own thread. The test finds the dialog, reads its message, disposes it on the
        // event thread and joins the thread for up to 5 s.
        Thread refused = new Thread(() -> { try { call(logon, "sendData"); } catch (Exception e) { e.printStackTrace(); } });
        refused.start();
        waitFor(() -> dialog("Message") != null);
        JOptionPane pane = (JOptionPane) dialog("Message").getContentPane().getComponent(0);
        assertEquals("You must specify a user name", pane.getMessage());
        onEdt(() -> dialog("Message").dispose());
        refused.join(5000);

        ((JTextField) field(logon, "tName")).setText("teacher");
        ((JTextField) field(logon, "tPort")).setText(String.valueOf(TestServer.port()));
        // Runs on the test thread with a name and the test server's port filled in; the checks
        // after it rely on this call having returned.
        call(logon, "sendData");
        // the log-on data is kept without the password
        assertEquals("", java.nio.file.Files.readAllLines(new File("resource/Admin/logon.cfg").toPath()).get(1));
        assertTrue(AdministratorClient.guiF.isShowing());
        assertEquals("WAM - TeacherClient", AdministratorClient.guiF.getTitle());
        assertTrue(UserRegistry.isUserBoundToModule("teacher", "Quiz"));
        assertTrue(UserRegistry.isUserBoundToModule("teacher", "Feedback"));
        // The panel is read from the client's gui object, not from the frame, and kept for the
        // tests below.
        qm = (aclgQuizMaster) field(AdministratorClient.gui, "pQuizMaster");
    }

    @AfterAll
    static void logOff() throws Exception {
        // The wait means a later log-on as teacher, as in QuizRoundTest, finds the user already
        // unbound from Quiz.
        AdministratorClient.wamclient.close();
        AdministratorClient.guiF.dispose();
        waitFor(() -> !UserRegistry.isUserBoundToModule("teacher", "Quiz"));
    }

    /** Fills the MC editor with a question, answers A and B (B correct) and saves it. */
    static void writeItem(String session, String sheet, String item, int retries) throws Exception {
        // Fields, editor and save run in one event-thread block. retries is an index into the
        // retries box, not a count: per the tests below, index 5 is saved as 5 retries and index 1
        // as 0.
        onEdt(() -> {
            try {
                ((JTextField) field(qm, "tSession")).setText(session);
                ((JTextField) field(qm, "tSheet")).setText(sheet);
                ((JTextField) field(qm, "tItem")).setText(item);
                ((JComboBox) field(qm, "cbRetries")).setSelectedIndex(retries);
                ((javax.swing.JTabbedPane) field(qm, "tpType")).setSelectedIndex(0);
                aclgQM_MultipleChoice mc = (aclgQM_MultipleChoice) field(qm, "mc");
                mc.clear();
                // The parts past the count are filled with "" rather than left null; only parts[0]
                // is used, since the count is set to 1.
                String[] parts = new String[100];
                java.util.Arrays.fill(parts, "");
                parts[0] = "Which letter comes second?";
                mc.setQuestionPart(parts);
                mc.setQuestionParts(1);
                // Six answer slots are passed, four of them empty. The saved item has only 2
                // statements, and corranswer is 1, the index of B.
                mc.setAnswer(new String[] {"A", "B", "", "", "", ""});
                mc.setCorrectAnswer(new boolean[] {false, true, false, false, false, false});
                // The handler is called directly with a null event, as a button press would call
                // it.
                qm.bSave_actionPerformed(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Reads the session file qz_<session>.xml afresh on each call, so it sees what the last save
     * wrote; it returns null when no sheet has that name.
     */
    static QuizSheet sheet(String session, String name) {
        QuizSession s = (QuizSession) XMLFactory.restoreElement(new File("resource/Admin/Quizpool/qz_" + session + ".xml"));
        for (Object sheet : s.sheets)
            if (((QuizSheet) sheet).name.equals(name))
                return (QuizSheet) sheet;
        return null;
    }

    @Test
    void anItemIsSavedLoadedBackAndTakesAnAddedAnswer() throws Exception {
        // An 8 by 8 JPEG named pic.jpg is put in the quiz pool so that "pic" typed into tPC makes
        // the next save put an XMLPic first in the question.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
            new File("resource/Admin/Quizpool/pic.jpg"));
        writeItem("Test", "s1", "q1", 5);
        onEdt(() -> {
            try {
                ((JTextField) field(field(qm, "mc"), "tPC")).setText("pic");
                qm.bSave_actionPerformed(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The saved picture bytes are kept for comparison after the item is loaded and saved once
        // more.
        byte[] pic = ((XMLPic) ((QuizItem_MC) sheet("Test", "s1").items.getFirst()).question.getFirst()).pic;
        QuizSheet saved = sheet("Test", "s1");
        assertEquals(5, saved.retries); // "five times"
        QuizItem_MC item = (QuizItem_MC) saved.items.getFirst();
        assertEquals(2, item.statements.length);
        assertEquals(1, item.corranswer);
        // A save writes a file for the sheet, qz_s1.xml, as well as the session file.
        assertNotNull(XMLFactory.restoreElement(new File("resource/Admin/Quizpool/qz_s1.xml")));

        onEdt(() -> {
            try {
                // trQuizesAction loads the item named in the fields back into the editor.
                // getAnswer hands back the array the editor works on, so writing "C" into slot 2
                // and setting the count to 3 adds a third answer.
                qm.trQuizesAction();
                aclgQM_MultipleChoice mc = (aclgQM_MultipleChoice) field(qm, "mc");
                assertEquals("B", mc.getAnswer()[1]);
                mc.getAnswer()[2] = "C";
                mc.setAnswer(3);
                qm.bSave_actionPerformed(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        item = (QuizItem_MC) sheet("Test", "s1").items.getFirst();
        assertEquals(3, item.statements.length);
        assertEquals("C", item.statements[2].text);
        // the loaded picture and text go back as they were read
        assertArrayEquals(pic, ((XMLPic) item.question.get(0)).pic);
        assertEquals("Which letter comes second?", ((XMLText) item.question.get(1)).text);

        // Creating the image writes qz_s1.png next to the sheet's XML file.
        onEdt(() -> qm.bCreateImage_actionPerformed(null));
        assertTrue(new File("resource/Admin/Quizpool/qz_s1.png").length() > 0);
    }

    /**
     * Types into a text area as the keyboard does: the key listeners hear a character before it
     * is in, and a backspace after it has deleted.
     */
    static void type(javax.swing.JTextArea area, String text) {
        for (char c : text.toCharArray()) {
            // A backspace is applied before the listeners hear it and any other character after
            // them. So "Look closelyy\b" leaves "Look closely" in the area.
            if (c == '\b')
                area.setText(area.getText().substring(0, area.getText().length() - 1));
            // A KEY_TYPED event with VK_UNDEFINED and the character, as AWT sends typed keys. The
            // listeners are called directly, not through the event queue, so they run on the
            // caller's thread.
            java.awt.event.KeyEvent e = new java.awt.event.KeyEvent(area, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, c);
            for (java.awt.event.KeyListener l : area.getKeyListeners())
                l.keyTyped(e);
            if (c != '\b')
                area.append(String.valueOf(c));
        }
    }

    @Test
    void aTipTypedIntoAClearedEditorIsSaved() throws Exception {
        // The same steps run for the single-choice editor mc on tab 0 and the multiple editor mmc
        // on tab 1. Each is saved as its own item, named after the editor, in session Tip, sheet
        // t.
        for (String editor : new String[] {"mc", "mmc"})
            onEdt(() -> {
                try {
                    ((JTextField) field(qm, "tSession")).setText("Tip");
                    ((JTextField) field(qm, "tSheet")).setText("t");
                    ((JTextField) field(qm, "tItem")).setText(editor);
                    ((javax.swing.JTabbedPane) field(qm, "tpType")).setSelectedIndex(editor.equals("mc") ? 0 : 1);
                    Object ed = field(qm, editor);
                    // clear and the handlers are looked up by name, so one body serves both editor
                    // classes.
                    ed.getClass().getMethod("clear").invoke(ed); // no question parts
                    ((JComboBox) field(ed, "cbSelection")).setSelectedIndex(2); // tip
                    type((javax.swing.JTextArea) field(ed, "taText"), "Look closelyy\b");
                    ((JComboBox) field(ed, "cbSelection")).setSelectedIndex(1); // question
                    // After the switch to the question, bAddText adds a part, and "Which?x\b"
                    // typed next must end up as that part's text, "Which?", while the tip typed
                    // earlier stays "Look closely".
                    ed.getClass().getMethod("bAddText_actionPerformed", java.awt.event.ActionEvent.class).invoke(ed, (Object) null);
                    type((javax.swing.JTextArea) field(ed, "taText"), "Which?x\b");
                    qm.bSave_actionPerformed(null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        // Both saved items must carry the same tip and question text, whichever editor wrote them.
        for (int i = 0; i < 2; i++) {
            utility.datamgt.QuizItem item = (utility.datamgt.QuizItem) sheet("Tip", "t").items.get(i);
            assertEquals("Look closely", item.tip);
            assertEquals("Which?", ((XMLText) item.question.getFirst()).text);
        }
    }

    @Test
    void theResultGraphIsDrawnWholeAgainOnceTheQuizImageIsHidden() throws Exception {
        // A 700 by 500 all-red PNG is put first in the demo item's question, so that red pixels on
        // the screen can come only from the quiz image.
        QuizSheet demo = (QuizSheet) XMLFactory.restoreElement(new File("resource/qz_demo.xml"));
        QuizItem_MC item = (QuizItem_MC) demo.items.getFirst();
        java.awt.image.BufferedImage pic = new java.awt.image.BufferedImage(700, 500, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics pg = pic.getGraphics();
        pg.setColor(java.awt.Color.RED);
        pg.fillRect(0, 0, 700, 500);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(pic, "png", png);
        item.question.addFirst(new XMLPic(png.toByteArray()));
        demo.startNewRound();
        Frame frame = new Frame();
        aclgQuizResultPanel panel = new aclgQuizResultPanel(new java.util.LinkedList(java.util.List.of(item)));
        frame.add(panel);
        // addNotify makes the frame and panel displayable without showing the frame, so the panel
        // can paint into the off-screen image.
        frame.addNotify();
        panel.setSize(800, 600);
        // Selects item 0, the one given the red picture.
        panel.switchCurImage(0);
        java.awt.image.BufferedImage screen = new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = screen.getGraphics();
        panel.paint(g);
        // the mouse in the top right corner shows the quiz image over the graph, leaving it hides it
        panel.mouseMoved(new java.awt.event.MouseEvent(panel, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, 790, 10, 0, false));
        panel.paint(g);
        // Pixel (400, 500) lies inside the quiz image while it is shown, so it is red.
        assertEquals(java.awt.Color.RED.getRGB(), screen.getRGB(400, 500));
        panel.mouseMoved(new java.awt.event.MouseEvent(panel, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, 100, 500, 0, false));
        panel.paint(g);
        // Once the mouse leaves the corner, the graph is drawn over the whole panel again and the
        // same pixel is no longer red.
        assertNotEquals(java.awt.Color.RED.getRGB(), screen.getRGB(400, 500));
        frame.dispose();
    }

    @Test
    void aSheetTakesTheRetriesOfANewSaveAndAnItemShowsItsPointsWhenLoaded() throws Exception {
        // Item three is saved with points index 3 and item zero with index 0. The second save sets
        // the sheet's retries to what index 1 gives, 0.
        onEdt(() -> ((JComboBox) get(qm, "cbPoints")).setSelectedIndex(3));
        writeItem("Pts", "p", "three", 0);
        onEdt(() -> ((JComboBox) get(qm, "cbPoints")).setSelectedIndex(0));
        writeItem("Pts", "p", "zero", 1); // retries "never"
        assertEquals(0, sheet("Pts", "p").retries);
        // Loading three and then zero must set the points box from each item in turn, so it ends
        // on index 0, the points of zero.
        for (String item : new String[] {"three", "zero"})
            onEdt(() -> {
                setText(qm, "tItem", item);
                qm.trQuizesAction();
            });
        assertEquals(0, ((JComboBox) field(qm, "cbPoints")).getSelectedIndex());
    }

    @Test
    void aDeletedMiddlePartGivesItsPlaceAndTheTextAreaToTheNextOne() throws Exception {
        // For each editor, three parts "one ", "two ", "three" are set and part 1 is deleted. The
        // typed "!" must then go into "three", which has moved into index 1, giving "three!".
        for (String editor : new String[] {"mc", "mmc"})
            onEdt(() -> {
                try {
                    Object ed = field(qm, editor);
                    ed.getClass().getMethod("clear").invoke(ed);
                    String[] parts = new String[100];
                    java.util.Arrays.fill(parts, "");
                    parts[0] = "one ";
                    parts[1] = "two ";
                    parts[2] = "three";
                    ed.getClass().getMethod("setQuestionPart", String[].class).invoke(ed, (Object) parts);
                    ed.getClass().getMethod("setQuestionParts", int.class).invoke(ed, 3);
                    JComboBox selection = (JComboBox) field(ed, "cbSelection");
                    // Selecting the same index again fires no change in a JComboBox, so index 0 is
                    // chosen first so that choosing 1 makes the editor list the parts again.
                    selection.setSelectedIndex(0);
                    selection.setSelectedIndex(1); // question, the parts listed again
                    ((JComboBox) field(ed, "cbPart")).setSelectedIndex(1);
                    ed.getClass().getMethod("bDeleteText_actionPerformed", java.awt.event.ActionEvent.class).invoke(ed, (Object) null);
                    type((javax.swing.JTextArea) field(ed, "taText"), "!");
                    // The editor name is passed as the message, so a failure shows which editor
                    // broke.
                    assertEquals("three!", ((String[]) field(ed, "questionPart"))[1], editor);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
    }

    @Test
    void theResultsCardsTakeAnUnsavedNameAndNoSelectedRow() throws Exception {
        onEdt(() -> {
            // Fresh Evaluation and Feedback tabs, not the client's own, get a list entry with no
            // stored record. The results, last-question and remove handlers must then each run
            // without throwing.
            for (Object tab : new Object[] {new aclgEvaluation(), new aclgFeedback()}) {
                try {
                    ((java.awt.List) field(tab, "liD_Questions")).add("Unsaved"); // activated, no record
                    for (String button : new String[] {"bResults_actionPerformed", "bD_LastQuestion_actionPerformed", "bD_Remove_actionPerformed"})
                        tab.getClass().getMethod(button, java.awt.event.ActionEvent.class).invoke(tab, (Object) null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Fills the fields, selects the tree node at the given child indexes and presses Delete. */
    static void delete(String session, String sheet, String item, int... path) throws Exception {
        // path holds child indexes from the tree root: (0, 0) is the first item of the first
        // sheet, and (1) is the second sheet itself.
        onEdt(() -> {
            try {
                JTree tree = (JTree) field(qm, "trQuizes");
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
                for (int i : path)
                    node = (DefaultMutableTreeNode) node.getChildAt(i);
                ((JTextField) field(qm, "tSession")).setText(session);
                ((JTextField) field(qm, "tSheet")).setText(sheet);
                ((JTextField) field(qm, "tItem")).setText(item);
                // Delete acts on the selected node: a selected item removes that item, while a
                // selected sheet removes the sheet with its items.
                tree.setSelectionPath(new javax.swing.tree.TreePath(node.getPath()));
                qm.bDelete_actionPerformed(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    void deleteRemovesTheItemOrTheWholeSheet() throws Exception {
        // Sheet keep is written before gone, which the paths below rely on: keep is child 0 and
        // gone child 1.
        writeItem("Del", "keep", "a", 0);
        writeItem("Del", "keep", "b", 0);
        writeItem("Del", "keep", "b2", 0);
        writeItem("Del", "gone", "c", 0);
        // Deleting a leaves keep with b and b2, b first. Deleting gone then leaves keep's two
        // items as they were.
        delete("Del", "keep", "a", 0, 0);
        assertEquals(2, sheet("Del", "keep").items.size());
        assertEquals("b", ((QuizItem_MC) sheet("Del", "keep").items.getFirst()).name);
        assertNotNull(sheet("Del", "gone"));
        delete("Del", "gone", "c", 1);
        assertNull(sheet("Del", "gone"));
        assertEquals(2, sheet("Del", "keep").items.size());
    }

    @Test
    void aQuizActivatedAndStoppedEndsInTheResultTablesAndStatistics() throws Exception {
        // an MMC item worth 3 points, 1 and 3 of 3 right, scored only when all are right
        onEdt(() -> {
            try {
                ((JTextField) field(qm, "tSession")).setText("Run");
                ((JTextField) field(qm, "tSheet")).setText("r1");
                ((JTextField) field(qm, "tItem")).setText("m");
                ((JComboBox) field(qm, "cbPoints")).setSelectedIndex(3);
                ((javax.swing.JTabbedPane) field(qm, "tpType")).setSelectedIndex(1);
                // The MMC item m has answers 2, 4 and 5 with the first and third correct, and
                // points index 3.
                aclgQM_MultipleMultipleChoice mmc = (aclgQM_MultipleMultipleChoice) field(qm, "mmc");
                mmc.clear();
                mmc.setAnswer(new String[] {"2", "4", "5", "", "", ""});
                mmc.setAnswer(3);
                mmc.setCorrectAnswer(new boolean[] {true, false, true, false, false, false});
                ((JComboBox) field(mmc, "cbCalculation")).setSelectedIndex(0);
                qm.bSave_actionPerformed(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Sheet r1 then holds the MMC item m and the single-choice item q from writeItem.
        writeItem("Run", "r1", "q", 0);
        // bDeActivate_actionPerformed toggles: isActivated is true before the first press, false
        // while the quiz runs, and true again once the second press has stopped it.
        assertTrue(qm.isActivated());
        Events student = TestServer.logon("student2", "student2");
        // register is tried up to 50 times, 100 ms apart, until the student is registered.
        for (int i = 0; i < 50 && !student.client.register(1); i++)
            Thread.sleep(100);
        onEdt(() -> qm.bDeActivate_actionPerformed(null));
        assertFalse(qm.isActivated());
        assertNotNull(student.await("QZ-NEWQZD"));
        // The sheet is fetched before the answers are sent.
        student.client.sendAndWaitForAnswer(1, 3, ClientCommand.begin().addByte(4), false, false);
        // Item m is answered "101", matching both correct answers, and item q "01", the correct B.
        assertEquals("QZ-ASTORD", student.client.sendAndWaitForAnswer(1, 3, ClientCommand.begin().addByte(5).addInt(0).addLine("101"), true, true).getRetCode());
        assertEquals("QZ-ASTORD", student.client.sendAndWaitForAnswer(1, 3, ClientCommand.begin().addByte(5).addInt(1).addLine("01"), true, true).getRetCode());
        Thread.sleep(1500); // active after quiz_predelay
        onEdt(() -> qm.bDeActivate_actionPerformed(null));
        // The result list holds both items once the round has ended and the results have come in.
        waitFor(() -> {
            try {
                return ((java.awt.List) field(qm, "liD_Questions")).getItemCount() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(qm.isActivated());
        DefaultTableModel acc = (DefaultTableModel) field(qm, "accmodel");
        // header row, no answer, A, B: the correct answer B is marked X as in the detailed table
        assertEquals(4, acc.getRowCount());
        // Row 3 is answer B, marked X in column 2, with "1" in column 0.
        assertEquals("-", acc.getValueAt(2, 2));
        assertEquals("X", acc.getValueAt(3, 2));
        assertEquals("1", acc.getValueAt(3, 0));

        // A store of its own reads the quiz statistics from file under the key session + sheet +
        // item, "Run" + "r1" + "q" = "Runr1q".
        String[] stats = new acltQuizMaster() {{ init(); }}.getQuiz("Runr1q");
        assertNotEquals("0", stats[1]); // last call
        assertEquals("1", stats[3]); // overall calls
        assertEquals("1", stats[2]); // participants
        assertEquals("1", stats[4]); // overall participants

        onEdt(() -> {
            ((java.awt.List) get(qm, "liD_Questions")).select(0); // m
            // The detailed table is filled for m: row 1 marks the student's answer X with 3.0
            // points, the item's 3 points, since "101" matched both correct answers.
            qm.liD_Questions_mouseClicked(null);
        });
        DefaultTableModel det = (DefaultTableModel) field(qm, "detmodel");
        assertEquals("X", det.getValueAt(1, 1));
        assertEquals("3.0", det.getValueAt(1, 2));
        student.client.close();
    }

    @Test
    void theLanguageChoiceIsStoredForTheNextStart() throws Exception {
        // A new aclLanguage reads the stored choice, so after each selection "exit" reads
        // "Beenden" for German and "Exit" for US English.
        JComboBox languages = (JComboBox) field(AdministratorClient.gui, "cbLanguage");
        onEdt(() -> languages.setSelectedItem("Deutsch"));
        assertEquals("Beenden", new aclLanguage().setLanguage().getString("exit"));
        onEdt(() -> languages.setSelectedItem("English (US)"));
        assertEquals("Exit", new aclLanguage().setLanguage().getString("exit"));
    }

    @Test
    void helpHomepageAndAboutShowTheirPages() throws Exception {
        // The help and homepage texts are loaded into their panes after the call, so waitFor polls
        // for them; the about text is read straight from its document.
        onEdt(() -> AdministratorClient.gui.miHelp_HelpTopics_actionPerformed(null));
        JEditorPane help = (JEditorPane) field(field(AdministratorClient.gui, "pHelp"), "epMain");
        waitFor(() -> help.getText().contains("Administrator client"));
        JComboBox subject = (JComboBox) field(field(AdministratorClient.gui, "pHelp"), "cbSubject");
        onEdt(() -> subject.setSelectedItem("Services"));
        waitFor(() -> help.getText().contains("QuizMaster"));
        JEditorPane homepage = (JEditorPane) field(field(AdministratorClient.gui, "pHomepage"), "epMain");
        waitFor(() -> homepage.getText().contains("Wireless Interactive Learning"));
        JEditorPane about = (JEditorPane) field(field(AdministratorClient.gui, "pAbout"), "epMain");
        assertTrue(about.getDocument().getText(0, about.getDocument().getLength()).contains("WAM TeacherClient"));
        onEdt(() -> AdministratorClient.gui.setActiveCenter(1));
    }

    @Test
    void previewsShowTheirScreens() throws Exception {
        // Each listed panel class has a main that opens a preview frame. The loop picks the
        // showing frame at least 640 wide that has components, is not the client's window and was
        // not marked in an earlier pass. It checks that the first component is over 200 high, then
        // marks the frame by name and disposes it.
        String[] previews = {"aclgCommon", "aclgQuizMaster", "aclgQM_MultipleChoice", "aclgQM_MultipleMultipleChoice", "aclgHelp",
            "aclgAbout", "aclgHomepage", "aclgEvaluation", "aclgFeedback", "aclgUserData"};
        for (String name : previews) {
            Class.forName("client.acl." + name).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            Frame shown = null;
            for (Window w : Window.getWindows())
                if (w instanceof Frame && w.isShowing() && w.getWidth() >= 640 && w != AdministratorClient.guiF
                    && ((Frame) w).getComponentCount() > 0 && !"disposed".equals(w.getName()))
                    shown = (Frame) w;
            assertNotNull(shown, name);
            assertTrue(shown.getComponent(0).getHeight() > 200, name);
            shown.setName("disposed");
            shown.dispose();
        }
        // the preview of aclgCommon took its static main panel: the client's window gets it back
        onEdt(() -> {
            // getGUI returns the client's main panel, which is added back to the content pane;
            // validate lays it out again.
            AdministratorClient.guiF.getContentPane().add(AdministratorClient.gui.getGUI());
            AdministratorClient.guiF.validate();
        });
    }

    /**
     * Like field, but the checked exception is wrapped unchecked so it can be used inside lambdas.
     */
    static Object get(Object o, String name) {
        try {
            return field(o, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Works on any text component field, text field or text area; failures are wrapped unchecked
     * for use inside lambdas.
     */
    static void setText(Object panel, String name, String text) {
        try {
            ((javax.swing.text.JTextComponent) field(panel, name)).setText(text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs on with the name as password and tries to register on the given service up to 50 times,
     * 100 ms apart. It returns the student even when register never succeeded.
     */
    static Events student(String name, int service) throws Exception {
        Events s = TestServer.logon(name, name);
        for (int i = 0; i < 50 && !s.client.register(service); i++)
            Thread.sleep(100);
        return s;
    }

    /** The tree in the tab's west panel is laid out and has a row for the question. */
    static void assertTreeShows(Object tab, String west, String name) {
        // The tree must sit directly in the named west panel, have a height above 0, and list the
        // question in a row; getRowCount counts only rows that are not inside collapsed nodes.
        javax.swing.JTree tree = (javax.swing.JTree) get(tab, "trPath");
        assertSame(get(tab, west), tree.getParent());
        assertTrue(tree.getHeight() > 0, "tree not laid out");
        boolean listed = false;
        for (int row = 0; row < tree.getRowCount(); row++)
            listed |= name.equals(tree.getPathForRow(row).getLastPathComponent().toString());
        assertTrue(listed, name + " not in the tree");
    }

    /** Writes a feedback question into the tab, saves and activates it; returns its serial. */
    static int activateFeedback(aclgFeedback fb, Events student, String name, int granularity) throws Exception {
        // Save and activate run in one event-thread block. The students then get FB-NEWCAT, whose
        // data is the serial as an int and then the name as UTF; the serial is what votes and
        // removals use later.
        onEdt(() -> {
            setText(fb, "tQuestion", name);
            setText(fb, "taQuestion", "How is the " + name + "?");
            setText(fb, "tMinimum_Term", "low");
            setText(fb, "tMiddle_Term", "mid");
            setText(fb, "tMaximum_Term", "high");
            try {
                ((javax.swing.JSlider) field(fb, "sGranularity")).setValue(granularity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            fb.bSave_actionPerformed(null);
            assertTreeShows(fb, "pFeedback_West", name);
            fb.activate();
        });
        java.io.DataInputStream cat = student.await("FB-NEWCAT").getData();
        int serial = cat.readInt();
        assertEquals(name, cat.readUTF());
        return serial;
    }

    /** The tab's results panel of a question. */
    static Object panel(Object tab, String name) {
        // catList maps a question name to its results panel; the result is null when the tab has
        // no panel for that name.
        return ((java.util.HashMap) get(tab, "catList")).get(name);
    }

    /**
     * With the tab's results card showing, two students vote in turn on two questions: the panel
     * shown is the one that takes the votes and the store keeps all four.
     */
    static void voteInTurn(Object tab, int tabIndex, acltFeedback store, Events[] students, int[] serials, String[] names, int[] votes) throws Exception {
        // Waits until the store's field 22 for the second question holds its serial, so both
        // activations are written before the votes.
        waitFor(() -> store.getFeedback(names[1])[22].equals(String.valueOf(serials[1])));
        onEdt(() -> {
            ((javax.swing.JTabbedPane) get(AdministratorClient.gui, "tpMain")).setSelectedIndex(tabIndex);
            try {
                // bResults opens the results card of the tab selected just before.
                tab.getClass().getMethod("bResults_actionPerformed", java.awt.event.ActionEvent.class).invoke(tab, (Object) null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Vote i goes to question i % 2 from student i / 2, and the vote v must make field 7 + v
        // of that question's record "1". With votes {2, 3, 4, 7}, question 0 gets 2 and 4 and
        // question 1 gets 3 and 7.
        for (int i = 0; i < 4; i++) {
            int q = i % 2, vote = votes[i];
            // The vote is sent without waiting for an answer; the store is polled for it instead.
            students[i / 2].client.sendCmd(2, 3, ClientCommand.begin().addByte(7).addInt(serials[q]).addInt(vote), false, true);
            waitFor(() -> store.getFeedback(names[q])[7 + vote].equals("1"));
        }
        // the earlier votes are kept
        waitFor(() -> store.getFeedback(names[0])[7 + votes[0]].equals("1") && store.getFeedback(names[1])[7 + votes[1]].equals("1"));
        waitFor(() -> store.getFeedback(names[0])[19].equals("2")); // participants
        // The card must show the panel of the question voted on last, names[1].
        Object shown = ((java.awt.Container) get(tab, "pCat")).getComponent(0);
        assertSame(panel(tab, names[1]), shown);
        // repaints keep the one slider of the diagram
        javax.swing.JLabel diagram = (javax.swing.JLabel) get(shown, "diagram");
        // Three repaints must leave exactly one slider component in the diagram.
        onEdt(() -> {
            for (int i = 0; i < 3; i++)
                diagram.paint(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
        });
        assertEquals(1, diagram.getComponentCount());
    }

    /** The stored record of a question, read again while the client is writing the store. */
    static String[] storedRecord(acltFeedback store, String name) throws InterruptedException {
        // The one-slot array lets the lambda keep the record it read; polling ends at the first
        // read that is not null.
        String[][] found = new String[1][];
        waitFor(() -> (found[0] = store.getFeedback(name)) != null);
        return found[0];
    }

    /** A question typed and activated without a save is stored by the activation. */
    static void activateUnsaved(Object tab, Events student, String name, acltFeedback store) throws Exception {
        // The question is only typed, not saved. activate must send it and store it, which
        // storedRecord waits for, and removeCat then takes it off the server again.
        onEdt(() -> {
            setText(tab, "tQuestion", name);
            setText(tab, "taQuestion", "How is the " + name + "?");
            try {
                tab.getClass().getMethod("activate").invoke(tab);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        java.io.DataInputStream cat = student.await("FB-NEWCAT").getData();
        int serial = cat.readInt();
        assertEquals(name, cat.readUTF());
        storedRecord(store, name);
        AdministratorClient.removeCat(serial);
        assertEquals(serial, student.await("FB-REMCAT").getData().readInt());
    }

    /** Logs the students off and waits until the client's user list has let them go. */
    static void leave(Events[] students) throws Exception {
        // The wait checks for both student1 and student2, whichever students were passed.
        javax.swing.JList list = (javax.swing.JList) field(field(AdministratorClient.gui, "pUserData"), "userList");
        for (Events student : students)
            student.client.sendCmd(0, 5, ClientCommand.begin().addByte(0), false, false);
        waitFor(() -> !((javax.swing.DefaultListModel) list.getModel()).contains("student1")
            && !((javax.swing.DefaultListModel) list.getModel()).contains("student2"));
    }

    @Test
    void feedbackQuestionsAreVotedOnAndTheirCountsShownAndStored() throws Exception {
        aclgFeedback fb = (aclgFeedback) field(AdministratorClient.gui, "pFeedback");
        // a store of its own: the tab's is used by the client's threads
        acltFeedback store = new acltFeedback() {{ init(); }};
        Events[] students = {student("student1", 2), student("student2", 2)};
        // Tempo gets granularity 4 and Audio 10; student 0 receives both FB-NEWCAT events.
        int tempo = activateFeedback(fb, students[0], "Tempo", 4);
        int audio = activateFeedback(fb, students[0], "Audio", 10);
        voteInTurn(fb, 3, store, students, new int[] {tempo, audio}, new String[] {"Tempo", "Audio"}, new int[] {2, 3, 4, 7});
        // Audio got votes 3 and 7: 2 votes, averaging (3 + 7) / 2 = 5.0.
        assertEquals(2, ((aclgFeedbackResults) panel(fb, "Audio")).getTotal());
        assertEquals(5.0, ((aclgFeedbackResults) panel(fb, "Audio")).getAverage());
        // Remove takes the question shown off the server
        onEdt(() -> fb.bD_Remove_actionPerformed(null));
        assertEquals(audio, students[0].await("FB-REMCAT").getData().readInt());
        // saving a question again adds its participants to the overall ones
        onEdt(() -> {
            setText(fb, "tQuestion", "Tempo");
            setText(fb, "taQuestion", "How is the Tempo?");
            fb.bSave_actionPerformed(null);
        });
        // Tempo had 2 participants, so field 21 of its record becomes "2".
        assertEquals("2", store.getFeedback("Tempo")[21]);
        // removeCat takes Tempo off the server by its serial, without going through the tab.
        AdministratorClient.removeCat(tempo);
        assertEquals(tempo, students[0].await("FB-REMCAT").getData().readInt());
        activateUnsaved(fb, students[0], "Volume", store);
        // a panel given another question's record works on that record from then on
        aclgFeedbackResults tempoPanel = new aclgFeedbackResults("Tempo", "", "low", "mid", "high", 4, new int[11], store);
        // on the event thread, where the client writes the store
        onEdt(() -> {
            // setData replaces the panel's record, so the panel built for Tempo reports Audio's
            // name and its 2 votes.
            tempoPanel.setData(store.getFeedback("Audio"));
            assertEquals("Audio", tempoPanel.getData()[0]);
            assertEquals(2, tempoPanel.getTotal());
        });
        leave(students);
    }

    @Test
    void anEvaluationQuestionRunsThroughTheFeedbackModuleAndShowsInItsTab() throws Exception {
        // The same flow runs in the evaluation tab. Its questions reach the students as FB-NEWCAT,
        // yet they are stored in the Evaluation store and get no panel in the feedback tab.
        aclgEvaluation ev = (aclgEvaluation) field(AdministratorClient.gui, "pEvaluation");
        aclgFeedback fb = (aclgFeedback) field(AdministratorClient.gui, "pFeedback");
        Events[] students = {student("student1", 2), student("student2", 2)};
        int[] serials = new int[2];
        String[] names = {"Lecture", "Slides"};
        for (int i = 0; i < 2; i++) {
            String name = names[i];
            onEdt(() -> {
                setText(ev, "tQuestion", name);
                setText(ev, "taQuestion", "How good was the " + name + "?");
                ev.bSave_actionPerformed(null);
                assertTreeShows(ev, "pEvaluation_West", name);
                ev.activate();
            });
            java.io.DataInputStream cat = students[0].await("FB-NEWCAT").getData();
            serials[i] = cat.readInt();
            assertEquals(name, cat.readUTF());
        }
        acltFeedback store = new acltFeedback() {{ init("Evaluation"); }};
        // Votes {2, 3, 4, 6}: Lecture gets 2 and 4, Slides 3 and 6, so Slides averages (3 + 6) / 2
        // = 4.5.
        voteInTurn(ev, 2, store, students, serials, names, new int[] {2, 3, 4, 6});
        assertEquals(4.5, ((aclgEvaluationResults) panel(ev, "Slides")).getAverage());
        // Neither the default feedback store nor the feedback tab knows the evaluation question
        // Lecture.
        assertNull(new acltFeedback() {{ init(); }}.getFeedback("Lecture"));
        assertNull(panel(fb, "Lecture"));
        // Slides is the question on the card, so its serial comes back first.
        onEdt(() -> ev.bD_Remove_actionPerformed(null));
        assertEquals(serials[1], students[0].await("FB-REMCAT").getData().readInt());
        AdministratorClient.removeCat(serials[0]);
        assertEquals(serials[0], students[0].await("FB-REMCAT").getData().readInt());
        activateUnsaved(ev, students[0], "Exercises", store);
        // A Slides panel with granularity 6 that is given Lecture's record must then report
        // Lecture and its 2 votes.
        aclgEvaluationResults slides = new aclgEvaluationResults("Slides", "", "0%", "50%", "100%", 6, new int[11], store);
        // on the event thread, where the client writes the store
        onEdt(() -> {
            slides.setData(store.getFeedback("Lecture"));
            assertEquals("Lecture", slides.getData()[0]);
            assertEquals(2, slides.getTotal());
        });
        leave(students);
    }

    @Test
    void aUserLoggingOnAndOffAppearsInTheUserDataWithADuration() throws Exception {
        aclgUserData ud = (aclgUserData) field(AdministratorClient.gui, "pUserData");
        acltUserData store = new acltUserData() {{ init(); }};
        javax.swing.JList list = (javax.swing.JList) field(ud, "userList");
        Events student = student("student1", 1);
        waitFor(() -> ((javax.swing.DefaultListModel) list.getModel()).contains("student1"));
        // The record is changed through the store, so the panel reads the earlier start, field 5,
        // and overall time, field 8, when the user is selected. The 3725000 ms are 3600 + 120 + 5
        // seconds.
        String[] record = store.getUserData("student1");
        record[5] = String.valueOf(System.currentTimeMillis() - 3725000); // logged on 1 h 2 min 5 s ago
        record[8] = "0";
        store.setUserData(record);
        onEdt(() -> list.setSelectedValue("student1", false));
        String duration = ((JTextField) field(ud, "tDuration")).getText();
        assertTrue(duration.startsWith("1 hrs 2 min"), duration);

        onEdt(() -> {
            setText(ud, "tUserName", "student1");
            setText(ud, "tRealName", "Sam Student");
            setText(ud, "tInstitution", "Example University");
            setText(ud, "tEmail", "sam@example.org");
            setText(ud, "tPhone", "123");
            // Accept writes the typed fields into the record, where index 1 holds the real name
            // and index 3 the e-mail.
            ud.bAcceptChanges_actionPerformed(null);
        });
        assertEquals("Sam Student", store.getUserData("student1")[1]);
        assertEquals("sam@example.org", store.getUserData("student1")[3]);
        // a stored user who is not logged on keeps the statistics when saved
        store.setUserData(new String[] {"olduser", "Old User", "Inst", "o@example.org", "1", "1000", "5", "7", "3600"});
        onEdt(() -> {
            setText(ud, "tUserName", "olduser");
            setText(ud, "tEmail", "new@example.org");
            ud.bAcceptChanges_actionPerformed(null);
        });
        // olduser is not logged on, so saving it must keep its overall time, field 8, at 3600.
        waitFor(() -> store.getUserData("olduser")[8].equals("3600"));
        onEdt(() -> list.setSelectedValue("student1", false));
        // Cancel shows the stored fields again and leaves the record as it is
        String[] kept = store.getUserData("student1");
        onEdt(() -> {
            setText(ud, "tRealName", "Typo");
            ud.bCancelChanges_actionPerformed(null);
        });
        assertEquals("Sam Student", ((JTextField) field(ud, "tRealName")).getText());
        assertArrayEquals(kept, store.getUserData("student1"));

        // After the log-off, the client adds the session to field 8, which was set to 0. It must
        // land at 3725 s or a little more, checked below 3800.
        student.client.sendCmd(0, 5, ClientCommand.begin().addByte(0), false, false);
        waitFor(() -> !((javax.swing.DefaultListModel) list.getModel()).contains("student1"));
        // the client may still be writing the store
        waitFor(() -> {
            long overall = Long.parseLong(store.getUserData("student1")[8]);
            return overall >= 3725 && overall < 3800;
        });
    }

    /** Loads the first listed message. */
    static void clickFirst(aclgCallIn ci, javax.swing.JList list) throws Exception {
        // Selects row 0 and calls the click handler with a null event, which loads the message
        // into the fields.
        onEdt(() -> {
            list.setSelectedIndex(0);
            ci.messageList_mouseClicked(null);
        });
    }

    static void answer(aclgCallIn ci, String text) throws Exception {
        onEdt(() -> {
            setText(ci, "taSMSToSend", text);
            ci.bSend_actionPerformed(null);
        });
    }

    @Test
    void aCallInMessageFromTheStoreIsAnsweredAndAnotherDeleted() throws Exception {
        // Each message line ends in a reply time of 0, field 3, which an answer replaces. In the
        // statistics, field 1 is shown as the sender's question count and field 2 counts the
        // answers.
        long t = System.currentTimeMillis();
        java.nio.file.Files.write(java.nio.file.Paths.get("resource/Admin/CallInMessages.txt"),
            ("Where is room 12?;student1;" + t + ";0;\nPlease repeat;student2;" + t + ";0;\nSlides online?;student1;" + t + ";0;\n").getBytes());
        java.nio.file.Files.write(java.nio.file.Paths.get("resource/Admin/CallInStatistics.txt"), "student1;2;0;0\nstudent2;1;0;0\n".getBytes());
        // The received file holds a longer text than the list line, and the panel shows it in
        // taSMSReceived.
        java.nio.file.Files.write(java.nio.file.Paths.get("resource/Admin/Messages/CIR_Where is.txt"), "Where is room 12? I cannot find it.".getBytes());
        aclgCallIn ci = (aclgCallIn) field(AdministratorClient.gui, "pCallIn");
        javax.swing.JList list = (javax.swing.JList) field(ci, "messageList");
        onEdt(() -> {
            ((javax.swing.JTabbedPane) get(AdministratorClient.gui, "tpMain")).setSelectedIndex(0);
            // Go reloads the messages from the table file with the first tab selected; the first
            // message is student1's.
            ci.bTableMessages_Go_actionPerformed(null);
        });
        clickFirst(ci, list);
        assertEquals(3, list.getModel().getSize());
        assertEquals("student1", ((JTextField) field(ci, "tSender")).getText());
        assertEquals("Where is room 12? I cannot find it.", ((javax.swing.JTextArea) field(ci, "taSMSReceived")).getText());
        assertEquals("2", ((JTextField) field(ci, "tUserQuestions")).getText());
        answer(ci, "Second floor");
        acltCallIn store = new acltCallIn();
        store.init();
        assertNotEquals("0", store.getCallInMessages("Where is room 12?")[3]); // reply time
        // The answer sets the message's reply time and raises field 2 of student1's statistics
        // from 0 to 1.
        assertArrayEquals(new String[] {"student1", "2", "1", "0"}, store.getCallInStatistics("student1"));

        // answered into a statistics table of its own, which starts a row for the sender
        clickFirst(ci, list);
        onEdt(() -> {
            setText(ci, "tTableStatistics", "CallInStatisticsNew");
            ci.bTableStatistics_Go_actionPerformed(null);
        });
        // The first message left is student2's. The new table had no row for the sender, so one is
        // started with 0 questions and 1 answer.
        answer(ci, "Yes");
        store.init("CallInMessages", "CallInStatisticsNew");
        assertArrayEquals(new String[] {"student2", "0", "1", "0"}, store.getCallInStatistics("student2"));

        // Answered messages leave the list, so one of the three is left.
        assertEquals(1, list.getModel().getSize());
        onEdt(() -> {
            setText(ci, "tTableStatistics", "CallInStatistics");
            ci.bTableStatistics_Go_actionPerformed(null);
        });
        clickFirst(ci, list);
        // Deleting the loaded message removes it from the store and from the list.
        onEdt(() -> ci.bDeleteMessage_actionPerformed(null));
        assertNull(store.getCallInMessages("Slides online?"));
        assertEquals(0, list.getModel().getSize());
        // with no message loaded, Delete removes nothing
        onEdt(() -> ci.bDeleteMessage_actionPerformed(null));

        // an answer that can't be saved leaves the message unanswered; one with a '/' is saved
        java.nio.file.Path busy = java.nio.file.Paths.get("resource/Admin/Messages/CIS_Busy.txt");
        // A directory named like the answer file CIS_Busy.txt makes writing the answer "Busy"
        // fail, so the reply time stays "0". "yes/no" is saved as CIS_yes_no.txt, with '_' in
        // place of '/'. The finally block removes the empty directory for later runs.
        java.nio.file.Files.createDirectory(busy);
        try {
            java.nio.file.Files.write(java.nio.file.Paths.get("resource/Admin/CallInMessages.txt"), ("Busy?;student1;" + t + ";0;\n").getBytes());
            onEdt(() -> ci.bTableMessages_Go_actionPerformed(null));
            clickFirst(ci, list);
            answer(ci, "Busy");
            assertEquals("0", store.getCallInMessages("Busy?")[3]);
            answer(ci, "yes/no");
            assertNotEquals("0", store.getCallInMessages("Busy?")[3]);
            assertTrue(new File("resource/Admin/Messages/CIS_yes_no.txt").exists());
        } finally {
            java.nio.file.Files.delete(busy);
        }
    }

    /**
     * Builds the name followed by ";1" until there are fields entries in all, so row("kept", 3)
     * gives "kept;1;1".
     */
    static String row(String name, int fields) {
        StringBuilder b = new StringBuilder(name);
        for (int i = 1; i < fields; i++)
            b.append(";1");
        return b.toString();
    }

    /** Each store, given a line that it cannot read, keeps the rows after it when it writes. */
    @Test
    void theStoresKeepTheRowsAfterALineTheyCannotRead() throws Exception {
        // Each store file gets a broken first line and then a row "kept" with the store's field
        // count: 24, 9, 5, 3, 5 and 4. After an insert, kept must still be readable.
        String[][] files = {{"BadFeedback", "24"}, {"BadUserData", "9"}, {"BadQuizMaster", "5"}, {"BadSMS", "3"}, {"BadMessages", "5"}, {"BadStatistics", "4"}};
        for (String[] f : files)
            java.nio.file.Files.write(java.nio.file.Paths.get("resource/Admin/" + f[0] + ".txt"), ("broken\n" + row("kept", Integer.parseInt(f[1])) + "\n").getBytes());
        acltFeedback feedback = new acltFeedback();
        feedback.init("BadFeedback");
        feedback.insertFeedback(row("new", 24).split(";"));
        assertNotNull(feedback.getFeedback("kept"));
        acltUserData users = new acltUserData();
        users.init("BadUserData");
        users.insertUserData(row("new", 9).split(";"));
        assertEquals("1", users.getUserData("kept")[1]); // an unknown user would be made with " "
        acltQuizMaster quizzes = new acltQuizMaster();
        quizzes.init("BadQuizMaster");
        quizzes.insertData(row("new", 5).split(";"));
        assertNotNull(quizzes.getQuiz("kept"));
        acltSMS sms = new acltSMS();
        sms.init("BadSMS");
        sms.insertSMS(row("new", 3).split(";"));
        assertEquals("1", sms.getSMS("kept")[1]); // an unknown sender would be made with "0"
        acltCallIn callIn = new acltCallIn();
        callIn.init("BadMessages", "BadStatistics");
        callIn.insertCallInMessages(row("new", 5).split(";"));
        callIn.insertCallInStatistics(row("new", 4).split(";"));
        assertNotNull(callIn.getCallInMessages("kept"));
        assertNotNull(callIn.getCallInStatistics("kept"));
    }
}
