/*
 * Loads the demo quiz and feedback sheets from resource/, sends them through XMLFactory's string
 * form and checks that every field survives, then scores a round of three participants against the
 * demo quiz. The scoring test logs on to the server that TestServer runs inside this JVM, so
 * UserRegistry reads the same user data the client just set and that getIndividualResults writes
 * back.
 */
package utility.datamgt;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Ellipse2D;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

import client.utility.ClientCommand;
import server.TestServer;
import server.TestServer.Events;
import server.usermgt.UserRegistry;

/** The XML form of the sample data and the scoring that the quiz rounds rest on. */
class QuizDataTest {

    static QuizSheet demo() {
        // Each call parses the file anew, so a test may change the returned sheet freely.
        return (QuizSheet) XMLFactory.restoreElement(new File("resource/qz_demo.xml"));
    }

    /**
     * Checks the first four items by their classes in sheet order, including text with a non-ASCII
     * letter and a stored picture.
     */
    static void checkDemo(QuizSheet sheet) {
        assertEquals("demo", sheet.name);
        assertEquals(300, sheet.timeout);
        QuizItem_MC mc = (QuizItem_MC) sheet.items.get(0);
        assertEquals("Which city is the capital of France?\n", mc.getQuestionAsText());
        assertTrue(((XMLText) mc.question.getFirst()).big);
        assertEquals("Zürich", mc.statements[0].text);
        assertEquals(1, mc.corranswer);
        assertEquals("Paris has been the capital since 987.", mc.explanation[1]);
        QuizItem_MMC mmc = (QuizItem_MMC) sheet.items.get(1);
        assertArrayEquals(new boolean[] {true, false, true, false}, mmc.corranswers);
        assertEquals(QuizItem_MMC.CORR_EQUAL, mmc.calcmethod);
        QuizItem_CI ci = (QuizItem_CI) sheet.items.get(2);
        assertEquals((byte) 0x89, ci.image.pic[0]);
        assertEquals('P', ci.image.pic[1]);
        // The correct area is an ellipse spanning x 63 to 83 and y 35 to 65.
        assertEquals(new Ellipse2D.Float(63, 35, 20, 30), ci.corranswer);
        assertEquals(1, ((QuizItem_Eval) sheet.items.get(3)).type);
    }

    @Test
    void everyItemTypeSurvivesTheXmlRoundTripWithNonAsciiText() throws Exception {
        QuizSheet sheet = demo();
        checkDemo(sheet);
        // as the sheet travels: one byte per character
        String xml = XMLFactory.saveElementToString(sheet);
        // Any character outside ISO-8859-1 would turn into '?' here and make the second checkDemo
        // fail.
        String wire = new String(xml.getBytes("ISO-8859-1"), "ISO-8859-1");
        checkDemo((QuizSheet) XMLFactory.restoreElement(wire));

        FeedbackBouquet bouquet = (FeedbackBouquet) XMLFactory.restoreElement(new File("resource/fb_demo.xml"));
        FeedbackItem speed = (FeedbackItem) bouquet.items.getFirst();
        assertEquals("How fast is the lecture?", speed.description);
        speed.description = "Tempo für Anfänger?";
        // The change goes into a fresh result set so that the saved form carries it for the
        // comparison below.
        speed.startNewResultSet();
        speed.curResults.add(new FeedbackChange("student1", 2, 5L, new int[] {0, 0, 1, 0, 0}));
        FeedbackItem back = (FeedbackItem) ((FeedbackBouquet) XMLFactory.restoreElement(XMLFactory.saveElementToString(bouquet))).items.getFirst();
        assertEquals("Tempo für Anfänger?", back.description);
        assertArrayEquals(new int[] {0, 0, 1, 0, 0}, ((FeedbackChange) back.curResults.getFirst()).distribution);
    }

    static DataInputStream individual(HashMap results, String user) {
        assertNotNull(results.get(user), user);
        return new DataInputStream(new ByteArrayInputStream((byte[]) results.get(user)));
    }

    @Test
    void scoresTablesAndIndividualResultsWithAndWithoutAnEarlierResult() throws Exception {
        // student2 is logged on and has an earlier result; nobody else is known to the server
        Events s = TestServer.logon("student2", "student2");
        // Stores 0.5 as student2's earlier result through the server, which makes the
        // earlier-result case below testable.
        s.client.sendAndWaitForAnswer(0, 6, ClientCommand.begin().addByte(0).addLine("quiz_lastresult").addLine("0.5"), false, false);
        assertEquals("0.5", UserRegistry.getUserData("student2", "quiz_lastresult"));

        QuizSheet sheet = demo();
        sheet.startNewRound();
        assertEquals(1, countRounds(sheet));
        // Each row is a user followed by one answer per item; ben answers nothing but is still
        // added as a participant.
        String[][] answers = {{"student2", "010", "1010", "73,50"}, {"anna", "100", "1000", "5,5"}, {"ben", "-", "-", "-"}};
        for (int u = 0; u < answers.length; u++) {
            sheet.addParticipant(answers[u][0]);
            for (int i = 0; i < 3; i++)
                ((QuizItem) sheet.items.get(i)).storeResult(answers[u][0], answers[u][i + 1]);
        }
        QuizItem mc = (QuizItem) sheet.items.get(0), mmc = (QuizItem) sheet.items.get(1), ci = (QuizItem) sheet.items.get(2);
        // "010" picks statement 1, which is corranswer, so student2 scores 1.0, while anna's "100"
        // scores 0.
        assertEquals(1.0, mc.rateUserScore("student2"));
        assertEquals(0.0, mc.rateUserScore("anna"));
        // "1010" matches all four corranswers for 2.0; anna's "1000" misses one marked statement
        // and scores 1.5.
        assertEquals(2.0, mmc.rateUserScore("student2"));
        assertEquals(1.5, mmc.rateUserScore("anna"));
        // Point 73,50 is the ellipse's centre and counts; 5,5 lies outside it.
        assertEquals(1.0, ci.rateUserScore("student2"));
        assertEquals(0.0, ci.rateUserScore("anna"));

        String det = mc.getDetResultsAsString();
        assertTrue(det.contains("| student2             | X |   1 |  B  | Paris                          |"), det);
        // One of the three participants chose Paris, hence 33.33%.
        assertTrue(mc.getAccResultsAsString().contains("|   1 |  33.33% | X |   1 | Paris"), mc.getAccResultsAsString());

        // Each user's result is a byte block of three ints followed by the weighted score and the
        // earlier result as doubles.
        HashMap results = sheet.getIndividualResults();
        DataInputStream d = individual(results, "student2");
        assertEquals(100, d.readInt()); // percent correct
        // Anna and ben, two of the three participants, scored lower; 2 of 3 gives 66 as a whole
        // percent.
        assertEquals(66, d.readInt()); // worse than student2
        assertEquals(0, d.readInt()); // better
        double weighted = d.readDouble();
        assertEquals(1.0, weighted);
        assertEquals(0.5, d.readDouble()); // the earlier result
        // Building the results also stored the new weighted score as student2's earlier result.
        assertEquals(String.valueOf(weighted), UserRegistry.getUserData("student2", "quiz_lastresult"));
        d = individual(results, "anna");
        assertEquals(25, d.readInt());
        d.readInt();
        d.readInt();
        d.readDouble();
        // -1.0 marks that anna has no stored earlier result, since the server does not know her.
        assertEquals(-1.0, d.readDouble()); // no earlier result
        s.client.close();
    }

    @Test
    void weightedScoreTableOfTheDemo() {
        String[] lines = TestServer.output(() -> QuizSheet.main(new String[0])).split("\n");
        // QuizSheet.main prints a table whose rows step through m values, each row giving 13
        // scores from 0.00 to 1.00.
        assertEquals(47, lines.length);
        assertEquals("m= 0.25 -> 0.00  0.64  0.73  0.78  0.82  0.85  0.88  0.91  0.93  0.95  0.97  0.98  1.00  ", lines[0]);
        // At m 6.00 the scores rise evenly in steps of one twelfth: 0.08, 0.17, 0.25 and so on.
        assertEquals("m= 6.00 -> 0.00  0.08  0.17  0.25  0.33  0.42  0.50  0.58  0.67  0.75  0.83  0.92  1.00  ", lines[23]);
    }

    static int countRounds(QuizSheet sheet) {
        int n = 0;
        // The loop body is empty; the iterator advances in the update part, so entries are only
        // counted.
        for (Iterator it = sheet.resultIterator(); it.hasNext(); it.next())
            n++;
        return n;
    }
}
