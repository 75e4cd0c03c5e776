// Stand-in for the IDE host's FormattingModelBuilder: makes a language's formatting model (extension point
// lang.formatter, by language).
package com.intellij.formatting;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public interface FormattingModelBuilder {
  FormattingModel createModel(PsiElement element, CodeStyleSettings settings);
}
