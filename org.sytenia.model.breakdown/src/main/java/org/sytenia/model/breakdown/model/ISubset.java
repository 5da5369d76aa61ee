package org.sytenia.model.breakdown.model;

/** Subset model. */
public interface ISubset extends IModel {

}
