// Stand-in for the host Python plug-in's LibraryContributingFacet: only what this plug-in calls.
package com.jetbrains.python.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;

public abstract class LibraryContributingFacet<T extends FacetConfiguration> extends Facet<T> {
  public LibraryContributingFacet(FacetType facetType, Module module, String name, T configuration, Facet underlyingFacet) {
    super(facetType, module, name, configuration, underlyingFacet);
  }

  public abstract void updateLibrary();

  public abstract void removeLibrary();
}
