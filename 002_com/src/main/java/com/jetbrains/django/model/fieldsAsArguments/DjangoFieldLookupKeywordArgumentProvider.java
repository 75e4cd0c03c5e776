/*
 * Supplies keyword-argument names for Python calls in Django projects: model field names for
 * object creation and keyword-accepting queryset methods, and field names plus "field__lookup"
 * forms for filter, exclude, get and Q objects passed to them. getKeywordArguments checks for a
 * Django facet, then getKeywordArgumentsPair either computes the result directly or caches it on
 * the call expression until any PSI change. The computed pair holds all keywords first and,
 * second, those built from a regex lookup. isArgumentMayBeRegex is shared with the regex injector
 * so both agree on which methods take lookups.
 */
package com.jetbrains.django.model.fieldsAsArguments;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.django.codeInsight.DjangoQuerySetMethod;
import com.jetbrains.django.codeInsight.DjangoQuerySetMethodsKt;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.django.model.fieldsAsArguments.fieldReferencesObtainer.DjangoFieldReferencesObtainer;
import com.jetbrains.django.model.fieldsAsArguments.fieldReferencesObtainer.FieldReferencesDirections;
import com.jetbrains.python.PyNames;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyKeywordArgumentProvider;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyFunctionType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoFieldLookupKeywordArgumentProvider implements PyKeywordArgumentProvider {
  @NotNull
  private static final String[] REGEXP_LOOKUPS = {"regex", "iregex"};
  @NotNull
  private static final String[] ANY_TYPE_LOOKUPS = {"exact", "in", "isnull"};
  /**
   * Regex lookups are merged into the string set, and no other TYPE_TO_LOOKUP entry contains them,
   * so regex keywords are offered only for string-typed fields.
   */
  @NotNull
  private static final String[] STRING_LOOKUPS = ArrayUtil.mergeArrays(new String[]{
    "iexact",
    "contains",
    "icontains",
    "startswith",
    "istartswith",
    "endswith",
    "iendswith",
    "search"}, REGEXP_LOOKUPS);
  @NotNull
  private static final String[] RANGE_LOOKUPS = {"gt", "gte", "lt", "lte", "range"};
  /**
   * Date fields get every range comparison plus the calendar parts, e.g. gt, range and year.
   */
  @NotNull
  private static final String[] DATE_LOOKUPS = ArrayUtil.mergeArrays(RANGE_LOOKUPS, "year", "month", "day", "week_day");
  @NotNull
  private static final String[] DATE_TIME_LOOKUPS = {"hour", "minute", "second"};

  /**
   * Filled only in the static block below; keys are matched first against a type's short name,
   * then against its qualified class name (see getLookupsByType).
   */
  @NotNull
  private static final Map<String, String[]> TYPE_TO_LOOKUP = new HashMap<>();

  static {
    TYPE_TO_LOOKUP.put("int", RANGE_LOOKUPS);
    for (String stringType : PyNames.TYPE_STRING_TYPES) {
      TYPE_TO_LOOKUP.put(stringType, STRING_LOOKUPS);
    }
    // A datetime field gets both date and time-part lookups, while time and date fields get only
    // their own part.
    TYPE_TO_LOOKUP.put("datetime.datetime", ArrayUtil.mergeArrays(DATE_LOOKUPS, DATE_TIME_LOOKUPS));
    TYPE_TO_LOOKUP.put("datetime.time", DATE_TIME_LOOKUPS);
    TYPE_TO_LOOKUP.put("datetime.date", DATE_LOOKUPS);
  }

  /**
   * Cache key for the (all keywords, regex keywords) pair stored on a call expression.
   */
  private static final Key<CachedValue<Pair<List<String>, List<String>>>> DJANGO_KWARGS = Key.create("DJANGO_KWARGS");

  /**
   * Also gates isArgumentMayBeRegex, so regex handling applies only to these three method names.
   */
  @NotNull
  private static final List<String> METHODS_WITH_LOOKUP = Arrays.asList("filter", "exclude", "get");
  @NotNull
  private static final List<String> OBJECTS_IN_METHODS_WITH_LOOKUP = Collections.singletonList("Q");

  @NotNull
  @Override
  public List<String> getKeywordArguments(@NotNull PyFunction function, @NotNull PyCallExpression callExpr) {
    // Outside a Django project no keywords are contributed at all.
    if (DjangoFacet.getInstance(callExpr) == null) {
      return Collections.emptyList();
    }
    final Pair<List<String>, List<String>> pair = getKeywordArgumentsPair(function, callExpr);
    // Only the full keyword list is returned here; the regex list is dropped.
    return pair != null ? pair.first : Collections.emptyList();
  }

  @Nullable
  static Pair<List<String>, List<String>> getKeywordArgumentsPair(@NotNull PyFunction function, @NotNull PyCallExpression callExpr) {
    // The cached value is keyed by the call expression alone, so it is reused only when the callee
    // resolves to this very function; any other pairing is computed uncached.
    if (!expressionPointsToFunction(callExpr, function)) {
      return getKeywordsArgumentsPairInternal(function, callExpr);
    }
    CachedValuesManager cacheManager = CachedValuesManager.getManager(function.getProject());
    final SmartPointerManager manager = SmartPointerManager.getInstance(function.getProject());
    // The provider lambda holds a smart pointer rather than the function itself; if the function
    // is gone, getElement yields null and the internal method re-resolves the function from the
    // call.
    final SmartPsiElementPointer<PyFunction> pointer = manager.createSmartPsiElementPointer(function);
    return cacheManager.getCachedValue(
      callExpr, DJANGO_KWARGS, () -> CachedValueProvider.Result.create(getKeywordsArgumentsPairInternal(pointer, callExpr), PsiModificationTracker.MODIFICATION_COUNT), false
    );
  }

  /**
   * Returns false when the call has no callee or the callee has no reference.
   */
  private static boolean expressionPointsToFunction(@NotNull PyCallExpression callExpr, @NotNull PyFunction function) {
    PyExpression callee = callExpr.getCallee();
    if (callee == null) return false;
    PsiReference reference = callee.getReference();
    if (reference == null) return false;
    return reference.isReferenceTo(function);
  }

  @Nullable
  private static Pair<List<String>, List<String>> getKeywordsArgumentsPairInternal(
    @NotNull SmartPsiElementPointer<PyFunction> function, @NotNull PyCallExpression callExpr) {
    return getKeywordsArgumentsPairInternal(function.getElement(), callExpr);
  }

  @Nullable
  private static Pair<List<String>, List<String>> getKeywordsArgumentsPairInternal(
    @Nullable PyFunction function, @NotNull PyCallExpression callExpr) {
    // All type lookups below share this one code-completion context.
    TypeEvalContext context = TypeEvalContext.codeCompletion(callExpr.getProject(), callExpr.getContainingFile());

    if (function == null) {
      // With no function given, it is recovered from the callee's type; if that fails, no keywords
      // are offered.
      function = geFunctionWithKwArgsFromCallExpression(callExpr, context);
      if (function == null) return null;
    }

    PyClassType callerExpressionType = ObjectUtils.tryCast(context.getType(callExpr), PyClassType.class);
    PyReferenceExpression referenceExpression = ObjectUtils.tryCast(callExpr.getCallee(), PyReferenceExpression.class);
    // Object creation and keyword-accepting queryset methods take plain field names only, with no
    // lookup suffixes and an empty regex list.
    if (callerExpressionType != null
        && referenceExpression != null
        && isMethodAcceptsKeywordArguments(function, callerExpressionType, context)) {
      final Set<String> arguments = getKeywordsForObjectCreationMethod(context, referenceExpression);
      return new Pair<>(new ArrayList<>(arguments), Collections.emptyList());
    }

    // Anything else must be a lookup method, or a Q call inside one, to get lookup keywords.
    final PyReferenceExpression methodWithLookup = getMethodExpression(function, callExpr, context);
    if (methodWithLookup == null) {
      return null;
    }

    // Lookups follow direct and reverse relations of every kind, unlike object creation, which
    // uses a narrower direction set.
    Map<String, Pair<PyType, WeakReference<PsiElement>>> fieldToType = DjangoFieldReferencesObtainer.getFieldReferencesForMethod(
      methodWithLookup, context,
      new FieldReferencesDirections(true, FieldReferencesDirections.ALL_RELATIONS)
        .followDirectRelations(FieldReferencesDirections.ALL_RELATIONS)
        .followReverseRelations(FieldReferencesDirections.ALL_RELATIONS).withRemovingSetsFromReverse());

    List<String> result = new ArrayList<>(fieldToType.size());
    List<String> regexps = new ArrayList<>();
    // Each field contributes its bare name and then one keyword per lookup; e.g. a field "age"
    // whose type name is "int" yields age, then age__exact, age__in, age__isnull, age__gt,
    // age__gte, age__lt, age__lte and age__range, with the suffixes in HashSet order.
    for (Map.Entry<String, Pair<PyType, WeakReference<PsiElement>>> entry : fieldToType.entrySet()) {
      String fieldName = entry.getKey();
      PyType fieldType = entry.getValue().first;
      result.add(fieldName);
      for (String lookup : getLookupsByType(fieldType)) {
        final String keyword = String.format("%s__%s", fieldName, lookup);
        result.add(keyword);
        // For a string-typed field, the __regex and __iregex keywords are also collected here.
        if (ArrayUtil.contains(lookup, REGEXP_LOOKUPS)) {
          regexps.add(keyword);
        }
      }
    }

    return Pair.create(result, regexps);
  }

  @Nullable
  private static PyFunction geFunctionWithKwArgsFromCallExpression(@NotNull PyCallExpression callExpr, @NotNull TypeEvalContext context) {
    final PyExpression callee = callExpr.getCallee();
    if (callee == null) return null;
    final PyFunctionType functionType = PyUtil.as(context.getType(callee), PyFunctionType.class);
    if (functionType != null) return PyUtil.as(functionType.getCallable(), PyFunction.class);
    final PyClassType classType = PyUtil.as(context.getType(callee), PyClassType.class);
    if (classType != null) return classType.getPyClass().findInitOrNew(true, context);
    return null;
  }

  /**
   * Chooses a model class: __init__ takes the caller expression's class, and a keyword-accepting
   * queryset method on a class named QuerySet takes the model derived from its return kind,
   * overriding the first. Returns true only if the chosen model descends from a Django model.
   */
  private static boolean isMethodAcceptsKeywordArguments(@NotNull PyFunction function, @NotNull PyClassType callerExpressionType,
                                                         @NotNull TypeEvalContext context) {
    PyClass model = null;

    if ("__init__".equals(function.getName())) {
      model = callerExpressionType.getPyClass();
    }

    final DjangoQuerySetMethod method = DjangoQuerySetMethodsKt.findQuerySetMethod(function.getName());
    if (method != null
        && method.getAcceptsKeyword()) {
      PyClass aClass = function.getContainingClass();
      if (aClass != null && "QuerySet".equals(aClass.getName())) {
        model = method.getReturns().getModelTypeByReturnType(callerExpressionType);
      }
    }

    return model != null && DjangoModel.isDjangoModelDescendant(model, context);
  }

  @Nullable
  private static PyReferenceExpression getMethodExpression(@NotNull PyFunction function, @NotNull PyCallExpression callExpr,
                                                           @NotNull TypeEvalContext context) {
    // Direct filter, exclude or get calls are used as is; for Q(...) the nearest enclosing call
    // must itself be a lookup method, e.g. in filter(Q(name=x)) the filter callee is used.
    PyReferenceExpression methodWithLookup = FieldsAsArgumentsUtils.getCalleeIfNameMatches(METHODS_WITH_LOOKUP, function, callExpr, context);
    if (methodWithLookup == null) {
      // only Q objects passed into a lookup method are supported
      PyReferenceExpression objectInMethodWithLookup =
        FieldsAsArgumentsUtils.getCalleeIfNameMatches(OBJECTS_IN_METHODS_WITH_LOOKUP, function, callExpr, context);
      if (objectInMethodWithLookup == null) {
        return null;
      }
      PyCallExpression parentCallExpression = PsiTreeUtil.getParentOfType(callExpr, PyCallExpression.class);
      if (parentCallExpression == null) return null;
      methodWithLookup = FieldsAsArgumentsUtils.getCalleeIfNameMatches(METHODS_WITH_LOOKUP, null, parentCallExpression, context);
    }
    if (methodWithLookup == null) {
      return null;
    }
    return methodWithLookup;
  }

  @NotNull
  private static Set<String> getKeywordsForObjectCreationMethod(@NotNull TypeEvalContext context,
                                                                @NotNull PyReferenceExpression initExpression) {
    // Object creation excludes many-to-many relations and sets no reverse-relation directions.
    FieldReferencesDirections directions =
      new FieldReferencesDirections(true, FieldReferencesDirections.ALL_EXCEPT_MANY_TO_MANY);
    Map<String, Pair<PyType, WeakReference<PsiElement>>> arguments =
      DjangoFieldReferencesObtainer.getFieldReferencesForMethod(initExpression, context, directions);
    return arguments.keySet();
  }

  @NotNull
  private static Collection<String> getLookupsByType(@NotNull PyType type) {
    // exact, in and isnull are offered for every type; the set also drops duplicates, so keyword
    // order is unspecified.
    Collection<String> result = new HashSet<>(Arrays.asList(ANY_TYPE_LOOKUPS));
    String[] typeSpecific = TYPE_TO_LOOKUP.get(type.getName());
    // Falls back to the qualified name so class types such as datetime.date still match their
    // entry.
    if (typeSpecific == null && type instanceof PyClassType) {
      typeSpecific = TYPE_TO_LOOKUP.get(((PyClassType)type).getClassQName());
    }
    if (typeSpecific != null) {
      result.addAll(Arrays.asList(typeSpecific));
    }
    return result;
  }

  /**
   * Matches by substring anywhere in the argument name, so with filter, exclude or get,
   * "name__iregex" returns true, as does any name containing "regex".
   */
  static boolean isArgumentMayBeRegex(@NotNull String functionName, @NotNull String argumentName) {
    if (!METHODS_WITH_LOOKUP.contains(functionName)) {
      return false;
    }

    for (String lookup : REGEXP_LOOKUPS) {
      if (argumentName.contains(lookup)) {
        return true;
      }
    }

    return false;
  }
}
