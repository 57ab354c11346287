/*
 * Runs a feedback round through SimpleFeedbackClient's private commands against the test server.
 * The teacher's connection is set into the client's private wamclient field, and the client is
 * added as its listener, so commands go out and answers come back to it. The round loads the demo
 * bouquet, lets a student vote, saves the bouquet back to resource/fb_demo.xml and checks the
 * recorded change, then unloads every category.
 */
package client.test;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

import client.utility.ClientCommand;
import server.TestServer;
import server.TestServer.Events;
import utility.datamgt.FeedbackBouquet;
import utility.datamgt.FeedbackChange;
import utility.datamgt.FeedbackItem;
import utility.datamgt.XMLFactory;

/**
 * A feedback round through SimpleFeedbackClient's commands; its main always connects to port
 * 2904, so its client is handed a connection to the test server.
 */
class FeedbackRoundTest {

    /**
     * Looks up a private no-argument method, or one taking a String when arg is given, and invokes
     * it on fb.
     */
    static void command(SimpleFeedbackClient fb, String name, String arg) throws Exception {
        Method m = arg == null ? SimpleFeedbackClient.class.getDeclaredMethod(name)
            : SimpleFeedbackClient.class.getDeclaredMethod(name, String.class);
        m.setAccessible(true);
        if (arg == null)
            m.invoke(fb);
        else
            m.invoke(fb, arg);
    }

    @Test
    void loadVoteSaveUnload() throws Exception {
        Events student = TestServer.logon("student2", "student2");
        assertTrue(student.client.register(2));
        Events teacher = TestServer.logon("teacher1", "<password>");
        assertTrue(teacher.client.register(2, 3, 0));
        SimpleFeedbackClient fb = new SimpleFeedbackClient();
        Field field = SimpleFeedbackClient.class.getDeclaredField("wamclient");
        field.setAccessible(true);
        field.set(fb, teacher.client);
        // Without the listener, fb would send but never see the events that fill titleList.
        teacher.client.addClientListener(fb);

        command(fb, "doCmdLoad", "nosuch"); // no such file: nothing is loaded
        assertFalse(fb.bouquetList.containsKey("nosuch"));
        command(fb, "doCmdLoad", "demo");
        // events are delivered in threads of their own, so the two categories come in any order
        DataInputStream data = student.await("FB-NEWCAT").getData();
        int serial = data.readInt();
        if (!data.readUTF().equals("Speed")) {
            data = student.await("FB-NEWCAT").getData();
            serial = data.readInt();
            assertEquals("Speed", data.readUTF());
        }
        // fb fills titleList from its own event handling, so this polls for up to 5 seconds.
        for (int i = 0; i < 50 && !fb.titleList.containsKey("Speed"); i++)
            Thread.sleep(100);
        assertEquals(serial, ((Integer) fb.titleList.get("Speed")).intValue());

        // The saved counts below have five slots, and vote 3 lands in the fourth, while vote 5 is
        // refused with FB!INVVOT.
        assertEquals("FB!INVVOT", student.client.sendAndWaitForAnswer(2, 3, ClientCommand.begin().addByte(7).addInt(serial).addInt(5), false, true).getRetCode());
        student.client.sendCmd(2, 3, ClientCommand.begin().addByte(7).addInt(serial).addInt(3), false, true);
        data = student.await("FB-YOURVT").getData();
        assertEquals(serial, data.readInt());
        assertEquals(3, data.readInt());
        Thread.sleep(500);

        // doCmdSave writes the demo file, which is then read back.
        command(fb, "doCmdSave", null);
        FeedbackBouquet saved = (FeedbackBouquet) XMLFactory.restoreElement(new File("resource/fb_demo.xml"));
        FeedbackItem speed = (FeedbackItem) saved.items.getFirst();
        assertEquals("How fast is the lecture?", speed.description);
        String xml = XMLFactory.saveElementToString(saved);
        assertTrue(xml.contains("newvote=\"3\"") && xml.contains("user=\"student2\""), xml);
        assertTrue(xml.contains(">0;0;0;1;0</FeedbackChange>"), xml);
        org.w3c.dom.Document doc = XMLFactory.saveElementToDOM(saved);
        // A change built with the same user, vote and counts saves into a DOM element.
        assertTrue(new FeedbackChange("student2", 3, 0, new int[] {0, 0, 0, 1, 0}).saveToXML(doc, doc.createElement("FeedbackChange")));

        // "all" removes both categories, so the student gets one FB-REMCAT for each.
        command(fb, "doCmdUnload", "all");
        assertNotNull(student.await("FB-REMCAT"));
        assertNotNull(student.await("FB-REMCAT"));
        student.client.close();
        teacher.client.close();
    }
}
