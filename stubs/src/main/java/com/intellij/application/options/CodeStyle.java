// Stand-in for the IDE host's CodeStyle: the code style settings (the defaults only).
package com.intellij.application.options;

import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public final class CodeStyle {
  private static final CodeStyleSettings DEFAULT = new CodeStyleSettings();

  private CodeStyle() {
  }

  public static CodeStyleSettings getProjectOrDefaultSettings(Project project) {
    // Project ignored, unlike the host.
    return DEFAULT;
  }
}
