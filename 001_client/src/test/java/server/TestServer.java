package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import client.utility.ClientEvent;
import client.utility.ClientListener;
import client.utility.WAM_Client;

/**
 * Starts one WAM_Server per test JVM, on the port of src/test/resources/WAM_Server.properties,
 * and puts resource/ back as it was (keys, results, password table) when the JVM ends.
 */
public class TestServer {

    private static boolean started;

    static {
        keepResources();
    }

    /** Puts resource/ back as it was when the JVM ends: written files go, changed ones return. */
    private static void keepResources() {
        final HashMap before = new HashMap();
        try {
            for (Iterator it = Files.walk(Paths.get("resource")).iterator(); it.hasNext();) {
                Path p = (Path) it.next();
                if (Files.isRegularFile(p))
                    before.put(p, Files.readAllBytes(p));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    for (Iterator it = Files.walk(Paths.get("resource")).iterator(); it.hasNext();) {
                        Path p = (Path) it.next();
                        if (Files.isRegularFile(p) && !before.containsKey(p))
                            Files.delete(p);
                    }
                    for (Iterator it = before.keySet().iterator(); it.hasNext();) {
                        Path p = (Path) it.next();
                        Files.write(p, (byte[]) before.get(p));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static synchronized int port() throws Exception {
        if (!started) {
            Thread main = new Thread() {
                public void run() {
                    WAM_Server.main(new String[0]);
                }
            };
            main.setDaemon(true);
            main.start();
            long end = System.currentTimeMillis() + 60000;
            while (true) {
                try {
                    new Socket("127.0.0.1", WAM_Server.ioport).close();
                    break;
                } catch (Exception e) {
                    if (System.currentTimeMillis() > end)
                        throw e;
                    Thread.sleep(200);
                }
            }
            started = true;
        }
        return WAM_Server.ioport;
    }

    /** What a program prints to System.out while it runs. */
    public static String output(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    /** A started client with its events recorded, not yet logged on. */
    public static Events connect(String user) throws Exception {
        Events ev = new Events(new WAM_Client("127.0.0.1", port(), "./"));
        ev.client.addClientListener(ev);
        if (!ev.client.start(user))
            throw new IllegalStateException("handshake failed");
        return ev;
    }

    /** A client logged on as the user. */
    public static Events logon(String user, String pass) throws Exception {
        Events ev = connect(user);
        if (!ev.client.logon(pass))
            throw new IllegalStateException("log-on failed");
        return ev;
    }

    /** Records the events that are not answers to sendAndWaitForAnswer. */
    public static class Events implements ClientListener {
        public final WAM_Client client;
        private final LinkedBlockingQueue queue = new LinkedBlockingQueue();

        Events(WAM_Client client) {
            this.client = client;
        }

        public void messageReceived(ClientEvent evt) {
            queue.add(evt);
        }

        /** The next event with this code within 15 s, or null. */
        public ClientEvent await(String code) throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            ClientEvent evt;
            while ((evt = (ClientEvent) queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
                if (evt.getRetCode().equals(code))
                    return evt;
            return null;
        }
    }
}
