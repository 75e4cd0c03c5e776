// Stand-in for the IDE host's HtmlFileImpl: an HTML file as PSI.
package com.intellij.psi.impl.source.html;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.xml.XmlFile;

public class HtmlFileImpl extends PsiFileImpl implements XmlFile {
  public HtmlFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, HTMLLanguage.INSTANCE);
  }

  @Override
  public FileType getFileType() {
    return HtmlFileType.INSTANCE;
  }

  @Override
  public String toString() {
    return "HtmlFile:" + getName();
  }
}
