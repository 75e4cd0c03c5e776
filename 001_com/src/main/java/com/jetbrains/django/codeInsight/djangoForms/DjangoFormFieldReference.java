/*
 * Backs a soft reference from a string literal to a Django form field, finding the form through a
 * typed element and listing its fields. getFormWrapper picks the form and the type context that
 * found it. getStreamOfFields turns that into the form's allowed or all fields, and both
 * completion (getVariants) and resolution (resolveInner) read from that stream. Completion leaves
 * out names already written in the enclosing literal sequence. isReferenceTo matches a target
 * expression by text when its class is a Django form or model.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.model.modelApi.DjangoField;
import com.jetbrains.python.PyStringLiteralReference;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyPossibleClassMember;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DjangoFormFieldReference extends PyStringLiteralReference {
  /**
   * When true, fields come from getAllowedFields; otherwise from getAllFields.
   */
  private final boolean myAllowedFieldsOnly;
  private final @NotNull PyTypedElement myPossibleForm;
  private final @NotNull TypeEvalContext myDefaultContext;

  DjangoFormFieldReference(@NotNull StringLiteralExpression element,
                           boolean allowedFieldsOnly,
                           @NotNull PyTypedElement possibleForm,
                           @NotNull TypeEvalContext defaultContext) {
    super(element);
    myAllowedFieldsOnly = allowedFieldsOnly;
    myPossibleForm = possibleForm;
    myDefaultContext = defaultContext;
  }

  /**
   * Tries each context in order and returns the first form wrapper found, paired with the context
   * that found it, so later field queries use the same context; null if no context yields a form.
   */
  private @Nullable Pair<DjangoFormWrapper, TypeEvalContext> getFormWrapper(boolean usedInitiated) {
    Deque<TypeEvalContext> contexts = new LinkedList<>(Collections.singleton(myDefaultContext));
    if (usedInitiated) {
      // Added at the front so the user-initiated context is tried before the default one; with
      // usedInitiated false only myDefaultContext is tried.
      contexts.addFirst(TypeEvalContext.userInitiated(myElement.getProject(), myElement.getContainingFile()));
    }

    for (TypeEvalContext context : contexts) {
      DjangoFormWrapper formWrapper = DjangoFormWrapper.getFormWrapper(context, myPossibleForm);
      if (formWrapper != null) {
        return Pair.create(formWrapper, context);
      }
    }
    return null;
  }

  @Override
  public Object @NotNull [] getVariants() {
    // Completion always asks with a user-initiated context first.
    List<String> anotherFields = getFieldsAlreadyUsed();
    // A field whose name already appears in the sequence is not offered again, e.g. in ['name',
    // <caret>] the field "name" is skipped.
    Object[] os = getStreamOfFields(true)
      .filter(o -> !anotherFields.contains(o.getName()))
      .map(o -> LookupElementBuilder.create(o.getName()).withIcon(AllIcons.Nodes.Field))
      .toArray();
    return os;
  }

  private @NotNull Stream<DjangoField> getStreamOfFields(boolean userInitiated) {
    Pair<DjangoFormWrapper, TypeEvalContext> wrapperAndContext = getFormWrapper(userInitiated);
    // No form found means no variants and an unresolved (null) result.
    if (wrapperAndContext == null) {
      Stream stream = Stream.empty();
      return stream;
    }
    else {

      TypeEvalContext context = wrapperAndContext.second;
      DjangoFormWrapper wrapper = wrapperAndContext.first;
      Stream stream = (myAllowedFieldsOnly
                       ? wrapper.getAllowedFields(context)
                       : wrapper.getAllFields(context)).stream();
      return stream;
    }
  }

  private @NotNull List<String> getFieldsAlreadyUsed() {
    // Only a literal sitting directly inside a sequence expression has siblings to exclude; any
    // other parent gives an empty list.
    PySequenceExpression sequenceExpression = PyUtil.as(myElement.getParent(), PySequenceExpression.class);
    if (sequenceExpression == null) {
      List list = Collections.emptyList();
      return list;
    }
    else {
      // Returns null when the sequence cannot be evaluated to a list, which also gives an empty
      // list; evaluated elements are compared as their toString values.
      List<?> list = PyEvaluator.evaluate(sequenceExpression, List.class);
      if (list == null) {
        List list1 = Collections.emptyList();
        return list1;
      }
      else {
        List list1 = list.stream().map(o -> o.toString()).collect(Collectors.toList());
        return list1;
      }
    }
  }


  @Override
  public boolean isSoft() {
    // Soft, so a name matching no field is not reported as an unresolved reference error.
    return true;
  }

  @Override
  public @Nullable PsiElement userInitiatedResolve() {
    return resolveInner(true);
  }

  @Override
  public @Nullable PsiElement resolve() {
    return resolveInner(false);
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Only target expressions can be fields; anything else is rejected before the base check.
    if (!(element instanceof PyTargetExpression)) {
      return false;
    }
    if (super.isReferenceTo(element)) {
      return true;
    }
    // Falling back to a name match needs the owning class to subclass the Django form or model
    // class, checked with a fresh code-analysis context rather than myDefaultContext.
    PyClass possibleModelOrForm = ((PyPossibleClassMember)element).getContainingClass();
    if (possibleModelOrForm == null) {
      return false;
    }
    TypeEvalContext context = TypeEvalContext.codeAnalysis(element.getProject(), null);
    if (!NameResolverTools.isSubclass(possibleModelOrForm, DjangoFQNamesProvider.FORM_CLASS, context) &&
        !NameResolverTools.isSubclass(possibleModelOrForm, DjangoFQNamesProvider.DJANGO_MODEL_CLASS, context)) {
      return false;
    }
    return myStringLiteral.getStringValue().equals(element.getText());
  }

  private @Nullable PyTargetExpression resolveInner(boolean userInitiated) {
    // Resolves to the declaring target of the first field whose name equals the literal's value,
    // or null if none matches.
    String currentValue = myStringLiteral.getStringValue();
    Optional<DjangoField> currentField = getStreamOfFields(userInitiated)
      .filter(o -> o.getName().equals(currentValue))
      .findFirst();
    return currentField
      .map(DjangoField::getField)
      .orElse(null);
  }
}
