/*
 * Tells the IDE to comment Jinja2 code by wrapping it in {# and #}, using that same pair for both
 * line and block comments.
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

  @Override
  public @NotNull String getLineCommentSuffix() {
    return "#}";
  }

  /**
   * Returning null here and in the matching suffix method means no replacement markers are given
   * for block comments found inside a region being commented.
   */
  @Override
  public @Nullable String getCommentedBlockCommentPrefix() {
    return null;
  }

  @Override
  public @Nullable String getCommentedBlockCommentSuffix() {
    return null;
  }

  @Override
  public String getBlockCommentPrefix() {
    return getLineCommentPrefix();
  }

  @Override
  public String getBlockCommentSuffix() {
    return getLineCommentSuffix();
  }
}
