package com.quaterio.security.auth.ui.exceptions;

import javax.security.auth.login.LoginException;

/**
 * Thrown when the user cancels the login.
 */
public class LoginCanceledException extends LoginException
{
}
