/*
 * Robolectric unit tests for the static crypto and encoding helpers of SSLHelperAndroid: AES-CBC
 * round trips, HMAC-MD5 and SHA-256 against known vectors, RSA signature checks and Base64. Each
 * test calls the helpers directly with fixed inputs or a freshly generated key, so the tests share
 * only the TEXT constant.
 */
package com.tencent.tcmediax.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SSLHelperAndroidTest {
    /**
     * 18 bytes of UTF-8 plaintext, shared by the AES and RSA tests; the 32-byte ciphertext
     * assertion depends on this length.
     */
    private static final byte[] TEXT = "effect player data".getBytes(StandardCharsets.UTF_8);

    @Test
    public void aesCbcRoundTripAndBadKey() {
        // The boolean picks the direction: true encrypts here and false decrypts below, with the
        // same 16-character key and IV strings.
        byte[] sealed = SSLHelperAndroid.aes_cbc_encrypt(TEXT, "0123456789abcdef", "fedcba9876543210", true);
        assertEquals(32, sealed.length); // 18 bytes padded to two blocks
        assertArrayEquals(TEXT, SSLHelperAndroid.aes_cbc_encrypt(sealed, "0123456789abcdef", "fedcba9876543210", false));
        // A 5-character key is not accepted, and the helper is expected to report that as an empty
        // array rather than throw.
        assertEquals(0, SSLHelperAndroid.aes_cbc_encrypt(TEXT, "short", "fedcba9876543210", true).length);
    }

    @Test
    public void digestsMatchKnownVectors() {
        // RFC 2104 test case 2; FIPS 180-2 "abc"
        assertEquals("750c783e6ab0b503eaa86e310a5db738", SSLHelperAndroid.hmacMd5("what do ya want for nothing?", "Jefe"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", SSLHelperAndroid.sha256("abc"));
        // Each byte becomes two lowercase digits with a leading zero: 0 gives 00, -1 read unsigned
        // gives ff, 10 gives 0a.
        assertEquals("00ff0a", SSLHelperAndroid.bytesToHex(new byte[] {0, -1, 10}));
    }

    @Test
    public void rsaVerifiesOnlyUntamperedData() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(TEXT);
        byte[] signature = signer.sign();
        // trim drops the newline Base64.DEFAULT appends, so the footer line follows the body
        // directly.
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT).trim()
                + "\n-----END PUBLIC KEY-----";

        assertTrue(SSLHelperAndroid.verify_rsa(TEXT, signature, pem));
        byte[] tampered = TEXT.clone();
        // Flipping the lowest bit of the first byte changes the digest, so the same signature must
        // fail.
        tampered[0] ^= 1;
        assertFalse(SSLHelperAndroid.verify_rsa(tampered, signature, pem));
        assertFalse(SSLHelperAndroid.verify_rsa(TEXT, signature, "not a key"));
    }

    @Test
    public void base64RoundTrip() {
        byte[] encoded = SSLHelperAndroid.encode_base64("hello".getBytes(StandardCharsets.UTF_8));
        // 5 bytes make two 3-byte groups, the last one byte short, so 8 characters with one '='
        // pad; the trailing newline must also be accepted by decode_base64.
        assertEquals("aGVsbG8=\n", new String(encoded, StandardCharsets.US_ASCII));
        assertEquals("hello", new String(SSLHelperAndroid.decode_base64(encoded), StandardCharsets.UTF_8));
    }
}
