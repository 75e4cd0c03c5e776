/*
 * Supplies the comment markers the editor uses for Chameleon templates, so commenting out code
 * produces a block comment wrapped in these markers.
 */
package com.jetbrains.pyramid.templates.editor;

import com.intellij.lang.Commenter;

public class ChameleonCommenter implements Commenter {
  @Override
  public String getLineCommentPrefix() {
    // Null means no line comment marker exists for this language.
    return null;
  }

  @Override
  public String getBlockCommentPrefix() {
    return "<!--?";
  }

  @Override
  public String getBlockCommentSuffix() {
    return "-->";
  }

  @Override
  public String getCommentedBlockCommentPrefix() {
    return null;
  }

  @Override
  public String getCommentedBlockCommentSuffix() {
    return null;
  }
}
