/*
 * Sends raw session commands through WAM_Client to the test server as a service number, a command
 * number, a payload and two flags, which the loopback echo reports as signed and crypted. Each
 * test logs on, or only connects, through TestServer and closes its client at the end. The tests
 * cover registration, user lists, access level, time, logon rules and refusals, the loopback echo,
 * and the closing of a dropped connection. Another test checks that a client reuses the key stored
 * in its base folder.
 */
package server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;

import org.junit.jupiter.api.Test;

import client.utility.ClientCommand;
import client.utility.ClientEvent;
import server.TestServer.Events;

/** The session commands of DESIGN.md through WAM_Client against a server started in the test. */
class SessionTest {

    @Test
    void sessionCommandsAfterLogOn() throws Exception {
        Events s = TestServer.logon("student1", "student1");
        // The services are numbered 1 for Quiz, 2 for Feedback and 127 for Loopback.
        assertEquals(1, s.client.getServiceNumber("Quiz"));
        assertEquals(2, s.client.getServiceNumber("Feedback"));
        assertEquals(127, s.client.getServiceNumber("Loopback"));

        // Command 1 registers with two ints, here both 0; a second registration gets CS!ALRREG.
        ClientEvent reg = s.client.sendAndWaitForAnswer(1, 1, ClientCommand.begin().addInt(0).addInt(0), false, true);
        assertEquals("CS-REGSUC", reg.getRetCode());
        assertEquals("CS!ALRREG", s.client.sendAndWaitForAnswer(1, 1, ClientCommand.begin().addInt(0).addInt(0), false, true).getRetCode());

        // Command 6 with byte 2 lists the users bound to the service: a count, then the names.
        ClientEvent list = s.client.sendAndWaitForAnswer(1, 6, ClientCommand.begin().addByte(2), false, false);
        assertEquals("CS-USLFOL", list.getRetCode());
        DataInputStream data = list.getData();
        assertEquals(1, data.readInt());
        assertEquals("student1", data.readUTF());

        // Command 5 with byte 3 answers with the user's access level, 2 for student1.
        ClientEvent acc = s.client.sendAndWaitForAnswer(0, 5, ClientCommand.begin().addByte(3), false, false);
        assertEquals("CS-USRACS", acc.getRetCode());
        assertEquals(2, acc.getData().readByte());

        // Command 9 returns the client's sent time and the server's time, which must be within one
        // second of each other.
        ClientEvent time = s.client.sendAndWaitForAnswer(0, 9, ClientCommand.begin(), false, false);
        assertEquals("CS-SETTIM", time.getRetCode());
        data = time.getData();
        long sent = data.readLong(), received = data.readLong();
        assertTrue(received >= sent - 1000 && received <= sent + 1000, sent + " / " + received);

        // Command 5 with byte 0 ends the session, which the client reports as #CLOSE.
        s.client.sendCmd(0, 5, ClientCommand.begin().addByte(0), false, false);
        assertNotNull(s.await("#CLOSE"));
    }

    @Test
    void logOnRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        Events s = TestServer.connect("teacher");
        // Command 7 is the logon, with the password as its line. A wrong one is refused with a
        // readable message, and a logon after success gets CS!ALRLOG.
        ClientEvent wrong = s.client.sendAndWaitForAnswer(0, 7, ClientCommand.begin().addLine("nope"), true, true);
        assertEquals("CS!LOGERR", wrong.getRetCode());
        assertEquals("Logon failed: wrong user name or password", wrong.getErrorMsg());
        assertTrue(s.client.logon("teacher"));
        assertEquals("CS!ALRLOG", s.client.sendAndWaitForAnswer(0, 7, ClientCommand.begin().addLine("teacher"), true, true).getRetCode());
        s.client.close();
    }

    @Test
    void logOnMustBeSignedAndCrypted() throws Exception {
        Events s = TestServer.connect("student2");
        // Without the first flag set, the logon is refused with CS!UNSUFS.
        assertEquals("CS!UNSUFS", s.client.sendAndWaitForAnswer(0, 7, ClientCommand.begin().addLine("student2"), false, true).getRetCode());
        s.client.close();
    }

    @Test
    void commandsBeforeLogOnAndUnknownServicesAreRefused() throws Exception {
        Events s = TestServer.connect("student2");
        assertEquals("CS!NOTLOG", s.client.sendAndWaitForAnswer(1, 1, ClientCommand.begin().addInt(0).addInt(0), false, true).getRetCode());
        assertEquals("CS!NOTLOG", s.client.sendAndWaitForAnswer(0, 6, ClientCommand.begin().addByte(2), false, false).getRetCode());
        assertTrue(s.client.logon("student2"));
        // Service 5 does not exist, and service 2 has not been registered for, so each is refused
        // with its own code.
        assertEquals("CS!INVSID", s.client.sendAndWaitForAnswer(5, 1, ClientCommand.begin().addInt(0).addInt(0), false, true).getRetCode());
        assertEquals("CS!NOTBND", s.client.sendAndWaitForAnswer(2, 3, ClientCommand.begin().addByte(7), false, true).getRetCode());
        // a minimum level above the user's own is refused
        assertEquals("CS!REGERR", s.client.sendAndWaitForAnswer(2, 1, ClientCommand.begin().addInt(0).addInt(3), false, true).getRetCode());
        // Command 4 refuses setting number 9 with CS!NOSETN and accepts setting 1 with the value
        // 2.
        assertEquals("CS!NOSETN", s.client.sendAndWaitForAnswer(0, 4, ClientCommand.begin().addByte(9).addInt(1), false, false).getRetCode());
        assertEquals("CS-SETSTR", s.client.sendAndWaitForAnswer(0, 4, ClientCommand.begin().addByte(1).addInt(2), false, false).getRetCode());
        s.client.close();
    }

    @Test
    void loopbackEchoesTheLine() throws Exception {
        Events s = TestServer.logon("loopback_test", "<password>");
        assertTrue(s.client.register(s.client.getServiceNumber("Loopback")));
        s.client.sendCmd(127, 3, ClientCommand.begin().addLine("The World was young"), true, true);
        ClientEvent echo = s.await("LB-RETURN");
        DataInputStream data = echo.getData();
        assertEquals("The World was young", data.readUTF());
        // The echo names the sender together with "[1]" and the flags the line was sent with.
        assertEquals("loopback_test[1](signed)(crypted)", data.readUTF());
        s.client.close();
    }

    @Test
    void aClientThatGoesAwayIsClosedAndAClientKeepsItsKeyInItsBaseFolder() throws Exception {
        java.util.List before = java.util.Arrays.asList(WAM_Server.ioServer.connListGet());
        client.utility.WAM_Client gone = WAM_ClientHolder.start("./");
        // The new connection is the one that is in the server's list now but was not there before
        // the client started.
        java.util.HashSet added = new java.util.HashSet(java.util.Arrays.asList(WAM_Server.ioServer.connListGet()));
        added.removeAll(before);
        IOConn conn = (IOConn) added.iterator().next();
        gone.close(); // the socket closed without the close command
        // Polls for up to 5 seconds.
        for (int i = 0; i < 50 && !conn.sock.isClosed(); i++)
            Thread.sleep(100);
        assertTrue(conn.sock.isClosed(), "server connection left open");

        java.nio.file.Path base = java.nio.file.Files.createTempDirectory("wam");
        java.nio.file.Files.createDirectory(base.resolve("resource"));
        // With the key file in the working folder removed, a key that both clients share can only
        // come from the base folder.
        java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get("resource/Client.keys")); // only the base folder counts
        byte[] first = WAM_ClientHolder.key(WAM_ClientHolder.start(base + "/"));
        byte[] second = WAM_ClientHolder.key(WAM_ClientHolder.start(base + "/"));
        // The first client created resource/Client.keys in the base folder, and the second read
        // the same public key back from it.
        assertArrayEquals(first, second);
        java.nio.file.Files.delete(base.resolve("resource/Client.keys"));
        java.nio.file.Files.delete(base.resolve("resource"));
        java.nio.file.Files.delete(base);
    }

    /** A started client in a base folder, and its public key. */
    static class WAM_ClientHolder {
        static client.utility.WAM_Client start(String basedir) throws Exception {
            client.utility.WAM_Client c = new client.utility.WAM_Client("127.0.0.1", TestServer.port(), basedir);
            assertTrue(c.start("student1"));
            return c;
        }

        /**
         * The client is closed before its public key is read back through reflection.
         */
        static byte[] key(client.utility.WAM_Client c) throws Exception {
            java.lang.reflect.Field f = c.getClass().getDeclaredField("clientPubKey");
            f.setAccessible(true);
            c.close();
            return (byte[]) f.get(c);
        }
    }
}
