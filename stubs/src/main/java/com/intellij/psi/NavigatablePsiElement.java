// Stand-in for the IDE host's NavigatablePsiElement: a PSI element the editor can navigate to.
package com.intellij.psi;

public interface NavigatablePsiElement extends PsiElement {
}
