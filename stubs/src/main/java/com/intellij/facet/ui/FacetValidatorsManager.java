// Stand-in for the IDE host's FacetValidatorsManager.
package com.intellij.facet.ui;

public interface FacetValidatorsManager {
  void validate();
}
