// Stand-in for the IDE host's TemplateFileReference: only what this plug-in calls.
package com.jetbrains.python.templateLanguages;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;

public class TemplateFileReference extends FileReference {
  public TemplateFileReference(TemplateFileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    super(fileReferenceSet, range, index, text);
  }

  public String getUnresolvedDescription() {
    return null;
  }
}
