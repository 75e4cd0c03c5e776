// Stand-in for the IDE host's BlockWithParent: a formatting block that knows the block it was built under.
package com.intellij.formatting.templateLanguages;

public interface BlockWithParent {
  BlockWithParent getParent();

  void setParent(BlockWithParent newParent);
}
