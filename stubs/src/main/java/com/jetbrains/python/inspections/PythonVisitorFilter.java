// Stand-in for the host Python plug-in's PythonVisitorFilter (extension point Pythonid.visitorFilter,
// by language): whether a Python inspection or annotator runs in a file of a dialect.
package com.jetbrains.python.inspections;

import com.intellij.lang.LanguageExtension;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyElementVisitor;

public interface PythonVisitorFilter {
  LanguageExtension<PythonVisitorFilter> INSTANCE = new LanguageExtension<>("Pythonid.visitorFilter");

  boolean isSupported(Class<? extends PyElementVisitor> visitorClass, PsiFile file);
}
