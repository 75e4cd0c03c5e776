// Stand-in for the host Python plug-in's BuildoutPsiUtil: only what this plug-in calls.
package com.jetbrains.python.buildout.config.psi;

import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgFile;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgSection;

public final class BuildoutPsiUtil {
  private BuildoutPsiUtil() {
  }

  /** The section whose recipe is djangorecipe. */
  public static BuildoutCfgSection getDjangoSection(BuildoutCfgFile file) {
    // Always null in this stub; the plug-in returns the matching section.
    return null;
  }
}
