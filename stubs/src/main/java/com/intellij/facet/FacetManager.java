// Stand-in for the IDE host's FacetManager: the facets of a module, kept with the module's user data.
package com.intellij.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import java.util.ArrayList;
import java.util.List;

public class FacetManager {
  private static final Key<FacetManager> KEY = Key.create("FacetManager");
  private final Module myModule;
  final List<Facet> myFacets = new ArrayList<>();

  private FacetManager(Module module) {
    myModule = module;
  }

  public static synchronized FacetManager getInstance(Module module) {
    FacetManager manager = module.getUserData(KEY);
    if (manager == null) {
      manager = new FacetManager(module);
      module.putUserData(KEY, manager);
    }
    return manager;
  }

  public <F extends Facet> F getFacetByType(FacetTypeId<F> typeId) {
    for (Facet facet : myFacets) {
      if (facet.getTypeId() == typeId) return (F)facet;
    }
    return null;
  }

  public Facet[] getAllFacets() {
    return myFacets.toArray(new Facet[0]);
  }

  /** The host saves the changed configuration and tells its listeners; the stand-in keeps no listeners. */
  public void facetConfigurationChanged(Facet facet) {
  }

  public ModifiableFacetModel createModifiableModel() {
    return new ModifiableFacetModel(this);
  }

  public <F extends Facet, C extends FacetConfiguration> F createFacet(FacetType<F, C> type, String name, C configuration,
                                                                        Facet underlying) {
    return type.createFacet(myModule, name, configuration, underlying);
  }
}
