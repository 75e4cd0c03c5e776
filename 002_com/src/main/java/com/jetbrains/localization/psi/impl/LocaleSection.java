package com.jetbrains.localization.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

/**
 * One entry of a {@code .po} file: comments, context, msgid(s) and translations.
 */
public class LocaleSection extends ASTWrapperPsiElement {
  public LocaleSection(ASTNode node) {
    super(node);
  }

  /**
   * Direct msgid children in file order. The list may hold several, or be empty.
   */
  public List<LocaleMsgid> getIds() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, LocaleMsgid.class);
  }
}
