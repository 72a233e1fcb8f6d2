package Sense4;

/**
 * Stand-in for the licence dongle's helpers, beside the stand-in Elite4.
 */
public class LockUtils {

    /**
     * The bytes as upper-case hex; an empty serial gives an empty text.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
