/*
 * Holds a UML Model that stores allocations between building blocks of a product and a subset,
 * plus an in-memory, insertion-ordered set of allocation wrappers. The three-argument
 * addAllocation writes to the UML side: it finds or creates a target package, adds an owned
 * Comment there, and applies a MARTE Assign to it whose from/to lists point at the two blocks' UML
 * elements. It then records the wrapper through the one-argument overload. That overload on its
 * own adds only to the set, so the set and the UML content stay in step only through the
 * three-argument path.
 */
package org.sytenia.model.breakdown.papyrus.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.AllocFactory;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.Assign;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.sytenia.model.breakdown.model.IAllocation;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IBuildingBlock;

public class AllocationsModel
  extends UmlModel<Model>
  implements IAllocationsModel
{

  private final Product product;
  private final Subset subset;
  /**
   * LinkedHashSet keeps insertion order and drops duplicates according to Allocation's equals,
   * which UmlModel bases on the comment's ID, then its URI.
   */
  private final Set<IAllocation> allocations;

  public AllocationsModel(Model allocationModel, Product origin, Subset subset)
  {
    super( allocationModel );
    this.product = origin;
    this.subset = subset;
    this.allocations = Sets.newLinkedHashSet();
  }

  @Override
  public Subset getSubsetModel()
  {
    return this.subset;
  }

  @Override
  public Product getProductModel()
  {
    return this.product;
  }

  /**
   * Returns a snapshot that cannot be modified; later additions do not appear in it.
   */
  public Set<? extends IAllocation> getAllAllocation()
  {
    return ImmutableSet.copyOf( allocations );
  }

  public void addAllocation(IAllocation allocation)
  {
    Preconditions.checkNotNull( allocation );
    // Only Allocation instances are accepted, so every stored entry wraps a UML Comment.
    Preconditions.checkArgument( allocation instanceof Allocation );
    this.allocations.add( allocation );
  }

  public void addAllocation(String rootPackageName, IBuildingBlock from, IBuildingBlock to)
  {
    Preconditions.checkNotNull( from );
    Preconditions.checkNotNull( to );

    Element elt;
    // A null package name puts the comment directly on the Model. Otherwise an owned Package with
    // that name is reused, or a nested package is created when no member has that name or the
    // member is not a Package.
    if ( rootPackageName == null )
    {
      elt = this.getUmlElement();
    }
    else
    {
      NamedElement packageModel = this.getUmlElement().getOwnedMember( rootPackageName );
      if ( packageModel == null || !( packageModel instanceof org.eclipse.uml2.uml.Package ) )
      {
        elt = this.getUmlElement().createNestedPackage( rootPackageName );
      }
      else
      {
        elt = packageModel;
      }
    }
    Element fromElt = null;
    Element toElt = null;
    // The runtime class of from picks the branch, and to is cast to the same class, so it must
    // match or a ClassCastException is thrown. Any other block type leaves both elements null and
    // fails the checks below.
    if ( from instanceof BuildingBlock )
    {
      BuildingBlock fromBB = (BuildingBlock) from;
      BuildingBlock toBB = (BuildingBlock) to;
      fromElt = fromBB.getUmlElement();
      toElt = toBB.getUmlElement();
    }
    else if ( from instanceof ElementBlock )
    {
      ElementBlock fromBB = (ElementBlock) from;
      ElementBlock toBB = (ElementBlock) to;
      fromElt = fromBB.getUmlElement();
      toElt = toBB.getUmlElement();
    }
    Preconditions.checkNotNull( fromElt );
    Preconditions.checkNotNull( toElt );
    Comment comment = elt.createOwnedComment();
    // The wrapper is built before the body is set so that its toString can supply the comment
    // text.
    Allocation alloc = new Allocation( comment, from, to );
    comment.setBody( alloc.toString() );
    Assign assign = AllocFactory.eINSTANCE.createAssign();
    assign.setBase_Comment( comment );
    assign.getFrom().add( fromElt );
    assign.getTo().add( toElt );
    // The Assign is added as a root object of the resource that holds the target package or model,
    // not as a child of the comment.
    elt.eResource().getContents().add( assign );
    addAllocation( alloc );
  }

  public Iterator<IAllocation> iterator()
  {
    // Iterates the live set, unlike the copy returned by getAllAllocation.
    return allocations.iterator();
  }

}
