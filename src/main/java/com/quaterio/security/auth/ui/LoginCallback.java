/*
 * Forwards authenticate and cancel unchanged to a wrapped AuthCallback and returns its results.
 */
package com.quaterio.security.auth.ui;

import javax.security.auth.callback.Callback;

public class LoginCallback implements Callback, AuthCallback {

	/**
	 * Both methods dereference this without a null check.
	 */
	private AuthCallback loginModule;

	public LoginCallback(AuthCallback loginModule) {
		this.loginModule = loginModule;
	}

	@Override
	public boolean authenticate() {
		return loginModule.authenticate();
	}

	@Override
	public boolean cancel() {
		return loginModule.cancel();
	}
}
