// Stand-in for the IDE host's StubIndex: the stand-in builds no stub indexes, so lookups find nothing.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import java.util.Collection;
import java.util.Collections;

public abstract class StubIndex {
  public static <K, Psi extends PsiElement> Collection<Psi> getElements(StubIndexKey<K, ? super Psi> indexKey, K key,
                                                                          Project project, GlobalSearchScope scope,
                                                                          Class<Psi> requiredClass) {
    return Collections.emptyList();
  }
}
