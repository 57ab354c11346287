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

/** The AdministratorClient started through its logon dialog, against the test server. */
class AdministratorClientTest {

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void call(Object o, String name) throws Exception {
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(o);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static JDialog dialog(String title) {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                return (JDialog) w;
        return null;
    }

    static aclgQuizMaster qm;

    @BeforeAll
    static void logOn() throws Exception {
        TestServer.port();
        aclgLogonDialog logon = new aclgLogonDialog();
        // pre-filled from resource/Admin/logon.cfg
        assertEquals("teacher", ((JTextField) field(logon, "tName")).getText());
        assertEquals("127.0.0.1", ((JTextField) field(logon, "tAddr")).getText());

        // an empty field is refused with its message
        ((JTextField) field(logon, "tName")).setText("");
        Thread refused = new Thread(() -> { try { call(logon, "sendData"); } catch (Exception e) { e.printStackTrace(); } });
        refused.start();
        waitFor(() -> dialog("Message") != null);
        JOptionPane pane = (JOptionPane) dialog("Message").getContentPane().getComponent(0);
        assertEquals("You must specify a user name", pane.getMessage());
        onEdt(() -> dialog("Message").dispose());
        refused.join(5000);

        ((JTextField) field(logon, "tName")).setText("teacher");
        ((JTextField) field(logon, "tPort")).setText(String.valueOf(TestServer.port()));
        call(logon, "sendData");
        assertTrue(AdministratorClient.guiF.isShowing());
        assertEquals("WAM - TeacherClient", AdministratorClient.guiF.getTitle());
        assertTrue(UserRegistry.isUserBoundToModule("teacher", "Quiz"));
        assertTrue(UserRegistry.isUserBoundToModule("teacher", "Feedback"));
        qm = (aclgQuizMaster) field(AdministratorClient.gui, "pQuizMaster");
    }

    @AfterAll
    static void logOff() throws Exception {
        AdministratorClient.wamclient.close();
        AdministratorClient.guiF.dispose();
        waitFor(() -> !UserRegistry.isUserBoundToModule("teacher", "Quiz"));
    }

    /** Fills the MC editor with a question, answers A and B (B correct) and saves it. */
    static void writeItem(String session, String sheet, String item, int retries) throws Exception {
        onEdt(() -> {
            try {
                ((JTextField) field(qm, "tSession")).setText(session);
                ((JTextField) field(qm, "tSheet")).setText(sheet);
                ((JTextField) field(qm, "tItem")).setText(item);
                ((JComboBox) field(qm, "cbRetries")).setSelectedIndex(retries);
                aclgQM_MultipleChoice mc = (aclgQM_MultipleChoice) field(qm, "mc");
                mc.clear();
                String[] parts = new String[100];
                java.util.Arrays.fill(parts, "");
                parts[0] = "Which letter comes second?";
                mc.setQuestionPart(parts);
                mc.setQuestionParts(1);
                mc.setAnswer(new String[] {"A", "B", "", "", "", ""});
                mc.setCorrectAnswer(new boolean[] {false, true, false, false, false, false});
                qm.bSave_actionPerformed(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    static QuizSheet sheet(String session, String name) {
        QuizSession s = (QuizSession) XMLFactory.restoreElement(new File("resource/Admin/Quizpool/qz_" + session + ".xml"));
        for (Object sheet : s.sheets)
            if (((QuizSheet) sheet).name.equals(name))
                return (QuizSheet) sheet;
        return null;
    }

    @Test
    void anItemIsSavedLoadedBackAndTakesAnAddedAnswer() throws Exception {
        writeItem("Test", "s1", "q1", 5);
        QuizSheet saved = sheet("Test", "s1");
        assertEquals(5, saved.retries); // "five times"
        QuizItem_MC item = (QuizItem_MC) saved.items.getFirst();
        assertEquals(2, item.statements.length);
        assertEquals(1, item.corranswer);
        assertNotNull(XMLFactory.restoreElement(new File("resource/Admin/Quizpool/qz_s1.xml")));

        onEdt(() -> {
            try {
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

        onEdt(() -> qm.bCreateImage_actionPerformed(null));
        assertTrue(new File("resource/Admin/Quizpool/qz_s1.png").length() > 0);
    }

    @Test
    void deleteRemovesTheItemOrTheWholeSheet() throws Exception {
        writeItem("Del", "keep", "a", 0);
        writeItem("Del", "keep", "b", 0);
        writeItem("Del", "gone", "c", 0);
        onEdt(() -> {
            try {
                JTree tree = (JTree) field(qm, "trQuizes");
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
                DefaultMutableTreeNode keep = (DefaultMutableTreeNode) root.getChildAt(0);
                ((JTextField) field(qm, "tSheet")).setText("keep");
                ((JTextField) field(qm, "tItem")).setText("a");
                tree.setSelectionPath(new javax.swing.tree.TreePath(((DefaultMutableTreeNode) keep.getChildAt(0)).getPath()));
                qm.bDelete_actionPerformed(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(1, sheet("Del", "keep").items.size());
        assertNotNull(sheet("Del", "gone"));
        onEdt(() -> {
            try {
                JTree tree = (JTree) field(qm, "trQuizes");
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
                ((JTextField) field(qm, "tSession")).setText("Del");
                ((JTextField) field(qm, "tSheet")).setText("gone");
                ((JTextField) field(qm, "tItem")).setText("c");
                tree.setSelectionPath(new javax.swing.tree.TreePath(((DefaultMutableTreeNode) root.getChildAt(1)).getPath()));
                qm.bDelete_actionPerformed(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertNull(sheet("Del", "gone"));
        assertEquals(1, sheet("Del", "keep").items.size());
    }

    @Test
    void aQuizActivatedAndStoppedEndsInTheResultTablesAndStatistics() throws Exception {
        writeItem("Run", "r1", "q", 0);
        assertTrue(qm.isActivated());
        Events student = TestServer.logon("student2", "student2");
        for (int i = 0; i < 50 && !student.client.register(1); i++)
            Thread.sleep(100);
        onEdt(() -> qm.bDeActivate_actionPerformed(null));
        assertFalse(qm.isActivated());
        assertNotNull(student.await("QZ-NEWQZD"));
        student.client.sendAndWaitForAnswer(1, 3, ClientCommand.begin().addByte(4), false, false);
        assertEquals("QZ-ASTORD", student.client.sendAndWaitForAnswer(1, 3, ClientCommand.begin().addByte(5).addInt(0).addLine("01"), true, true).getRetCode());
        Thread.sleep(1500); // active after quiz_predelay
        onEdt(() -> qm.bDeActivate_actionPerformed(null));
        waitFor(() -> {
            try {
                return ((java.awt.List) field(qm, "liD_Questions")).getItemCount() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(qm.isActivated());
        DefaultTableModel acc = (DefaultTableModel) field(qm, "accmodel");
        // header row, no answer, A, B: the correct answer B is marked X as in the detailed table
        assertEquals(4, acc.getRowCount());
        assertEquals("-", acc.getValueAt(2, 2));
        assertEquals("X", acc.getValueAt(3, 2));
        assertEquals("1", acc.getValueAt(3, 0));

        String[] stats = new acltQuizMaster() {{ init(); }}.getQuiz("Runr1q");
        assertNotEquals("0", stats[1]); // last call
        assertEquals("1", stats[3]); // overall calls
        student.client.close();
    }

    @Test
    void theLanguageChoiceIsStoredForTheNextStart() throws Exception {
        JComboBox languages = (JComboBox) field(AdministratorClient.gui, "cbLanguage");
        onEdt(() -> languages.setSelectedItem("Deutsch"));
        assertEquals("Beenden", new aclLanguage().setLanguage().getString("exit"));
        onEdt(() -> languages.setSelectedItem("English (US)"));
        assertEquals("Exit", new aclLanguage().setLanguage().getString("exit"));
    }

    @Test
    void helpHomepageAndAboutShowTheirPages() throws Exception {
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
        String[] previews = {"aclgQuizMaster", "aclgQM_MultipleChoice", "aclgQM_MultipleMultipleChoice", "aclgHelp",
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
    }
}
