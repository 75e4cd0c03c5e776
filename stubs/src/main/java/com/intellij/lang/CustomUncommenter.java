// Stand-in for the IDE host's CustomUncommenter: a commenter that finds the commented ranges itself.
package com.intellij.lang;

import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.TextRange;

import java.util.Collection;

public interface CustomUncommenter {
  TextRange findMaximumCommentedRange(CharSequence text);

  Collection<? extends Couple<TextRange>> getCommentRangesToDelete(CharSequence text);
}
