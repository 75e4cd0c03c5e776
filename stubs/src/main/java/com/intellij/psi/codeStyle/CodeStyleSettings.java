// Stand-in for the IDE host's CodeStyleSettings: the code style a formatter follows (defaults only).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.fileTypes.FileType;

public class CodeStyleSettings {

  /** The right margin of the language's code; the default 120. */
  public int getRightMargin(com.intellij.lang.Language language) {
    return 120;
  }

  public CommonCodeStyleSettings.IndentOptions getIndentOptions(FileType fileType) {
    return new CommonCodeStyleSettings.IndentOptions();
  }
}
