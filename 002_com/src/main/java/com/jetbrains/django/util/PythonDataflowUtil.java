/*
 * Infers which keys a Python dictionary expression may hold, as completion lookup elements, from
 * dict literals, dict(...) and locals() calls, and variables assigned in the enclosing function.
 * getDictionaryKeys dispatches to processCall and processVariableReference, and
 * processDictConstructorCall recurses back into it for a lone positional argument, so dict(ctx)
 * follows ctx. getCalls and CallVisitor find calls receiving an expression: the call enclosing it,
 * or calls following the assignment whose value it is. getLocals gathers the enclosing function's
 * local variables and parameters.
 */
package com.jetbrains.django.util;

import com.google.common.collect.Lists;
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

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PythonDataflowUtil {
	private PythonDataflowUtil() {
	}

	@Nullable
	public static Set<LookupElement> getDictionaryKeys(PyExpression expr) {
		if (expr instanceof PyDictLiteralExpression) {
			return PythonUtil.getKeys((PyDictLiteralExpression)expr);
		}
		if (expr instanceof PyCallExpression) {
			Set<LookupElement> result = processCall((PyCallExpression)expr);
			if (result != null) {
				return result;
			}
		}
		if (expr instanceof PyReferenceExpression) {
			return processVariableReference(expr);
		}
		return Collections.emptySet();
	}

	@Nullable
	private static Set<LookupElement> processCall(PyCallExpression call) {
		// The callee's raw text is compared, so only the bare names locals and dict are
		// recognised.
		String text = call.getCallee().getText();
		if ("locals".equals(text)) {
			return getLocals(call);
		}
		else if ("dict".equals(text)) {
			return processDictConstructorCall(call);
		}
		return null;
	}

	private static Set<LookupElement> processVariableReference(PyExpression expr) {
		final String name = expr.getText();
		// Every assignment in the enclosing function is visited, including those after the
		// reference and in nested functions, so position does not matter.
		final PyFunction func = PsiTreeUtil.getParentOfType(expr, PyFunction.class);
		if (func == null) {
			return null;
		}
		final Set<LookupElement> result = Sets.newHashSet();
		PyRecursiveElementVisitor visitor = new PyRecursiveElementVisitor() {
			@Override
			public void visitPyAssignmentStatement(PyAssignmentStatement node) {
				for (Pair<PyExpression, PyExpression> targetValue : PythonUtil.getTargetsToValuesMapping(node)) {
					final PyExpression left = targetValue.getFirst();
					// A target matching the variable contributes its value's keys; a key-access
					// target contributes its string key.
					if (PythonUtil.isVariable(left, name)) {
						PyExpression value = targetValue.getSecond();
						if (value instanceof PyDictLiteralExpression) {
							result.addAll(PythonUtil.getKeys((PyDictLiteralExpression)value));
						}
						// A copy of the variable over itself, as in ctx = dict(ctx), is not followed back into it.
						if (value instanceof PyCallExpression && !PsiTreeUtil.isAncestor(value, expr, false)) {
							final Set<LookupElement> callDict = processCall((PyCallExpression)value);
							if (callDict != null) {
								result.addAll(callDict);
							}
						}
					}
					else if (PythonUtil.isKeyAccess(left, name)) {
						final PyStringLiteralExpression key = PythonUtil.getKey(left);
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
		// dict(a=1, b=2) yields a and b, and dict() an empty set; at the first positional argument
		// gathered keys are dropped, a lone positional argument is resolved recursively, and
		// anything else, such as dict(ctx, a=1), gives null.
		boolean keyword = true;
		Set<LookupElement> result = Sets.newHashSet();
		for (PyExpression ex : call.getArguments()) {
			if (!(ex instanceof PyKeywordArgument)) {
				keyword = false;
				break;
			}
			PyKeywordArgument kw = (PyKeywordArgument)ex;
			// A keyword argument lacking its name or node adds nothing but keeps the keyword form.
			if (kw.getKeywordNode() != null && kw.getKeyword() != null) {
				result.add(LookupElementBuilder.createWithSmartPointer(kw.getKeyword(), kw.getKeywordNode().getPsi()));
			}
		}
		if (keyword) {
			return result;
		}
		if (call.getArguments().length == 1) {
			return getDictionaryKeys(call.getArguments()[0]);
		}
		return null;
	}

	public static Set<PyCallExpression> getCalls(PyExpression expr) {
		// The nearest enclosing call wins outright, even when expr sits deeper inside one of its
		// arguments.
		PyCallExpression call = PsiTreeUtil.getParentOfType(expr, PyCallExpression.class);
		if (call != null) {
			return Collections.singleton(call);
		}
		Set<PyCallExpression> result = new HashSet<PyCallExpression>();
		PyStatement stat = PsiTreeUtil.getParentOfType(expr, PyStatement.class);
		if (stat instanceof PyAssignmentStatement) {
			PyAssignmentStatement assign = (PyAssignmentStatement)stat;
			for (Pair<PyExpression, PyExpression> pair : PythonUtil.getTargetsToValuesMapping(assign)) {
				// Each pair whose value is expr starts a fresh visitor into the same result set,
				// which absorbs repeats.
				if (pair.getSecond().equals(expr)) {
					CallVisitor visitor = new CallVisitor(stat, expr, result);
					// Visiting the parent reaches the statements after this one; calls met before
					// it are skipped because the visitor has not started.
					stat.getParent().accept(visitor);
				}
			}
		}
		return result;
	}

	private static boolean isCallWithArgument(@NotNull PyCallExpression call, @NotNull PyExpression arg) {
		PyArgumentList args = call.getArgumentList();
		if (args != null) {
			for (PyExpression callArg : args.getArguments()) {
				// A reference also matches when its assignment chain resolves to arg, so after x =
				// {...}, f(x) matches the literal; keyword arguments only match if equal to arg.
				if (callArg instanceof PyReferenceExpressionImpl) {
					final QualifiedResolveResult res = ((PyReferenceExpressionImpl)callArg).followAssignmentsChain(PyResolveContext.noImplicits());
					if (arg.equals(res.getElement())) {
						return true;
					}
				}
				if (arg.equals(callArg)) {
					return true;
				}
			}
		}
		return false;
	}

	// Collects calls taking the argument that appear once the start statement has been visited.
	private static class CallVisitor extends PyRecursiveElementVisitor {
		private final PyStatement myStartStatement;
		private final PyExpression myArgument;
		/**
		 * Set before the start statement's children are visited and never reset, so calls inside
		 * its own value are checked too.
		 */
		private boolean myStarted = false;
		private final Set<PyCallExpression> myResult;

		private CallVisitor(PyStatement startStatement, PyExpression argument, Set<PyCallExpression> result) {
			myStartStatement = startStatement;
			myArgument = argument;
			myResult = result;
		}

		@Override
		public void visitPyCallExpression(PyCallExpression node) {
			if (myStarted && isCallWithArgument(node, myArgument)) {
				myResult.add(node);
			}
			// Calling super continues into nested calls, so both f and g are checked in f(g(x)).
			super.visitPyCallExpression(node);
		}

		@Override
		public void visitPyAssignmentStatement(PyAssignmentStatement node) {
			if (node.equals(myStartStatement)) {
				myStarted = true;
			}
			super.visitPyAssignmentStatement(node);
		}
	}

	public static Set<LookupElement> getLocals(PyElement element) {
		final List<LookupElement> ret = Lists.newArrayList();
		final PsiElement realContext = PyPsiUtils.getRealContext(element);
		// only local variables and parameters
		final CompletionVariantsProcessor processor = new CompletionVariantsProcessor(element,
				psiElement -> psiElement instanceof PyTargetExpression || psiElement instanceof PyParameter, null);
		// The function is sought from the element's real context; outside any function the result
		// is empty.
		final PyFunction function = (PyFunction)PsiTreeUtil.getParentOfType(realContext, PyFunction.class);
		if (function != null) {
			PyResolveUtil.scopeCrawlUp(processor, function, null, function);
			ret.addAll(processor.getResultList());
		}
		// The linked set keeps the processor's order while dropping repeats.
		return Sets.newLinkedHashSet(ret);
	}
}
