/*
 * Builds a tree of Django URL entries from Python urlconf files, one instance per url()/path()
 * argument list, and gives each entry its set of names, qualified by any namespaces gathered from
 * enclosing include() calls. Entries for a file come from evaluating its urlpatterns variable,
 * with a per-file cache for the entries that have no parent. getSubUrls follows an include() into
 * a module or an inline pattern list and creates child entries that carry the accumulated
 * namespaces and the evaluation context. getAllUrls walks the tree depth-first from the roots that
 * DjangoModelApi supplies, and getUrlByName searches that walk.
 */
package com.jetbrains.django.model.modelApi;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiCacheKey;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.Function;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralUtil;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyAnyExpressionEvaluator;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.impl.blockEvaluator.PyBlockEvaluator;
import com.jetbrains.python.psi.impl.blockEvaluator.PyEvaluationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoUrlModel {
  @NotNull
  private final PyArgumentList myUrlCallArgumentList;

  @NotNull
  private final MyParentInfo myParentInfo;

  @NotNull
  private final PyEvaluationContext myEvaluationContext;

  @NotNull
  private final Set<String> myNames;

  /**
   * Names are computed once, here: no string name gives an empty set; a root entry (null
   * namespaces) gets only the bare name; otherwise NamesBuilder combines the name with the
   * parent's namespace lists.
   */
  private DjangoUrlModel(@NotNull final PyArgumentList urlCallArgumentList, @NotNull final MyParentInfo parentGroups,
                         @NotNull final PyEvaluationContext evaluationContext) {
    myUrlCallArgumentList = urlCallArgumentList;
    myParentInfo = parentGroups;
    myEvaluationContext = evaluationContext;
    final String name = PyStringLiteralUtil.getStringValue(myUrlCallArgumentList.getValueExpressionForParam(DjangoFunctionParams.URL_NAME));
    // Entries without a resolvable string name have no names, so name lookups never match them,
    // but their sub-URLs are still walked.
    if (name == null) {
      myNames = Collections.emptySet();
      return;
    }
    final Set<String> nameSet = Collections.singleton(name);
    // Only NO_PARENT has null namespaces, so only entries created for the cache without a parent
    // reach this branch.
    if (myParentInfo.myNamespaces == null) {
      myNames = nameSet;
      return;
    }
    final List<List<String>> parentNamespaces = parentGroups.myNamespaces;
    myNames = NamesBuilder.buildNames(name, parentNamespaces != null ? parentNamespaces : Collections.emptyList());
  }

  /**
   * The name is also passed as the stop marker, so the walk does not descend below an entry that
   * already matches; the result set is a HashSet, so which match comes back is not ordered.
   */
  @Nullable
  public static DjangoUrlModel getUrlByName(@NotNull final Module djangoModule, @NotNull final String urlNameToSearch) {
    for (DjangoUrlModel urlModel : getAllUrls(djangoModule, urlNameToSearch)) {
      if (urlModel.getUrlNames().contains(urlNameToSearch)) {
        return urlModel;
      }
    }
    return null;
  }


  @NotNull
  public static Set<DjangoUrlModel> getAllUrls(@NotNull final Module djangoModule, @Nullable final String stopIfNameMatches) {
    try {
      final Set<DjangoUrlModel> result = new HashSet<>();
      collectUrls(result, new DjangoModelApi(djangoModule).getRootUrls(), stopIfNameMatches);
      return result;
    }
    catch (final NoDjangoModuleException ignored) {
    }
    return Collections.emptySet();
  }

  /**
   * Depth-first recursion: each entry is added before its children, and a matching entry is kept
   * but its include() is not followed.
   */
  private static void collectUrls(@NotNull final Set<DjangoUrlModel> result, @NotNull final Iterable<DjangoUrlModel> source, @Nullable final String stopIfNameMatches) {
    for (final DjangoUrlModel urlModel : source) {
      result.add(urlModel);
      if (stopIfNameMatches != null && urlModel.getUrlNames().contains(stopIfNameMatches)) {
        continue;
      }
      collectUrls(result, urlModel.getSubUrls(), stopIfNameMatches);
    }
  }

  @NotNull
  public Set<String> getUrlNames() {
    return Collections.unmodifiableSet(myNames);
  }

  /**
   * Resolves the view argument to a call, keeps it only if that call is include(), and returns an
   * empty list at every step that fails. Child namespace levels are appended in the order app
   * namespace, instance namespace, then the included module's app_name. For include(('shop.urls',
   * 'shop', 'store')) with no app_name, children get the level ["shop", "store"].
   */
  @NotNull
  public List<DjangoUrlModel> getSubUrls() {
    final PyExpression viewExpression = PyUtil.as(myUrlCallArgumentList.getValueExpressionForParam(DjangoFunctionParams.URL_VIEW), PyExpression.class);
    if (viewExpression == null) {
      return Collections.emptyList();
    }

    final PyCallExpression viewCall = PyAnyExpressionEvaluator.evaluateOne(viewExpression, PyCallExpression.class);
    if (viewCall == null) {
      return Collections.emptyList();
    }

    // The filter applies to viewCall itself, so this yields null unless the view call is
    // include(); then it takes the first argument list below it.
    final PyArgumentList includeUrlList = new PsiQuery<PyCallExpression>(viewCall).
      filter(element -> element.isCallee(DjangoFQNamesProvider.INCLUDE_FUNCTION)).
      descendants(PyArgumentList.class).
      getFirstElement();
    if (includeUrlList == null) {
      return Collections.emptyList();
    }

    final MyIncludeInfo includeInfo = getIncludeInfo(includeUrlList);
    if (includeInfo == null) {
      return Collections.emptyList();
    }

    final List<String> currentNamespaces = new ArrayList<>();
    if (includeInfo.myAppName != null) {
      currentNamespaces.add(PyAnyExpressionEvaluator.evaluateString(includeInfo.myAppName));
    }
    if (includeInfo.myInstanceName != null) {
      currentNamespaces.add(PyAnyExpressionEvaluator.evaluateString(includeInfo.myInstanceName));
    }

    // A module argument is found either by evaluation or by following a reference; if neither
    // works the argument is treated as an inline list below.
    PyFile includedFile = PyAnyExpressionEvaluator.evaluateOne(includeInfo.myArg, PyFile.class);
    if (includedFile == null) {
      includedFile = PyUtil.findReference(includeInfo.myArg, PyFile.class);
    }
    if (includedFile != null) {
      final PyExpression appNameFromUrlConf = getAppNameFromUrlConf(includedFile);
      if (appNameFromUrlConf != null) {
        currentNamespaces.add(PyAnyExpressionEvaluator.evaluateString(appNameFromUrlConf));
      }
    }

    // Each include level adds one namespace list after the parent's levels; MyParentInfo drops the
    // list again if this include supplied no namespace.
    final List<List<String>> namespaces = new ArrayList<>();
    if (myParentInfo.myNamespaces != null) {
      namespaces.addAll(myParentInfo.myNamespaces);
    }
    namespaces.add(currentNamespaces);
    // Children receive this entry's own argument definitions as their parent groups.
    final MyParentInfo patentInfo = new MyParentInfo(getArguments(), namespaces);

    // Included modules are evaluated directly instead of through the cache, because the cached
    // entries carry no parent namespaces.
    if (includedFile != null) {
      return getUrlsByFile(includedFile, patentInfo, myEvaluationContext);
    }

    // include() was given a list of url patterns directly instead of a module
    final List<PyCallExpression> expressions = PyAnyExpressionEvaluator.evaluateIterable(includeInfo.myArg, PyCallExpression.class);

    final List<PyArgumentList> urls = getUrlCallArgumentListsFromUrlPatterns(expressions);

    final List<DjangoUrlModel> result = new ArrayList<>();
    for (PyArgumentList url : urls) {
      result.add(new DjangoUrlModel(url, patentInfo, myEvaluationContext));
    }
    return result;
  }

  @Nullable
  private static PyExpression getAppNameFromUrlConf(@NotNull PyFile urlFile) {
    // Only a module-level assignment to app_name counts; its assigned expression is returned for
    // later string evaluation.
    PyTargetExpression appNameExpression = urlFile.findTopLevelAttribute("app_name");
    if (appNameExpression != null) {
      return appNameExpression.findAssignedValue();
    }

    return null;
  }

  /**
   * Splits an include() call into its urlconf argument and optional app and instance namespace
   * expressions; null means include() had no urlconf argument.
   */
  @Nullable
  private static MyIncludeInfo getIncludeInfo(@NotNull final PyArgumentList includeUrlList) {
    PyExpression includeArg = PyUtil.as(includeUrlList.getValueExpressionForParam(DjangoFunctionParams.INCLUDE_ARG), PyExpression.class);
    if (includeArg == null) {
      return null;
    }
    PyExpression appNameExp = null;
    PyExpression instanceNameExp = null;
    // include() accepts a tuple of (urlconf, app namespace, instance namespace)
    final PyTupleExpression tuple = PyAnyExpressionEvaluator.evaluateOne(includeArg, PyTupleExpression.class);
    // In the tuple form only the tuple's elements are used: a 2-element tuple sets the urlconf and
    // app namespace and leaves the instance namespace null, and namespace parameters passed next
    // to the tuple are not read.
    if (tuple != null) {
      final PyExpression[] expressionArgs = Iterables.toArray(tuple, PyExpression.class);
      if (expressionArgs.length > 0) {
        includeArg = expressionArgs[0];
      }
      if (expressionArgs.length > 1) {
        appNameExp = expressionArgs[1];
      }
      if (expressionArgs.length > 2) {
        instanceNameExp = expressionArgs[2];
      }
    } else {
      appNameExp = PyUtil.as(includeUrlList.getValueExpressionForParam(DjangoFunctionParams.INCLUDE_APP_NAMESPACE), PyExpression.class);
      instanceNameExp = PyUtil.as(includeUrlList.getValueExpressionForParam(DjangoFunctionParams.INCLUDE_INSTANCE_NAMESPACE), PyExpression.class);
    }
    return new MyIncludeInfo(includeArg, appNameExp, instanceNameExp);
  }

  /**
   * Delegates to DjangoUrlPatternsKt; getSubUrls also passes this list to children as their parent
   * groups.
   */
  @NotNull
  public List<DjangoUrlArgumentDefinition<?>> getArguments() {
    return DjangoUrlPatternsKt.getArgumentDefinitions(myUrlCallArgumentList);
  }

  @Nullable
  public PyExpression getUrlNameExpression() {
    return myUrlCallArgumentList.getValueExpressionForParam(DjangoFunctionParams.URL_NAME);
  }


  @Override
  public String toString() {
    return myNames.toString();
  }

  /**
   * Cached per file and discarded on any PSI modification; the entries have no parent namespaces
   * and a fresh evaluation context.
   */
  @NotNull
  static List<DjangoUrlModel> getUrlsByFile(@NotNull final PyFile urlsPy) {
    return URLS_MODELS_BY_FILE.getValue(urlsPy);
  }

  @NotNull
  private static List<DjangoUrlModel> getUrlsByFile(@NotNull final PyFile urlsPy, @NotNull final MyParentInfo parentInfo,
                                                    @Nullable final PyEvaluationContext evaluationContext) {
    // A null context starts a new evaluation; a given one lets an included file be evaluated in
    // its includer's context.
    final PyBlockEvaluator evaluator = evaluationContext != null ? new MyPatternsToUrlBlockEvaluator(evaluationContext) : new MyPatternsToUrlBlockEvaluator();
    // Declarations must be tracked before evaluate() runs, or getValueAsList would have nothing
    // recorded for urlpatterns.
    evaluator.trackDeclarations("urlpatterns");
    evaluator.evaluate(urlsPy);

    final List<PyArgumentList> urlCallArgumentLists = getUrlCallArgumentListsFromUrlPatterns(evaluator.getValueAsList("urlpatterns"));
    final List<DjangoUrlModel> models = new ArrayList<>();
    for (final PyArgumentList urlCall : urlCallArgumentLists) {
      // Every model from this file shares the evaluator's context, which getSubUrls later passes
      // on to included files.
      models.add(new DjangoUrlModel(urlCall, parentInfo, evaluator.getContext()));
    }
    return models;
  }

  // Old syntax yields argument lists from patterns(); new syntax yields a list of url calls
  @NotNull
  private static List<PyArgumentList> getUrlCallArgumentListsFromUrlPatterns(List<?> list) {
    // If the list yields any argument lists, they are returned as they are; only otherwise are
    // call expressions unwrapped, and calls without an argument list are skipped.
    final List<PyArgumentList> oldSyntaxExpressions = PyUtil.asList(list, PyArgumentList.class);
    if (!oldSyntaxExpressions.isEmpty()) {
      return oldSyntaxExpressions;
    }
    final List<PyCallExpression> newSyntaxExpressions = PyUtil.asList(list, PyCallExpression.class);

    final List<PyArgumentList> result = new ArrayList<>();
    for (PyCallExpression expression : newSyntaxExpressions) {
      final PyArgumentList argumentList = expression.getArgumentList();
      if (argumentList != null) {
        result.add(argumentList);
      }
    }
    return result;
  }

  /**
   * Cache key for getUrlsByFile(PyFile), tied to the global PSI modification count.
   */
  private final static PsiCacheKey<List<DjangoUrlModel>, PyFile> URLS_MODELS_BY_FILE = PsiCacheKey.create(DjangoUrlModel.class.getName(),
                                                                                                          new UrlsByFileObtainer(),
                                                                                                          PsiModificationTracker.MODIFICATION_COUNT);
  private static final NoEmptyFilter NO_EMPTY_FILTER = new NoEmptyFilter();
  /**
   * The null namespaces mark an entry as a root in the constructor and in getSubUrls.
   */
  private static final MyParentInfo NO_PARENT = new MyParentInfo(Collections.emptyList(), null);

  private static final class MyIncludeInfo {
    @NotNull
    private final PyExpression myArg;

    @Nullable
    private final PyExpression myAppName;

    @Nullable
    private final PyExpression myInstanceName;

    private MyIncludeInfo(@NotNull final PyExpression arg, @Nullable final PyExpression appName, @Nullable PyExpression instanceName) {
      myArg = arg;
      myAppName = appName;
      myInstanceName = instanceName;
    }
  }

  /**
   * Data a parent entry hands to its children: its argument definitions and the namespace levels
   * of all enclosing includes, outermost first.
   */
  private final static class MyParentInfo {
    @NotNull
    private final List<DjangoUrlArgumentDefinition<?>>    myGroups;

    @Nullable
    private final List<List<String>> myNamespaces;

    private MyParentInfo(@NotNull final List<DjangoUrlArgumentDefinition<?>> groups, @Nullable final List<List<String>> namespaces) {
      myGroups = new ArrayList<>();
      myGroups.addAll(groups);
      if (namespaces == null) {
        myNamespaces = null;
      }
      else {
        // Empty levels are removed, so an include() with no namespace does not change the
        // qualified names of its children.
        myNamespaces = new ArrayList<>(Collections2.filter(namespaces, NO_EMPTY_FILTER));
      }
    }
  }

  private static class NoEmptyFilter implements Predicate<List<String>> {
    @Override
    public boolean apply(final List<String> strings) {
      return !strings.isEmpty();
    }
  }

  /**
   * Block evaluator whose only change is to use MyPatternsToUrlExpressionEvaluator for
   * expressions.
   */
  private final static class MyPatternsToUrlBlockEvaluator extends PyBlockEvaluator {
    private MyPatternsToUrlBlockEvaluator() {
    }

    private MyPatternsToUrlBlockEvaluator(@NotNull final PyEvaluationContext evaluationContext) {
      super(evaluationContext);
    }

    @Override
    protected PyEvaluator createEvaluator() {
      return new MyPatternsToUrlExpressionEvaluator();
    }
  }

  private static class MyPatternsToUrlExpressionEvaluator extends PyAnyExpressionEvaluator {
    MyPatternsToUrlExpressionEvaluator() {
      super(true);
    }

    @Override
    @NotNull
    public Object applyPlus(@Nullable final Object lhs, @Nullable final Object rhs) {
      // Adding a single element to a pattern list keeps the list unchanged
      if (lhs instanceof List && rhs instanceof PsiElement) {
        // The list is returned without the added element.
        return (List) lhs;
      }
      return super.applyPlus(lhs, rhs);
    }

    @Override
    @NotNull
    protected Object evaluateCall(@NotNull PyCallExpression expression) {
      if (expression.isCallee(DjangoFQNamesProvider.URL_PATTERNS_FUNCTION)) {
        return new PsiQuery<PyCallExpression>(expression).
          descendants(new PsiQuery.PsiFilter<>(PyCallExpression.class, call -> call.isCallee(DjangoFQNamesProvider.URL_OR_RE_PATH_FUNCTION))).
          descendants(PyArgumentList.class).
          getElements();
      }
      return super.evaluateCall(expression);
    }
  }

  /**
   * Computes cache values for root files: no parent namespaces and no shared evaluation context.
   */
  private static class UrlsByFileObtainer implements Function<PyFile, List<DjangoUrlModel>> {
    @Override
    public List<DjangoUrlModel> fun(final PyFile pyFile) {
      return getUrlsByFile(pyFile, NO_PARENT, null);
    }
  }
}
