// Stand-in for the IDE host's ContributedReferenceHost: an element whose references come from contributors.
package com.intellij.psi;

public interface ContributedReferenceHost extends PsiElement {
}
