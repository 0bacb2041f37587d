package org.bradanex.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts files stored as a 12-byte IV followed by AES-GCM ciphertext and its 16-byte tag, under
 * the SHA-256 digest of the key string. A wrong key or a changed or cut file fails the tag check
 * and throws, so no wrong output is written.
 */
public class FileEncryptor {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final String key;

    public FileEncryptor(String key) {
        this.key = key;
    }

    public void decrypt(File in, File out) throws GeneralSecurityException, IOException {
        byte[] data = new byte[(int) in.length()];
        try (DataInputStream stream = new DataInputStream(new FileInputStream(in))) {
            stream.readFully(data);
        }
        if (data.length < IV_LENGTH) {
            throw new GeneralSecurityException("Encrypted file too short: " + in);
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, "AES"), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(plain);
        }
    }
}
