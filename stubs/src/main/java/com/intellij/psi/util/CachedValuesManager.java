// Stand-in for the IDE host's CachedValuesManager: here nothing is kept, every read computes afresh.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;

public class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();

  public static CachedValuesManager getManager(Project project) {
    return INSTANCE;
  }

  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider) {
    return new CachedValue<>() {
      @Override
      public T getValue() {
        CachedValueProvider.Result<T> result = provider.compute();
        return result == null ? null : result.getValue();
      }

      @Override
      public boolean hasUpToDateValue() {
        // Always false in this stub, which keeps no value; the IDE host reports true while its
        // stored value's dependencies are unchanged.
        return false;
      }
    };
  }

  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider, boolean trackValue) {
    return createCachedValue(provider);
  }

  public <T> T getCachedValue(UserDataHolder holder, CachedValueProvider<T> provider) {
    return createCachedValue(provider).getValue();
  }

  public <T> T getCachedValue(Object holder, com.intellij.openapi.util.Key<CachedValue<T>> key, CachedValueProvider<T> provider,
                              boolean trackValue) {
    return createCachedValue(provider).getValue();
  }

  /**
   * Runs the provider on every call here; the IDE host keeps the result on the element until a
   * dependency changes.
   */
  public static <T> T getCachedValue(PsiElement element, CachedValueProvider<T> provider) {
    return INSTANCE.createCachedValue(provider).getValue();
  }

  /** Computes the value for the parameter (the stand-in keeps no cache). */
  public <T, P> T getParameterizedCachedValue(Object dataHolder,
                                              com.intellij.openapi.util.Key<ParameterizedCachedValue<T, P>> key,
                                              ParameterizedCachedValueProvider<T, P> provider,
                                              boolean trackValue,
                                              P parameter) {
    CachedValueProvider.Result<T> result = provider.compute(parameter);
    return result == null ? null : result.getValue();
  }

  public static <T> T getCachedValue(com.intellij.psi.PsiFile file, CachedValueProvider<T> provider) {
    return INSTANCE.createCachedValue(provider).getValue();
  }
}
