package org.sytenia.model.breakdown.model;

/** Product model. */
public interface IProduct extends IModel {

}
