/*
 * Stand-in for Papyrus MARTE (not served by any registry): the static definition of the Alloc
 * profile of pathmap://Papyrus_PROFILES/MARTE.profile.uml, holding its Assign stereotype.
 */
package org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.AllocPackage;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.Assign;
import org.eclipse.uml2.uml.UMLPackage;

public class AllocPackageImpl extends EPackageImpl implements AllocPackage {

	private EClass assignEClass;

	private AllocPackageImpl() {
		super(eNS_URI, new AllocFactoryImpl());
	}

	/**
	 * Builds the package and registers it under its namespace URI.
	 */
	public static AllocPackage init() {
		// This stub always builds and registers a new package with only the Assign class, while
		// EMF-generated package classes return the package already registered under the namespace
		// URI when init runs again.
		AllocPackageImpl thePackage = new AllocPackageImpl();
		thePackage.createPackageContents();
		thePackage.createResource(eNS_URI);
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		return thePackage;
	}

	private void createPackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		assignEClass = EcoreFactory.eINSTANCE.createEClass();
		assignEClass.setName("Assign");
		assignEClass.setInstanceClass(Assign.class);
		getEClassifiers().add(assignEClass);
		createReference("base_Comment", UMLPackage.Literals.COMMENT, 1, 1);
		createReference("from", UMLPackage.Literals.ELEMENT, 0, -1);
		createReference("to", UMLPackage.Literals.ELEMENT, 0, -1);
	}

	private void createReference(String name, EClass type, int lower, int upper) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setLowerBound(lower);
		reference.setUpperBound(upper);
		reference.setOrdered(false);
		assignEClass.getEStructuralFeatures().add(reference);
	}

	@Override
	public EClass getAssign() {
		return assignEClass;
	}
}
