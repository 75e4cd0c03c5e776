// Stand-in for the IDE host's ConfigurationContext: where in the code a run configuration is asked for.
package com.intellij.execution.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class ConfigurationContext {
  private final PsiElement myLocation;

  public ConfigurationContext(PsiElement location) {
    myLocation = location;
  }

  public PsiElement getPsiLocation() { return myLocation; }

  public com.intellij.execution.Location<?> getLocation() {
    if (myLocation == null) return null;
    return new com.intellij.execution.Location<PsiElement>() {
      @Override public PsiElement getPsiElement() { return myLocation; }

      @Override public Project getProject() { return myLocation.getProject(); }
    };
  }

  public Project getProject() { return myLocation.getProject(); }

  public Module getModule() { return ModuleUtil.findModuleForPsiElement(myLocation); }
}
