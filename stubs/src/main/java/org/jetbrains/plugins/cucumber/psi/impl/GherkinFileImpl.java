// Stand-in for the cucumber plug-in's GherkinFileImpl: a .feature file as PSI.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;
import org.jetbrains.plugins.cucumber.psi.GherkinLanguage;

public class GherkinFileImpl extends PsiFileImpl implements GherkinFile {
  public GherkinFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, GherkinLanguage.INSTANCE);
  }

  @Override
  public GherkinFeature[] getFeatures() {
    return PsiTreeUtil.getChildrenOfType(this, GherkinFeature.class) == null
           ? new GherkinFeature[0] : PsiTreeUtil.getChildrenOfType(this, GherkinFeature.class);
  }

  @Override
  public FileType getFileType() {
    return GherkinFileType.INSTANCE;
  }

  @Override
  public String toString() {
    return "GherkinFile:" + getName();
  }
}
