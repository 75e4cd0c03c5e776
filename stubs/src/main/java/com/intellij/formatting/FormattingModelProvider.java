// Stand-in for the IDE host's FormattingModelProvider: a formatting model over a file's root block.
package com.intellij.formatting;

import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public final class FormattingModelProvider {
  private FormattingModelProvider() {
  }

  /**
   * The file and settings are ignored here; the IDE's model also edits the document's whitespace.
   */
  public static FormattingModel createFormattingModelForPsiFile(PsiFile file, Block rootBlock, CodeStyleSettings settings) {
    return () -> rootBlock;
  }
}
