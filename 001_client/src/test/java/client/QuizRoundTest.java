/*
 * Plays one quiz round with each of three console programs named in the CSV rows. A student logs
 * on to the test server and answers through WAM_Client. The program runs on its own thread,
 * reading commands piped into System.in while its System.out is caught in a buffer. The test then
 * checks the student's result event, the answers saved in resource/qz_demo.xml and the printed
 * progress. The program's WAM_Client is closed through its private field wamclient in the finally
 * block, so the teacher log-on ends before the next row starts.
 */
package client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import client.utility.ClientCommand;
import client.utility.ClientEvent;
import client.utility.WAM_Client;
import server.TestServer;
import server.TestServer.Events;
import server.usermgt.UserRegistry;
import utility.datamgt.QuizItem;
import utility.datamgt.QuizItem_MC;
import utility.datamgt.QuizSheet;
import utility.datamgt.XMLFactory;

/** A quiz round run from each console program, with a student answering through WAM_Client. */
class QuizRoundTest {

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds), until an earlier row's log-on of
     * the user to the Quiz module has ended, so each round starts with the user unbound.
     */
    static void waitUnbound(String user) throws InterruptedException {
        for (int i = 0; i < 100 && UserRegistry.isUserBoundToModule(user, "Quiz"); i++)
            Thread.sleep(100);
    }

    /**
     * Sends cmd and waits for the answer; secure is passed for both flags, so each call here uses
     * one value for both.
     */
    static ClientEvent send(Events s, ClientCommand cmd, boolean secure) {
        return s.client.sendAndWaitForAnswer(1, 3, cmd, secure, secure);
    }

    @ParameterizedTest
    @CsvSource({"client.admin.quiz.QuizMaster,true", "client.test.SimpleQuizClient,true", "client.SimpleQuizClient,false"})
    void quizRoundFromTheConsole(String program, boolean printsProgress) throws Exception {
        TestServer.port();
        waitUnbound("teacher");
        waitUnbound("student1");
        Events student = TestServer.logon("student1", "student1");
        assertTrue(student.client.register(1));
        // no quiz runs yet
        assertEquals("QZ!TIMOUT", send(student, ClientCommand.begin().addByte(5).addInt(0).addLine("010"), true).getRetCode());

        // The real System.out is kept so the finally block can restore it for the tests after this
        // one.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PipedOutputStream commands = new PipedOutputStream();
        // The program reads its commands from this pipe, so each write to commands below reaches
        // it as typed lines.
        System.setIn(new PipedInputStream(commands));
        System.setOut(new PrintStream(buf, true));
        // The class is loaded by name so one test body serves all three programs; it needs only a
        // no-argument constructor and a public init(String[]).
        Object teacher = Class.forName(program).getDeclaredConstructor().newInstance();
        try {
            Thread main = new Thread(() -> {
                try {
                    teacher.getClass().getMethod("init", String[].class).invoke(teacher,
                        (Object) new String[] {"127.0.0.1", String.valueOf(TestServer.port()), "teacher", "teacher"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // As a daemon the thread does not keep the JVM alive if init never returns.
            main.setDaemon(true);
            main.start();
            // a command without a sheet, and a sheet without a file, leave the loop running
            commands.write("load\nshow\nshow nosuch\nload demo\n".getBytes());
            commands.flush();

            // The sheet can be fetched only after this event has told the student that a sheet was
            // loaded.
            assertNotNull(student.await("QZ-NEWQZD"));
            String sheet = send(student, ClientCommand.begin().addByte(4), false).getRetCode();
            // The test accepts either return code for the sheet.
            assertTrue(sheet.equals("QZ-QZDATA") || sheet.equals("QZ-QZDATS"), sheet);
            // Item 0 is the one whose saved answer "010" is checked below.
            assertEquals("QZ-ASTORD", send(student, ClientCommand.begin().addByte(5).addInt(0).addLine("010"), true).getRetCode());
            // Item index 4 is refused with QZ!INVITM, while the answer to item 0 was stored.
            assertEquals("QZ!INVITM", send(student, ClientCommand.begin().addByte(5).addInt(4).addLine("1"), true).getRetCode());
            Thread.sleep(1500); // the quiz is active after quiz_predelay
            commands.write("stop\n".getBytes());
            commands.flush();
            // stop ends the round; the first int of the result event must equal 100 / 4 = 25.
            ClientEvent result = student.await("QZ-QZRSLT");
            assertNotNull(result);
            assertEquals(100 / 4, result.getData().readInt());

            QuizSheet saved = null;
            // The file may still be unwritten when the result arrives, so it is read up to 50
            // times, 100 ms apart, until its first item holds student1's answer.
            for (int i = 0; i < 50; i++) {
                saved = (QuizSheet) XMLFactory.restoreElement(new File("resource/qz_demo.xml"));
                if (saved != null && ((QuizItem) saved.items.getFirst()).curResults.containsKey("student1"))
                    break;
                Thread.sleep(100);
            }
            QuizItem_MC first = (QuizItem_MC) saved.items.getFirst();
            assertEquals("010", first.curResults.get("student1"));
            // The statement texts are saved in the order of the handout, so statement 0 is answer
            // A.
            assertEquals("Zürich", first.statements[0].text);
            String text = buf.toString();
            assertTrue(text.contains("--> Quiz is started!"), text);
            // Only the first two programs print the "#1:1/1 " progress line, as the CSV flag says.
            assertEquals(printsProgress, text.contains("#1:1/1 "), text);
        } finally {
            System.setOut(out);
            // The field is read by reflection because the programs do not expose their client.
            Field field = teacher.getClass().getDeclaredField("wamclient");
            field.setAccessible(true);
            ((WAM_Client) field.get(teacher)).close();
            commands.close();
            student.client.close();
        }
    }
}
