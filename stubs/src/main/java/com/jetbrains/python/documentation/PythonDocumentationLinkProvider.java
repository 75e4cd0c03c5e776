// Stand-in for the IDE host's PythonDocumentationLinkProvider: the external documentation URL of a Python element (extension point Pythonid.documentationLinkProvider).
package com.jetbrains.python.documentation;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;

public interface PythonDocumentationLinkProvider {
  com.intellij.openapi.extensions.ExtensionPointName<PythonDocumentationLinkProvider> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("Pythonid.documentationLinkProvider");

  String getExternalDocumentationUrl(PsiElement element, PsiElement originalElement);

  String getExternalDocumentationRoot(Sdk sdk);
}
