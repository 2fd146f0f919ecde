/*
 * Picks one language table for the date-picker labels from the device's default locale, then keeps
 * it for reuse.
 */
package com.app.tanklib.datepicker.bizs.languages;

import java.util.Locale;

public abstract class DPLManager {
    public static DPLManager sLanguage = null;

    public static DPLManager getInstance() {
        // Decided once: CN for language code "zh", EN otherwise. Later locale changes go unseen
        // while sLanguage is set.
        if (sLanguage == null) {
            String language = Locale.getDefault().getLanguage().toLowerCase();
            if (language.equals("zh")) { //CN
                sLanguage = new CN();
            } else { //EN
                sLanguage = new EN();
            }
        }
        return sLanguage;
    }

    public abstract String[] titleWeek();

    public abstract String[] titleMonth();

    public abstract String titleEnsure();

    public abstract String titleBC();
}
