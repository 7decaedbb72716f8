/*
 * Holds three int codes, named for browser, clipboard and toast actions, as shared constants.
 */
package com.bellafen.tools;

public class GuihbpsCandL {
    public static final int TPPLAY_BROWSER = 16;
    public static final int TPPLAY_CLIPBOARD = 17;
    public static final int TPPLAY_TOAST = 20;
}
