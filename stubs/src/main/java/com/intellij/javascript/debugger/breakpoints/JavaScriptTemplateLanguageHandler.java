// Stand-in for the IDE host's JavaScriptTemplateLanguageHandler: says which file types are templates where JavaScript
// breakpoints may be set (registered as com.intellij.javascript.templateLanguageHandler).
package com.intellij.javascript.debugger.breakpoints;

import com.intellij.openapi.fileTypes.FileType;

public abstract class JavaScriptTemplateLanguageHandler {
  public abstract boolean isTemplateFileType(FileType fileType);
}
