package com.drateno.sdk.kit;

public class TimeUtils {

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * The number in the text, or 0 for empty or bad text.
     */
    public static long toLong(String text) {
        try {
            // Null input and numbers outside Long's range also give 0.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
