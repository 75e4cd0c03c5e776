/*
 * Static analysis over Python PSI that finds which keys a dictionary expression may hold, as
 * completion lookups, and which calls receive a given value. getDictionaryKeys dispatches on the
 * kind of expression: dict literals, locals() and dict(...) calls, and names assigned inside the
 * enclosing function. A dict(...) call with a single positional argument recurses back into
 * getDictionaryKeys. getCalls returns the call enclosing an expression. When the expression is
 * instead the value of an assignment, it returns the calls after that assignment in the same block
 * that pass the value; CallVisitor's started flag skips earlier calls.
 */
package com.jetbrains.django.util;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;
import com.jetbrains.python.psi.resolve.CompletionVariantsProcessor;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveUtil;
import com.jetbrains.python.psi.resolve.QualifiedResolveResult;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PythonDataflowUtil {

  private PythonDataflowUtil() {
  }

  @Nullable
  public static Set<LookupElement> getDictionaryKeys(PyExpression expr) {
    if (expr instanceof PyDictLiteralExpression) {
      return DjangoPythonUtil.getKeys((PyDictLiteralExpression)expr);
    }

    if (expr instanceof PyCallExpression) {
      final Set<LookupElement> result = processCall((PyCallExpression)expr);
      // A null result means the call was not recognized; since a call is not a reference, it ends
      // in the empty set below.
      if (result != null) return result;
    }

    if (expr instanceof PyReferenceExpression) {
      // May return null when the reference is not inside a function.
      return processVariableReference(expr);
    }

    return Collections.emptySet();
  }

  @Nullable
  private static Set<LookupElement> processCall(PyCallExpression call) {
    // The callee is matched by its exact text, so only the bare names locals and dict are
    // recognized, not qualified or aliased forms.
    final String text = call.getCallee().getText();
    if ("locals".equals(text)) {
      return getLocals(call);
    }
    if ("dict".equals(text)) {
      return processDictConstructorCall(call);
    }

    return null;
  }

  private static Set<LookupElement> processVariableReference(PyExpression expr) {
    // The whole expression text is the variable name matched in assignments.
    final String name = expr.getText();
    PyFunction func = PsiTreeUtil.getParentOfType(expr, PyFunction.class);
    if (func == null) return null;
    final Set<LookupElement> result = new HashSet<>();
    // Every assignment in the function is visited regardless of position, and the keys from all of
    // them are merged.
    PyRecursiveElementVisitor visitor = new PyRecursiveElementVisitor() {
      @Override
      public void visitPyAssignmentStatement(@NotNull PyAssignmentStatement node) {
        for (Pair<PyExpression, PyExpression> targetValue : DjangoPythonUtil.getTargetsToValuesMapping(node)) {
          PyExpression left = targetValue.getFirst();
          // A whole-variable assignment contributes the keys of its dict literal value or of a
          // recognized call.
          if (DjangoPythonUtil.isVariable(left, name)) {
            PyExpression value = targetValue.getSecond();
            if (value instanceof PyDictLiteralExpression) {
              result.addAll(DjangoPythonUtil.getKeys((PyDictLiteralExpression)value));
            }
            // A copy of the variable over itself, as in ctx = dict(ctx), is not followed back into it.
            if (value instanceof PyCallExpression && !PsiTreeUtil.isAncestor(value, expr, false)) {
              final Set<LookupElement> callDict = PythonDataflowUtil.processCall((PyCallExpression)value);
              if (callDict != null) {
                result.addAll(callDict);
              }
            }
            // A whole-variable target can't also be a key access, so the remaining check is
            // skipped.
            continue;
          }
          // A key assignment such as ctx['user'] = u adds 'user', with a lookup element pointing
          // at the string literal.
          if (DjangoPythonUtil.isKeyAccess(left, name)) {
            final PyStringLiteralExpression key = DjangoPythonUtil.getKey(left);
            if (key != null) {
              result.add(LookupElementBuilder.createWithSmartPointer(key.getStringValue(), key));
            }
          }
        }
      }
    };
    func.accept(visitor);
    return result;
  }

  @Nullable
  private static Set<LookupElement> processDictConstructorCall(PyCallExpression call) {
    // Stays true only while every argument is a keyword argument. For example, dict(a=1, b=2)
    // gives {a, b}, and dict() gives an empty set.
    boolean keyword = true;
    Set<LookupElement> result = new HashSet<>();
    for (PyExpression ex : call.getArguments()) {
      if (ex instanceof PyKeywordArgument) {
        PyKeywordArgument kw = (PyKeywordArgument)ex;
        // Keyword arguments with no keyword node or name are skipped.
        if (kw.getKeywordNode() != null && kw.getKeyword() != null) {
          result.add(LookupElementBuilder.createWithSmartPointer(kw.getKeyword(), kw.getKeywordNode().getPsi()));
        }
      }
      else {
        keyword = false;
        break;
      }
    }
    if (keyword) {
      return result;
    }
    // dict(other) takes the keys of other. A positional argument mixed with others, e.g.
    // dict(other, x=1), gives null.
    if (call.getArguments().length == 1) {
      return getDictionaryKeys(call.getArguments()[0]);
    }
    return null;
  }

  public static Set<PyCallExpression> getCalls(PyExpression expr) {
    // The nearest enclosing call is returned alone, without looking at assignments.
    PyCallExpression call = PsiTreeUtil.getParentOfType(expr, PyCallExpression.class);
    if (call != null) {
      return Collections.singleton(call);
    }

    final Set<PyCallExpression> result = new HashSet<>();
    PyStatement stat = PsiTreeUtil.getParentOfType(expr, PyStatement.class);
    // Only an expression that is the assigned value of an assignment statement is followed;
    // anything else gives an empty set.
    if (stat instanceof PyAssignmentStatement) {
      PyAssignmentStatement assign = (PyAssignmentStatement)stat;
      for (Pair<PyExpression, PyExpression> pair : DjangoPythonUtil.getTargetsToValuesMapping(assign)) {
        if (pair.getSecond().equals(expr)) {
          PyRecursiveElementVisitor visitor = new CallVisitor(stat, expr, result);
          // The whole enclosing block is walked, and the visitor itself skips the calls before the
          // statement.
          stat.getParent().accept(visitor);
        }
      }
    }
    return result;
  }

  /**
   * Checks whether call has arg as argument. Returns true if resolve result
   * of argument expression in any argument of call is equal to this resolve result.
   *
   * @param call call expression to check
   * @param arg  argument to find
   * @return true if arg is argument of a call.
   */
  private static boolean isCallWithArgument(@NotNull PyCallExpression call, @NotNull PyExpression arg) {
    PyArgumentList args = call.getArgumentList();
    if(args != null) {
      // Arguments are resolved through assignment chains. So for d = {...} followed by render(req,
      // 't', d), the argument d leads back to the dict literal and matches arg.
      PyResolveContext context = PyResolveContext.defaultContext(TypeEvalContext.codeInsightFallback(call.getProject()));
      for (PyExpression callArg : args.getArguments()) {
        if (callArg instanceof PyReferenceExpressionImpl) {
          QualifiedResolveResult res = ((PyReferenceExpressionImpl)callArg).followAssignmentsChain(context);
          if (arg.equals(res.getElement())) {
            return true;
          }
        }
        // A direct match also counts, e.g. when the literal itself is passed.
        if (arg.equals(callArg)) {
          return true;
        }
      }
    }

    return false;
  }

  private static final class CallVisitor extends PyRecursiveElementVisitor {
    private final PyStatement myStartStatement;
    private final PyExpression myArgument;
    /**
     * Set when the walk reaches the start statement. Because the tree is visited in source order,
     * only calls from that point on are collected.
     */
    private boolean myStarted = false;
    private final Set<PyCallExpression> myResult;

    private CallVisitor(PyStatement startStatement, PyExpression argument, Set<PyCallExpression> result) {
      myStartStatement = startStatement;
      myArgument = argument;
      myResult = result;
    }

    @Override
    public void visitPyCallExpression(@NotNull PyCallExpression node) {
      if (myStarted && isCallWithArgument(node, myArgument)) {
        myResult.add(node);
      }
      super.visitPyCallExpression(node);
    }

    @Override
    public void visitPyAssignmentStatement(@NotNull PyAssignmentStatement node) {
      if (node.equals(myStartStatement)) {
        myStarted = true;
      }
      super.visitPyAssignmentStatement(node);
    }
  }

  public static Set<LookupElement> getLocals(PyElement element) {
    List<LookupElement> ret = new ArrayList<>();
    final PsiElement realContext = PyPsiUtils.getRealContext(element);
    // The filter keeps only assignment targets and parameters, i.e. names bound locally or passed
    // in.
    final CompletionVariantsProcessor processor = new CompletionVariantsProcessor(
      element, psiElement -> psiElement instanceof PyTargetExpression || psiElement instanceof PyParameter, null
    );
    final PyFunction function = PsiTreeUtil.getParentOfType(realContext, PyFunction.class);
    if (function != null) {
      // Scopes are crawled up from the enclosing function. Outside any function the result is
      // empty.
      PyResolveUtil.scopeCrawlUp(processor, function, null, function);
      ret.addAll(processor.getResultList());
    }

    // The linked set keeps the processor's order and drops duplicates.
    return Sets.newLinkedHashSet(ret);
  }
}
