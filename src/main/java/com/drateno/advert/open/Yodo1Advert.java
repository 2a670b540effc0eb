package com.drateno.advert.open;

import com.drateno.sdk.kit.k;

public class Yodo1Advert {

    /**
     * Volatile, so a later reader on any thread sees what setPrivacy stored.
     */
    private static volatile k privacy = new k(false, false, false);

    public static void setPrivacy(k privacySettings) {
        privacy = privacySettings;
    }

    /**
     * The privacy that the game set; until it sets one, no consent and no reporting.
     */
    public static k getPrivacy() {
        return privacy;
    }
}
