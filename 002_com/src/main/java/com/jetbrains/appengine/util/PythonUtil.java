/*
 * Helpers over Python PSI that find the class a call constructs or is made on, and the dotted
 * module name of an element's file. They also collect the key or keyword names written in a dict
 * literal or argument list. Each works from the syntax tree and reference resolution alone, and
 * gives null or an empty set when the shape does not match.
 */
package com.jetbrains.appengine.util;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyReferenceExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PythonUtil extends com.jetbrains.django.util.DjangoPythonUtil {
    /**
     * Uses only the first resolve result: a class is returned as is, and an __init__ method gives
     * its containing class, so Foo() yields Foo either way. Anything else, or a callee without a
     * multi-resolve reference, gives null.
     */
    @Nullable
    public static PyClass getConstructorClass(PyCallExpression e) {
        final PyExpression callee = e.getCallee();
        if (callee == null) {
            return null;
        }
        final PsiReference psiReference = callee.getReference();
        if (psiReference instanceof PsiPolyVariantReference) {
            final ResolveResult[] targets = ((PsiPolyVariantReference)psiReference).multiResolve(false);
            if (targets.length > 0) {
                final PsiElement target = targets[0].getElement();
                if (target instanceof PyClass) {
                    return (PyClass)target;
                } else if (target instanceof PyFunction && "__init__".equals(((PyFunction)target).getName())) {
                    final PyFunction func = (PyFunction)target;
                    return func.getContainingClass();
                }
            }
        }
        return null;
    }


    /**
     * Joins the file name without .py with each enclosing folder holding __init__.py, stopping at
     * the first folder that lacks one. So pkg/sub/mod.py gives pkg.sub.mod, and
     * pkg/sub/__init__.py gives pkg.sub because __init__ itself is left out. Null for names not
     * ending in .py.
     */
    @Nullable
    public static String getPythonModule(PyElement elem) {
        final PsiFile psiFile = elem.getContainingFile();
        if (psiFile instanceof PyFile) {
            List<String> names = new ArrayList<String>();
            String name = psiFile.getName();
            if (!name.endsWith(".py")) {
                return null;
            }
            name = name.substring(0, name.length() - ".py".length());
            if (!"__init__".equals(name)) {
                names.add(name);
            }
            PsiDirectory dir = psiFile.getContainingDirectory();
            while (dir != null && isPythonModule(dir)) {
                names.add(dir.getName());
                dir = dir.getParentDirectory();
            }
            Collections.reverse(names);
            return StringUtil.join(names, ".");
        }
        return null;
    }

    private static boolean isPythonModule(PsiDirectory dir) {
        return dir != null && dir.findFile("__init__.py") != null;
    }

	/**
	 * A null result from getKeys gives an empty set.
	 */
	public static Set<String> getKeyNames(PyDictLiteralExpression dict) {
		Set<String> result = new HashSet<String>();
		final Set<LookupElement> keys = getKeys(dict);
		if (keys != null) {
			for (LookupElement key : keys) {
				result.add(key.getLookupString());
			}
		}
		return result;
	}

    /**
     * Positional arguments are ignored: for f(a, x=1, y=2) with offset 1 the result is {x, y}. An
     * offset at or past the end gives an empty set.
     */
    public static Set<String> getArgumentNames(PyExpression[] args, int offset) {
        Set<String> result = new HashSet<String>();
        for (int i = offset; i < args.length; i++) {
            PyExpression arg = args[i];
            if (arg instanceof PyKeywordArgument) {
                PyKeywordArgument keywordArgument = (PyKeywordArgument) arg;
                result.add(keywordArgument.getKeyword());
            }
        }
        return result;
    }

    /**
     * The callee must be a qualified reference whose qualifier resolves straight to a class, as
     * Model in Model.all(). An unqualified call, or a qualifier resolving to a variable, gives
     * null.
     */
    @Nullable
    public static PyClass getStaticMethodClass(@NotNull PyCallExpression call) {
        final PyExpression callee = call.getCallee();
        if (callee instanceof PyReferenceExpression) {
            final PyExpression qualifier = ((PyReferenceExpression)callee).getQualifier();
            if (qualifier instanceof PyReferenceExpression) {
                final PsiElement target = ((PyReferenceExpression)qualifier).getReference().resolve();
                if (target instanceof PyClass) {
                    return (PyClass) target;
                }
            }
        }
        return null;
    }
}
