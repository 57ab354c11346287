package client.test;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import server.TestServer;
import server.TestServer.Events;

/** The users of MassiveConnTest register as it does: Feedback and Quiz with minimum level 3. */
class ManyConnectionsTest {

    @Test
    void studentsOfTheConnectionTestRegisterWithLevelThree() throws Exception {
        for (String user : new String[] {"student000", "student149"}) {
            Events s = TestServer.logon(user, "<password>");
            assertTrue(s.client.register(s.client.getServiceNumber("Feedback"), 3, 0), user);
            assertTrue(s.client.register(s.client.getServiceNumber("Quiz"), 3, 0), user);
            s.client.close();
        }
    }
}
