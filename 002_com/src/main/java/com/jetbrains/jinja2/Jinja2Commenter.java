/*
 * Supplies the delimiters the editor uses to comment out Jinja2 template text, wrapping it in {#
 * and #}.
 */
package com.jetbrains.jinja2;

import com.intellij.codeInsight.generation.CommenterWithLineSuffix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2Commenter implements CommenterWithLineSuffix {
  @Override
  public String getLineCommentPrefix() {
    return "{#";
  }

  @NotNull
  @Override
  public String getLineCommentSuffix() {
    return "#}";
  }

  @Nullable
  @Override
  public String getCommentedBlockCommentPrefix() {
    return null;
  }

  @Nullable
  @Override
  public String getCommentedBlockCommentSuffix() {
    return null;
  }

  /**
   * Block comments reuse the line delimiters, so both commenting actions produce the same {# ...
   * #} pair.
   */
  @Override
  public String getBlockCommentPrefix() {
    return getLineCommentPrefix();
  }

  @Override
  public String getBlockCommentSuffix() {
    return getLineCommentSuffix();
  }
}
