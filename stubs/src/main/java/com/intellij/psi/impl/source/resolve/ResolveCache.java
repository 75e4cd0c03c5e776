// Stand-in for the IDE host's ResolveCache: only what this plug-in calls (resolves each time; nothing is cached).
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public final class ResolveCache {
  private static final ResolveCache INSTANCE = new ResolveCache();

  public static ResolveCache getInstance(Project project) {
    return INSTANCE;
  }

  public <R extends PsiReference, T extends PsiElement> T resolveWithCaching(R ref, AbstractResolver<R, T> resolver, boolean needToPreventRecursion,
                                                                             boolean incompleteCode) {
    // needToPreventRecursion is ignored, so a recursive resolve is not cut off.
    return resolver.resolve(ref, incompleteCode);
  }

  public interface AbstractResolver<R extends PsiReference, T> {
    T resolve(R ref, boolean incompleteCode);
  }
}
