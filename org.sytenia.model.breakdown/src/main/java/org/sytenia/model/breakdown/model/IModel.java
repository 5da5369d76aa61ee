/*
 * Common identity of a model: id, name and EMF URI.
 */
package org.sytenia.model.breakdown.model;

import org.eclipse.emf.common.util.URI;

/** Basic model representation. */
public interface IModel {

  String getId();

  String getName();

  URI getUri();

}
