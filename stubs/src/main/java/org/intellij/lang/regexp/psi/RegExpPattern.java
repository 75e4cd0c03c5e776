// Stand-in for the IDE host's RegExpPattern: the pattern inside a group.
package org.intellij.lang.regexp.psi;

import com.intellij.psi.PsiElement;

public interface RegExpPattern extends PsiElement {
}
