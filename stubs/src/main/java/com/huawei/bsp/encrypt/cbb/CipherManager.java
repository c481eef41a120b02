/*
 * Stand-in for the platform's encryption component: AES/GCM with the key from the stand-ins'
 * setting cipher.key (16, 24 or 32 bytes as text). The cipher text is Base64 of a fresh 12-byte
 * IV followed by the encrypted bytes; every key type and key name means that one key.
 */
package com.huawei.bsp.encrypt.cbb;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stub.StubSettings;

public final class CipherManager {
    private static final CipherManager INSTANCE = new CipherManager();

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    private CipherManager() {
    }

    public static CipherManager getInstance() {
        return INSTANCE;
    }

    public static CipherManager getInstance(int mode) {
        return INSTANCE;
    }

    public char[] encrypt(char[] plain, KeyType keyType, String keyName) throws CipherException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(toBytes(plain));
            byte[] out = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
            return Base64.getEncoder().encodeToString(out).toCharArray();
        } catch (GeneralSecurityException e) {
            throw new CipherException("cannot encrypt", e);
        }
    }

    public char[] decrypt(char[] sealed, KeyType keyType, String keyName) throws CipherException {
        try {
            byte[] in = Base64.getDecoder().decode(toBytes(sealed));
            if (in.length < IV_LENGTH) {
                throw new CipherException("cipher text too short", null);
            }
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, IV_LENGTH))
                    .doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain)).toString().toCharArray();
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new CipherException("cannot decrypt", e);
        }
    }

    /**
     * The key is read from the settings on each use, so there is nothing held to release.
     */
    public void releaseKeyInMemory() {
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        SecretKeySpec key = new SecretKeySpec(StubSettings.get("cipher.key").getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }

    private static byte[] toBytes(char[] text) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(text));
        return Arrays.copyOf(buffer.array(), buffer.limit());
    }
}
