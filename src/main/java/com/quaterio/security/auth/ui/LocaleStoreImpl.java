package com.quaterio.security.auth.ui;

import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Keeps the locale as a language tag under node NODE_PATH, key LOCALE_KEY, in the default secure
 * preferences. Storage failures are logged, not thrown.
 */
public class LocaleStoreImpl implements LocaleStore {

	private static final String LOCALE_KEY = "locale";
	private static final String NODE_PATH = "/com/quaterio";
	private final static Logger LOGGER = Logger.getLogger(LocaleStoreImpl.class.getName());

	public void setLocale(Locale locale) {
		storeLocale(locale);
	}

	public Locale getLocale() {
		return getStoredLocale();
	}

	/**
	 * locale must not be null, because toLanguageTag is called on it.
	 */
	protected void storeLocale(Locale locale) {
		LOGGER.fine("Storing the locale: " + locale);
		try {
			// Secure preference store
			ISecurePreferences securePreferences = SecurePreferencesFactory.getDefault();

			ISecurePreferences node = securePreferences.node(NODE_PATH);
			// The final false stores the value unencrypted. flush writes the node to storage.
			node.put(LOCALE_KEY, locale.toLanguageTag(), false);
			node.flush();
			
			LOGGER.finer("Successfully saved the currently selected locale to the secure store");

		} catch (StorageException e) {
			LOGGER.log(Level.WARNING, "Exception while storing the locale", e);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Exception while storing the locale", e);
		}
	}

	protected Locale getStoredLocale() {
		LOGGER.fine("Loading the locale from the secure store");
		try {
			// Secure preference store
			ISecurePreferences prefs = SecurePreferencesFactory.getDefault();

			ISecurePreferences node = prefs.node(NODE_PATH);
			LOGGER.finer("Trying to access the secure store '" + NODE_PATH);

			// A missing key yields null, which matches no tag, so the default locale is returned.
			// A StorageException returns the default locale too.
			return getLocale(node.get(LOCALE_KEY, null));
		} catch (StorageException e) {
			LOGGER.log(Level.WARNING, "Exception while loading the locale", e);
		}
		return getDefaultLocale();
	}

	/**
	 * Matches only an identical tag. For example, "en-US" does not match a locale tagged "en".
	 */
	private Locale getLocale(String localeString) {
		for (Locale locale : Locale.getAvailableLocales()) {
			if (locale.toLanguageTag().equals(localeString)) {
				return locale;
			}
		}
		return getDefaultLocale();
	}

	protected Locale getDefaultLocale() {
		return Locale.getDefault();
	}

}
