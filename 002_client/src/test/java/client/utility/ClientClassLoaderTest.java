/*
 * Starts a server from the jars under classes/ in a class loader of its own and checks that
 * ClientClassLoader fetches client classes over the class port, leaves no connections open on
 * misses, fetches again a cached class whose bytes fail their version, and that the loaded client
 * can log on. The second test runs the server as a child process, launches the student client,
 * kills and restarts the server and waits until the client reconnects on its own. Both tests may
 * write into resource/, and removeWrittenFiles afterwards deletes every file whose name was not
 * there when the class was loaded.
 */
package client.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The class server: a server from classes/WAM_Server.jar runs in a class loader of its own, so
 * that WAM_Client and Bouncy Castle can only come to the ClientClassLoader over port + 1.
 */
class ClientClassLoaderTest {

    /**
     * Taken once when the class loads, before any test writes files.
     */
    static List before = Arrays.asList(new File("resource").list());

    @AfterAll
    static void removeWrittenFiles() {
        // Only the top level of resource/ is compared, by file name.
        for (File f : new File("resource").listFiles())
            if (!before.contains(f.getName()))
                f.delete();
    }

    @Test
    void loadsTheClientOverTheClassServerAndLogsOn() throws Exception {
        // WAM_Client lives in these jars, not on the test's class path, so only this loader and
        // the network can supply it.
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
        // Retries every 200 ms and gives up after about a minute, once the server accepts on
        // 12914.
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
        // Proves that the test's own loader cannot see WAM_Client, so any copy found later must
        // have come over the network.
        assertThrows(ClassNotFoundException.class, () -> Class.forName("client.utility.WAM_Client"));

        ClientClassLoader loader = new ClientClassLoader("127.0.0.1", port + 1, "./");
        Class client = loader.loadClass("client.utility.WAM_Client");
        assertSame(loader, client.getClassLoader());
        // Bouncy Castle classes are served as well and belong to the same loader.
        assertSame(loader, loader.loadClass("org.bouncycastle.crypto.engines.RSAEngine").getClassLoader());
        // a class that the server doesn't have leaves no connection open
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++)
            assertThrows(ClassNotFoundException.class, () -> loader.loadClass("client.NoSuchClass"));
        // Counts the JVM's open file descriptors through /proc, which exists only on Linux; twenty
        // failed lookups must add fewer than five.
        assertTrue(new File("/proc/self/fd").list().length < open + 5);

        // a cached class whose bytes no longer have their version is fetched again
        byte[] genuine;
        try (java.util.zip.ZipFile jar = new java.util.zip.ZipFile("classes/WAM_Server.jar")) {
            genuine = jar.getInputStream(jar.getEntry("client/utility/WAM_Client.class")).readAllBytes();
        }
        // Flipping one bit makes the cached bytes differ from the SHA-1 version stored beside
        // them.
        byte[] changed = genuine.clone();
        changed[0] ^= 1;
        java.util.Hashtable raw = new java.util.Hashtable(), versions = new java.util.Hashtable();
        raw.put("client.utility.WAM_Client", changed);
        // The version is the Base64 text of the SHA-1 digest of the true class bytes, written next
        // to the changed bytes in CACHE.DAT.
        versions.put("client.utility.WAM_Client",
            java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest(genuine)));
        try (java.io.ObjectOutputStream cache = new java.io.ObjectOutputStream(new java.io.FileOutputStream("resource/CACHE.DAT"))) {
            cache.writeObject(raw);
            cache.writeObject(versions);
        }
        // The file is deleted before loadClass, so the cache must already be read when the loader
        // is built; the class must still load and carry logon.
        ClientClassLoader cached = new ClientClassLoader("127.0.0.1", port + 1, "./");
        new File("resource/CACHE.DAT").delete();
        assertNotNull(cached.loadClass("client.utility.WAM_Client").getMethod("logon", String.class));

        // WAM_Client comes from the ClientClassLoader, so the test cannot name its type and calls
        // it only through reflection.
        Object wam = client.getConstructor(String.class, int.class, String.class).newInstance("127.0.0.1", port, "./");
        assertEquals(Boolean.TRUE, client.getMethod("start", String.class).invoke(wam, "student1"));
        // A wrong password is refused without ending the session; the right one then succeeds on
        // the same client.
        assertEquals(Boolean.FALSE, client.getMethod("logon", String.class).invoke(wam, "wrong"));
        assertEquals(Boolean.TRUE, client.getMethod("logon", String.class).invoke(wam, "student1"));
        client.getMethod("close").invoke(wam);
    }

    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Polls every 100 ms, then asserts once more, so a condition still false after the time
        // fails the test.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    /** A field of an object or of one of its superclasses. */
    static Object field(Object o, String name) {
        // Walks up the class chain because getDeclaredField sees only the fields a class itself
        // declares.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        throw new IllegalArgumentException(name);
    }

    /** The page shown by the student client: the current plugin's current layout. */
    static String page(Object student) {
        Object plugin = field(student, "current");
        // Null before any plugin is active.
        return plugin == null ? null : (String) field(plugin, "current");
    }

    /** The student client whose window shows. */
    static Object studentClient() {
        // this$0 is the enclosing instance that javac stores in an inner-class object, here the
        // student client that owns the frame.
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && f.getTitle().equals("WILD Studentclient"))
                return field(f, "this$0");
        return null;
    }

    /** A server from the jars in a process of its own, on the port of the settings in dir. */
    static Process server(Path dir) throws Exception {
        // dir comes first on the class path, so its WAM_Server.properties is found before any copy
        // in the jars.
        String cp = dir + File.pathSeparator + "classes/WAM_Server.jar" + File.pathSeparator + "classes/BC118.jar";
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, "server.WAM_Server")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; ; i++) {
            try {
                // Must match server_port in the properties that the second test writes.
                new Socket("127.0.0.1", 12924).close();
                return p;
            } catch (Exception e) {
                if (i > 300)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    @Test
    void theClientLoadedThroughTheClassServerLogsOnAgainAfterTheServerWasBack() throws Exception {
        Path dir = Files.createTempDirectory("wam");
        Files.write(dir.resolve("WAM_Server.properties"),
            "server_port=12924\nserver_adress=127.0.0.1\nmodules=Quiz,Feedback,Loopback\ndebuglevel=0\n".getBytes());
        Process[] server = {server(dir)};
        try {
            client.LaunchClient.main(new String[] {"client.student.WILDStudent", "./", "pc"});
            // The logon dialog is closed so that the test can log on through startup without
            // typing.
            for (Frame f : Frame.getFrames())
                if (f.getTitle().equals("Enter logon information"))
                    f.dispose();
            client.LaunchClient.startup("127.0.0.1", 12924, "student1", "student1");
            waitFor(() -> studentClient() != null, 30);
            Object client = studentClient();
            assertTrue(client.getClass().getClassLoader() instanceof ClientClassLoader);
            // The client is ready once its main plugin is set and is the one shown.
            waitFor(() -> field(client, "mainPlugin") != null && field(client, "current") == field(client, "mainPlugin"), 30);

            server[0].destroy();
            server[0].waitFor();
            // With the server gone, the client must switch to its "disconn" page.
            waitFor(() -> "disconn".equals(page(client)), 30);
            server[0] = server(dir);
            // the client tries again after about 20 seconds
            waitFor(() -> field(client, "mainPlugin") != null && "info".equals(page(client)), 90);
            ((String[]) field(client, "args"))[1] = "1"; // no further reconnection
            Object connection = field(client, "client");
            // The connection object comes from the ClientClassLoader, so close is called through
            // reflection.
            connection.getClass().getMethod("close").invoke(connection);
            ((Frame) field(client, "mainWindow")).dispose();
        } finally {
            // Runs even when a wait fails, so no server process outlives the test; the temporary
            // directory can be deleted only after its one file.
            server[0].destroy();
            server[0].waitFor();
            Files.delete(dir.resolve("WAM_Server.properties"));
            Files.delete(dir);
        }
    }
}
