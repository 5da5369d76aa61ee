/*
 * Base wrapper around a UML Element that gives each model object an identity and a name. Identity
 * comes from the element's ID, read from an XMLResource when there is one and from EcoreUtil.getID
 * otherwise. The resource URI and then the element's own equality serve as fallbacks. The
 * resource, URI and ID are looked up lazily and cached once found, and subclasses build on
 * getUmlElement, getResource and these identity rules.
 */
package org.sytenia.model.breakdown.papyrus.model;

import com.google.common.base.Preconditions;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.sytenia.model.breakdown.model.IModel;

public class UmlModel<E extends Element>
  implements IModel
{
  private final E umlElement;
  /**
   * A null in any of these lazy caches means the value was not found yet, and the next getter call
   * looks it up again.
   */
  private Resource resource;
  private URI uri;
  private String id;

  /**
   * The Element model
   * @param umlElement UML Element
   */
  public UmlModel(E umlElement)
  {
    Preconditions.checkNotNull( umlElement );
    this.umlElement = umlElement;
    this.resource = this.umlElement.eResource();
    // Reads the ID while the element is in its resource; if none is found, later calls try again.
    getId();
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Follows the same order as equals: ID, then URI, then element. With ID "_a1" the result is 31
    // * 1 + "_a1".hashCode().
    if ( getId() != null )
    {
      result = prime * result + getId().hashCode();
    }
    else if ( getUri() != null )
    {
      result = prime * result + getUri().hashCode();
    }
    else
    {
      result = prime * umlElement.hashCode();
    }
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if ( this == obj )
    {
      return true;
    }
    if ( obj == null )
    {
      return false;
    }
    if ( !( obj instanceof UmlModel<?> ) )
    {
      return false;
    }
    UmlModel<?> other = (UmlModel<?>) obj;
    // With no ID on this side, the other must lack one too. Then the URIs decide when both exist,
    // otherwise the wrapped elements are compared, so two ID-less elements in one resource share a
    // URI and compare equal.
    if ( getId() == null )
    {
      if ( other.getId() != null )
      {
        return false;
      }
      else if ( getUri() == null || other.getUri() == null )
      {
        return umlElement.equals( other.umlElement );
      }
      else
      {
        return getUri().equals( other.getUri() );
      }
    }
    else if ( !getId().equals( other.getId() ) )
    {
      return false;
    }
    // Reached only when both IDs are equal; class and URI are not compared, so wrappers of
    // different subclasses with one ID are equal.
    return true;
  }

  public Resource getResource()
  {
    // The element may be added to a resource after construction, so a missing resource is looked
    // up again on each call.
    if ( this.resource == null )
    {
      Resource res = umlElement.eResource();
      if ( res != null )
      {
        this.resource = res;
      }
    }
    return this.resource;
  }

  protected Model getUmlModel()
  {
    return getUmlElement().getModel();
  }

  @Override
  public String toString()
  {
    return getName();
  }

  /**
   * @return the element
   */
  public E getUmlElement()
  {
    return this.umlElement;
  }

  public String getId()
  {
    if ( this.id == null )
    {
      Resource res = getResource();
      // An XMLResource holds XMI IDs kept outside the element; for other or missing resources
      // EcoreUtil.getID uses the EClass's ID attribute, if it has one.
      if ( res != null && ( res instanceof XMLResource ) )
      {
        XMLResource xmlResource = (XMLResource) res;
        this.id = xmlResource.getID( umlElement );
      }
      else
      {
        this.id = EcoreUtil.getID( umlElement );
      }
    }
    return this.id;
  }

  @Override
  public URI getUri()
  {
    if ( this.uri == null )
    {
      Resource resource = getResource();
      if ( resource != null )
      {
        this.uri = resource.getURI();
      }
    }
    return this.uri;
  }

  @Override
  public String getName()
  {
    String result;
    // A named element gives its name, possibly null; any other element uses toString().
    if ( umlElement instanceof NamedElement )
    {
      result = ( (NamedElement) umlElement ).getName();
    }
    else
    {
      result = umlElement.toString();
    }
    return result;
  }
}
