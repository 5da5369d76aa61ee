/*
 * Keeps an in-memory index of allocation files in the Eclipse workspace and tells registered
 * listeners when allocations are created, updated or removed. startup subscribes to post-change
 * resource events and then walks the whole workspace, loading each file the IsAllocationsFile
 * predicate accepts. Later add, change and remove deltas go through the same load and unload
 * paths. Each load reads the first resolvable MARTE Assign in a file and files an AllocationsModel
 * under its URI, its product model and its subset model. Queries and removals use these maps under
 * the object's lock, while file deletion runs in a background job that notifies listeners when it
 * ends.
 */
package org.sytenia.model.breakdown.papyrus.internal.service;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.Assign;
import org.eclipse.papyrus.log.LogHelper;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.sytenia.model.breakdown.listener.IAllocationsListener;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.internal.BundleActivator;
import org.sytenia.model.breakdown.papyrus.internal.func.UriToResource;
import org.sytenia.model.breakdown.papyrus.internal.job.RemoveResourcesJob;
import org.sytenia.model.breakdown.papyrus.internal.predicate.IsAllocationsFile;
import org.sytenia.model.breakdown.papyrus.model.AllocationsModel;
import org.sytenia.model.breakdown.papyrus.model.Product;
import org.sytenia.model.breakdown.papyrus.model.Subset;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;
import org.sytenia.model.breakdown.service.IAllocationService;

/**
 * Registers itself as a workspace listener in startup, so shutdown must be called to unregister
 * it.
 */
public class AllocationService implements IAllocationService,
            IResourceChangeListener {

   // all allocation for a model(product)
   private final Multimap<IModel, IAllocationsModel> parentAllocation;
   // all specification for an allocation
   private final Multimap<IModel, IAllocationsModel> childrenAllocations;

   /**
    * Indexes each registered allocation by its file's platform URI, so reloading the same file
    * replaces its earlier entry in both multimaps; in code parentAllocation is keyed by the subset
    * model and childrenAllocations by the product model.
    */
   private final Map<URI, IAllocationsModel> allocations;

   /**
    * Copy-on-write, so the fire methods loop over a snapshot and add or remove calls made during a
    * notification do not disturb the loop in progress.
    */
   private final CopyOnWriteArrayList<IAllocationsListener> listeners;

   private final LogHelper logger;
   /**
    * Decides which resources count as allocation files, both in the startup scan and in the delta
    * visitor.
    */
   private final Predicate<IResource> checkAnAllocation;

   public AllocationService() {
      logger = new LogHelper(BundleActivator.getDefault());
      this.parentAllocation = HashMultimap.create();
      this.childrenAllocations = HashMultimap.create();
      this.allocations = Maps.newHashMap();
      this.listeners = new CopyOnWriteArrayList<IAllocationsListener>();
      checkAnAllocation = new IsAllocationsFile();
   }

   public void addListener(IAllocationsListener listener) {
      listeners.add(listener);
   }

   public void removeListener(IAllocationsListener listener) {
      listeners.remove(listener);
   }

   public void startup() {
      try {
         logger.info("Scanning all allocations");
         final List<URI> uris = Lists.newArrayList();

         // add resource listener
         IWorkspace workspace = ResourcesPlugin.getWorkspace();
         // Subscribing before the scan means a file can be reached by both paths; the second
         // registration under the same URI then becomes an update instead of a duplicate.
         workspace.addResourceChangeListener(this,
                  IResourceChangeEvent.POST_CHANGE);

         // retrieve all allocations in workspace
         IWorkspaceRoot root = workspace.getRoot();
         root.accept(new IResourceVisitor() {

            // Returning true makes the visitor descend into every project and folder.
            public boolean visit(IResource resource) throws CoreException {
               if( checkAnAllocation.apply(resource) ) {
                  uris.add(getResourceURI(resource));
               }
               return true;
            }
         });

         for( URI uri : uris ) {
            // A file that fails to load is logged and skipped, and the scan goes on.
            try {
               addInternalAllocs(uri);
            } catch( Exception e ) {
               logger.error(e);
            }
         }
      } catch( Exception e ) {
         // Any other failure ends the scan and is only logged.
         logger.error(e);
      }
   }

   /**
    * Turns the workspace path into an encoded platform URI, e.g. /proj/alloc.uml becomes
    * platform:/resource/proj/alloc.uml, which is the key used in the URI map.
    */
   private URI getResourceURI(IResource resource) {
      String uri = resource.getFullPath().toPortableString();
      return URI.createPlatformResourceURI(uri, true);
   }

   public void shutdown() {
      IWorkspace workspace = ResourcesPlugin.getWorkspace();
      workspace.removeResourceChangeListener(this);
   }

   /**
    * Loads the file into a new ResourceSet on each call. It throws if the first root is not a
    * Model or an Assign has an empty from or to list, and callers catch and log that. If no Assign
    * resolves, nothing is registered and any earlier entry for the URI stays as it was.
    */
   private void addInternalAllocs(URI uri) {
      logger.debug("add/update allocation: " + uri);
      Assign assign = null;
      ResourceSet resourceSet = new ResourceSetImpl();
      Resource resource = resourceSet.getResource(uri, true);
      Model model = (Model) resource.getContents().get(0);
      TreeIterator<EObject> itObj = resource.getAllContents();
      while( itObj.hasNext() ) {
         EObject eobj = itObj.next();
         if( eobj instanceof Assign ) {
            // only the first resolvable assignment is registered
            assign = (Assign) eobj;
            // Only the first from and the first to element of an Assign are read.
            Element element = assign.getFrom().get(0);
            Resource productResource = element.eResource();
            // A null resource means the product reference did not resolve, so this Assign is
            // skipped like an unresolved subset.
            if( productResource == null ) {
               continue;
            }
            Model productModel = (Model) productResource.getContents().get(0);
            element = assign.getTo().get(0);
            Resource subsetResource = element.eResource();
            if( subsetResource == null ) {
               // The subset did not resolve, so the next Assign is tried.
               continue;
            }
            Model subsetModel = (Model) subsetResource.getContents().get(0);
            Product product = new Product(productModel);
            Subset subset = new Subset(subsetModel);
            IAllocationsModel allocModel =
                     new AllocationsModel(model, product, subset);
            registerAllocations(allocModel);
            // Stops after the first registered Assign, so a file gives at most one allocation.
            break;
         }
      }
   }

   /**
    * An unknown URI returns without firing anything; otherwise the entry leaves all three maps,
    * keyed as in registerAllocations.
    */
   private synchronized void removeInternalAllocs(URI uri) {
      logger.debug("remove allocation: " + uri);
      IAllocationsModel allocations = this.allocations.remove(uri);
      if( allocations == null ) {
         return;
      }
      parentAllocation.remove(allocations.getSubsetModel(), allocations);
      childrenAllocations.remove(allocations.getProductModel(), allocations);
      fireAllocationRemoved(allocations);
   }

   public void resourceChanged(IResourceChangeEvent event) {
      try {
         // Only post-change events carry the delta used here; any other type is ignored.
         if( event.getType() != IResourceChangeEvent.POST_CHANGE ) {
            return;
         }
         event.getDelta().accept(new IResourceDeltaVisitor() {

            public boolean visit(IResourceDelta delta) {
               IResource resource = delta.getResource();
               String msg;
               // Delta kinds other than these three fall through without action.
               switch( delta.getKind() ) {
                  case IResourceDelta.ADDED:
                     if( checkAnAllocation.apply(resource) ) {
                        msg =
                                 MessageFormat.format("Allocation {0} was added.",
                                          resource.getName());
                        logger.info(msg);
                        addNewAllocation(resource);
                     }
                     break;
                  case IResourceDelta.REMOVED:
                     if( checkAnAllocation.apply(resource) ) {
                        msg =
                                 MessageFormat.format("Allocation {0} was removed.",
                                          resource.getName());
                        logger.info(msg);
                        removeAllocation(resource);
                     }
                     break;
                  case IResourceDelta.CHANGED:
                     if( checkAnAllocation.apply(resource) ) {
                        msg =
                                 MessageFormat.format("Allocation {0} has changed.",
                                          resource.getName());
                        logger.info(msg);
                        // Goes through the same load as ADDED; registerAllocations then fires an
                        // update if the URI was already known, or a create if not.
                        updateAllocation(resource);
                     }
                     break;
               }
               // return true to continue visiting children.
               return true;
            }
         });
      } catch( CoreException e ) {
         logger.error(e);
      }
   }

   private void addNewAllocation(IResource resource) {
      URI uri = getResourceURI(resource);
      try {
         addInternalAllocs(uri);
      } catch( Exception e ) {
         logger.error(e);
      }
   }

   /**
    * Same body as addNewAllocation; whether listeners see a create or an update is decided in
    * registerAllocations.
    */
   private void updateAllocation(IResource resource) {
      URI uri = getResourceURI(resource);
      try {
         addInternalAllocs(uri);
      } catch( Exception e ) {
         logger.error(e);
      }
   }

   private void removeAllocation(IResource resource) {
      URI uri = getResourceURI(resource);
      removeInternalAllocs(uri);
   }

   /**
    * Roots are product models that are never a subset. For example, with allocations A to B and B
    * to C, the product keys are {A, B} and the subset keys are {B, C}, so only A is returned.
    */
   public synchronized Set<IProduct> getRootProducts() {
      logger.info("getRootProducts");
      Set<IProduct> result = Sets.newHashSet();
      for( IModel model : childrenAllocations.keySet() ) {
         if( parentAllocation.containsKey(model) ) {
            // not the root
            continue;
         }
         if( model instanceof IProduct ) {
            result.add((IProduct) model);
         } else if( model instanceof UmlModel<?> ) {
            // A UML model that is not already an IProduct is wrapped in a new Product around its
            // UML element; the generic cast is unchecked.
            UmlModel<Model> umlModel = (UmlModel<Model>) model;
            Product product = new Product(umlModel.getUmlElement());
            result.add(product);
         } else {
            // Any other model type aborts the whole call, and no partial set is returned.
            throw new IllegalStateException("Invalid product model: " + model);
         }
      }
      return result;
   }

   /**
    * Returns one allocation whose subset is the given model, or null if there is none; with
    * several, HashMultimap gives no defined choice.
    */
   public synchronized IAllocationsModel getIntegrationAllocation(IModel model) {
      Collection<IAllocationsModel> collection = parentAllocation.get(model);
      IAllocationsModel m = null;
      if( !collection.isEmpty() ) {
         m = collection.iterator().next();
      }
      return m;
   }

   @Override
   public synchronized Set<IAllocationsModel> findAllAllocations() {
      // Every registration puts into this multimap, so the copied set holds each registered
      // allocation; callers may change it freely.
      return Sets.newHashSet(parentAllocation.values());
   }

   @Override
   public synchronized void registerAllocations(IAllocationsModel allocations) {
      logger.info("register allocations: " + allocations);
      if( allocations != null ) {
         URI uri = ((AllocationsModel) allocations).getUri();
         IAllocationsModel oldAlloc = this.allocations.get(uri);
         if( oldAlloc != null ) {
            parentAllocation.remove(oldAlloc.getSubsetModel(), oldAlloc);
            childrenAllocations.remove(oldAlloc.getProductModel(), oldAlloc);
         }
         parentAllocation.put(allocations.getSubsetModel(), allocations);
         childrenAllocations.put(allocations.getProductModel(), allocations);
         this.allocations.put(uri, allocations);
         if( oldAlloc != null ) {
            fireAllocationUpdated(allocations);
         } else {
            fireAllocationCreated(allocations);
         }
      }
   }

   /**
    * Each listener's failure is caught and logged, so the remaining listeners are still notified.
    */
   protected void fireAllocationCreated(IAllocationsModel allocations) {
      for( IAllocationsListener listener : listeners ) {
         try {
            listener.allocationsCreated(allocations);
         } catch( Throwable t ) {
            logger.error(t);
         }
      }
   }

   protected void fireAllocationUpdated(IAllocationsModel allocations) {
      for( IAllocationsListener listener : listeners ) {
         try {
            listener.allocationsUpdated(allocations);
         } catch( Throwable t ) {
            logger.error(t);
         }
      }
   }

   protected void fireAllocationRemoved(IAllocationsModel allocations) {
      for( IAllocationsListener listener : listeners ) {
         try {
            listener.allocationsDeleted(allocations);
         } catch( Throwable t ) {
            logger.error(t);
         }
      }
   }

   /**
    * Returns a copy, which is empty when the model is not the product of any allocation.
    */
   public synchronized Set<IAllocationsModel> getSpecificationAllocations(IModel model) {
      logger.info("get specification: " + model);
      Set<IAllocationsModel> result =
               Sets.newHashSet(childrenAllocations.get(model));
      return result;
   }

   /**
    * The multimaps change at once, but listeners hear of the removal only when the job's done
    * callback runs, which happens on completion whatever its result and outside this lock.
    */
   public synchronized void removeAllocation(final IAllocationsModel alloc) {
      logger.info("remove allocation: " + alloc);
      Preconditions.checkNotNull(alloc);
      Preconditions.checkArgument(alloc instanceof AllocationsModel);
      // update model
      parentAllocation.remove(alloc.getSubsetModel(), alloc);
      childrenAllocations.remove(alloc.getProductModel(), alloc);

      List<URI> uris = Lists.newArrayList();
      AllocationsModel allocModel = (AllocationsModel) alloc;
      uris.add(allocModel.getUri());
      Subset subset = allocModel.getSubsetModel();
      // The subset's files are deleted together with the allocation file.
      uris.addAll(subset.getAllUri());
      Iterable<IResource> resources =
               Iterables.transform(uris, new UriToResource());
      RemoveResourcesJob job =
               new RemoveResourcesJob(Sets.newHashSet(resources));
      job.addJobChangeListener(new JobChangeAdapter() {
         public void done(IJobChangeEvent event) {
            fireAllocationRemoved(alloc);
         }
      });
      job.schedule();
   }

   /**
    * Every element is type-checked before any map changes, so a wrong type leaves the state
    * intact. With deleteProjects, each subset file is replaced by its project, and the set keeps
    * one entry when two subset files share a project; the allocation file itself is always added
    * as a file.
    */
   public synchronized void removeAllocations(Collection<IAllocationsModel> allocs,
            final boolean deleteProjects) {
      logger.info("remove allocations: " + allocs);
      final List<AllocationsModel> allocationsModels = Lists.newArrayList();
      Preconditions.checkNotNull(allocs);
      for( IAllocationsModel a : allocs ) {
         Preconditions.checkArgument(a instanceof AllocationsModel);
         allocationsModels.add((AllocationsModel) a);
      }

      Set<IResource> resources = Sets.newHashSet();
      UriToResource uriToResource = new UriToResource();
      for( AllocationsModel alloc : allocationsModels ) {
         parentAllocation.remove(alloc.getSubsetModel(), alloc);
         childrenAllocations.remove(alloc.getProductModel(), alloc);
         resources.add(uriToResource.apply(alloc.getUri()));
         Subset subset = alloc.getSubsetModel();
         for( URI uri : subset.getAllUri() ) {
            IResource res = uriToResource.apply(uri);
            if( deleteProjects ) {
               resources.add(res.getProject());
            } else {
               resources.add(res);
            }
         }
      }
      RemoveResourcesJob job = new RemoveResourcesJob(resources);
      job.addJobChangeListener(new JobChangeAdapter() {
         public void done(IJobChangeEvent event) {
            // One job deletes everything, and its done callback then fires a removal for each
            // allocation in turn.
            for( AllocationsModel alloc : allocationsModels ) {
               fireAllocationRemoved(alloc);
            }
         }
      });
      job.schedule();
   }

   /**
    * Deletes subset files only and keeps their projects.
    */
   public void removeAllocations(Collection<IAllocationsModel> allocs) {
      removeAllocations(allocs, false);
   }

}
