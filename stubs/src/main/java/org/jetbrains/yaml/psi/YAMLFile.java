// Stand-in for the YAML plug-in's YAMLFile: only what this plug-in calls.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiFile;

public interface YAMLFile extends PsiFile {
  java.util.List<YAMLDocument> getDocuments();
}
