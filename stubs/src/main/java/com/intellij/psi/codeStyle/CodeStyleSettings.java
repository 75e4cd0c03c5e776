// Stand-in for the IDE host's CodeStyleSettings: the code style a formatter follows (defaults only).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.fileTypes.FileType;

public class CodeStyleSettings {
  public CommonCodeStyleSettings.IndentOptions getIndentOptions(FileType fileType) {
    return new CommonCodeStyleSettings.IndentOptions();
  }
}
