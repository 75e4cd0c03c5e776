/*
 * Resolves and completes the attribute part of qualified names in Mako templates, such as ns.func
 * or self.func, on top of the Python qualified reference. multiResolve returns nothing for names
 * qualified by "caller", otherwise tries MakoUtil.resolveFunctionCall and falls back to Python
 * resolution when that finds nothing. getVariants offers template-local functions for "self" and
 * "local", then functions of the namespace named by the qualifier, then Python's own variants
 * except functions already listed. copyWithResolveContext keeps the Mako subclass when the
 * reference is re-created with another resolve context.
 */
package com.jetbrains.mako.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.PlatformIcons;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.mako.MakoUtil;
import com.jetbrains.python.codeInsight.completion.PyFunctionInsertHandler;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.references.PyQualifiedReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoQualifiedReference extends PyQualifiedReference {


    public MakoQualifiedReference(PyQualifiedExpression element, PyResolveContext context) {
        super(element, context);
    }

    @Override
    public PsiElement resolve() {
        ResolveResult[] resolveResults = multiResolve(false);
        // Ambiguous or unresolved names yield null; every candidate remains available through
        // multiResolve.
        return resolveResults.length == 1 ? resolveResults[0].getElement() : null;
    }

    @NotNull
    @Override
    public Object[] getVariants() {

        Set<PsiElement> elementsSet = new HashSet<PsiElement>();
        PyExpression qualifier = myElement.getQualifier();
        // Completion requires a qualifier because its text selects which functions are offered.
        assert qualifier != null;
        String qualifierString = qualifier.getText();

        List<Object> result = Lists.newArrayList();

        // For "self" and "local" the functions available in the current template are offered.
        if (qualifierString.equals("self") || qualifierString.equals("local")) {
            MultiMap<String, PsiElement> names = MakoUtil.getAvailableLocalFunctions(myElement);
            for (Map.Entry<String, Collection<PsiElement>> entry: names.entrySet()) {
                String name = entry.getKey();
                for (PsiElement element: entry.getValue()) {
                    if (element instanceof PyFunction) {
                        elementsSet.add(element);
                        // Items insert through the Python function insert handler and show the
                        // parameter list as tail text, so def f(a, b=1) appears with "(a, b=1)".
                        LookupElementBuilder item = LookupElementBuilder.createWithSmartPointer(name, element)
                                .withIcon(PlatformIcons.METHOD_ICON)
                                .withInsertHandler(PyFunctionInsertHandler.INSTANCE);
                        PyParameterList parameterList = ((PyFunction)element).getParameterList();
                        // Parameter texts are joined verbatim, including defaults and annotations
                        // as written.
                        String params = StringUtil.join(parameterList.getParameters(), (PyParameter pyParameter) -> pyParameter.getText(), ", ");
                        item = item.withTailText("(" + params + ")");
                        result.add(item);
                    }
                }
            }
        }

        // Runs for every qualifier, also after the self/local block, and elements that are not
        // PyFunction are skipped.
        MultiMap<String, PsiElement> names = MakoUtil.getFunctionsFromNamespace(myElement, qualifierString);
        for (Map.Entry<String, Collection<PsiElement>> entry: names.entrySet()) {
            String name = entry.getKey();
            for (PsiElement element: entry.getValue()) {
                if (element instanceof PyFunction) {
                    elementsSet.add(element);
                    LookupElementBuilder item = LookupElementBuilder.createWithSmartPointer(name, element)
                            .withIcon(PlatformIcons.METHOD_ICON)
                            .withInsertHandler(PyFunctionInsertHandler.INSTANCE);
                    // The function is read back through the item's smart pointer, and the entry is
                    // skipped if that no longer yields a PyFunction.
                    PyFunction function = PyUtil.as(item.getPsiElement(), PyFunction.class);
                    if (function == null) continue;
                    PyParameterList parameterList = function.getParameterList();
                    String params = StringUtil.join(parameterList.getParameters(), (PyParameter pyParameter) -> pyParameter.getText(), ", ");
                    item = item.withTailText("(" + params + ")");
                    result.add(item);
                }
            }
        }

        for (Object variant: super.getVariants()) {
            if (variant instanceof LookupElementBuilder) {
                // Python variants for functions already listed are dropped so each appears once
                // with the Mako decorations; variants of other kinds are dropped too.
                if (!elementsSet.contains(((LookupElementBuilder) variant).getPsiElement())) {
                    result.add(variant);
                }

            }
        }


        return result.toArray();
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        // caller reference check
        PyExpression qualifier = myElement.getQualifier();
        // Names qualified by "caller" get no targets, so resolve returns null for them.
        if (qualifier != null && qualifier.getText().equals("caller")) {
            return ResolveResult.EMPTY_ARRAY;
        }
        // Mako function matches take precedence, and Python resolution runs only when there are
        // none.
        List<ResolveResult> result = MakoUtil.resolveFunctionCall(myElement);
        if (!result.isEmpty()) {
            return result.toArray(ResolveResult.EMPTY_ARRAY);
        }
        return super.multiResolve(incompleteCode);
    }

    @NotNull
    @Override
    protected PyQualifiedReference copyWithResolveContext(PyResolveContext context) {
        // Returning this subclass keeps the Mako resolution and completion behaviour on copies
        // made with another context.
        return new MakoQualifiedReference(myElement, context);
    }
}
