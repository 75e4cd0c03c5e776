// Stand-in for the IDE host's IStubFileElementType: a file element type whose files may carry stub indexes.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IStubFileElementType extends IFileElementType {
  public IStubFileElementType(String debugName, Language language) {
    super(debugName, language);
  }
  public IStubFileElementType(Language language) {
    super(language);
  }

  public static int getTemplateStubVersion() {
    return 0;
  }

  public int getStubVersion() {
    return 0;
  }

  public String getExternalId() {
    return toString();
  }
}
