/*
 * Starts an Atomos-hosted Equinox framework, builds the four callbacks a login module would pass
 * and hands them to LoginDialogFactory, which keeps the dialog up until authenticate accepts or
 * cancel ends it. authenticate compares the name and password callbacks with the command-line
 * arguments; on a mismatch it sets the incorrect-credentials state so the dialog asks again.
 * cancel only records a flag, which main checks after handle returns. The finally block always
 * stops the framework and waits for it.
 */
package com.quaterio.security.auth.ui.example;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.launch.Framework;

import com.quaterio.security.auth.ui.AuthCallback;
import com.quaterio.security.auth.ui.LoginCallback;
import com.quaterio.security.auth.ui.LoginDialogFactory;
import com.quaterio.security.auth.ui.LoginStateCallback;
import com.quaterio.security.auth.ui.PasswordCallback;
import com.quaterio.security.auth.ui.exceptions.LoginCanceledException;

/**
 * Logs in through the login dialog as the login module of an Eclipse application does.
 * The two arguments are the user name and the password that the example accepts.
 */
public class LoginExample {

	public static void main(String[] args) throws Exception {
		// With fewer than two arguments this throws ArrayIndexOutOfBoundsException before the
		// framework starts.
		final String user = args[0];
		// Encoded as UTF-8 bytes so it can be compared with the bytes held by PasswordCallback.
		final byte[] password = args[1].getBytes(StandardCharsets.UTF_8);

		// The Equinox framework is the host; it starts org.eclipse.equinox.security, which the
		// dialog needs for the stored language.
		Framework framework = Atomos.newAtomos().newFramework(Map.of());
		framework.start();
		try {
			final LoginStateCallback state = new LoginStateCallback(LoginStateCallback.WELCOME);
			final NameCallback name = new NameCallback("User name");
			final PasswordCallback passwordCallback = new PasswordCallback("Password", false);
			// A one-element array, because the anonymous class can only capture effectively final
			// locals yet must change the flag.
			final boolean[] canceled = { false };
			AuthCallback auth = new AuthCallback() {
				@Override
				public boolean authenticate() {
					// A null or empty password is simply wrong
					byte[] entered = passwordCallback.getPassword();
					// Arrays.equals compares contents; with args "bob pw", the name "bob" and the
					// bytes of "pw" are accepted.
					if (user.equals(name.getName()) && entered != null && entered.length > 0
							&& Arrays.equals(password, entered)) {
						return true;
					}
					state.setMessageType(LoginStateCallback.INCORRECT_CREDENTIALS);
					return false;
				}

				@Override
				public boolean cancel() {
					canceled[0] = true;
					return true;
				}
			};

			// handle returns after the dialog closes whether the login succeeded or was canceled,
			// so the flag tells them apart.
			new LoginDialogFactory().handle(new Callback[] { state, name, passwordCallback, new LoginCallback(auth) });
			if (canceled[0]) {
				// Thrown only so that the catch below prints the canceled message.
				throw new LoginCanceledException();
			}
			System.out.println("Logged in as " + name.getName());
		} catch (LoginCanceledException e) {
			System.out.println("Login canceled");
		} finally {
			framework.stop();
			// A timeout of 0 waits for the framework to stop with no time limit.
			framework.waitForStop(0);
		}
	}
}
