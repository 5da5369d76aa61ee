package org.sytenia.model.breakdown.papyrus.ui.label;

import org.eclipse.swt.graphics.Image;
import org.sytenia.model.breakdown.job.LogEntry;

/**
 * Label provider showing the message of a log entry.
 *
 */
public class MessageLabelProvider extends StatusLabelProvider {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getText(final Object element) {
		// The element must be a LogEntry. Any other type throws ClassCastException.
		LogEntry entry = (LogEntry) element;
		return entry.getMessage();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage(final Object element) {
		// Returns null so the message column shows no inherited status icon.
		return null;
	}

}
