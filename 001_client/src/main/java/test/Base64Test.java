/*
 * Round-trip check of the Bouncy Castle Base64 encoder: 3000 random bytes are encoded, decoded,
 * and compared byte by byte, printing the three lengths (3000 bytes become 4000 encoded
 * characters), whether they match, and the encoded text.
 */
package test;

import java.util.Random;

import org.bouncycastle.util.encoders.Base64;

public class Base64Test
{

    public static void main(String[] args)
    {
        // Base64 Test
        byte[] original = new byte[3000];
        Random rnd = new Random();
        rnd.nextBytes(original);

        System.out.println("old length: " + original.length);
        byte[] encoded = Base64.encode(original);
        System.out.println("enc length: " + encoded.length);
        byte[] decoded = Base64.decode(encoded);
        System.out.println("new length: "+decoded.length);
        boolean ident = true;
        // Indexes decoded by the original's length, so a mismatch anywhere clears ident.
        for (int i = 0; i<original.length; i++) {
            if (original[i] != decoded[i]) {
                ident = false;
            }
        }
        System.out.println("identical:  "+ident);
        System.out.println(new String(encoded));
    }
}
