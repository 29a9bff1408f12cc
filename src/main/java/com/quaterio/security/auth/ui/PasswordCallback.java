package com.quaterio.security.auth.ui;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

/**
 * Callback for a password request.
 */
public class PasswordCallback implements Callback, Serializable {

	/**
	 * Prompt to be displayed when requesting the password.
	 */
	private String prompt;

	/**
	 * Indicating whether the input of the password should be
	 * echo'ed on the UI.
	 */
	private boolean echoOn;
	
	/**
	 * Input password.
	 */
	private byte[] inputPassword;

	/**
	 * Construct a PasswordCallback with a prompt 
	 * and a boolean specifying whether the password
	 * should be displayed as input is being typed. 
	 *
	 * @param prompt the prompt used to request the password. 
	 * @param echoOn true if the password should displayed as it is being input.
	 */
	public PasswordCallback(String prompt, boolean echoOn) {
		// A null or empty prompt is rejected.
		if (prompt == null || prompt.length() == 0)
			throw new IllegalArgumentException();

		this.prompt = prompt;
		this.echoOn = echoOn;
	}

	/**
	 * Get the prompt.
	 *
	 * @return the prompt.
	 */
	public String getPrompt() {
		return prompt;
	}
	
	/**
	 * Return whether the password should be displayed as it is being input.
	 *
	 * @return true if the password should be displayed as it is being input,
	 * 		false otherwise. 
	 */
	public boolean isEchoOn() {
		return echoOn;
	}

	/**
	 * Set the retrieved password.
	 *
	 * @param password the retrieved password, 
	 *			which may be null.
	 */
	public void setPassword(byte[] password) {
		// The array is copied so that later changes by the caller do not alter the stored
		// password. getPassword also returns copies.
		inputPassword = (password == null ? null : password.clone());
	}

	/**
	 * Get the retrieved password, as a clone of the retrieved password.
	 *
	 * @return the retrieved password, which may be null.
	 */
	public byte[] getPassword() {
		return (inputPassword == null ? null : inputPassword.clone());
	}

	/**
	 * Clear the retrieved password.
	 *
	 */
	public void clearPassword() {
		if (inputPassword != null) {
			// Overwrite the password bytes with spaces
			for (int counter = 0; counter < inputPassword.length; counter++) {
				// The bytes are overwritten, not dropped, so the array keeps its length and stays
				// non-null. Afterwards getPassword returns spaces. Copies already handed out are
				// not cleared.
				inputPassword[counter] = (byte) ' ';
			}
		}
	}

}
