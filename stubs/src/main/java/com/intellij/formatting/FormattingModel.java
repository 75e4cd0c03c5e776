// Stand-in for the IDE host's FormattingModel: the block tree a formatter builds for a file.
package com.intellij.formatting;

public interface FormattingModel {
  Block getRootBlock();
}
