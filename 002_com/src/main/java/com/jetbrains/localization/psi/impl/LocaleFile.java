/*
 * A `.po` file's PSI root, tied to the Locale language and file type, from which its entries are
 * read.
 */
package com.jetbrains.localization.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.localization.LocaleFileType;
import com.jetbrains.localization.LocaleLanguage;

import java.util.List;

/**
 * A {@code .po} file: its entries in order.
 */
public class LocaleFile extends PsiFileBase {
  public LocaleFile(FileViewProvider viewProvider) {
    super(viewProvider, LocaleLanguage.INSTANCE);
  }

  /**
   * parse places sections directly under the root, so direct children are enough.
   */
  public List<LocaleSection> getSections() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, LocaleSection.class);
  }

  @Override
  public FileType getFileType() {
    return LocaleFileType.INSTANCE;
  }
}
