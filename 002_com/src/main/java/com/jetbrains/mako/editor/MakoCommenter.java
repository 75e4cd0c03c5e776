/*
 * Supplies Mako comment syntax to the IDE's comment actions: "## " for line comments and doc tags
 * for blocks, with no nested-block markers.
 */
package com.jetbrains.mako.editor;

import com.intellij.lang.Commenter;

public class MakoCommenter implements Commenter {

  public String getLineCommentPrefix() {
    return "## ";
  }

  public String getBlockCommentPrefix() {
    return "<%doc>";
  }

  public String getBlockCommentSuffix() {
    return "</%doc>";
  }

  public String getCommentedBlockCommentPrefix() {
    return null;
  }

  public String getCommentedBlockCommentSuffix() {
    return null;
  }
}
