/*
 * Supplies references for Django URL configuration strings: a patterns prefix, the view argument
 * of a url call, the module argument of include(), and the second entry of tuples assigned to
 * urlpatterns. getReferencesByElement tries these cases in order and returns the first that
 * applies, or an empty array, and only when the Django facet is present. View strings become a
 * reference set filtered to functions, whose last item is a view reference and whose text is
 * joined with any prefix found on the enclosing url or patterns call.
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Lists;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyAugAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyStringLiteralUtil;
import com.jetbrains.python.psi.PyTupleExpression;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ViewMethodReferenceProvider extends PsiReferenceProvider {

  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull PsiElement psiElement,
                                               @NotNull ProcessingContext processingContext) {
    if (!DjangoFacet.isPresent(psiElement)) {
      return PsiReference.EMPTY_ARRAY;
    }
    // The prefix literal names a module, not a view, so its references are cut off after the one
    // that resolves to a file; an empty prefix falls through to the checks below.
    if (isPrefixElement(psiElement)) {
      final String prefix = PyStringLiteralUtil.getStringValue(psiElement);
      if (!StringUtil.isEmpty(prefix)) {
        List<PsiReference> result = Lists.newArrayList();
        List<PsiReference> references = getViewFSItemReferences(psiElement);
        result.addAll(removeFunctionReference(references));
        final PsiReference[] res = new PsiReference[result.size()];
        return result.toArray(res);
      }
    }
    PyCallExpression call = DjangoPsiUtil.getUrlCall(psiElement, null);
    if (call != null) {
      final PyArgumentList argumentList = call.getArgumentList();
      if (argumentList != null) {
        final PyExpression[] arguments = argumentList.getArguments();
        // A url call needs a pattern and a view; arguments[1] is the view slot checked for
        // include() below.
        if (arguments.length >= 2) {
          // The view may be positional argument 1 or the keyword "view"; non-string views get no
          // view references but may still be the argument of an include() in that slot.
          if (isViewArgument(psiElement, call)) {
            if (psiElement instanceof PyStringLiteralExpression) {
              List<PsiReference> refs = getViewFSItemReferences(psiElement);
              return refs.toArray(PsiReference.EMPTY_ARRAY);
            }
          }
          List<PsiReference> refs = getIncludeUrlsReference(psiElement, arguments[1]);
          final PsiReference[] res = new PsiReference[refs.size()];
          return refs.toArray(res);
        }
      }
    }
    call = DjangoPsiUtil.getIncludeCall(psiElement);
    if (call != null) {
      // Only the first argument of include() names a URL module.
      if (call.getArgument(0, PyExpression.class) == psiElement) {
        List<PsiReference> refs = getIncludeUrlsReference(psiElement, call);
        return refs.toArray(PsiReference.EMPTY_ARRAY);
      }
    }
    PyTupleExpression tuple = DjangoPsiUtil.getTuple(psiElement);
    if (tuple != null) {
      List<PsiReference> result = getReferencesForTuple(psiElement, tuple);
      final PsiReference[] ar = new PsiReference[result.size()];
      return result.toArray(ar);
    }
    return PsiReference.EMPTY_ARRAY;
  }

  public static boolean isViewArgument(PsiElement psiElement, PyCallExpression call) {
    if (call == null) {
      return false;
    }
    return psiElement == call.getArgument(1, "view", PsiElement.class);
  }

  @NotNull
  public static String getFullPath(PyStringLiteralExpression literal) {
    return withPrefix(literal.getStringValue(), getPrefix(literal));
  }

  @Nullable
  public static String getPrefix(PsiElement element) {
    final PyStringLiteralExpression prefixElement = getPatternsPrefixElement(element);
    return getPrefixText(prefixElement);
  }

  // Keeps the references up to and including the one resolving to a file, dropping the function part
  private static List<PsiReference> removeFunctionReference(List<PsiReference> references) {
    // Each reference is resolved in turn until one yields a file; if none does, the list is
    // returned unchanged.
    for (int i = 0; i < references.size(); i++) {
      if (references.get(i).resolve() instanceof PyFile) {
        references = references.subList(0, i + 1);
        break;
      }
    }
    return references;
  }

  @NotNull
  private static List<PsiReference> getReferencesForTuple(PsiElement psiElement, PyTupleExpression tuple) {
    // Tuples count only inside a urlpatterns assignment and only for their second element, the
    // view.
    if (isInUrlPatternsAssignment(tuple) && isSecondArgumentOfTuple(psiElement, tuple)) {
      return getUrlPatternsReferences(psiElement, tuple);
    }
    return Collections.emptyList();
  }

  private static boolean isSecondArgumentOfTuple(PsiElement psiElement, PyTupleExpression tuple) {
    final PyExpression[] elements = tuple.getElements();
    return elements.length > 1 &&
           psiElement == elements[1];
  }

  public static boolean isInUrlPatternsAssignment(PsiElement element) {
    // The nearest enclosing plain assignment must have exactly one target whose text is
    // "urlpatterns"; otherwise an enclosing augmented assignment such as urlpatterns += ... is
    // checked.
    final PyAssignmentStatement assignmentStatement = PsiTreeUtil.getParentOfType(element, PyAssignmentStatement.class);
    if (assignmentStatement != null) {
      final PyExpression[] targets = assignmentStatement.getTargets();
      if (targets.length == 1) {
        if (targets[0].getText().equals("urlpatterns")) return true;
      }
    }
    final PyAugAssignmentStatement augAssignmentStatement = PsiTreeUtil.getParentOfType(element, PyAugAssignmentStatement.class);
    if (augAssignmentStatement != null) {
      return augAssignmentStatement.getTarget().getText().equals("urlpatterns");
    }

    return false;
  }

  @NotNull
  private static List<PsiReference> getUrlPatternsReferences(PsiElement psiElement, PyTupleExpression tuple) {
    List<PsiReference> result = Lists.newArrayList();
    final PyExpression[] elements = tuple.getElements();
    if (elements.length >= 2) {
      // The view entry gets view references; any other element gets include references, plus view
      // references when it is a string.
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
  public static List<PsiReference> getViewFSItemReferences(@NotNull PsiElement element) {
    // The prefix literal found here is looked up again for its text, which is null when absent or
    // empty.
    PsiElement prefixElement = getPatternsPrefixElement(element);
    final String prefix = getPatternsPrefix(prefixElement);
    DjangoItemReferenceSet referenceSet = new DjangoItemReferenceSet(element, DjangoItemFilter.FUNCTIONS) {
      @Override
      protected DjangoItemReference createDjangoReference(TextRange textRange, int index, String itemName, boolean lastItem) {
        // Only the final dotted segment names the view function, so it gets the view-specific
        // reference; earlier segments keep the default package or module references.
        if (lastItem) {
          return new DjangoViewItemReference(this, textRange, index, itemName);
        }
        return super.createDjangoReference(textRange, index, itemName, lastItem);
      }
    };

    referenceSet.setShouldResolveDjangoRoot(true);

    // The prefix is skipped when the element is the prefix literal itself, so its own text is not
    // joined to itself.
    if (prefix != null && prefixElement != element) {
      referenceSet.setPrefix(prefix);
    }

    List allReferencesAsList = referenceSet.getAllReferencesAsList();
    return allReferencesAsList;
  }

  @NotNull
  private static List<PsiReference> getIncludeUrlsReference(PsiElement psiElement, final PyExpression element) {
    List<PsiReference> result = Lists.newArrayList();
    // References are added only when element is a call whose callee text is include and psiElement
    // is its first argument string; otherwise the list is empty.
    if (element instanceof PyCallExpression && psiElement instanceof PyStringLiteralExpression) {
      final PyCallExpression callExpression = (PyCallExpression)element;
      if (callExpression.isCalleeText("include")) {
        final PyArgumentList argumentList = callExpression.getArgumentList();
        if (argumentList != null) {
          if (argumentList.getArguments().length >= 1 && argumentList.getArguments()[0].equals(psiElement)) {
            result.addAll(DjangoItemReferenceSet.createFilesReferenceSet(psiElement).getAllReferencesAsList());
          }
        }
      }
    }
    return result;
  }

  @Nullable
  private static String getPatternsPrefix(@Nullable PsiElement psiElement) {
    final PyStringLiteralExpression prefixElement = getPatternsPrefixElement(psiElement);
    return getPrefixText(prefixElement);
  }

  @Nullable
  private static String getPrefixText(PyStringLiteralExpression prefixElement) {
    if (prefixElement != null) {
      final String prefix = PyStringLiteralUtil.getStringValue(prefixElement);
      if (!StringUtil.isEmpty(prefix)) {
        return prefix;
      }
    }
    return null;
  }

  private static boolean isPrefixElement(PsiElement psiElement) {
    final PyStringLiteralExpression prefixElement = getPatternsPrefixElement(psiElement);
    if (prefixElement == psiElement) {
      return true;
    }
    return false;
  }

  @Nullable
  private static PyStringLiteralExpression getPatternsPrefixElement(@Nullable PsiElement psiElement) {
    // A "prefix" keyword on the enclosing url call takes precedence over the first positional
    // string of an enclosing patterns call; non-string prefixes are ignored.
    PyCallExpression call = DjangoPsiUtil.getUrlCall(psiElement, null);
    if (call != null) {
      PyArgumentList argList = call.getArgumentList();
      if (argList != null) {
        PyKeywordArgument arg = argList.getKeywordArgument("prefix");
        if (arg != null) {
          if (arg.getValueExpression() instanceof PyStringLiteralExpression) {
            return (PyStringLiteralExpression)arg.getValueExpression();
          }
        }
      }
    }
    call = DjangoPsiUtil.getPatternCall(psiElement);
    if (call != null && DjangoPsiUtil.isPatternsCall(call)) {
      PyExpression[] patternsArgs = call.getArguments();
      if (patternsArgs.length > 0 && patternsArgs[0] instanceof PyStringLiteralExpression) {
        return (PyStringLiteralExpression)patternsArgs[0];
      }
    }
    return null;
  }

  @NotNull
  static String withPrefix(@NotNull String text, @Nullable String prefix) {
    // Example: prefix "app.views" and text "index" give "app.views.index"; prefix "app.views." or
    // text ".index" means a dot is already present, so the two are concatenated directly.
    if (prefix == null) {
      return text;
    }
    if (!prefix.endsWith(".") && !text.startsWith(".")) {
      return prefix + "." + text;
    }
    else {
      return prefix + text;
    }
  }
}
