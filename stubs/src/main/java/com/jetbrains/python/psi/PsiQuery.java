// Stand-in for the host Python plug-in's PsiQuery: a chain of filters over sets of PSI elements.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class PsiQuery<T extends PsiElement> {
  private final List<T> myElements;

  public PsiQuery(T element) {
    myElements = new ArrayList<>();
    if (element != null) myElements.add(element);
  }

  public PsiQuery(Collection<? extends T> elements) {
    myElements = new ArrayList<>(elements);
  }

  public static <T extends PsiElement> PsiQuery<T> createFromQueries(Collection<? extends PsiQuery<? extends T>> queries) {
    LinkedHashSet<T> elements = new LinkedHashSet<>();
    for (PsiQuery<? extends T> query : queries) elements.addAll(query.myElements);
    return new PsiQuery<>(elements);
  }

  public PsiQuery<T> filter(Predicate<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T element : myElements) if (condition.test(element)) result.add(element);
    return new PsiQuery<>(result);
  }

  public <R extends PsiElement> PsiQuery<R> descendants(Class<R> type) {
    return descendants(new PsiFilter<>(type));
  }

  public <R extends PsiElement> PsiQuery<R> descendants(PsiFilter<R> filter) {
    LinkedHashSet<R> result = new LinkedHashSet<>();
    for (T element : myElements) {
      for (R descendant : PsiTreeUtil.findChildrenOfType(element, filter.myType)) {
        if (filter.myCondition.test(descendant)) result.add(descendant);
      }
    }
    return new PsiQuery<>(result);
  }

  public <R extends PsiElement> PsiQuery<R> ancestors(Class<R> type) {
    LinkedHashSet<R> result = new LinkedHashSet<>();
    for (T element : myElements) {
      for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
        if (type.isInstance(parent)) result.add(type.cast(parent));
      }
    }
    return new PsiQuery<>(result);
  }

  public PsiQuery<T> addElements(PsiQuery<? extends T> other) {
    LinkedHashSet<T> result = new LinkedHashSet<>(myElements);
    result.addAll(other.myElements);
    return new PsiQuery<>(result);
  }

  /** The elements of the given type beside each element (same parent, the element itself left out). */
  public <R extends PsiElement> PsiQuery<R> siblings(Class<R> type) {
    List<R> result = new ArrayList<>();
    for (T element : myElements) {
      if (element.getParent() == null) continue;
      for (PsiElement sibling : element.getParent().getChildren()) {
        if (sibling != element && type.isInstance(sibling)) result.add(type.cast(sibling));
      }
    }
    return new PsiQuery<>(result);
  }

  public boolean exists() {
    return !myElements.isEmpty();
  }

  public <R extends PsiElement> PsiQuery<R> map(java.util.function.Function<? super T, ? extends R> function) {
    List<R> result = new ArrayList<>();
    for (T element : myElements) {
      R mapped = function.apply(element);
      if (mapped != null) result.add(mapped);
    }
    return new PsiQuery<>(result);
  }

  /** The elements the filter takes, mapped. */
  public <F extends PsiElement, R extends PsiElement> PsiQuery<R> map(PsiFilter<F> filter, java.util.function.Function<? super F, ? extends R> function) {
    return filter(filter).map(function);
  }

  public <R extends PsiElement> PsiQuery<R> filter(PsiFilter<R> filter) {
    List<R> result = new ArrayList<>();
    for (T element : myElements) {
      if (filter.myType.isInstance(element) && filter.myCondition.test(filter.myType.cast(element))) result.add(filter.myType.cast(element));
    }
    return new PsiQuery<>(result);
  }

  public T getLastElement() {
    return myElements.isEmpty() ? null : myElements.get(myElements.size() - 1);
  }

  public T getFirstElement() {
    return myElements.isEmpty() ? null : myElements.get(0);
  }

  public List<T> getElements() {
    return myElements;
  }

  public Stream<T> asStream() {
    return myElements.stream();
  }

  /** Elements of a type with a name. */
  public static class PsiNameFilter<R extends com.intellij.psi.PsiNamedElement> extends PsiFilter<R> {
    public PsiNameFilter(Class<R> type, String name) {
      super(type, element -> name.equals(element.getName()));
    }
  }

  public static class PsiFilter<R extends PsiElement> {
    private final Class<R> myType;
    private final Predicate<? super R> myCondition;

    public PsiFilter(Class<R> type) {
      this(type, element -> true);
    }

    public PsiFilter(Class<R> type, Predicate<? super R> condition) {
      myType = type;
      myCondition = condition;
    }
  }
}
