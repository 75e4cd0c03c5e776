// Stand-in for the IDE host's FormattingModelBuilderEx: a formatting model builder told the formatting mode.
package com.intellij.formatting;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

public interface FormattingModelBuilderEx extends FormattingModelBuilder {
  FormattingModel createModel(PsiElement element, CodeStyleSettings settings, FormattingMode mode);

  CommonCodeStyleSettings.IndentOptions getIndentOptionsToUse(PsiFile file, FormatTextRanges ranges, CodeStyleSettings settings);
}
