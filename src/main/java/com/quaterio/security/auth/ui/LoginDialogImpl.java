package com.quaterio.security.auth.ui;

import com.quaterio.security.auth.ui.messages.Messages;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A JFace implementation of a login dialog.
 */
public class LoginDialogImpl extends AbstractLoginDialog implements CallbackHandler {
	private final static Logger LOGGER = Logger.getLogger(LoginDialogImpl.class.getName());

	// Objects used for widgets
	protected Text passwordText;
	protected UsernameField nameText;
	protected byte[] passwordHash;

	protected Label languageLabel;
	protected Label passwordLabel;
	protected Label usernameLabel;

	protected AuthCallback loginCallback;
	protected LoginStateCallback loginStateCallback;

	private LocaleStore localeStore;

	private boolean showLanguageSelection = true;

	public LoginDialogImpl() {
		// The active shell may be null when no window has focus; the dialog then gets its own
		// top-level shell.
		super(Display.getDefault().getActiveShell());

		// Using style along with the modal
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		localeStore = new LocaleStoreImpl();

		// The stored locale becomes the JVM default before any widget or label text is created.
		Locale.setDefault(localeStore.getLocale());
		LOGGER.finer("Initializing login dialog");
	}

	@Override
	protected void createCallbackHandlers(Composite parent) {
		super.createCallbackHandlers(parent);
		// setLabels runs after every handler exists, so all the labels receive text.
		setLabels();
		// Set the texts for each element
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// The separator is created before the button bar, so it sits above it and spans the full
		// width.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData separatorGridData = new GridData(GridData.FILL_HORIZONTAL);
		separator.setLayoutData(separatorGridData);

		return super.createButtonBar(parent);
	}

	/**
	 * Only the Login (OK) button is created. The CANCEL_ID lookups in okPressed therefore find
	 * nothing, and cancelPressed is reached only through handleShellCloseEvent.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Let the button bar span the whole width
		((GridData) parent.getLayoutData()).grabExcessHorizontalSpace = true;
		((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;
		// Place the button at the right side of the parent
		Button okButton = createButton(parent, IDialogConstants.OK_ID, Messages.get().Login, true);
		((GridData) okButton.getLayoutData()).grabExcessHorizontalSpace = false;
		((GridData) okButton.getLayoutData()).horizontalAlignment = SWT.END;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		LOGGER.fine("Creating the login dialog area");
		Composite dialogarea = (Composite) super.createDialogArea(parent);
		dialogarea.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create the composite to be returned
		Composite composite = new Composite(dialogarea, SWT.NONE);

		// default grid layout
		GridLayout compositeLayout = new GridLayout(2, false);
		// This is a two-column grid: labels go in the first column and inputs in the second, with
		// 20 px above and below.
		compositeLayout.marginHeight = 20;
		composite.setLayout(compositeLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Creates the callback handlers
		createCallbackHandlers(composite);

		// The flag is read only while the contents are created, so it must be set before open().
		if (showLanguageSelection) {
			// Create the label for locale selection
			languageLabel = new Label(composite, SWT.NONE);

			// Create the combo box which scrolling through the different locales
			ComboViewer localeCombo = new ComboViewer(composite, SWT.READ_ONLY);

			localeCombo.getControl().setLayoutData(new GridData(SWT.FILL,
					SWT.CENTER, true, false));
			localeCombo.setContentProvider(ArrayContentProvider.getInstance());
			localeCombo.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					Locale locale = (Locale) element;
					String localeString = locale.getDisplayLanguage(locale);
					// Some languages name themselves in lower case, for example "français" becomes
					// "Français".
					localeString = localeString.substring(0, 1).toUpperCase() + localeString.substring(1);
					return localeString;
				}
			});

			// Get the set of desired Locales
			localeCombo.setInput(getLocales("en", "zh", "fr", "it", "de", "fi", "ja", "no", "pt", "ru", "es", "sv"));

			// The default may be missing from the combo, for example "en-US" when only the tag
			// "en" is offered. The combo then shows no selection.
			Locale defaultLocale = Locale.getDefault();
			localeCombo.setSelection(new StructuredSelection(defaultLocale));
			// Writes the default back to the store and refreshes the labels.
			setLocale(defaultLocale);

			localeCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					ISelection selection = event.getSelection();
					if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
						Object o = ((IStructuredSelection) selection).getFirstElement();
						if (o instanceof Locale) {
							setLocale((Locale) o);
						}
					}
				}
			});
			setLabels();
		}
		return composite;
	}

	/**
	 * Keeps the available locales whose tag equals one of the strings exactly, so "zh" does not
	 * match "zh-CN". Set order, and so combo order, is unspecified.
	 */
	private Set<Locale> getLocales(String... locales) {
		Set<Locale> result = new HashSet<Locale>();

		// Get all the Locales
		for (Locale locale : Locale.getAvailableLocales()) {
			// Go through each Locale and compare it with each locale string
			for (String l : locales) {
				if (locale.toLanguageTag().equals(l)) {
					result.add(locale);
				}
			}
		}
		return result;
	}

	protected void resetLocaleInitialization() {
		// Clear the cached NLS suffixes so that messages are loaded for the new locale
		try {
			Field field = NLS.class.getDeclaredField("nlSuffixes");
			field.setAccessible(true);
			field.set(null, null);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException
				| IllegalAccessException e) {
			LOGGER.fine("Could not reset language");
		}
	}

	/**
	 * The choice is persisted and becomes the JVM-wide default, so every later Locale.getDefault()
	 * in the process sees it.
	 */
	protected void setLocale(Locale locale) {
		localeStore.setLocale(locale);
		Locale.setDefault(locale);
		setLabels();
		resetLocaleInitialization();
	}

	@Override
	protected void createPasswordHandler(Composite composite, PasswordCallback callback) {

		// Create label based on the type of callback requested from the system
		passwordLabel = new Label(composite, SWT.NONE);

		// Get the widget to contain the object
		passwordText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));

		passwordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				try {
					// Runs on every edit. passwordHash stays null until the first edit, so logging
					// in with an untouched field sets a null password.
					passwordHash = passwordText.getText().getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void createNameHandler(Composite composite, NameCallback callback) {
		usernameLabel = new Label(composite, SWT.NONE);
		nameText = new UsernameField(composite,
				SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		nameText.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		nameText.setFocus();
	}

	@Override
	protected void createLoginStateHandler(Composite composite, LoginStateCallback callback) {
		// Kept for setLabels, which reads the login state on every refresh.
		this.loginStateCallback = callback;
	}

	@Override
	protected void createLoginHandler(Composite composite, AuthCallback callback) {
		loginCallback = callback;
	}

	/**
	 * NameCallback and PasswordCallback must be among the callbacks. authenticate runs on the UI
	 * thread with the inputs disabled. Success closes the dialog with OK; failure waits, refreshes
	 * the message and re-enables the inputs. An exception shows its message in the title area and
	 * re-enables the inputs as well.
	 */
	@Override
	protected void okPressed() {

		// Log the user name, never the password
		LOGGER.finer("User " + nameText.getText() + " entered a password");

		// Disabling the widgets
		nameText.setEnabled(false);
		passwordText.setEnabled(false);
		// Disable the buttons as well
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}

		if (getButton(IDialogConstants.CANCEL_ID) != null) {
			getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
		}

		((NameCallback) getCallback(NameCallback.class)).setName(nameText.getText());
		((PasswordCallback) getCallback(PasswordCallback.class)).setPassword(passwordHash);
		try {
			boolean authenticated = loginCallback.authenticate();
			if (authenticated) {
				super.okPressed();
			} else {
				// Add a 1 second pause before trying again
				try {
					// Blocks the UI thread for 1000 ms, so the next attempt cannot start sooner.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Shows the message for the current login state, for example the retry warning for
				// INCORRECT_CREDENTIALS.
				setLabels();
				
				// Enabled the widgets
				nameText.setEnabled(true);

				passwordText.setEnabled(true);

				// Enable the buttons
				if (getButton(IDialogConstants.OK_ID) != null) {
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				}
				if (getButton(IDialogConstants.CANCEL_ID) != null) {
					getButton(IDialogConstants.CANCEL_ID).setEnabled(true);
				}
			}
		} catch (Exception e) {
			// Log this exception to the error log
			LOGGER.log(Level.SEVERE, "Exception during authentication", e);
			// Displays the error in the message composite
			String localizedMessage = e.getLocalizedMessage();
			if (localizedMessage != null) {
				setErrorMessage(localizedMessage);
			} else {
				setErrorMessage("Authentication system unavailable");
			}
			// Enable the widgets again, so that the user can retry
			nameText.setEnabled(true);
			passwordText.setEnabled(true);
			if (getButton(IDialogConstants.OK_ID) != null) {
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		}
	}

	@Override
	protected void cancelPressed() {

		// The dialog closes only when the callback's cancel returns true. Without a login callback
		// the process exits.
		if (loginCallback != null) {
			if (loginCallback.cancel()) {
				super.cancelPressed();
			}
		}
		else {
			LOGGER.severe("Login callback must not be null");
			System.exit(0);
		}
	}

	/**
	 * Closing the shell is handled like pressing the Cancel button.
	 */
	@Override
	protected void handleShellCloseEvent() {
		cancelPressed();
		// The dialog is closed only if the callback's cancel allowed it
		if (getShell() == null) {
			super.handleShellCloseEvent();
		}
	}

	/**
	 * This can run before the widgets exist or after they are disposed; each one is checked first.
	 * The relayout lets translated texts of a different length fit.
	 */
	public void setLabels() {
		if (usernameLabel != null && !usernameLabel.isDisposed()) {
			usernameLabel.setText(Messages.get().Username);
		}

		if (passwordLabel != null && !passwordLabel.isDisposed()) {
			passwordLabel.setText(Messages.get().Password);
		}

		if (languageLabel != null && !languageLabel.isDisposed()) {
			languageLabel.setText(Messages.get().Language);
		}

		Composite composite = (Composite) getDialogArea();
		if (composite != null && !composite.isDisposed()) {
			composite.layout(true);
		}

		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null && !okButton.isDisposed()) {
			okButton.setText(Messages.get().Login);
		}

		Composite buttonComposite = (Composite) getButtonBar();
		if (buttonComposite != null && !buttonComposite.isDisposed()) {
			buttonComposite.layout(true);
		}

		if (getShell() != null && !getShell().isDisposed()) {
			getShell().setText(Messages.get().LoginDialog_Title);

			// A LoginStateCallback must be present. The shell already exists while the contents
			// are built, so this line runs then too. An unknown state leaves the previous message
			// in place.
			int messageType = loginStateCallback.getLoginState();
			// set message
			if (messageType == LoginStateCallback.WELCOME) {
				this.setTitle(Messages.get().LoginDialog_Title);
				this.setMessage(Messages.get().Login_Message, IMessageProvider.INFORMATION);
			} else if (messageType == LoginStateCallback.INCORRECT_CREDENTIALS) {
				this.setMessage(Messages.get().Login_Message_Retry, IMessageProvider.WARNING);
			} else if (messageType == LoginStateCallback.DB_UNREACHABLE) {
				this.setMessage(Messages.get().Login_Message_Error, IMessageProvider.ERROR);
			} else if (messageType == LoginStateCallback.USER_ALREADY_LOGGED_IN) {
				this.setMessage(Messages.get().Login_Message_UserAlreadyLoggedIn, IMessageProvider.WARNING);
			}
			getShell().setFocus();
		}
	}

	/**
	 * Returns the flag that decides whether the language row is built.
	 */
	public boolean isShowLanguageSelection() {
		return showLanguageSelection;
	}

	/**
	 * Allows to show or hide the language selection combo box.
	 * <p>
	 * The combo box is shown by default.
	 * @param showLanguageSelection
	 */
	public void setShowLanguageSelection(boolean showLanguageSelection) {
		// Takes effect only if called before the dialog contents are created.
		this.showLanguageSelection = showLanguageSelection;
	}

}
