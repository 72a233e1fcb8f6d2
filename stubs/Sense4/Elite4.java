package Sense4;

/**
 * Stand-in for the driver of the licence dongle, a device these machines lack. No dongle is
 * attached, so it reads no serial: an empty one.
 */
public class Elite4 {

    public static byte[] readElite4Serial() {
        return new byte[0];
    }
}
