package com.drateno.advert;

/**
 * Hears what happens while an ad shows: 4 shown (or failed, with a message), 5 rewarded video
 * completed, 2 clicked, 0 closed.
 */
public interface c {

    void a(int event, String code);

    /**
     * A failed show: event 4, with the reason in message.
     */
    void a(int event, String message, String code);
}
