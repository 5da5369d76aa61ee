/*
 * Stand-in for EMF Transaction: the one release on Maven Central (1.1.0, 2007) calls
 * Platform.getJobManager(), which current Eclipse no longer has. An editing domain over a model set,
 * handed on to EMF edit's editing domain and command stack.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;

public interface TransactionalEditingDomain extends EditingDomain {

	interface Factory {

		Factory INSTANCE = new Factory() {
			@Override
			public TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet) {
				return new Impl(resourceSet);
			}
		};

		TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet);
	}

	class Impl extends AdapterFactoryEditingDomain implements TransactionalEditingDomain {

		Impl(ResourceSet resourceSet) {
			super(new ReflectiveItemProviderAdapterFactory(), new BasicCommandStack(), resourceSet);
		}
	}
}
