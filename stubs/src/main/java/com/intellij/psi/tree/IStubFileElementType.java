// Stand-in for the IDE host's IStubFileElementType: the root node type of a file with stubs.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IStubFileElementType extends IFileElementType {
  public IStubFileElementType(Language language) {
    super(language);
  }
}
