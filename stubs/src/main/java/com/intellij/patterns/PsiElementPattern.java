// Stand-in for the IDE host's PsiElementPattern: a conjunction of conditions on a PSI element, built by chaining.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

public class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> implements ElementPattern<T> {
  private final List<BiPredicate<Object, ProcessingContext>> myConditions;

  protected PsiElementPattern(List<BiPredicate<Object, ProcessingContext>> conditions) {
    myConditions = conditions;
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    for (BiPredicate<Object, ProcessingContext> condition : myConditions) {
      if (!condition.test(o, context)) return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  private Self with(BiPredicate<Object, ProcessingContext> condition) {
    List<BiPredicate<Object, ProcessingContext>> conditions = new ArrayList<>(myConditions);
    conditions.add(condition);
    return (Self)new Capture<T>(conditions);
  }

  public Self with(PatternCondition<? super T> condition) {
    return with((o, context) -> condition.accepts((T)o, context));
  }

  public Self and(ElementPattern pattern) {
    return with(pattern::accepts);
  }

  public Self andNot(ElementPattern pattern) {
    return with((o, context) -> !pattern.accepts(o, context));
  }

  public Self inFile(ElementPattern<? extends PsiFile> filePattern) {
    return with((o, context) -> o instanceof PsiElement && filePattern.accepts(((PsiElement)o).getContainingFile(), context));
  }

  public Self inside(Class<? extends PsiElement> aClass) {
    return with((o, context) -> {
      for (PsiElement e = o instanceof PsiElement ? (PsiElement)o : null; e != null; e = e.getParent()) {
        if (aClass.isInstance(e)) return true;
      }
      return false;
    });
  }

  public Self withElementType(com.intellij.psi.tree.IElementType type) {
    return withElementType(TokenSet.create(type));
  }

  public Self afterLeaf(ElementPattern pattern) {
    // Only empty leaves are skipped here, because or() with no patterns accepts nothing; the
    // host's afterLeaf also skips whitespace, comments and error elements before it tests the
    // pattern.
    return afterLeafSkipping(StandardPatterns.or(), pattern);
  }

  public Self inside(ElementPattern pattern) {
    return with((o, context) -> {
      for (PsiElement e = o instanceof PsiElement ? (PsiElement)o : null; e != null; e = e.getParent()) {
        if (pattern.accepts(e, context)) return true;
      }
      return false;
    });
  }

  public Self whitespace() {
    return with((o, context) -> o instanceof PsiWhiteSpace);
  }

  public Self withText(ElementPattern<String> text) {
    return with((o, context) -> o instanceof PsiElement && text.accepts(((PsiElement)o).getText(), context));
  }

  public Self withParent(ElementPattern<?> parent) {
    return with((o, context) -> o instanceof PsiElement && parent.accepts(((PsiElement)o).getParent(), context));
  }

  public Self withParent(Class<? extends PsiElement> parentClass) {
    return with((o, context) -> o instanceof PsiElement && parentClass.isInstance(((PsiElement)o).getParent()));
  }

  /** The parents, from the nearest up, are of the classes in order. */
  @SafeVarargs
  public final Self withParents(Class<? extends PsiElement>... classes) {
    return with((o, context) -> {
      PsiElement e = o instanceof PsiElement ? (PsiElement)o : null;
      for (Class<? extends PsiElement> aClass : classes) {
        e = e == null ? null : e.getParent();
        if (!aClass.isInstance(e)) return false;
      }
      return true;
    });
  }

  public Self withFirstChild(ElementPattern<?> child) {
    return with((o, context) -> o instanceof PsiElement && child.accepts(((PsiElement)o).getFirstChild(), context));
  }

  public Self withText(String text) {
    return with((o, context) -> o instanceof PsiElement && text.equals(((PsiElement)o).getText()));
  }

  public Self withElementType(TokenSet types) {
    return with((o, context) -> o instanceof PsiElement && types.contains(((PsiElement)o).getNode().getElementType()));
  }

  /** The leaf before the element, past the leaves the skip pattern accepts (and empty ones), is accepted. */
  public Self afterLeafSkipping(ElementPattern skip, ElementPattern pattern) {
    return with((o, context) -> {
      if (!(o instanceof PsiElement)) return false;
      PsiElement leaf = prevLeaf((PsiElement)o);
      while (leaf != null && (leaf.getTextLength() == 0 || skip.accepts(leaf, context))) leaf = prevLeaf(leaf);
      return leaf != null && pattern.accepts(leaf, context);
    });
  }

  private static PsiElement prevLeaf(PsiElement element) {
    PsiElement e = element;
    while (e != null && e.getPrevSibling() == null) {
      e = e.getParent();
      if (e instanceof PsiFile) return null;
    }
    if (e == null) return null;
    PsiElement leaf = e.getPrevSibling();
    while (leaf.getLastChild() != null) leaf = leaf.getLastChild();
    return leaf;
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    protected Capture(List<BiPredicate<Object, ProcessingContext>> conditions) {
      super(conditions);
    }

    protected Capture(Class<T> aClass) {
      this(new ArrayList<>(List.of((o, context) -> aClass.isInstance(o))));
    }
  }
}
