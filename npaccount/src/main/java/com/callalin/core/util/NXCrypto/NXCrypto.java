/*
 * Turns request bodies into IV-prefixed AES-GCM output and back, keyed by an npsn, and makes hex
 * HMAC-SHA256 signatures. encrypt and decrypt share the key derivation in cipher, so both sides
 * must pass the same npsn and type. NONE returns the given array itself.
 */
package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Enciphers Bolt bodies and answers. AES runs in GCM mode with a 128-bit key taken from the
 * SHA-256 of the npsn; the random 12-byte IV leads the output, so a wrong key or plain text fails
 * to decrypt with an exception.
 */
public class NXCrypto {
    private static final int IV_LENGTH = 12;
    private static final SecureRandom random = new SecureRandom();

    public byte[] encrypt(byte[] data, NXToyCryptoType type, long key) {
        if (type == NXToyCryptoType.NONE) {
            return data;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV for every call, because GCM must not reuse an IV under the same key.
            random.nextBytes(iv);
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
            // The output is the IV followed by the ciphertext with its 16-byte tag; a 100-byte
            // body gives 12 + 100 + 16 = 128 bytes.
            byte[] output = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
            System.arraycopy(cipherText, 0, output, IV_LENGTH, cipherText.length);
            return output;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Fail to encrypt.", e);
        }
    }

    public byte[] decrypt(byte[] data, NXToyCryptoType type, long key) {
        if (type == NXToyCryptoType.NONE) {
            return data;
        }
        try {
            // Reads the IV back from the first 12 bytes and deciphers the rest; any changed byte
            // fails the tag check and throws.
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH)).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Fail to decrypt.", e);
        }
    }

    public static String encodeHmacSha256ToHexString(String key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        // getBytes uses the platform charset, which is UTF-8 on Android; the result is 64
        // lowercase hex characters.
        mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
        return NXByteUtil.bytesToHexString(mac.doFinal(data.getBytes()));
    }

    private static Cipher cipher(int mode, long key, byte[] iv) throws GeneralSecurityException {
        // Hashes the npsn's decimal text, so npsn 42 keys from the SHA-256 of "42", cut to its
        // first 16 bytes for AES-128.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(Long.toString(key).getBytes());
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
