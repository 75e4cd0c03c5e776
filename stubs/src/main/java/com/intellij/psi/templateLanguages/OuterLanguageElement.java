// Stand-in for the IDE host's OuterLanguageElement: only what this plug-in calls.
package com.intellij.psi.templateLanguages;

public interface OuterLanguageElement extends com.intellij.psi.PsiElement {
}
