// Stand-in for the IDE host's FormattingModel: the block tree the formatter works on.
package com.intellij.formatting;

public interface FormattingModel {
  Block getRootBlock();
}
