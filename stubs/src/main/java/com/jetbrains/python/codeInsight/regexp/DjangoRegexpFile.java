// Stand-in for the host Python plug-in's DjangoRegexpFile: the file of a regular expression injected into a Django
// url()/re_path() pattern (no injector makes one here).
package com.jetbrains.python.codeInsight.regexp;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import org.intellij.lang.regexp.RegExpFile;

public class DjangoRegexpFile extends RegExpFile {
  public DjangoRegexpFile(FileViewProvider viewProvider, Language language) {
    super(viewProvider, language);
  }

  @Override
  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return getViewProvider().getVirtualFile().getFileType();
  }
}
