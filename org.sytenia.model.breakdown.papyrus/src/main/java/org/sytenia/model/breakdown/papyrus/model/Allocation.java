/*
 * Wraps a UML Comment that records an allocation between two building blocks, keeping both ends as
 * Java references and rendering them as the text "from - to".
 */
package org.sytenia.model.breakdown.papyrus.model;

import com.google.common.base.Preconditions;

import org.eclipse.uml2.uml.Comment;
import org.sytenia.model.breakdown.model.IAllocation;
import org.sytenia.model.breakdown.model.IBuildingBlock;

public class Allocation
  extends UmlModel<Comment>
  implements IAllocation
{
  private final IBuildingBlock from;
  private final IBuildingBlock to;

  /**
   * Protected, so instances are created inside this package, as AllocationsModel does; the
   * superclass checks the comment, and then each end must be non-null or a NullPointerException is
   * thrown.
   */
  protected Allocation(Comment comment, IBuildingBlock from, IBuildingBlock to)
  {
    super( comment );
    Preconditions.checkNotNull( from );
    Preconditions.checkNotNull( to );
    this.from = from;
    this.to = to;
  }

  @Override
  public String toString()
  {
    String fromStr = getFrom().toString();
    String toStr = getTo().toString();
    if ( fromStr == null )
    {
      fromStr = "<no_name>";
    }
    if ( toStr == null )
    {
      toStr = "<no_name>";
    }
    // For ends named CPU and Task this yields "CPU - Task".
    return String.format( "%1$s - %2$s", fromStr, toStr );
  }

  public IBuildingBlock getFrom()
  {
    return this.from;
  }

  public IBuildingBlock getTo()
  {
    return this.to;
  }
}
