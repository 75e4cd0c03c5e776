// Stand-in for the IDE host's XmlConditionalSection: only what this plug-in calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlConditionalSection extends PsiElement {
}
