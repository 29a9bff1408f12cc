package com.quaterio.security.auth.ui;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

/**
 * Holds which message the dialog shows, one of the four constants below. setLabels reads it on
 * every refresh, so a value changed through setMessageType appears at the next refresh. Any other
 * value leaves the message unchanged.
 */
public class LoginStateCallback implements Callback, Serializable
{
	/** Index of the {@link #messageType} when the login dialog should show a welcome message. */
	public final static int     WELCOME                     = 0;
    /** Index of the {@link #messageType} when the login dialog should show that the credentials are incorrect. */
    public final static int     INCORRECT_CREDENTIALS       = 1;
    /** Index of the {@link #messageType} when the login dialog should show that the database is unavailable. */
    public final static int     DB_UNREACHABLE              = 2;
    /** Index of the {@link #messageType} when a user want to log on while he already is logged on. */
    public final static int     USER_ALREADY_LOGGED_IN      = 3;

    /**Holds which message should be displayed to the user.
    Possible values are one of the constants defined in this class.*/					
    private int              messageType;  

    public LoginStateCallback(int loginState)
    {
    	messageType = loginState;
    }

    public int getLoginState()
    {
    	return messageType;
    }

    public void setMessageType(int messageType)
    {
    	this.messageType = messageType;
    }

}
