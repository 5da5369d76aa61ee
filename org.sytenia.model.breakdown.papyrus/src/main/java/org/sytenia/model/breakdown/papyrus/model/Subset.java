/*
 * Wraps a UML Model as the subset side of a breakdown and collects the URIs of resources whose
 * base file name matches the main resource's file.
 */
package org.sytenia.model.breakdown.papyrus.model;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Model;
import org.sytenia.model.breakdown.model.ISubset;

public class Subset
  extends UmlModel<Model>
  implements ISubset
{

  public Subset(Model element)
  {
    super( element );
  }

  public Collection<? extends URI> getAllUri()
  {
    Resource mainRes = getResource();
    String mainUri = mainRes.getURI().lastSegment();
    // Drops a four-character suffix, the dot plus three letters, so "part.uml" yields "part".
    String fileName = mainUri.substring( 0, mainUri.length() - "uml".length() - 1 );
    ResourceSet resourceSet = mainRes.getResourceSet();
    // Resolving all proxies first loads every referenced resource into the set, so files reached
    // only through cross-references are also checked.
    EcoreUtil.resolveAll( resourceSet );
    List<URI> uris = Lists.newArrayList();
    for (Resource res : resourceSet.getResources())
    {
      URI uri = res.getURI();
      // trimFileExtension removes only the last extension, so "part.notation" matches while
      // "part.di.bak" trims to "part.di" and does not.
      if ( uri.trimFileExtension().lastSegment().equals( fileName ) )
      {
        uris.add( uri );
      }
    }
    return uris;
  }

}
