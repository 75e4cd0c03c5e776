// Stand-in for the host Python plug-in's BuildoutFacet: a module's buildout set-up (no buildout facet type is
// registered in the stand-in, so a module has none).
package com.jetbrains.python.buildout;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgFile;
import java.io.File;

public class BuildoutFacet extends Facet<BuildoutFacetConfiguration> {
  public static final FacetTypeId<BuildoutFacet> ID = new FacetTypeId<>("buildout-python");

  public BuildoutFacet(FacetType facetType, Module module, String name, BuildoutFacetConfiguration configuration, Facet underlyingFacet) {
    super(facetType, module, name, configuration, underlyingFacet);
  }

  public static BuildoutFacet getInstance(Module module) {
    return FacetManager.getInstance(module).getFacetByType(ID);
  }

  /**
   * Always null in this stub; the plug-in returns the facet's parsed buildout config.
   */
  public BuildoutCfgFile getConfigPsiFile() {
    return null;
  }

  public void updatePaths() {
  }

  public static File findScript(BuildoutFacet facet, String name, VirtualFile baseDir) {
    return null;
  }

  public static void attachLibrary(Module module) {
  }
}
