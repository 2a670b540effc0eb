package com.drateno.sdk.kit;

/**
 * The adapters' log: hands each line on to {@link Logger#log(String)}.
 */
public class e {

    /**
     * Has no level or tag of its own; Logger decides both.
     */
    public static void a(String message) {
        Logger.log(message);
    }
}
