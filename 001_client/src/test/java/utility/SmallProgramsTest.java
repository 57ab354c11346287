/*
 * Runs small stand-alone programs and helpers, catching their console output through
 * TestServer.output, and checks fixed text or round-trip results.
 */
package utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.junit.jupiter.api.Test;

import static server.TestServer.output;

/** Base64Test, the DataIOStream hex dump, the Crypt round trip and UCE_Interface. */
class SmallProgramsTest {

    @Test
    void base64TestDecodesWhatItEncoded() {
        String text = output(() -> test.Base64Test.main(new String[0]));
        // Base64 turns every 3 bytes into 4 characters, so 3000 bytes encode to 4000.
        assertTrue(text.contains("enc length: 4000\nnew length: 3000\nidentical:  true"), text);
    }

    @Test
    void hexDumpShowsEveryByteWithoutThePlatformCharset() {
        // Only 0x41 prints as 'A'; 0xe4, 0x81, 0xff and the newline show as dots, and the hex
        // column is padded to the width of 16 bytes.
        assertEquals("0000  41 e4 81 ff 0a                                    A....\n",
            DataIOStream.formatBytemap(new byte[] {0x41, (byte) 0xe4, (byte) 0x81, (byte) 0xff, 0x0a}, 0, 5));
        String text = output(() -> DataIOStream.main(new String[0]));
        assertTrue(text.contains("0010  50 55 5a 5f 64 69 6e 73 78 7d 82 87 8c            PUZ_dinsx}...\n"), text);
    }

    @Test
    void cryptRoundTripRestoresTheSignedMessageAndDetectsChanges() {
        RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
        // A 1024-bit RSA key with public exponent 0x29 and prime certainty 25, made fresh on each
        // run.
        gen.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x29), new SecureRandom(), 1024, 25));
        AsymmetricCipherKeyPair keys = gen.generateKeyPair();
        RSAEngine rsa = new RSAEngine();
        BufferedBlockCipher idea = new BufferedBlockCipher(new IDEAEngine());
        byte[] message = "The World was young the mountains green".getBytes();
        byte[] signed = Crypt.blk_sign(message, new SHA1Digest(), rsa, keys);
        byte[] crypted = Crypt.blk_crypt(signed, new SecureRandom(), rsa, idea, keys.getPublic());
        byte[] decrypted = Crypt.blk_decrypt(crypted, rsa, keys, idea);
        assertArrayEquals(signed, decrypted);
        assertArrayEquals(message, Crypt.blk_verify(decrypted, new SHA1Digest(), rsa, keys.getPublic()));
        // Flipping one bit of the signed block must make verification fail, which blk_verify
        // reports with null.
        decrypted[0] ^= 1;
        assertNull(Crypt.blk_verify(decrypted, new SHA1Digest(), rsa, keys.getPublic()));
    }

    @Test
    void uceInterfaceExitsAtOnce() throws Exception {
        // A child JVM with the same java binary and class path keeps any exit of the program out
        // of the test JVM; waitFor fails the test if it runs past 30 s.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), "server.utility.UCE_Interface").start();
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }
}
