// Stand-in for the IDE host's RegExpGroup: a "(...)" group, named or not.
package org.intellij.lang.regexp.psi;

import com.intellij.psi.PsiElement;

public interface RegExpGroup extends PsiElement {
  String getGroupName();

  RegExpPattern getPattern();

  default boolean isCapturing() {
    return true;
  }

  Type getType();

  enum Type { CAPTURING_GROUP, PYTHON_NAMED_GROUP }
}
