package com.quaterio.security.auth.ui;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.eclipse.swt.widgets.Display;

/**
 * This handler creates a {@code LoginDialogImpl} which is an extension of {@code AbstractLoginDialog}.
 * It generates a simple SWT Dialog.
 *
 */
public class LoginDialogFactory implements CallbackHandler {

	@Override
	public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // A new dialog is made for each request. syncExec waits until the modal dialog has closed,
        // so the callbacks are filled in when handle returns.
        Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				LoginDialogImpl dlg = new LoginDialogImpl();
				dlg.setCallbacks(callbacks);
				dlg.open();
			}
		});
	}

}
