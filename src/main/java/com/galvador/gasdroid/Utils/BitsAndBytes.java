package com.galvador.gasdroid.Utils;

public class BitsAndBytes {

    /**
     * Really waits (Thread.sleep). An interrupt ends the wait early and stays flagged on the thread.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Two upper-case hex digits of the low byte, for example 0xAF gives "AF" and 0x0A gives "0A".
     */
    public static String word2hex(int value) {
        return String.format("%02X", value & 0xFF);
    }
}
