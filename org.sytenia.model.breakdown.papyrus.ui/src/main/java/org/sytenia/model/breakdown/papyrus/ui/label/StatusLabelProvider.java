package org.sytenia.model.breakdown.papyrus.ui.label;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.sytenia.model.breakdown.job.LogEntry;
import org.sytenia.model.breakdown.papyrus.ui.Activator;

/**
 * Proper status icon depending on situation.
 *
 */
public class StatusLabelProvider extends ColumnLabelProvider {

	/**
	 * Key for the "debug" color.
	 */
	private static final String COLOR_DEBUG = "debug";
	/**
	 * Key for the "information" color.
	 */
	private static final String COLOR_INFO = "info";
	/**
	 * Key for the "warning" color.
	 */
	private static final String COLOR_WARN = "warn";
	/**
	 * Key for the "error" color.
	 */
	private static final String COLOR_ERROR = "error";

	/**
	 * The color registry.
	 */
	private final ColorRegistry registry;

	/**
	 * Builds a new status label provider.
	 */
	public StatusLabelProvider() {
		// Initializes the color registry
		registry = JFaceResources.getColorRegistry();

		// The JFace colour registry is shared, so a key is only added when it is missing. Colours
		// that are already registered are never overwritten.
		Color color = registry.get(COLOR_DEBUG);
		if (color == null) {
			registry.put(COLOR_DEBUG, new RGB(0, 128, 0));
		}
		color = registry.get(COLOR_INFO);
		if (color == null) {
			registry.put(COLOR_INFO, new RGB(0, 0, 128));
		}
		color = registry.get(COLOR_WARN);
		if (color == null) {
			registry.put(COLOR_WARN, new RGB(128, 64, 0));
		}
		color = registry.get(COLOR_ERROR);
		if (color == null) {
			registry.put(COLOR_ERROR, new RGB(128, 0, 0));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getText(final Object element) {
		// Returns empty text so the status column shows only the icon. Subclasses override this to
		// show text.
		return "";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage(final Object element) {
		LogEntry entry = (LogEntry) element;

		// getStatus() must not return null, because a switch on null throws NullPointerException.
		switch (entry.getStatus()) {
		case OK:
			// The job was succesfully executed
			return Activator.getImage("icons/status/ok.gif");
		case CANCEL:
			// The job was canceled
			return Activator.getImage("icons/status/cancel.gif");
		case DEBUG:
			return Activator.getImage("icons/status/debug.gif");
		case INFO:
			return Activator.getImage("icons/status/info.png");
		case WARN:
			return Activator.getImage("icons/status/warning.gif");
		case ERROR:
			return Activator.getImage("icons/status/error.gif");
		// A status not listed here gets the default image, which is normally none.
		default:
			return super.getImage(element);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Color getForeground(final Object element) {
		LogEntry entry = (LogEntry) element;

		switch (entry.getStatus()) {
		// OK has no colour key of its own and reuses the info colour. CANCEL likewise reuses the
		// warning colour.
		case OK:
			// The job was succesfully executed
			return registry.get(COLOR_INFO);
		case CANCEL:
			// The job was canceled
			return registry.get(COLOR_WARN);
		case DEBUG:
			return registry.get(COLOR_DEBUG);
		case INFO:
			return registry.get(COLOR_INFO);
		case WARN:
			return registry.get(COLOR_WARN);
		case ERROR:
			return registry.get(COLOR_ERROR);
		default:
			// A status not listed here falls back to the default foreground.
			return super.getForeground(element);
		}
	}

}
