package com.quaterio.security.auth.ui;

import javax.security.auth.callback.Callback;

/**
 * A callback interface for authentication handling.
 */
public interface AuthCallback extends Callback {

	/**
	 * Method which is called by the login dialog, when the Login button is pressed.
	 * @return {@code true} when the user has been authenticated
	 */
	boolean authenticate();

	/**
	 * Method which is called by the login dialog, when the Cancel button is pressed.
	 * <br>
	 * The callback must return, whether the dialog should be canceled.
	 * @return {@code true} in case that the dialog should be closed,
	 *         {@code false} when the dialog should not be closed
	 */
	boolean cancel();

}
