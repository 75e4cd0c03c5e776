/*
 * Gives the string arguments of Django queryset calls such as select_related, prefetch_related,
 * values, values_list, distinct, order_by, only and defer a reference that resolves to a model
 * field and offers field names for completion. isAllowed is the gate checked before a reference is
 * created: the element must be a Python element in a Django project, inside a call whose callee
 * matches one of these names. getFields finds that callee again, picks relation-following rules by
 * method name, and gets a map from field name to a type and a weakly held target. resolve and
 * getVariants both read that map, and renaming or rebinding through the reference is refused.
 */
package com.jetbrains.django.model.fieldsAsArguments;

import com.google.common.collect.Collections2;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.fieldsAsArguments.fieldReferencesObtainer.DjangoFieldReferencesObtainer;
import com.jetbrains.django.model.fieldsAsArguments.fieldReferencesObtainer.FieldReferencesDirections;
import com.jetbrains.django.model.relationalKeys.DjangoRelationType;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DjangoFieldNamesReference extends PsiReferenceBase<PyStringLiteralExpression> {

  private static final String SELECT_RELATED = "select_related";
  private static final String PREFETCH_RELATED = "prefetch_related";
  /**
   * Methods in one group share the same relation-following rules in getFields.
   */
  private static final String[] VALUES_DISTINCT_AND_ORDER_BY = new String[]{"values", "values_list", "distinct", "order_by"};
  private static final String[] ONLY_AND_DEFER = new String[]{"only", "defer"};
  /**
   * Union of all four groups; a name added here also needs a branch in getFields, or getFields
   * throws for it.
   */
  private static final String[] ALL_FUNCTIONS =
    ArrayUtil.mergeArrays(ArrayUtil.mergeArrays(VALUES_DISTINCT_AND_ORDER_BY, ONLY_AND_DEFER),
                          new String[]{SELECT_RELATED, PREFETCH_RELATED});


  DjangoFieldNamesReference(@NotNull PyStringLiteralExpression stringLiteralExpression) {
    // The range drops the first and last character of the literal's text, so for 'name' (length 6)
    // it covers 1 to 5, just the word; the true flag makes the reference soft, so an unresolved
    // name is not reported as an error.
    super(stringLiteralExpression, TextRange.create(1, stringLiteralExpression.getText().length() - 1), true);
  }

  @Nullable
  private static PyReferenceExpression getMethodReference(@NotNull final PsiElement element, @NotNull TypeEvalContext context) {
    // The nearest enclosing call is taken, so a string nested inside some inner call is checked
    // against that inner call, not an outer queryset method.
    final PyCallExpression call = PsiTreeUtil.getParentOfType(element, PyCallExpression.class);
    if (call != null) {
      // This is either fetching relation (SELECT_RELATED or PREFETCH_RELATED), or values(), values_list(), distinct(), order_by(),
      // only() and defer()
      return FieldsAsArgumentsUtils.getCalleeIfNameMatches(Arrays.asList(ALL_FUNCTIONS), null, call, context);
    }
    return null;
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    Map<String, Pair<PyType, WeakReference<PsiElement>>> fields = getFields();
    if (fields == null) {
      return null;
    }
    // The key is the trimmed string value, so ' name ' finds the field "name"; a string that names
    // no field gives null.
    final Pair<PyType, WeakReference<PsiElement>> typeTarget = fields.get(myElement.getStringValue().trim());
    if (typeTarget == null) {
      return null;
    }
    // The target is held weakly and may already have been collected, which also yields null.
    return typeTarget.second.get();
  }

  @Nullable
  private Map<String, Pair<PyType, WeakReference<PsiElement>>> getFields() {
    // A new completion context is built on each call, so resolve and getVariants each recompute
    // the whole field map.
    TypeEvalContext context = TypeEvalContext.codeCompletion(myElement.getProject(), myElement.getContainingFile());
    PyReferenceExpression reference = getMethodReference(myElement, context);
    if (reference == null) {
      return null;
    }
    String functionName = reference.getName();
    if (functionName == null) {
      return null;
    }
    final FieldReferencesDirections director;
    if (functionName.equals(SELECT_RELATED)) {
      // Direct relations except many-to-many, reverse only one-to-one
      director = new FieldReferencesDirections(false, FieldReferencesDirections.ALL_EXCEPT_MANY_TO_MANY)
        .followDirectRelations(FieldReferencesDirections.ALL_EXCEPT_MANY_TO_MANY)
        .followReverseRelations(DjangoRelationType.ONE_TO_ONE);
    } else if (functionName.equals(PREFETCH_RELATED)) {
      // All direct and reverse relations
      director = new FieldReferencesDirections(false, FieldReferencesDirections.ALL_RELATIONS)
        .followDirectRelations(FieldReferencesDirections.ALL_RELATIONS).followReverseRelations(FieldReferencesDirections.ALL_RELATIONS);
    } else if (ArrayUtil.contains(functionName, VALUES_DISTINCT_AND_ORDER_BY)) {
      // All direct and reverse relations, with sets removed from reverse ones
      director = new FieldReferencesDirections(true, FieldReferencesDirections.ALL_RELATIONS)
        .followDirectRelations(FieldReferencesDirections.ALL_RELATIONS).followReverseRelations(FieldReferencesDirections.ALL_RELATIONS)
        .withRemovingSetsFromReverse();
    } else if (ArrayUtil.contains(functionName, ONLY_AND_DEFER)) {
      // Direct relations only
      director = new FieldReferencesDirections(true, FieldReferencesDirections.ALL_RELATIONS)
        .followDirectRelations(FieldReferencesDirections.ALL_RELATIONS);
    } else {
      // Only reachable if a name passes getMethodReference but fits no group, which cannot happen
      // while ALL_FUNCTIONS is the union of the four groups.
      throw new IllegalArgumentException(String.format("Unknown function %s", functionName));
    }
    return DjangoFieldReferencesObtainer.getFieldReferencesForMethod(reference, context, director);
  }

  @Override
  @NotNull
  public Object[] getVariants() {
    Map<String, Pair<PyType, WeakReference<PsiElement>>> fields = getFields();
    if (fields == null) {
      return EMPTY_ARRAY;
    }
    // transform yields a lazy view; toObjectArray copies it, making one lookup item with the field
    // icon per field name.
    final Collection<LookupElementBuilder> lookupResult = Collections2.transform(
      fields.keySet(), str -> LookupElementBuilder.create(str).withIcon(AllIcons.Nodes.Field)
    );
    return ArrayUtil.toObjectArray(lookupResult);
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Rebinding is refused, so moving or renaming the field never rewrites this string through
    // this reference.
    throw new IncorrectOperationException();
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    throw new IncorrectOperationException();
  }

  /**
   * The cheap checks come first; the type-based callee lookup runs only for Python elements with a
   * file inside a Django project.
   */
  static boolean isAllowed(@NotNull final PsiElement element) {
    if (element instanceof PyElement) {
      final PsiFile f = element.getContainingFile();
      if (f == null)
        return false;
      if (!DjangoFacet.isInProject(element))
        return false;
      return getMethodReference(element, TypeEvalContext.codeAnalysis(element.getProject(), f)) != null;
    }
    return false;
  }
}
