/*
 * Checks that GQL queries held in Python string literals are given the bound parameters they use
 * by the enclosing call. The visitor walks from the query to its injection host, then to the
 * nearest enclosing call and that call's arguments. analyzeGqlQueryArguments splits the query's
 * parameter names into numeric positions and names, then checks the argument count, the supplied
 * names, or reports a mix. Names are matched either against the keys of a single dict literal or
 * against names that PythonUtil gathers from the arguments.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.appengine.lang.gql.psi.GqlQuery;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.appengine.util.PythonUtil;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class QueryBoundParametersInspection extends AppEngineInspection {
  @Nls
  @NotNull
  public String getDisplayName() {
    final String s = AppEngineBundle.message("query-bound-param-inspection-name");
    return s;
  }

  @Override
  @NotNull
  public String getShortName() {
    return "Query_bound_parameters";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    QueryParametersVisitor paramChecker = new QueryParametersVisitor(holder);
    return paramChecker;
  }


  private static class QueryParametersVisitor extends PsiElementVisitor {
    private final ProblemsHolder myHolder;

    private QueryParametersVisitor(ProblemsHolder holder) {
      myHolder = holder;
    }

    @Override
    public void visitElement(final PsiElement psiElement) {
      if (psiElement instanceof GqlQuery) {
        GqlQuery query = (GqlQuery)psiElement;
        // The query is an injected fragment; its host is the Python element it was parsed from.
        final PsiElement host = InjectedLanguageManager.getInstance(query.getProject()).getInjectionHost(query);
        // Only string literals that AppEngineUtil accepts as GQL are checked; any other host ends
        // the visit.
        if (!(host instanceof PyStringLiteralExpression) || !AppEngineUtil.isGql((PyStringLiteralExpression)host)) {
          return;
        }

        // This is the nearest enclosing call, which the later checks treat as the one receiving
        // the query and its parameters.
        PyCallExpression callExpression = PsiTreeUtil.getParentOfType(host, PyCallExpression.class);
        if (callExpression == null) {
          return;
        }
        PyArgumentList argumentList = callExpression.getArgumentList();
        if (argumentList == null) {
          return;
        }
        // Later checks treat position 0 as the query and read parameter values from position 1 on.
        analyzeGqlQueryArguments(query, argumentList.getArguments());
      }
    }

    private void analyzeGqlQueryArguments(GqlQuery query, PyExpression[] arguments) {
      // A call with no arguments is not checked at all.
      if (arguments.length == 0) {
        return;
      }
      Set<String> parameterNames = query.getParameterNames();
      Set<Integer> numericParameters = new HashSet<Integer>();
      Set<String> keyParameters = new HashSet<String>();
      if (!parameterNames.isEmpty()) {
        for (String parameter : parameterNames) {
          // A name that parses as an integer, such as "2", is positional; anything else, such as
          // "name", is a keyword. If the query has no parameters, both sets stay empty and nothing
          // below reports.
          try {
            int parsed = Integer.parseInt(parameter);
            numericParameters.add(parsed);
          }
          catch (NumberFormatException exception) {
            keyParameters.add(parameter);
          }
        }
      }
      // 1. arguments contain only numbers
      if (!numericParameters.isEmpty() && keyParameters.isEmpty()) {
        // With parameters 1 and 3, maxNumber is 3, so at least 4 arguments are required; a call
        // with 3 arguments is reported.
        int maxNumber = Collections.max(numericParameters).intValue();
        if (arguments.length < maxNumber + 1) {
          myHolder.registerProblem(query, AppEngineBundle.message("query-param-error.incorrect-number", maxNumber));
        }
      }
      // 2. argument contain only names
      if (numericParameters.isEmpty() && !keyParameters.isEmpty()) {
        checkNamedParameters(query, arguments, keyParameters);
      }
      // mix
      if (!numericParameters.isEmpty() && !keyParameters.isEmpty()) {
        // When positional and named parameters are mixed, only this problem is reported and
        // neither kind is checked.
        myHolder.registerProblem(query, "Named and position parameters mix");
      }

    }

    private void checkNamedParameters(GqlQuery query, PyExpression[] arguments, Set<String> keyParameters) {
      // With only the query argument, no names can be supplied.
      if (arguments.length < 2) {
        myHolder.registerProblem(query, AppEngineBundle.message("query-param-error.dict-expected"));
        return;
      }
      // A single dict literal after the query supplies names through its keys; keyword arguments
      // are then not checked.
      if (arguments.length == 2 && arguments[1] instanceof PyDictLiteralExpression) {
        Set<String> keyNames = PythonUtil.getKeyNames((PyDictLiteralExpression)arguments[1]);
        reportMissingKeys(query, keyParameters, keyNames);
        return;
      }

      // Otherwise PythonUtil collects names from the arguments starting at position 1.
      Set<String> keyNames = PythonUtil.getArgumentNames(arguments, 1);
      reportMissingKeys(query, keyParameters, keyNames);
    }

    private void reportMissingKeys(GqlQuery query, Set<String> keyParameters, Set<String> keyNames) {
      // Copying leaves the caller's set unchanged. For example, parameters {a, b} with supplied
      // names {a} leave {b}, reported as "b".
      final Set<String> diff = new HashSet<String>(keyParameters);
      diff.removeAll(keyNames);
      if (!diff.isEmpty()) {
        String namesStr = StringUtil.join(diff, ", ");
        myHolder.registerProblem(query, AppEngineBundle.message("query-param-error.named-not-passed", namesStr));
      }

    }
  }
}
