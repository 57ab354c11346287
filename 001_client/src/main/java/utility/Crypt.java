/*
 * Signs, hybrid-encrypts, decrypts and verifies byte blocks with caller-supplied Bouncy Castle
 * engines, and includes a self-test. A message is meant to pass through blk_sign, blk_crypt,
 * blk_decrypt and blk_verify in that order. Signing appends an RSA-processed digest. Encryption
 * enciphers the signed block under a fresh random symmetric key and appends that key, encrypted
 * with the recipient's public key. The two reverse steps strip these trailers from the end again.
 * Each method re-initialises the cipher objects it is given, so the same engine instances can be
 * passed to all four calls.
 */
package utility;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;

public class Crypt {

	public static final String VERSION="2.0.0001";
		
	public static final int ASYMKEYLEN = 1024;
	/**
	 * Length in bytes of the random symmetric key. It sizes both the clear key that blk_cryptpre
	 * appends and the trailing slice that blk_cryptpost encrypts.
	 */
	public static final int SYMKEYLEN = 16;
	
	public static byte [] blk_sign(byte input[], Digest digest, AsymmetricBlockCipher asymCipher, AsymmetricCipherKeyPair aliceKeyPair){
		
		digest.update(input,0,input.length);
		byte hash[]=new byte[digest.getDigestSize()];
		digest.doFinal(hash,0);
		    				    		
		// Processing the digest with the private key yields the signature block, which blk_verify
		// recovers with the public key.
		asymCipher.init(true, aliceKeyPair.getPrivate());
		try{
			hash=asymCipher.processBlock(hash, 0, hash.length);
		}catch(Exception e){
			e.printStackTrace();
			// Returns null when the RSA step fails, and every caller in main checks for null.
			return null;
		}
		
		// The result is the unchanged input followed by the signature block, so blk_verify finds
		// the signature by counting its fixed size back from the end.
		byte output[]=new byte[input.length+hash.length];
		for (int i=0; i<input.length; i++){
			output[i]=input[i];
		}
		for (int i=0; i<hash.length; i++){
			output[input.length+i]=hash[i];			
		}
		return output;
	}

	public static byte [] blk_cryptpre(byte input[], Random randomizer, BufferedBlockCipher symCipher){
		int success=0;
		
		byte key[]=new byte[SYMKEYLEN];
		randomizer.nextBytes(key);
		KeyParameter tmpkey=new KeyParameter(key);
		symCipher.init(true, tmpkey);
		// The pad is 1 to 8 bytes long, never 0, so that the length byte, the input and the pad
		// fill whole 8-byte blocks, as the unpadded BufferedBlockCipher requires. For example, a
		// 100-byte input gives (100+1)%8=5, so the pad is 3 bytes and 104 bytes are enciphered.
		byte pad[]=new byte[8-(input.length+1)%8];
		randomizer.nextBytes(pad);
		// The extra SYMKEYLEN bytes at the end receive the clear key, which blk_cryptpost replaces
		// with its encrypted form; 100 input bytes give 104+16=120.
		byte output[]=new byte[input.length+1+pad.length+SYMKEYLEN];

		// The pad length is enciphered first so blk_decrypt can strip the pad afterwards. success
		// carries the write offset, since each call returns the number of bytes it wrote.
		success=symCipher.processByte((byte)pad.length, output, 0);
		success+=symCipher.processBytes(input, 0, input.length, output, success);
		success+=symCipher.processBytes(pad, 0, pad.length, output, success);
		try{
			// doFinal writes out the last buffered block.
			symCipher.doFinal(output, success);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		for (int i=0, j=input.length+1+pad.length; i<SYMKEYLEN; i++, j++){
			output[j]=key[i];
		}

		return output;
	}

	public static byte [] blk_cryptpost(byte input[], AsymmetricBlockCipher asymCipher, CipherParameters bobPubKey){

		asymCipher.init(true,bobPubKey);
		// The clear key is replaced by an RSA block of getOutputBlockSize bytes. With the 512-bit
		// key used in main that is 64 bytes, so 120 bytes become 104+64=168.
		int keylen=asymCipher.getOutputBlockSize();
		byte output[]=new byte[input.length+keylen-SYMKEYLEN];
		byte key[]=null;
		try{
			// The last SYMKEYLEN bytes, which hold the clear key from blk_cryptpre, are encrypted
			// with the recipient's public key.
			key=asymCipher.processBlock(input, input.length-SYMKEYLEN, SYMKEYLEN);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		for (int i=0; i<input.length-SYMKEYLEN; i++){
			output[i]=input[i];
		}
		for (int i=0, j=output.length-keylen; i<keylen; i++, j++){
			output[j]=key[i];
		}

		return output;
	}
	
	public static byte [] blk_crypt(byte input[], Random randomizer, AsymmetricBlockCipher asymCipher, BufferedBlockCipher symCipher, CipherParameters bobPubKey){

		// The symmetric step runs first; then its key is sealed with RSA, so the result ends with
		// exactly one RSA block.
		byte output[]=blk_cryptpost(blk_cryptpre(input,randomizer,symCipher),asymCipher,bobPubKey);
		return output;
	}

	
	public static byte [] blk_decrypt(byte input[], AsymmetricBlockCipher asymCipher, AsymmetricCipherKeyPair aliceKeyPair, BufferedBlockCipher symCipher){

		asymCipher.init(false, aliceKeyPair.getPrivate());
		// For decryption the trailing block is one input block long, matching the block that
		// blk_cryptpost appended, and it decrypts to the symmetric key.
		int keyl=asymCipher.getInputBlockSize();
		byte key[]=null;
		try{
			key=asymCipher.processBlock(input, input.length-keyl, keyl);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		KeyParameter tmpkey=new KeyParameter(key);
		symCipher.init(false, tmpkey);
		int success=0;
		// Everything before the RSA block is the symmetric ciphertext.
		byte deciph[]=new byte[input.length-keyl];
		success=symCipher.processBytes(input, 0, deciph.length, deciph, 0);
		try{
			symCipher.doFinal(deciph, success);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		// The first deciphered byte is the pad length. Dropping it together with that many
		// trailing bytes leaves the original input; for example, 104 bytes with pad 3 give 100.
		byte output[]=new byte[deciph.length-(int)deciph[0]-1];
		for (int i=0; i<output.length; i++){
			output[i]=deciph[i+1];
		}

		return output;
	}
	
	public static byte [] blk_verify(byte input[], Digest digest, AsymmetricBlockCipher asymCipher, CipherParameters bobPubKey){
		
		asymCipher.init(false, bobPubKey);
		int keyl=asymCipher.getInputBlockSize();
		byte hash[]=null;
		try{
			// The trailing block decrypts with the public key to the digest that blk_sign
			// processed.
			hash=asymCipher.processBlock(input, input.length-keyl, keyl);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		   
		// The hash is recomputed over everything except the signature block.
		digest.update(input,0,input.length-keyl);
		byte truehash[]=new byte[digest.getDigestSize()];
		digest.doFinal(truehash,0);
		    
		// The recovered block may be shorter than the recomputed digest. In that case the extra
		// leading digest bytes must be zero and the remaining bytes must match one for one. Any
		// mismatch returns null.
		int diff=truehash.length-hash.length;
		for (int i=0; i<diff; i++){
			if (truehash[i]!=0){
				return null;
			}
		}
		for (int i=0; i<hash.length; i++){
			if (hash[i]!=truehash[i+diff]){
				return null;
			}
		}
		
		// On success the signed data is returned without its signature block.
		byte output[]=new byte[input.length-keyl];
		for (int i=0; i<output.length; i++){
			output[i]=input[i];
		}		
		return output;
	}
		
	/**
	 * @param args the command line arguments
	 */
	public static void main (String[] args) {

		// Runs a round trip through all four steps for every length from 100 to 79999 bytes,
		// repeated 999 times, and compares each result with a copy. The first failure reruns that
		// length through showdetailed and exits with status 1.
		System.out.println("Generating keys");
				
		RSAKeyPairGenerator pGen = new RSAKeyPairGenerator();
		// A 512-bit modulus makes every RSA block in this test 64 bytes long.
		RSAKeyGenerationParameters genParam = new RSAKeyGenerationParameters(
				BigInteger.valueOf(0x29), // public key exponent
				new SecureRandom(), // pseudorandom number generator
				512, // bit strength of the modulus
				25); // probability that the modulus is prime:
		// "certainty = 1 - (1/2)^N", increase N for greater certainty
		pGen.init(genParam);
		AsymmetricCipherKeyPair keyPair = pGen.generateKeyPair();

		AsymmetricBlockCipher asymCipher = new RSAEngine();
		// IDEA works on 8-byte blocks, which matches the padding that blk_cryptpre computes for
		// this unpadded BufferedBlockCipher.
		BufferedBlockCipher symCipher = new BufferedBlockCipher(new IDEAEngine());
		Digest digest = new SHA1Digest();
		Random randomizer=new SecureRandom();
		
		for (int k=1; k<1000; k++) {
			for (int i=100; i<80000; i++) {
				byte message[]=new byte[i];
				byte copy[]=new byte[i];
				System.out.print(""+k+"/"+i+": ");
				randomizer.nextBytes(message);
				for (int j=0; j<i; j++) {
					copy[j]=message[j];
				}
				System.out.print("Signing ");
				message=blk_sign(message, digest, asymCipher, keyPair);
				if (message==null) {
					System.out.println("failure!");
					showdetailed(i);
					System.exit(1);
				}
				System.out.print("Crypting ");
				message=blk_crypt(message, randomizer, asymCipher, symCipher, keyPair.getPublic());
				if (message==null) {
					System.out.println("failure!");
					showdetailed(i);
					System.exit(1);
				}
				System.out.print("Decrypting ");
				message=blk_decrypt(message, asymCipher, keyPair, symCipher);
				if (message==null) {
					System.out.println("failure!");
					showdetailed(i);
					System.exit(1);
				}
				System.out.print("Verifying ");
				message=blk_verify(message, digest, asymCipher, keyPair.getPublic());
				if (message==null) {
					System.out.println("failure!");
					showdetailed(i);
					System.exit(1);
				}
				System.out.print("Testing ");
				boolean ok=true;
				for (int j=0; j<i; j++) {
					if (message[j]!=copy[j]){
						ok=false;
					}
				}
				System.out.println("OK = "+ok);
				if (!ok){
					showdetailed(i);
					System.exit(1);
				}
			}
		}
	}
	
	/**
	 * Reruns one length with freshly generated keys and an all-zero message of i bytes, printing a
	 * 32-bytes-per-line dump after each step. It does not reuse the failing message or its keys.
	 */
	public static void showdetailed(int i){
		
		System.out.println("Generating keys");
		
		RSAKeyPairGenerator pGen = new RSAKeyPairGenerator();
		RSAKeyGenerationParameters genParam = new RSAKeyGenerationParameters(
				BigInteger.valueOf(0x29), // public key exponent
				new SecureRandom(), // pseudorandom number generator
				512, // bit strength of the modulus
				25); // probability that the modulus is prime:
		// "certainty = 1 - (1/2)^N", increase N for greater certainty
		pGen.init(genParam);
		AsymmetricCipherKeyPair keyPair = pGen.generateKeyPair();
		
		AsymmetricBlockCipher asymCipher = new RSAEngine();
		BufferedBlockCipher symCipher = new BufferedBlockCipher(new IDEAEngine());
		Digest digest = new SHA1Digest();
		Random randomizer=new SecureRandom();
		
		byte message[]=new byte[i];
		System.out.print(""+i+": ");
		for (int j=0; j<i; j++) {
			message[j]=0;
		}
		System.out.println("Signing ");
		message=blk_sign(message, digest, asymCipher, keyPair);
		if (message==null) {
			System.out.println("failure!");
			System.exit(1);
		}
		System.out.println(DataIOStream.formatBytemap(message,0,message.length,32));
		System.out.println("Crypting ");
		message=blk_crypt(message, randomizer, asymCipher, symCipher, keyPair.getPublic());
		if (message==null) {
			System.out.println("failure!");
			System.exit(1);
		}
		System.out.println(DataIOStream.formatBytemap(message,0,message.length,32));
		System.out.println("Decrypting ");
		message=blk_decrypt(message, asymCipher, keyPair, symCipher);
		if (message==null) {
			System.out.println("failure!");
			System.exit(1);
		}
		System.out.println(DataIOStream.formatBytemap(message,0,message.length,32));
		System.out.println("Verifying ");
		message=blk_verify(message, digest, asymCipher, keyPair.getPublic());
		if (message==null) {
			System.out.println("failure!");
			System.exit(1);
		}
		System.out.println(DataIOStream.formatBytemap(message,0,message.length,32));
		System.out.println("Testing ");
	}
}
