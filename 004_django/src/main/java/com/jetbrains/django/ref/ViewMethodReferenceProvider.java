/*
 * Produces code references for string literals in Django URL configurations. These are the view
 * argument of a url-style call, the module argument of an include call, and the second element of
 * tuples assigned to urlpatterns. A view string becomes a reference set filtered to functions,
 * whose last sub-reference is a DjangoViewItemReference. A string passed as the first argument of
 * include becomes a file reference set. The checks run in a fixed order, and the first context
 * that matches decides the result.
 */
package com.jetbrains.django.ref;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyAugAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTupleExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ViewMethodReferenceProvider extends PsiReferenceProvider {
  @Override
  public PsiReference @NotNull [] getReferencesByElement(@NotNull final PsiElement psiElement, @NotNull final ProcessingContext processingContext) {
    // The url call is tried first, then include, then the tuple form. An element that matches none
    // of them gets an empty array.
    PyCallExpression callExpr = DjangoPsiUtil.getUrlCall(psiElement);
    if (callExpr != null) {
      PyArgumentList argumentList = callExpr.getArgumentList();
      if (argumentList != null) {
        PyExpression[] args = argumentList.getArguments();
        // Calls with fewer than two arguments skip this branch and fall through to the include and
        // tuple checks.
        if (args.length >= 2) {
          // A view argument that is not a string literal goes to the else branch, which yields
          // nothing unless args[1] is an include call whose first argument is this element.
          if (isViewArgument(psiElement, callExpr) && psiElement instanceof PyStringLiteralExpression) {
            List<PsiReference> refs = getViewFSItemReferences(psiElement);
            return refs.toArray(PsiReference.EMPTY_ARRAY);
          }
          else {
            // For url(r'^x/', include('app.urls')) with the element 'app.urls', the element is not
            // the view argument. args[1] is then the include call whose first argument matches, so
            // file references are returned.
            List<PsiReference> refs = getIncludeUrlsReference(psiElement, args[1]);
            return refs.toArray(new PsiReference[refs.size()]);
          }
        }
      }
    }
    callExpr = DjangoPsiUtil.getIncludeCall(psiElement);
    // Identity comparison means only the include call's own first positional argument qualifies,
    // not a nested expression inside it.
    if (callExpr != null && callExpr.getArgument(0, PyExpression.class) == psiElement) {
      List<PsiReference> refs = getIncludeUrlsReference(psiElement, callExpr);
      return refs.toArray(PsiReference.EMPTY_ARRAY);
    }

    PyTupleExpression tupleExpr = DjangoPsiUtil.getTuple(psiElement);
    if (tupleExpr != null) {
      List<PsiReference> result = getReferencesForTuple(psiElement, tupleExpr);
      return result.toArray(new PsiReference[result.size()]);
    }
    return PsiReference.EMPTY_ARRAY;
  }

  public static boolean isViewArgument(PsiElement psiElement, final PyCallExpression callExpr) {
    if (callExpr == null) return false;
    // getArgument(1, "view", ...) accepts either the second positional argument or a keyword
    // argument named view.
    return psiElement == callExpr.getArgument(1, "view", PsiElement.class);
  }

  @NotNull
  private static List<PsiReference> getReferencesForTuple(final PsiElement psiElement, final PyTupleExpression tupleExpr) {
    // Only the second tuple element inside a urlpatterns assignment gets view references; any
    // other element gets none.
    if (isInUrlPatternsAssignment(tupleExpr) && isSecondArgumentOfTuple(psiElement, tupleExpr)) {
      return getUrlPatternsReferences(psiElement, tupleExpr);
    }
    return Collections.emptyList();
  }

  private static boolean isSecondArgumentOfTuple(final PsiElement psiElement, final PyTupleExpression tupleExpr) {
    PyExpression[] elements = tupleExpr.getElements();
    return elements.length > 1 && psiElement == elements[1];
  }

  static public boolean isInUrlPatternsAssignment(PsiElement element) {
    // The nearest enclosing assignment at any depth is used, so a tuple nested inside
    // patterns(...) on the right-hand side still counts.
    PyAssignmentStatement assignmentStatement = PsiTreeUtil.getParentOfType(element, PyAssignmentStatement.class);
    if (assignmentStatement != null) {
      PyExpression[] targets = assignmentStatement.getTargets();
      // The target text must equal urlpatterns exactly, so a chained assignment with two targets
      // fails here. An augmented += is checked below.
      if (targets.length == 1 && targets[0].getText().equals("urlpatterns")) {
        return true;
      }
    }
    PyAugAssignmentStatement augAssignmentStatement = PsiTreeUtil.getParentOfType(element, PyAugAssignmentStatement.class);
    if (augAssignmentStatement != null && augAssignmentStatement.getTarget().getText().equals("urlpatterns")) {
      return true;
    }
    return false;
  }

  @NotNull
  private static List<PsiReference> getUrlPatternsReferences(final PsiElement psiElement, final PyTupleExpression tupleExpr) {
    List<PsiReference> result = new ArrayList<>();
    PyExpression[] elements = tupleExpr.getElements();
    if (elements.length >= 2) {
      // When the element is the second tuple element, it is treated as a view path. Otherwise the
      // second element is checked for an include call, and string elements also get view
      // references.
      if (psiElement.equals(elements[1])) {
        result.addAll(getViewFSItemReferences(psiElement));
      }
      else {
        result.addAll(getIncludeUrlsReference(psiElement, elements[1]));
        if (psiElement instanceof PyStringLiteralExpression) {
          result.addAll(getViewFSItemReferences(psiElement));
        }
      }
    }
    return result;
  }

  @NotNull
  public static List<PsiReference> getViewFSItemReferences(@NotNull final PsiElement element) {
    // For a view string whose sub-references end in "index", only that last sub-reference gets the
    // view-specific unresolved message. Earlier sub-references use the default reference type.
    DjangoItemReferenceSet referenceSet = new DjangoItemReferenceSet(element, DjangoItemFilter.FUNCTIONS) {
      @Override
      protected DjangoItemReference createDjangoReference(final TextRange range,
                                                          final int index,
                                                          final String subreferenceText,
                                                          final boolean isLast) {
        if (isLast) {
          return new DjangoViewItemReference(this, range, index, subreferenceText);
        }
        else {
          return super.createDjangoReference(range, index, subreferenceText, isLast);
        }
      }
    };
    referenceSet.setShouldResolveDjangoRoot(true);
    return referenceSet.getAllReferencesAsList();
  }

  @NotNull
  private static List<PsiReference> getIncludeUrlsReference(final PsiElement psiElement, final PyExpression element) {
    List<PsiReference> result = new ArrayList<>();
    if (element instanceof PyCallExpression) {
      PyCallExpression callExpr = (PyCallExpression)element;
      if (psiElement instanceof PyStringLiteralExpression &&
          NameResolverTools.isCalleeShortCut(callExpr, DjangoFQNamesProvider.INCLUDE_FUNCTION)) {
        PyArgumentList argumentList = callExpr.getArgumentList();
        // File references are added only when this literal is the include call's first argument
        // and the callee resolves to Django's include function.
        if (argumentList != null && argumentList.getArguments().length >= 1 && argumentList.getArguments()[0].equals(psiElement)) {
          result.addAll(DjangoItemReferenceSet.createFilesReferenceSet(psiElement).getAllReferencesAsList());
        }
      }
    }
    return result;
  }

  /**
   * Joins with a dot unless either side already supplies one. For example, ("views.index", "app")
   * gives "app.views.index", ("x", "app.") gives "app.x", and a null prefix returns text
   * unchanged.
   */
  static @NotNull String withPrefix(@NotNull String text, @Nullable String prefix) {
    if (prefix == null) return text;
    if (prefix.endsWith(".") || text.startsWith(".")) return prefix + text;
    return prefix + "." + text;
  }
}
