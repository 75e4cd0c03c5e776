// Stand-in for the IDE host's ModifiableFacetModel: facets added here join the module on commit.
package com.intellij.facet;

import java.util.ArrayList;
import java.util.List;

public class ModifiableFacetModel {
  private final FacetManager myManager;
  private final List<Facet> myAdded = new ArrayList<>();
  private final List<Facet> myRemoved = new ArrayList<>();

  ModifiableFacetModel(FacetManager manager) {
    myManager = manager;
  }

  public void addFacet(Facet facet) {
    myAdded.add(facet);
  }

  public void removeFacet(Facet facet) {
    myRemoved.add(facet);
  }

  public void commit() {
    myManager.myFacets.removeAll(myRemoved);
    myRemoved.clear();
    for (Facet facet : myAdded) {
      myManager.myFacets.add(facet);
      facet.initFacet();
    }
    myAdded.clear();
  }
}
