/*
 * Stand-in for Papyrus SysML (not served by any registry): item providers of SysML over UML, handed
 * on to EMF edit's reflective item providers.
 */
package org.eclipse.papyrus.sysml.edit.umllayer;

import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;

public class SysLMOverUMLItemProviderAdapterFactory extends ReflectiveItemProviderAdapterFactory {
}
