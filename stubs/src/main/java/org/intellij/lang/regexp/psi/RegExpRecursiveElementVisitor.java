// Stand-in for the IDE host's RegExpRecursiveElementVisitor: only what this plug-in calls or overrides (visits every
// element under the one it is given, groups through visitRegExpGroup).
package org.intellij.lang.regexp.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

public class RegExpRecursiveElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    if (element instanceof RegExpGroup) visitRegExpGroup((RegExpGroup)element);
    else element.acceptChildren(this);
  }

  public void visitRegExpGroup(RegExpGroup group) {
    group.acceptChildren(this);
  }
}
