/*
 * Checks that LocaleStoreImpl keeps a locale in Equinox secure storage and falls back to the JVM
 * default locale when the entry is missing or cannot be decrypted. It needs the framework started
 * by LoginDialogImplTest.
 */
package com.quaterio.security.auth.ui;

import static org.junit.Assert.assertEquals;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.equinox.internal.security.storage.SecurePreferencesMapper;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class LocaleStoreImplTest {

	@BeforeClass
	public static void startHost() throws Exception {
		LoginDialogImplTest.startEquinox();
	}

	@Test
	public void readsTheStoredLocaleOrTheDefault() throws Exception {
		LocaleStore store = new LocaleStoreImpl();
		store.setLocale(Locale.JAPANESE);
		// A fresh instance reads the value back, so the locale survives outside the object that
		// stored it.
		assertEquals(Locale.JAPANESE, new LocaleStoreImpl().getLocale());

		// Removing the "locale" key under node /com/quaterio leaves nothing stored, so getLocale
		// returns Locale.getDefault().
		SecurePreferencesFactory.getDefault().node("/com/quaterio").remove("locale");
		assertEquals(Locale.getDefault(), new LocaleStoreImpl().getLocale());

		// An entry encrypted by a storage module that this run lacks cannot be read
		SecurePreferencesMapper.clearDefault();
		// The default secure storage was just cleared, so the next LocaleStoreImpl loads this
		// file, written straight into the secure_storage file under the user's home; the property
		// key is the node path plus the key name.
		Properties storage = new Properties();
		storage.setProperty("/com/quaterio/locale", "org.example.keyring\tc2FsdA=,amE=");
		try (Writer writer = Files.newBufferedWriter(Path.of(System.getProperty("user.home"),
				".eclipse/org.eclipse.equinox.security/secure_storage"))) {
			storage.store(writer, null);
		}
		assertEquals(Locale.getDefault(), new LocaleStoreImpl().getLocale());
	}
}
