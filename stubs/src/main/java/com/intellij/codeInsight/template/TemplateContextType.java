// Stand-in for the IDE host's TemplateContextType: only what this plug-in calls or overrides.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiFile;

public abstract class TemplateContextType {
  private final String myContextId;
  private final String myPresentableName;

  protected TemplateContextType(String id, String presentableName) {
    myContextId = id;
    myPresentableName = presentableName;
  }

  public String getContextId() {
    return myContextId;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  public abstract boolean isInContext(PsiFile file, int offset);
}
