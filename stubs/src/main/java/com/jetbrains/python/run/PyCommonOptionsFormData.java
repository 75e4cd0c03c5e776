// Stand-in for the host Python plug-in's PyCommonOptionsFormData: what the common Python options form is made for.
package com.jetbrains.python.run;

import com.intellij.openapi.project.Project;

public interface PyCommonOptionsFormData {
  Project getProject();
}
