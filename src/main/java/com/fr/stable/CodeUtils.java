package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CodeUtils {

    /**
     * Encodes as JavaScript's encodeURIComponent does: all but letters, digits and - _ . ! ~ * ' ( ).
     */
    public static String encodeURIComponent(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes each non-ASCII character as its hex code in brackets, such as [4e2d], which the client
     * decodes.
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c > 127) {
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
