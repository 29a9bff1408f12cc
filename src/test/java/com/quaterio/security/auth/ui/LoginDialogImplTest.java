/*
 * Drives LoginDialogImpl through one callback array whose AuthCallback counts its calls and is
 * steered by rejectWith, failure and cancelCloses, which each test sets before acting. Tests open
 * the dialog without blocking, act as a user by setting the text fields and firing the default
 * button's Selection event, then read back the callbacks, messages and widget state. The stored
 * language lives in secure storage, so the Equinox framework is started once for all tests. Before
 * each test the stored and the default locale are both set to English so that label texts are
 * predictable.
 */
package com.quaterio.security.auth.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;

import org.apache.felix.atomos.Atomos;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

import com.quaterio.security.auth.ui.messages.Messages;

/**
 * Drives the login dialog as a login module's callbacks and a user do.
 */
public class LoginDialogImplTest {

	/**
	 * Shared with LocaleStoreImplTest through startEquinox and started at most once; it is never
	 * stopped here.
	 */
	private static Framework framework;

	private final LoginStateCallback state = new LoginStateCallback(LoginStateCallback.WELCOME);
	private final NameCallback name = new NameCallback("User name");
	private final PasswordCallback password = new PasswordCallback("Password", false);
	private int authenticateCalls;
	private int cancelCalls;
	/** What authenticate() does: the state it sets and returns false, or -1 to accept. */
	private int rejectWith = -1;
	/**
	 * When non-null, authenticate counts the call and then throws this, which takes the dialog
	 * down its error path.
	 */
	private RuntimeException failure;
	/**
	 * Returned by cancel(); false tells the dialog to stay open when the window is closed.
	 */
	private boolean cancelCloses = true;
	/**
	 * The order is state, name, password, login, and the same array goes both to handle and to
	 * setCallbacks.
	 */
	private final Callback[] callbacks = { state, name, password, new LoginCallback(new AuthCallback() {
		@Override
		public boolean authenticate() {
			authenticateCalls++;
			if (failure != null) {
				throw failure;
			}
			// The state's message type is set before returning false, so the dialog can show the
			// message for that type.
			if (rejectWith >= 0) {
				state.setMessageType(rejectWith);
			}
			// Accepts only when rejectWith is negative, which is its initial value.
			return rejectWith < 0;
		}

		@Override
		public boolean cancel() {
			cancelCalls++;
			return cancelCloses;
		}
	}) };
	private LoginDialogImpl dialog;

	/** Starts the Equinox framework, the host that the secure storage needs, once for all tests. */
	@BeforeClass
	public static synchronized void startEquinox() throws Exception {
		// The null check inside a synchronized method keeps a single framework when both test
		// classes call this.
		if (framework == null) {
			framework = Atomos.newAtomos().newFramework(Map.of());
			framework.start();
		}
	}

	@Before
	public void storeEnglish() {
		// Both the stored locale and the default are set, so the dialog is English whichever one
		// it reads.
		new LocaleStoreImpl().setLocale(Locale.ENGLISH);
		Locale.setDefault(Locale.ENGLISH);
	}

	@After
	public void closeDialog() {
		// Stays null when a test fails before opening a dialog.
		if (dialog != null) {
			dialog.close();
		}
	}

	private LoginDialogImpl open() {
		return open(new LoginDialogImpl());
	}

	private LoginDialogImpl open(LoginDialogImpl newDialog) {
		dialog = newDialog;
		// Without blocking, open() returns at once and the test can work on the widgets on the
		// same thread.
		dialog.setBlockOnOpen(false);
		dialog.setCallbacks(callbacks);
		dialog.open();
		return dialog;
	}

	private void login(String user, String pass) {
		dialog.nameText.setText(user);
		dialog.passwordText.setText(pass);
		// Notifying Selection on the default button with an empty Event stands in for a click,
		// with no event loop needed.
		dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void loginFillsTheCallbacksAndClosesWithOk() throws Exception {
		dialog = new LoginDialogImpl();
		// handle opens the dialog and blocks until it closes, so the login is queued with
		// asyncExec to run once handle's event loop is running.
		Display.getDefault().asyncExec(() -> login("alice", "secret"));
		dialog.handle(callbacks);

		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals("alice", name.getName());
		assertArrayEquals("secret".getBytes(StandardCharsets.UTF_8), password.getPassword());
		assertEquals(1, authenticateCalls);
	}

	@Test
	public void rejectedLoginKeepsTheDialogOpenWithTheStateMessage() {
		open();
		rejectWith = LoginStateCallback.INCORRECT_CREDENTIALS;
		login("alice", "wrong");
		// INCORRECT_CREDENTIALS shows Login_Message_Retry, while DB_UNREACHABLE below shows
		// Login_Message_Error.
		assertEquals(Messages.get().Login_Message_Retry, dialog.getMessage());
		assertTrue(dialog.nameText.isEnabled());
		assertTrue(dialog.passwordText.isEnabled());
		assertTrue(dialog.getShell().getDefaultButton().isEnabled());

		rejectWith = LoginStateCallback.DB_UNREACHABLE;
		login("alice", "secret");
		assertEquals(Messages.get().Login_Message_Error, dialog.getMessage());

		// A thrown exception's message becomes the error message and the inputs are enabled again;
		// the three attempts give three authenticate calls.
		failure = new IllegalStateException("Directory offline");
		login("alice", "secret");
		assertEquals("Directory offline", dialog.getErrorMessage());
		assertEquals(3, authenticateCalls);
		assertFalse(dialog.getShell().isDisposed());
		assertTrue(dialog.nameText.isEnabled());
		assertTrue(dialog.passwordText.isEnabled());
		assertTrue(dialog.getShell().getDefaultButton().isEnabled());
	}

	@Test
	public void closingTheWindowCancels() {
		// With cancel returning false, the first close leaves the shell alive; the second close
		// returns true, giving CANCEL and a null shell.
		cancelCloses = false;
		open().getShell().close();
		assertEquals(1, cancelCalls);
		assertFalse(dialog.getShell().isDisposed());

		cancelCloses = true;
		dialog.getShell().close();
		assertEquals(2, cancelCalls);
		assertEquals(Window.CANCEL, dialog.getReturnCode());
		assertNull(dialog.getShell());
	}

	@Test
	public void choosingALanguageRelabelsAndIsStored() {
		open();
		assertEquals("User name", dialog.usernameLabel.getText());
		Combo combo = null;
		// The combo is found by scanning the language label's siblings; if there were several, the
		// last one would win.
		for (Control control : dialog.languageLabel.getParent().getChildren()) {
			if (control instanceof Combo) {
				combo = (Combo) control;
			}
		}
		combo.select(combo.indexOf("Deutsch"));
		// select() alone does not run the listeners, so Selection is sent by hand.
		combo.notifyListeners(SWT.Selection, new Event());

		assertEquals("Benutzername", dialog.usernameLabel.getText());
		assertEquals("Anmelden", dialog.getShell().getDefaultButton().getText());
		assertEquals("Anmeldung", dialog.getShell().getText());
		assertEquals(Locale.GERMAN, new LocaleStoreImpl().getLocale());
		dialog.close();

		// The default is English again, yet the reopened dialog shows German, so the stored locale
		// takes precedence over the default.
		Locale.setDefault(Locale.ENGLISH);
		open();
		assertEquals("Passwort", dialog.passwordLabel.getText());
		dialog.close();

		LoginDialogImpl withoutLanguage = new LoginDialogImpl();
		withoutLanguage.setShowLanguageSelection(false);
		// With the language selection hidden, languageLabel is never created.
		assertNull(open(withoutLanguage).languageLabel);
	}
}
