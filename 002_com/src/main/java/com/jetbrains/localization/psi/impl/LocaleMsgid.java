package com.jetbrains.localization.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.jetbrains.localization.LocaleElementTypes;

/**
 * A {@code msgid} with its strings. Its id is the strings' contents joined, still escaped as in the file;
 * {@link #toString()} gives the id, which is what translated template text is compared with.
 */
public class LocaleMsgid extends ASTWrapperPsiElement implements NavigatablePsiElement {
  public LocaleMsgid(ASTNode node) {
    super(node);
  }

  /**
   * The strings are joined with no separator and no unescaping, so an escape such as \n stays as
   * two characters.
   */
  public String getId() {
    StringBuilder id = new StringBuilder();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      String text = child.getText();
      // Only STRING tokens count, and a one-character token adds nothing. The opening quote is
      // always cut, but the closing one only when present: "ab" and "ab both give ab.
      if (child.getNode().getElementType() == LocaleElementTypes.STRING && text.length() > 1) {
        id.append(text, 1, text.endsWith("\"") ? text.length() - 1 : text.length());
      }
    }
    return id.toString();
  }

  @Override
  public String toString() {
    return getId();
  }
}
