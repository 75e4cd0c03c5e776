/*
 * Resolves and completes a template variable name by walking the declarations visible to it, with
 * one processor callback per declared name. Resolution stops at the first declaration whose name
 * matches, completion collects every name, and type resolution builds on resolution, so all three
 * see the same search order. The search either reads another template's declaring tags when a file
 * reference is given, or reads the current template's opened tags and then its earlier declaring
 * tags.
 */
package com.jetbrains.django.ref;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.model.TagLibrary;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.VariableDeclarationProcessor;
import com.jetbrains.jinja2.template.psi.VariableDeclaringTag;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A template variable: resolves to what declares it. Without a template file reference the declaration is looked up
 * in the template itself, first in the tags opened around the element (for, with ...), innermost first, then in the
 * declaring tags before it (set, cycle ... as ...); with one (the name imported by {@code {% from 'x' import y %}}) it
 * is looked up among the declaring tags of the file that reference resolves to.
 */
public class VariableReference extends PsiReferenceBase<PsiElement> implements TypedReference {
  /**
   * When set, the search moves wholly to the file this resolves to; null keeps the search in the
   * element's own template.
   */
  @Nullable private final PsiReference myTemplateFileReference;

  public VariableReference(@NotNull PsiElement element) {
    this(element, null);
  }

  public VariableReference(@NotNull PsiElement element, @Nullable PsiReference templateFileReference) {
    super(element, TextRange.create(0, element.getTextLength()));
    myTemplateFileReference = templateFileReference;
  }

  /**
   * A named element's own name, falling back to the raw text when that name is null or the element
   * is not named.
   */
  @NotNull
  private String getName() {
    final PsiElement element = getElement();
    final String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    return name != null ? name : element.getText();
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    final String name = getName();
    final Ref<PsiElement> result = new Ref<>();
    processDeclarations(new VariableDeclarationProcessor() {
      @Override
      public boolean processVariableDeclaration(String declaredName, PsiElement declaration, VariableDeclaringTag tag) {
        if (name.equals(declaredName)) {
          result.set(declaration);
          // Returning false stops the walk, so the first match wins: a variable declared by an
          // enclosing opened tag shadows an earlier declaration with the same name.
          return false;
        }
        return true;
      }
    });
    return result.get();
  }

  @Override
  public Object @NotNull [] getVariants() {
    final CompletionProcessor processor = new CompletionProcessor();
    processDeclarations(processor);
    return processor.getResult().toArray();
  }

  /**
   * The expression the variable takes its value from, when it is declared by one.
   */
  @Nullable
  public PyExpression resolveTypeValueExpression() {
    final PsiElement resolved = resolve();
    return resolved instanceof PyExpression ? (PyExpression)resolved : null;
  }

  @Override
  @Nullable
  public PyType resolveType(TypeEvalContext context) {
    final PsiElement resolved = resolve();
    if (resolved == null) return null;
    // Python-side declarations get their type from the evaluation context.
    if (resolved instanceof PyTypedElement) return context.getType((PyTypedElement)resolved);
    // Otherwise the declaring tag is the resolved element itself or its nearest ancestor of that
    // type; with neither, the type is null.
    final VariableDeclaringTag tag = resolved instanceof VariableDeclaringTag
                                     ? (VariableDeclaringTag)resolved
                                     : PsiTreeUtil.getParentOfType(resolved, VariableDeclaringTag.class, false);
    return tag != null ? tag.computeVariableType() : null;
  }

  private void processDeclarations(@NotNull VariableDeclarationProcessor processor) {
    if (myTemplateFileReference != null) {
      final PsiElement file = myTemplateFileReference.resolve();
      if (file instanceof PsiFile) {
        // Every declaring tag of the other file is visited, whatever its position, until the
        // processor asks to stop.
        for (VariableDeclaringTag tag : PsiTreeUtil.findChildrenOfType(file, VariableDeclaringTag.class)) {
          if (!tag.processVariableDeclarations(processor, false)) return;
        }
      }
      // A file reference that does not resolve to a file yields no declarations, with no fallback
      // to the current template.
      return;
    }
    final PsiElement element = getElement();
    final List<VariableDeclaringTag> opened = new ArrayList<>();
    TagLibrary.getInstance(element.getProject()).processPrecedingOpenedTags(element, new TagLibrary.OpenTagProcessor() {
      @Override
      public boolean process(@NotNull DjangoTagName tag, boolean open) {
        if (open) {
          // The declaring tag is taken from the tag name's ancestors, the tag name itself
          // excluded; tag names outside any declaring tag are ignored.
          final VariableDeclaringTag declaringTag = PsiTreeUtil.getParentOfType(tag, VariableDeclaringTag.class);
          if (declaringTag != null) opened.add(declaringTag);
        }
        return true;
      }
    });
    for (VariableDeclaringTag tag : opened) {
      if (!tag.processVariableDeclarations(processor, true)) return;
    }
    final Collection<VariableDeclaringTag> all = PsiTreeUtil.findChildrenOfType(element.getContainingFile(), VariableDeclaringTag.class);
    final int offset = element.getTextRange().getStartOffset();
    for (VariableDeclaringTag tag : all) {
      // Tags already walked as opened ones are skipped, as are tags starting at or after the
      // element: with the element at offset 120, a tag at 80 counts and one at 150 does not.
      if (opened.contains(tag) || ((PsiElement)tag).getTextRange().getStartOffset() >= offset) continue;
      if (!tag.processVariableDeclarations(processor, false)) return;
    }
  }

  /**
   * Collects the names declared as lookup elements, once each.
   */
  public static class CompletionProcessor implements VariableDeclarationProcessor {
    private final Set<LookupElement> myResult = new LinkedHashSet<>();
    /**
     * Names are deduplicated on their own, so a name declared twice yields one lookup element, and
     * insertion order keeps the search order.
     */
    private final Set<String> myNames = new LinkedHashSet<>();

    @Override
    public boolean processVariableDeclaration(String name, PsiElement declaration, VariableDeclaringTag tag) {
      if (name != null && myNames.add(name)) {
        myResult.add(LookupElementBuilder.create(name));
      }
      // Never stops the walk, so completion sees every visible declaration.
      return true;
    }

    public Set<LookupElement> getResult() {
      return myResult;
    }
  }
}
