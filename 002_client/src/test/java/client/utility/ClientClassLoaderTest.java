package client.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The class server: a server from classes/WAM_Server.jar runs in a class loader of its own, so
 * that WAM_Client and Bouncy Castle can only come to the ClientClassLoader over port + 1.
 */
class ClientClassLoaderTest {

    static List before = Arrays.asList(new File("resource").list());

    @AfterAll
    static void removeWrittenFiles() {
        for (File f : new File("resource").listFiles())
            if (!before.contains(f.getName()))
                f.delete();
    }

    @Test
    void loadsTheClientOverTheClassServerAndLogsOn() throws Exception {
        ClassLoader serverLoader = new URLClassLoader(new URL[] {
            new File("classes/WAM_Server.jar").toURI().toURL(), new File("classes/BC118.jar").toURI().toURL()});
        Class server = serverLoader.loadClass("server.WAM_Server");
        Thread main = new Thread(() -> {
            try {
                server.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        main.setDaemon(true);
        main.start();
        int port = 12914;
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (Exception e) {
                if (i > 300)
                    throw e;
                Thread.sleep(200);
            }
        }
        assertThrows(ClassNotFoundException.class, () -> Class.forName("client.utility.WAM_Client"));

        ClientClassLoader loader = new ClientClassLoader("127.0.0.1", port + 1, "./");
        Class client = loader.loadClass("client.utility.WAM_Client");
        assertSame(loader, client.getClassLoader());
        assertSame(loader, loader.loadClass("org.bouncycastle.crypto.engines.RSAEngine").getClassLoader());
        assertThrows(ClassNotFoundException.class, () -> loader.loadClass("client.NoSuchClass"));

        Object wam = client.getConstructor(String.class, int.class, String.class).newInstance("127.0.0.1", port, "./");
        assertEquals(Boolean.TRUE, client.getMethod("start", String.class).invoke(wam, "student1"));
        assertEquals(Boolean.FALSE, client.getMethod("logon", String.class).invoke(wam, "wrong"));
        assertEquals(Boolean.TRUE, client.getMethod("logon", String.class).invoke(wam, "student1"));
        client.getMethod("close").invoke(wam);
    }
}
