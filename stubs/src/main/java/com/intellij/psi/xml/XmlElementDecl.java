// Stand-in for the IDE host's XmlElementDecl: only what this plug-in calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlElementDecl extends PsiElement {
}
