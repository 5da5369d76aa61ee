/*
 * Presents any UML Element as a building block, with a name fixed at construction and a parent
 * model that is either supplied or derived lazily from the element's Model.
 */
package org.sytenia.model.breakdown.papyrus.model;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IModel;

public class ElementBlock
  extends UmlModel<Element>
  implements IBuildingBlock
{
  private final String name;
  private IModel parent;

  public ElementBlock(Element elt)
  {
    super( elt );
    // A named element contributes its name, which may be null; any other element falls back to
    // Element.toString().
    if ( elt instanceof NamedElement )
    {
      this.name = ( (NamedElement) elt ).getName();
    }
    else
    {
      this.name = elt.toString();
    }
  }

  public ElementBlock(IModel parent, Element elt)
  {
    this( elt );
    this.parent = parent;
  }

  @Override
  public String toString()
  {
    // Returns the name captured at construction, which can differ from getName() if the element is
    // renamed later.
    return this.name;
  }

  @Override
  public synchronized IModel getParent()
  {
    // Synchronized so that concurrent callers build at most one Product. If the element has no
    // Model, null is returned and the lookup is tried again on the next call.
    if ( this.parent == null )
    {
      Model model = getUmlElement().getModel();
      if ( model != null )
      {
        this.parent = new Product( model );
      }
    }
    return this.parent;
  }

  @Override
  public int compareTo(IBuildingBlock bb)
  {
    return getName().compareTo( bb.getName() );
  }

}
