/*
 * Wraps a UML Model as the product side of a breakdown and lists the URIs of resources in the same
 * resource set whose base file name equals that of the main resource.
 */
package org.sytenia.model.breakdown.papyrus.model;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.uml2.uml.Model;
import org.sytenia.model.breakdown.model.IProduct;

public class Product
  extends UmlModel<Model>
  implements IProduct
{
  /**
   * Keeps the Model itself, so getUmlModel returns it directly instead of asking the element for
   * its containing model.
   */
  private final Model umlModel;

  public Product(Model umlModel)
  {
    super( umlModel );
    this.umlModel = umlModel;
  }

  @Override
  public Model getUmlModel()
  {
    return umlModel;
  }

  public Collection<? extends URI> getAllUri()
  {
    Resource mainRes = getResource();
    String mainUri = mainRes.getURI().lastSegment();
    // Assumes a three-letter extension plus its dot: for "system.uml", length 10 minus 3 minus 1
    // gives 6, so the result is "system".
    String fileName = mainUri.substring( 0, mainUri.length() - "uml".length() - 1 );
    ResourceSet resourceSet = mainRes.getResourceSet();
    List<URI> uris = Lists.newArrayList();
    // Unlike Subset.getAllUri, no EcoreUtil.resolveAll runs before this loop.
    for (Resource res : resourceSet.getResources())
    {
      URI uri = res.getURI();
      // This matches the base name over resources that are already loaded, so "system.notation"
      // and the main file match, but "system2.uml" does not.
      if ( uri.trimFileExtension().lastSegment().equals( fileName ) )
      {
        uris.add( uri );
      }
    }
    return uris;
  }
}
