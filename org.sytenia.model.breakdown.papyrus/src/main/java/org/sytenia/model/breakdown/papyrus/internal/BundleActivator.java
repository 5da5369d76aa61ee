/*
 * Holds the running plug-in in a static field that is set after the superclass starts and cleared
 * before it stops, so getDefault gives null outside that span; getBundleId reads the bundle's
 * symbolic name.
 */
package org.sytenia.model.breakdown.papyrus.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the Papyrus implementation bundle; its preference store holds the breakdown
 * preferences.
 */
public class BundleActivator extends AbstractUIPlugin {

	private static BundleActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static BundleActivator getDefault() {
		return plugin;
	}

	public String getBundleId() {
		return getBundle().getSymbolicName();
	}
}
