/*
 * Presents a UML Class as a building block that is ordered by name, with a parent model that is
 * either given or derived lazily from the Model containing the class.
 */
package org.sytenia.model.breakdown.papyrus.model;

import org.eclipse.uml2.uml.Model;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IModel;

public class BuildingBlock
  extends UmlModel<org.eclipse.uml2.uml.Class>
  implements IBuildingBlock
{
  private IModel parent;

  public BuildingBlock(org.eclipse.uml2.uml.Class clazz)
  {
    super( clazz );
  }

  public BuildingBlock(IModel parent, org.eclipse.uml2.uml.Class clazz)
  {
    this( clazz );
    this.parent = parent;
  }

  @Override
  public int compareTo(IBuildingBlock bb)
  {
    // Uses String.compareTo, so ordering is case-sensitive and a null name on this block throws.
    return getName().compareTo( bb.getName() );
  }

  /**
   * @return the parent
   */
  @Override
  public IModel getParent()
  {
    // When no parent was given, a Product is built from the class's Model and cached; if the class
    // has no Model, Product's constructor rejects the null.
    if ( this.parent == null )
    {
      Model model = getUmlModel();
      this.parent = new Product( model );
    }
    return this.parent;
  }
}
