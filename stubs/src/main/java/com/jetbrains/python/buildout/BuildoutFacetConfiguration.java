// Stand-in for the host Python plug-in's BuildoutFacetConfiguration: only what this plug-in calls.
package com.jetbrains.python.buildout;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;

/**
 * Only stores a script name, which nothing reads back, and offers no editor tabs.
 */
public class BuildoutFacetConfiguration implements FacetConfiguration {
  private String myScriptName;

  @Override
  public FacetEditorTab[] createEditorTabs(FacetEditorContext editorContext, FacetValidatorsManager validatorsManager) {
    return new FacetEditorTab[0];
  }

  public void setScriptName(String scriptName) {
    myScriptName = scriptName;
  }
}
