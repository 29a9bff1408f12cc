/*
 * Checks UsernameField in its two forms on a shell that is disposed after each test. With
 * DROP_DOWN, setInput chooses the name shown; otherwise it is a plain Text that ignores setInput.
 */
package com.quaterio.security.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class UsernameFieldTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void dispose() {
		shell.dispose();
	}

	@Test
	public void dropDownShowsTheFirstNewName() {
		// Expected results: "anna" for the first input; "carl" as the one name missing from the
		// previous input; "bert", the first entry, when no name is new.
		UsernameField field = new UsernameField(shell, UsernameField.DROP_DOWN);
		field.setInput(new String[] { "anna", "bert" });
		assertEquals("anna", field.getText());
		field.setInput(new String[] { "anna", "bert", "carl" });
		assertEquals("carl", field.getText());
		field.setInput(new String[] { "bert", "anna" });
		assertEquals("bert", field.getText());
	}

	@Test
	public void withoutDropDownItIsATextField() {
		UsernameField field = new UsernameField(shell, SWT.NONE);
		assertTrue(field.usernameControl instanceof Text);
		field.setText("anna");
		// The Text keeps the name typed earlier, so setInput has no visible effect here.
		field.setInput(new String[] { "bert" });
		assertEquals("anna", field.getText());

		// Without DROP_DOWN the field is still a Text, and READ_ONLY reaches it and makes it
		// non-editable.
		field = new UsernameField(shell, SWT.READ_ONLY | SWT.V_SCROLL);
		assertTrue(field.usernameControl instanceof Text);
		assertFalse(((Text) field.usernameControl).getEditable());
	}
}
