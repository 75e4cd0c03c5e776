// Stand-in for the host Python plug-in's TemplateContextProvider (extension point Pythonid.templateContextProvider).
package com.jetbrains.python.templateLanguages;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import java.util.Collection;

public interface TemplateContextProvider {
  ExtensionPointName<TemplateContextProvider> EP_NAME = ExtensionPointName.create("Pythonid.templateContextProvider");

  Collection<LookupElement> getTemplateContext(PsiElement template);
}
