/*
 * Bundles the three outcomes of a breakdown, namely the origin model, the subset and the
 * allocations, behind their interface types, after the constructor checks that each one is the
 * UML-backed class from this package.
 */
package org.sytenia.model.breakdown.papyrus.model;

import com.google.common.base.Preconditions;

import org.eclipse.uml2.uml.Model;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IBreakdownResult;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.model.ISubset;

public class BreakdownResult
  implements IBreakdownResult
{
  private final Subset subset;
  private final UmlModel<Model> origin;
  private final AllocationsModel allocations;

  /**
   * Each argument must be non-null and of the UML-backed type, or the constructor throws before
   * any field is set. The origin is checked only as some UmlModel, and the cast assumes its
   * element type is Model.
   */
  public BreakdownResult(IModel origin, ISubset subset, IAllocationsModel allocations)
  {
    Preconditions.checkNotNull( origin );
    Preconditions.checkArgument( origin instanceof UmlModel<?> );
    Preconditions.checkNotNull( subset );
    Preconditions.checkArgument( subset instanceof Subset );
    Preconditions.checkNotNull( allocations );
    Preconditions.checkArgument( allocations instanceof AllocationsModel );
    this.origin = (UmlModel<Model>) origin;
    this.subset = (Subset) subset;
    this.allocations = (AllocationsModel) allocations;
  }

  public IAllocationsModel getAllocationModel()
  {
    return this.allocations;
  }

  public IModel getOriginModel()
  {
    return this.origin;
  }

  public ISubset getSubsetModel()
  {
    return this.subset;
  }

}
