package com.quaterio.security.auth.ui;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * The UsernameField is a superset of the Combo and Text widget.
 */
public class UsernameField extends Composite {

	public static final int		DROP_DOWN = 1 << 28;

	protected Widget			usernameControl;

	protected int				style;
	
	private Set<SelectionListener> selectionListeners = new HashSet<SelectionListener>();
	
	/**
	 * Passes each event to the listeners added through addSelectionListener. Order is unspecified
	 * and null entries are skipped.
	 */
	protected SelectionListener selectionListener = new SelectionListener() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			for (SelectionListener listener : selectionListeners) {
				if (listener != null) {
					listener.widgetSelected(e);
				}
			}
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			for (SelectionListener listener : selectionListeners) {
				if (listener != null) {
					listener.widgetDefaultSelected(e);
				}
			}
		}
	};

	/**
	 * @param parent - the parent widget
	 * @param style the style bits of the widget; any {@link #DROP_DOWN} bit creates a combo,
	 *     otherwise a text field is created.
	 */
	public UsernameField(Composite parent, int style) {
		// The composite itself gets SWT.NONE. From the caller's style only the READ_ONLY and
		// DROP_DOWN bits are read, and the inner control always gets SWT.BORDER.
		super(parent, SWT.NONE);
		this.style = style;
		this.setLayout(new FillLayout());

		createContent();
	}

	protected void createContent() {
		int style = SWT.BORDER;

		if ((this.style & SWT.READ_ONLY) != 0) {
			style |= SWT.READ_ONLY;
		}

		// DROP_DOWN shares no bit with the text styles, so READ_ONLY or scroll bits keep a text field.
		if ((this.style & DROP_DOWN) != 0) {
			usernameControl = new Combo(this, style);
			((Combo)usernameControl).addSelectionListener(selectionListener);
		} else {
			usernameControl = new Text(this, style);
			((Text)usernameControl).addSelectionListener(selectionListener);
		}
	}

	/**
	 * Reads from whichever control createContent made.
	 */
	public String getText() {
		if (usernameControl instanceof Combo) {
			return ((Combo)usernameControl).getText();
		} else {
			return ((Text)usernameControl).getText();
		}
	}

	public void setText(String text) {
		if (usernameControl instanceof Combo) {
			((Combo)usernameControl).setText(text);
		} else {
			((Text)usernameControl).setText(text);
		}
	}

	/**
	 * Sets the user names of the combo and selects the first new one.
	 * @param usernames
	 */
	public void setInput(String[] usernames) {
		// Has no effect on a text field. It selects the first new name; for example, old {a, b}
		// and new {a, b, c} shows "c". If no name is new, the first one is shown. An empty array
		// leaves the text unchanged.
		if (usernameControl instanceof Combo) {
			Combo combo = (Combo)usernameControl;
			String[] items = combo.getItems();
			combo.setItems(usernames);
			
			// find the difference
			int diffIndex = findDiff(items, usernames);
			if (diffIndex >= 0 && diffIndex < usernames.length) {
				combo.setText(usernames[diffIndex]);
				combo.select(diffIndex);
			} else if (usernames.length > 0) {
				combo.setText(usernames[0]);
				combo.select(0);
			}
		}
	}

	/**
	 * Finds the first entry of the new items which is not contained in the old items.
	 * @param items - the "old" values
	 * @param newItems - the new values
	 * @return the index in the newItems array of the first entry missing in items.
	 * In case that items includes all elements of newItems, -1 is returned.
	 */
	protected int findDiff(String[] items, String[] newItems) {
		// Compares every new item with every old one. A null new item never matches, so its index
		// is returned.
		for (int i=0; i < newItems.length; i++) {
			String item = newItems[i];
			boolean found = false;
			for (String oldItem : items) {
				if (item != null && item.equals(oldItem)) {
					found = true;
				}
			}
			if (!found) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Adding the same listener twice keeps only one entry.
	 */
	public void addSelectionListener(SelectionListener listener) {
		selectionListeners .add(listener);
	}
	
}
