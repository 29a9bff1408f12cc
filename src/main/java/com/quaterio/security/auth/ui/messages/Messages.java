package com.quaterio.security.auth.ui.messages;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access the message strings properly based on the currently active
 * locale. 
 */
public class Messages
{
	
	/** The name of the resource bundle holding the messages. */
	protected static final String BUNDLE_NAME = "com.quaterio.security.auth.ui.messages.messages";

	//Instance Vars
	/** The message that is displayed in the Login dialog. */
	public String Login_Message;
	
	/** The message that is displayed in the Login dialog when a user re-tries login. */
	public String Login_Message_Retry;
	
	/** The login error message. */
	public String Login_Message_Error;
	
	/** The message when user is already logged in. */
	public String Login_Message_UserAlreadyLoggedIn;
	
	/** The Username label. */
	public String Username;
	
	/** The Password label. */
	public String Password;
	
	/** The Role label. */
	public String Role;
	
	/** The Superuser label. */
	public String Superuser;
	
	/** The Admin label. */
	public String Admin;
	
	/** The Language label. */
	public String Language;
	
	/** The Login button. */
	public String Login;
	
	/** The Cancel button. */
	public String Cancel;
	
	/** The Forgot Password button. */
	public String Forgot_Password;
	
	/** The title to use for Forgot Password dialog. */
	public String ForgotPasswordDialog_Title;
	
	/** The message to use for Forgot Password dialog. */
	public String ForgotPasswordDialog_Message;
	
	/** The OK button. */
	public String OK;
	
	/** The title to use for Login Dialog. */
	public String LoginDialog_Title;
	
	/** The unknown username message. */
	public String UnknownUsername;

	/** The resource unavailable message. */
	public String ResourceUnavailable;
	
	/** The empty resource message. */
	public String ResourceEmpty;
	
	/** The unable to write password. */
	public String UnableToWritePassword;
	
	/** The message template bundle missing. */
	public String MessageTemplateBundleMissing;
	
	/** The incorrect mail receiver address. */
	public String IncorrectMailReceiverAddress;
	
	/** The incorrect mail configuration. */
	public String IncorrectMailConfiguration;
	
	/** The internal error. */
	public String InternalError;
	
	/** The mail address not set. */
	public String MailAddressNotSet;
	
	/** The password reset failed title. */
	public String PasswordResetFailedTitle;

	protected Messages() 
	{
	}

	/**
	 * Get the instance of this class, preferring a MessagesImpl subclass if present.
	 * 
	 * @return the filled messages, or null if they could not be created
	 */
	public static Messages get()
	{
		// The fields are always read from those declared on Messages, so a MessagesImpl class only
		// changes which object runs the lookup.
		final Class<?> clazz = Messages.class;
		try
		{
			// If MessagesImpl cannot be found or created, or its lookup throws, the plain Messages
			// fallback runs. A missing bundle fails again there, and that MissingResourceException
			// reaches the caller.
			final Class<?> implClazz = Class.forName(Messages.class.getName() + "Impl"); //$NON-NLS-1$
			final Messages nls = (Messages) implClazz.newInstance();
			return (Messages) nls.internalGet(clazz);
		}
		catch (Exception e)
		{
			try
			{
				return (Messages) new Messages().internalGet(clazz);
			}
			catch (InstantiationException e1)
			{
				e1.printStackTrace();
			}
			catch (IllegalAccessException e1)
			{
				e1.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Creates an instance of the given class and fills its public String
	 * fields from the resource bundle.
	 * 
	 * @param clazz the class to instantiate
	 * @return the filled instance
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	private <T> T internalGet(final Class<T> clazz) throws InstantiationException, IllegalAccessException
	{
		final ClassLoader loader = clazz.getClassLoader();
		// The locale is fixed when get() is called, so changing the default locale afterwards
		// needs a new get().
		final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), loader);
		T result = clazz.newInstance();
		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++)
		{
			// Bundle keys must match field names exactly, for example the key
			// "Login_Message_Retry".
			final String fieldName = fields[i].getName();
			try
			{
				// Only public instance fields are filled, which leaves the static BUNDLE_NAME
				// untouched.
				if (!Modifier.isPublic(fields[i].getModifiers()) || Modifier.isStatic(fields[i].getModifiers()))
				{
					continue;
				}
				Object value = null;

				try
				{
					// Public fields that are not Strings keep their default value.
					if (String.class.isAssignableFrom(fields[i].getType()))
					{
						value = bundle.getString(fieldName);
					}
					if (value != null)
					{
						fields[i].setAccessible(true);
						fields[i].set(result, value);
					}
				}
				catch (MissingResourceException mre)
				{
					// A missing key leaves the field as an empty string rather than null. The
					// rethrow is swallowed by the outer catch, so the remaining fields are
					// still filled.
					fields[i].setAccessible(true);
					fields[i].set(result, "");
					throw mre;

				}
			}
			catch (Exception ex)
			{
				// ignore
			}
		}
		return result;
	}
}
