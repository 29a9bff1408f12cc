/*
 * Contract for saving a chosen locale and reading it back later.
 */
package com.quaterio.security.auth.ui;

import java.util.Locale;

public interface LocaleStore {

    public void setLocale(Locale locale);

    public Locale getLocale();

}
