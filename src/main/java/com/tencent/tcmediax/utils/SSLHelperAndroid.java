/*
 * Wraps platform crypto for byte-array and string callers: AES-CBC in both directions, Base64,
 * HMAC-MD5 and SHA-256 as lowercase hex, and SHA-256-with-RSA signature checks against a PEM
 * public key. Failures are logged and returned as an empty array, an empty string or false.
 */
package com.tencent.tcmediax.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SSLHelperAndroid {
    public static final String TAG = "SSLHelperAndroid";
    // 将字节数组转换为十六进制字符串
    public static String bytesToHex(byte[] bytes) {
        // Adding 256 maps a signed byte to 0..255, and values below 16 get a leading zero so each
        // byte is two digits: byte -1 becomes 255 and gives ff, and byte 10 gives 0a.
        StringBuffer hex = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(digital));
        }
        return hex.toString();
    }

    public static byte[] aes_cbc_encrypt(byte[] data,
                                String key,
                                String iv,
                                boolean is_encrypt){
        try {
            // Key and IV are the UTF-8 bytes of the strings, so the key must encode to 16, 24 or
            // 32 bytes and the IV to 16. A wrong length, bad padding on decrypt or any other
            // exception returns an empty array, not null.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            int javaMode = is_encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            cipher.init(javaMode, secretKey, ivParameterSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, "Error in AES CBC encryption/decryption" + e);
            return new byte[0];
        }
    }

    public static byte[] decode_base64(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }


    /**
     * With DEFAULT, encoding puts line breaks into long output and adds a trailing newline.
     */
    public static byte[] encode_base64(byte[] data) {
        return Base64.encode(data,Base64.DEFAULT);
    }

    public static String hmacMd5(String msg, String secretKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(secretKeySpec);
            // The 16 digest bytes become 32 lowercase hex characters. Only the two checked
            // exceptions are caught, so a null message or key still throws.
            byte[] digest = mac.doFinal(msg.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexStringBuilder = new StringBuilder();
            for (byte b : digest) {
                hexStringBuilder.append(String.format("%02x", b));
            }
            return hexStringBuilder.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Log.e(TAG, "Error in HMAC-MD5 calculation" + e);
            return "";
        }
    }
    public static String sha256(String base) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The 32-byte hash becomes 64 hex characters. Either failure logs and falls through to
            // the empty-string return.
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            return bytesToHex(hash); // make it printable
        }catch(NoSuchAlgorithmException e){
            Log.e(TAG, "Error in sha256(NoSuchAlgorithmException)" + e);
        }catch(UnsupportedEncodingException ue) {
            Log.e(TAG, "Error in sha256(UnsupportedEncodingException)" + ue);
        }
        return "";
    }
    public static boolean verify_rsa(byte[] data, byte[] signature, String pubKey) {
        try{
            // Only the exact PEM header followed by a newline, and the footer preceded by one, are
            // removed. What is left must be the Base64 of an X.509 SubjectPublicKeyInfo.
            pubKey = pubKey.replace("-----BEGIN PUBLIC KEY-----\n", "").replace("\n-----END PUBLIC KEY-----", "");
            Signature sign = Signature.getInstance("SHA256WithRSA");
            byte[] keyBytes = Base64.decode(pubKey, Base64.DEFAULT);
            // 生成公钥
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
            sign.initVerify(publicKey);
            sign.update(data);
            return sign.verify(signature);
        }catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "verify_rsa exception: " + e);
            return  false;
        }
    }
}
