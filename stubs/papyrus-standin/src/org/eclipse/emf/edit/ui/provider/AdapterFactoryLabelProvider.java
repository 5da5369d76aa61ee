/*
 * Stand-in for EMF edit.ui (not served by any registry): labels and images from the item providers
 * of an adapter factory.
 */
package org.eclipse.emf.edit.ui.provider;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class AdapterFactoryLabelProvider {

	/** Images made from the URLs item providers give, shared by every label provider. */
	private static final Map<URL, Image> IMAGES = new ConcurrentHashMap<URL, Image>();

	private final AdapterFactory adapterFactory;

	public AdapterFactoryLabelProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	public AdapterFactory getAdapterFactory() {
		return adapterFactory;
	}

	public String getText(Object object) {
		IItemLabelProvider provider = (IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class);
		return provider != null ? provider.getText(object) : String.valueOf(object);
	}

	public Image getImage(Object object) {
		IItemLabelProvider provider = (IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class);
		Object image = provider != null ? provider.getImage(object) : null;
		if (image instanceof URL) {
			return IMAGES.computeIfAbsent((URL) image, url -> ImageDescriptor.createFromURL(url).createImage());
		}
		return image instanceof Image ? (Image) image : null;
	}
}
