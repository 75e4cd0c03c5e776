// Stand-in for the IDE host's FacetType: the registered kinds of facets (extension point com.intellij.facetType).
package com.intellij.facet;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import javax.swing.Icon;

public abstract class FacetType<F extends Facet, C extends FacetConfiguration> {
  public static final ExtensionPointName<FacetType> EP_NAME = ExtensionPointName.create("com.intellij.facetType");
  private final FacetTypeId<F> myId;
  private final String myStringId;
  private final String myPresentableName;

  /**
   * This stub ignores the underlying facet type id, whereas the real FacetType keeps it and
   * returns it from getUnderlyingFacetType.
   */
  protected FacetType(FacetTypeId<F> id, String stringId, String presentableName, FacetTypeId underlyingFacetType) {
    myId = id;
    myStringId = stringId;
    myPresentableName = presentableName;
  }

  public static <T extends FacetType> T findInstance(Class<T> type) {
    return type.cast(EP_NAME.findExtension(type));
  }

  public final FacetTypeId<F> getId() {
    return myId;
  }

  public final String getStringId() {
    return myStringId;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  public String getDefaultFacetName() {
    return myPresentableName;
  }

  public Icon getIcon() {
    return null;
  }

  public abstract C createDefaultConfiguration();

  public abstract F createFacet(Module module, String name, C configuration, Facet underlyingFacet);

  public abstract boolean isSuitableModuleType(ModuleType moduleType);
}
