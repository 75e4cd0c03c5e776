// Stand-in for the IDE host's StubIndex: no index is kept; each query walks the PSI of the files under the project
// folder, and every stub-based element's type puts its keys (IStubElementType.indexStub) for the asked index.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Files outside the project folder, such as libraries, are never searched. indexStub is handed
 * each element's getStub() result from its parsed tree, whereas the IDE calls it with the stubs it
 * builds while indexing a file.
 */
public abstract class StubIndex {
  private static final StubIndex INSTANCE = new StubIndex() {
  };

  public static StubIndex getInstance() {
    return INSTANCE;
  }

  /** The keys of the index and, for each, the elements that put it, in file order. */
  @SuppressWarnings("unchecked")
  private static <K, Psi extends PsiElement> Map<K, List<Psi>> entries(StubIndexKey<K, ?> indexKey, Project project,
                                                                       GlobalSearchScope scope) {
    Map<K, List<Psi>> result = new LinkedHashMap<>();
    VirtualFile base = project.getBaseDir();
    if (base == null) return result;
    VfsUtilCore.processFilesRecursively(base, file -> {
      if (file.isDirectory() || scope != null && !scope.contains(file)) return true;
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      if (psiFile == null) return true;
      List<PsiElement> elements = new ArrayList<>();
      collect(psiFile, elements);
      for (PsiElement element : elements) {
        StubBasedPsiElement<StubElement> stubBased = (StubBasedPsiElement<StubElement>)element;
        IStubElementType<StubElement, ?> type = stubBased.getElementType();
        type.indexStub(stubBased.getStub(), new IndexSink() {
          @Override
          public <P extends PsiElement, V> void occurrence(StubIndexKey<V, P> key, V value) {
            if (key.getName().equals(indexKey.getName())) result.computeIfAbsent((K)value, k -> new ArrayList<>()).add((Psi)element);
          }
        });
      }
      return true;
    });
    return result;
  }

  private static void collect(PsiElement element, List<PsiElement> into) {
    if (element instanceof StubBasedPsiElement) into.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, into);
  }

  public <K> Collection<K> getAllKeys(StubIndexKey<K, ?> indexKey, Project project) {
    return entries(indexKey, project, null).keySet();
  }

  public <K> boolean processAllKeys(StubIndexKey<K, ?> indexKey, Project project, Processor<? super K> processor) {
    for (K key : getAllKeys(indexKey, project)) {
      if (!processor.process(key)) return false;
    }
    return true;
  }

  public <K, Psi extends PsiElement> boolean processElements(StubIndexKey<K, ? super Psi> indexKey, K key, Project project,
                                                             GlobalSearchScope scope, Class<Psi> requiredClass,
                                                             Processor<? super Psi> processor) {
    for (Psi element : getElements(indexKey, key, project, scope, requiredClass)) {
      if (!processor.process(element)) return false;
    }
    return true;
  }

  public static <K, Psi extends PsiElement> Collection<Psi> getElements(StubIndexKey<K, ? super Psi> indexKey, K key,
                                                                          Project project, GlobalSearchScope scope,
                                                                          Class<Psi> requiredClass) {
    List<Psi> result = new ArrayList<>();
    for (PsiElement element : StubIndex.<K, PsiElement>entries(indexKey, project, scope).getOrDefault(key, List.of())) {
      if (requiredClass.isInstance(element)) result.add(requiredClass.cast(element));
    }
    return result;
  }
}
