// Stand-in for the IDE host's XmlAttlistDecl: only what this plug-in calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttlistDecl extends PsiElement {
}
