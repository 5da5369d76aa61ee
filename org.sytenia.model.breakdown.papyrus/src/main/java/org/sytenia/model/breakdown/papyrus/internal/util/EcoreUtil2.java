/*
 * Static helpers that take an EClass's full feature lists, inherited features included, and return
 * filtered views of them using predicate instances shared by every call.
 */
package org.sytenia.model.breakdown.papyrus.internal.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.sytenia.model.breakdown.papyrus.internal.predicate.IsContaiment;
import org.sytenia.model.breakdown.papyrus.internal.predicate.IsEditableFeature;

public final class EcoreUtil2
{
  private EcoreUtil2()
  {
  }

  /**
   * Each predicate is created once when the class loads and is reused by every call below.
   */
  private static Predicate<EAttribute> updatableAttributes = new IsEditableFeature<EAttribute>();
  private static Predicate<EReference> updatableReferences = new IsEditableFeature<EReference>();
  private static Predicate<EReference> isContainment = new IsContaiment();

  public static Iterable<EAttribute> getUpdatableAttributes(EClass eClass)
  {
    // Iterables.filter returns a lazy view, so the predicate runs only when the result is iterated
    // and always sees the EClass's current feature list.
    return Iterables.filter( eClass.getEAllAttributes(), updatableAttributes );
  }

  public static Iterable<EReference> getContainmentReferences(EClass eClass)
  {
    // A reference must pass IsEditableFeature first and then IsContaiment to appear in the result.
    return Iterables.filter( Iterables.filter( eClass.getEAllReferences(), updatableReferences ), isContainment );
  }
}
