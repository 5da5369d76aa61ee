package org.sytenia.model.breakdown.papyrus.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Activator of the breakdown UI bundle: gives access to the breakdown OSGi services and to the
 * bundle's images.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.sytenia.model.breakdown.papyrus.ui";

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

	/**
	 * Returns the registered service of the given type, or null when none is registered.
	 */
	public <T> T getOsgiService(Class<T> clazz) {
		BundleContext context = getBundle().getBundleContext();
		ServiceReference<T> reference = context.getServiceReference(clazz);
		return reference == null ? null : context.getService(reference);
	}

	/**
	 * Returns the image at the given path of this bundle, shared through the plug-in's image
	 * registry.
	 */
	public static Image getImage(String path) {
		ImageRegistry registry = getDefault().getImageRegistry();
		Image image = registry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
			registry.put(path, descriptor);
			image = registry.get(path);
		}
		return image;
	}
}
