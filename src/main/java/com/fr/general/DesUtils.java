/*
 * Encrypts UTF-8 text with DES in ECB mode with PKCS5 padding under one fixed key, and writes the
 * cipher bytes as uppercase hex; decoding parses the hex pairs back and decrypts.
 */
package com.fr.general;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import java.nio.charset.StandardCharsets;

/**
 * DES with the text in hex: the encrypted form of plugin.xml, of licence files and of the trial
 * file.
 */
public class DesUtils {

    /**
     * Both directions share this key, so changing it leaves every file written before unreadable.
     */
    private static final byte[] KEY = "pluginfl".getBytes(StandardCharsets.US_ASCII);

    public static String encodeWithHex(String text) {
        return hex(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), "");
    }

    public static String decodeWithHex(String hex) {
        String text = hex.trim();
        // Each byte takes two hex characters, and an odd trailing character is dropped: 17
        // characters give 8 bytes.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(crypt(Cipher.DECRYPT_MODE, bytes), StandardCharsets.UTF_8);
    }

    static String hex(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The separator goes only between bytes: the bytes 0x0A and 0xFF with "-" give 0A-FF.
            sb.append(sb.length() == 0 ? "" : separator).append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static byte[] crypt(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
