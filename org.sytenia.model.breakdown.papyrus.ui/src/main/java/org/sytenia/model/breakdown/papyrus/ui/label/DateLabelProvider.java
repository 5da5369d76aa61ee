package org.sytenia.model.breakdown.papyrus.ui.label;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.eclipse.swt.graphics.Image;
import org.sytenia.model.breakdown.job.LogEntry;

/**
 * Label provider showing the date of a log entry.
 *
 */
public class DateLabelProvider extends StatusLabelProvider {

	/**
	 * Utility object to format status date.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("HH:mm.ss.SSS");

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getText(final Object element) {
		// The element must be a LogEntry. Any other type throws ClassCastException.
		LogEntry entry = (LogEntry) element;
		// Minutes and seconds are separated by a dot, so a time can read 14:05.09.042.
		return dateFormat.format(entry.getDate());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage(final Object element) {
		// Returns null so this column shows no status icon. The foreground colour is still
		// inherited.
		return null;
	}

}
