/*
 * Checks FileEncryptor against the bundled Beat Wave template file. The test key must give back
 * raw/beatwave.mp4 byte for byte. A wrong key, a file without its last 100 bytes, or a file
 * shorter than the 12-byte IV must each throw GeneralSecurityException.
 */
package org.bradanex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileEncryptorTest {

    /**
     * Resolved against the working directory, so the tests must run from the module root.
     */
    private static final File LOGGER = new File("src/main/assets/Effects/Beat Wave/logger");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decryptsTheTemplateClipWithTheAppsKey() throws Exception {
        File out = folder.newFile();
        new FileEncryptor("YOUR_FILE_KEY").decrypt(LOGGER, out);
        assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/beatwave.mp4").toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void wrongKeyOrCutFileThrows() throws Exception {
        File out = folder.newFile();
        assertThrows(GeneralSecurityException.class, () -> new FileEncryptor("OTHER_KEY").decrypt(LOGGER, out));

        byte[] data = Files.readAllBytes(LOGGER.toPath());
        File cut = folder.newFile();
        // Cutting the end removes the tag and part of the ciphertext, so the GCM tag check fails.
        Files.write(cut.toPath(), Arrays.copyOf(data, data.length - 100));
        assertThrows(GeneralSecurityException.class, () -> new FileEncryptor("YOUR_FILE_KEY").decrypt(cut, out));
        // 5 bytes is shorter than the 12-byte IV, so decrypt throws before it sets up a cipher.
        Files.write(cut.toPath(), Arrays.copyOf(data, 5));
        assertThrows(GeneralSecurityException.class, () -> new FileEncryptor("YOUR_FILE_KEY").decrypt(cut, out));
    }
}
