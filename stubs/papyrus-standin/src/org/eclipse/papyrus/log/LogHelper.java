/*
 * Stand-in for Papyrus (not served by any registry): the part of LogHelper this project calls.
 */
package org.eclipse.papyrus.log;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes to the log of the plug-in it is made for. Debug messages are written only when the
 * platform runs in debug mode.
 */
public class LogHelper {

	private final Plugin plugin;

	public LogHelper(Plugin plugin) {
		this.plugin = plugin;
	}

	public boolean isDebugEnabled() {
		return Platform.inDebugMode();
	}

	public void debug(String message) {
		if (isDebugEnabled()) {
			log(IStatus.INFO, "[DEBUG] " + message, null);
		}
	}

	public void info(String message) {
		log(IStatus.INFO, message, null);
	}

	public void warn(String message) {
		log(IStatus.WARNING, message, null);
	}

	public void error(Throwable cause) {
		log(IStatus.ERROR, String.valueOf(cause.getMessage()), cause);
	}

	public void error(String message, Throwable cause) {
		log(IStatus.ERROR, message, cause);
	}

	private void log(int severity, String message, Throwable cause) {
		plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), message, cause));
	}
}
