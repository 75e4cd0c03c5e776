// Stand-in for the cucumber plug-in's GherkinFile: a .feature file and its features.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiFile;

public interface GherkinFile extends PsiFile {
  GherkinFeature[] getFeatures();
}
