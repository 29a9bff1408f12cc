package com.quaterio.security.auth.ui;

import java.io.IOException;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * An abstract implementation of {@link CallbackHandler} which gathers login credentials from a JFace GUI.<br>
 * <br>
 * {@code AbstractLoginDialog} does not implement any functionality for creating the widgets in the dialog.
 * Subclasses create the widgets for each callback type.
 */
abstract public class AbstractLoginDialog extends TitleAreaDialog implements
		CallbackHandler {
	private final static Logger LOGGER = Logger.getLogger(AbstractLoginDialog.class.getName());

	/**
	 * All callback handlers of this page.
	 */
	private Callback[] callbacks;

	/**
	 * Constructs a new {@code AbstractLoginDialog}.
	 * @param shell the parent shell
	 */
	public AbstractLoginDialog(Shell shell) {
		super(shell);
	}

	/**
	 * Called from the JAAS login module, when any callback should be handled.
	 * <br>This will display a modal login dialog on the UI thread.
	 */
	public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		// Callbacks are stored before the dialog opens, because createCallbackHandlers looks them
		// up through getCallback while the contents are built.
		this.callbacks = callbacks;
		// syncExec runs open() on the UI thread and waits for it. A JFace Dialog blocks in open()
		// until it closes, so handle returns only after the user has finished.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				LOGGER.fine("Opening the login dialog");
				AbstractLoginDialog.this.open();
				LOGGER.fine("Login dialog has been closed");
			}
		});
	}

	/**
	 * Set the specified callbacks.
	 * @param callbacks
	 */
	public void setCallbacks(Callback[] callbacks) {
		this.callbacks = callbacks;
	}
	
	/**
	 * Returns the callback for the specified callback's type.
	 * @param callbackInterface the interface of the callback to look for
	 * @return the callback or {@code null}
	 */
	protected Callback getCallback(Class<? extends Callback> callbackInterface) {
		LOGGER.fine("Searching for a callback which implements the interface '" + callbackInterface + "'");
		if (callbacks != null) {
			for (Callback callback : callbacks) {
				if (callbackInterface.isAssignableFrom(callback.getClass())) {
					return callback;
				}
			}
			LOGGER.fine("No callback for the interface '" + callbackInterface + "'");
			return null;
		} else {
			LOGGER.warning("No callback for the interface '"
					+ callbackInterface + "' found.");
		}
		return null;
	}

	/**
	 * Creates the widgets for gathering the credentials.
	 */
	protected void createCallbackHandlers(Composite parent) {
		LOGGER.fine("Creating the callback handlers");
		// Widgets are added to the parent in this order, which fixes their rows in the grid. Each
		// create method gets null when no matching callback was passed.
		createLoginStateHandler(parent, (LoginStateCallback) getCallback(LoginStateCallback.class));
		createNameHandler(parent, (NameCallback) getCallback(NameCallback.class));
		createPasswordHandler(parent, (PasswordCallback) getCallback(PasswordCallback.class));
		createLoginHandler(parent, (AuthCallback) getCallback(AuthCallback.class));
	}
	
	/**
	 * Creates the callback handler for the login state message.
	 * @param parent
	 * @param callback
	 */
	abstract protected void createLoginStateHandler(Composite parent, LoginStateCallback callback);

	/**
	 * Creates the callback handler for the user name.
	 * @param parent - the parent composite
	 * @param callback
	 */
	abstract protected void createNameHandler(Composite parent, NameCallback callback);

	/**
	 * Creates the callback handler for the password.
	 * @param parent
	 * @param callback
	 */
	abstract protected void createPasswordHandler(Composite parent, PasswordCallback callback);

	/**
	 * Creates the callback handler for the login and cancel buttons.
	 * @param parent
	 * @param callback
	 */
	abstract protected void createLoginHandler(Composite parent, AuthCallback callback);

}
