/*
 * The common root of the GQL PSI interfaces: a plain PsiElement with nothing added.
 */
package com.jetbrains.appengine.lang.gql.psi;

import com.intellij.psi.PsiElement;

public interface GqlElement extends PsiElement {
}
