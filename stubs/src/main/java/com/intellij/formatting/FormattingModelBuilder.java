// Stand-in for the IDE host's FormattingModelBuilder (extension point lang.formatter): builds the formatting model of
// an element's file.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public interface FormattingModelBuilder {
  FormattingModel createModel(PsiElement element, CodeStyleSettings settings);

  default TextRange getRangeAffectingIndent(PsiFile file, int offset, ASTNode elementAtOffset) { return null; }
}
