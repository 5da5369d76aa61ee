/*
 * Keeps the running plug-in instance in a static field from start to stop, so getDefault returns
 * it while the bundle is active and null otherwise.
 */
package org.sytenia.model.breakdown.papyrus.ui.bonus.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the Allocations view bundle.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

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

	public static Activator getDefault() {
		return plugin;
	}
}
