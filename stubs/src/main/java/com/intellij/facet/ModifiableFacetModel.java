// Stand-in for the IDE host's ModifiableFacetModel: facets added here join the module on commit.
package com.intellij.facet;

import java.util.ArrayList;
import java.util.List;

public class ModifiableFacetModel {
  private final FacetManager myManager;
  private final List<Facet> myAdded = new ArrayList<>();

  ModifiableFacetModel(FacetManager manager) {
    myManager = manager;
  }

  public void addFacet(Facet facet) {
    myAdded.add(facet);
  }

  public void commit() {
    for (Facet facet : myAdded) {
      myManager.myFacets.add(facet);
      facet.initFacet();
    }
    myAdded.clear();
  }
}
