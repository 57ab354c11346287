/*
 * Runs the NetworkTest server and NetworkTestClient in one JVM on daemon threads with System.out
 * captured, triggers one test round by hand and checks what both print. The waits poll the static
 * NetworkTest.conns list and the tester's active and totpack counters, each for up to 10 s,
 * because both programs start asynchronously.
 */
package server.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import client.utility.NetworkTestClient;

/** NetworkTest on port 6674 with NetworkTestClient echoing its blocks. */
class NetworkTestRoundTest {

    @Test
    void theClientEchoesABlockAndTheServerPrintsTheCsvLine() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Thread server = new Thread(() -> NetworkTest.main(new String[0]));
            server.setDaemon(true);
            server.start();
            // Gives the server time to listen before the client tries to connect.
            Thread.sleep(500);
            Thread client = new Thread(() -> NetworkTestClient.main(new String[] {"127.0.0.1"}));
            client.setDaemon(true);
            client.start();
            for (int i = 0; i < 100 && NetworkTest.conns.isEmpty(); i++)
                Thread.sleep(100);
            NetworkTest tester = (NetworkTest) NetworkTest.conns.getFirst();
            for (int i = 0; i < 100 && tester.active == 0; i++)
                Thread.sleep(100);
            // one round, as the timer of main starts it every 30 s
            NetworkTest.sernum++;
            tester.actionPerformed(null);
            for (int i = 0; i < 100 && tester.totpack == 0; i++)
                Thread.sleep(100);
        } finally {
            // Restored in finally so that later tests print to the console again even if a wait or
            // the round throws.
            System.setOut(out);
        }
        String text = buf.toString();
        assertTrue(text.contains("GOT: Block #2"), text);
        // client,active,inactive,sent,received,missing,faults,...
        assertTrue(text.contains("/127.0.0.1,1,0,1,2,0,0,"), text);
    }
}
