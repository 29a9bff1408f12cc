/*
 * Checks that PasswordCallback copies the array given to setPassword, that clearPassword
 * overwrites every byte with a space and keeps the length, and that an empty prompt is rejected.
 */
package com.quaterio.security.auth.ui;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PasswordCallbackTest {

	@Test
	public void keepsItsOwnCopyAndClearsWithSpaces() {
		PasswordCallback callback = new PasswordCallback("Password", false);
		byte[] entered = { 's', 'e', 'c' };
		callback.setPassword(entered);
		entered[0] = 'x';
		assertArrayEquals(new byte[] { 's', 'e', 'c' }, callback.getPassword());

		callback.clearPassword();
		assertArrayEquals(new byte[] { ' ', ' ', ' ' }, callback.getPassword());
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsAnEmptyPrompt() {
		new PasswordCallback("", false);
	}
}
