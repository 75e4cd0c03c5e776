// Stand-in for the IDE host's FacetBasedFrameworkSupportProvider: a framework added to a module as a facet (its id is
// "facet:" and the facet type's id); adding it makes the facet, then the subclass sets it up.
package com.intellij.facet.ui;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.facet.ModifiableFacetModel;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportProviderBase;
import com.intellij.ide.util.frameworkSupport.FrameworkVersion;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.libraries.Library;

public abstract class FacetBasedFrameworkSupportProvider<F extends Facet> extends FrameworkSupportProviderBase {
  private final FacetType<F, ?> myFacetType;

  protected FacetBasedFrameworkSupportProvider(FacetType<F, ?> facetType) {
    super("facet:" + facetType.getStringId(), facetType.getPresentableName());
    myFacetType = facetType;
  }

  @Override
  protected void addSupport(Module module, ModifiableRootModel rootModel, FrameworkVersion version, Library library) {
    FacetManager manager = FacetManager.getInstance(module);
    ModifiableFacetModel model = manager.createModifiableModel();
    F facet = createFacet(manager);
    setupConfiguration(facet, rootModel, version);
    model.addFacet(facet);
    model.commit();
    onFacetCreated(facet, rootModel, version);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private F createFacet(FacetManager manager) {
    // The underlying facet is always null here; the real provider finds or creates the underlying
    // facet when the facet type names one.
    return (F)manager.createFacet((FacetType)myFacetType, myFacetType.getDefaultFacetName(), myFacetType.createDefaultConfiguration(), null);
  }

  protected abstract void setupConfiguration(F facet, ModifiableRootModel rootModel, FrameworkVersion version);

  protected void onFacetCreated(F facet, ModifiableRootModel rootModel, FrameworkVersion version) {
  }
}
