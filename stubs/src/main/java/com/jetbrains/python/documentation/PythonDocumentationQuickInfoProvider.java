// Stand-in for the host Python plug-in's PythonDocumentationQuickInfoProvider: quick info (Ctrl-hover text) that
// plug-ins give for an element, asked in turn until one answers.
package com.jetbrains.python.documentation;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface PythonDocumentationQuickInfoProvider {
  ExtensionPointName<PythonDocumentationQuickInfoProvider> EP_NAME =
    ExtensionPointName.create("Pythonid.pythonDocumentationQuickInfoProvider");

  String getQuickInfo(PsiElement originalElement);
}
