package com.quaterio.security.auth.ui;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class LocaleStoreImplTest {

	@BeforeClass
	public static void startHost() throws Exception {
		LoginDialogImplTest.startEquinox();
	}

	@Test
	public void readsTheStoredLocaleOrTheDefault() {
		LocaleStore store = new LocaleStoreImpl();
		store.setLocale(Locale.JAPANESE);
		assertEquals(Locale.JAPANESE, new LocaleStoreImpl().getLocale());

		SecurePreferencesFactory.getDefault().node("/com/quaterio").remove("locale");
		assertEquals(Locale.getDefault(), new LocaleStoreImpl().getLocale());
	}
}
