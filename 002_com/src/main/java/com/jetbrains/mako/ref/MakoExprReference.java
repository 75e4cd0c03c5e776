/*
 * Extends the Python reference for expressions inside Mako templates with Mako-specific names.
 * multiResolve first tries MakoUtil.resolveFunctionCall and, when the expression sits directly in
 * a Mako expression or substitution, the namespaces declared at the top level of the file. Only if
 * both find nothing does it fall back to plain Python resolution. getVariants builds completion
 * from the enclosing namespace's functions, control-block targets, default namespace names and
 * declared namespace names, then appends the Python variants, skipping those for targets it
 * already added.
 */
package com.jetbrains.mako.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.jetbrains.mako.MakoUtil;
import com.jetbrains.mako.psi.impl.MakoExpr;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.mako.psi.impl.MakoSubstitution;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.references.PyReferenceImpl;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoExprReference extends PyReferenceImpl {

    public MakoExprReference(PyQualifiedExpression element, PyResolveContext context) {
        super(element, context);
    }

    @Override
    public PsiElement resolve() {
        ResolveResult[] resolveResults = multiResolve(false);
        // Ambiguous or unresolved names yield null, while every candidate stays available through
        // multiResolve.
        return resolveResults.length == 1 ? resolveResults[0].getElement() : null;
    }

    @NotNull
    @Override
    public Object[] getVariants() {
        List<Object> result = Lists.newArrayList();
        // Collects the control-block targets so that the inherited Python variants at the end do
        // not list them a second time.
        Set<PsiElement> elementsSet = new HashSet<PsiElement>();

        // Inside a namespace tag, each function the namespace yields is offered with a method
        // icon.
        MakoNamespace parentNamespace = PsiTreeUtil.getParentOfType(myElement, MakoNamespace.class);
        if (parentNamespace != null) {
            for (Map.Entry<String, Collection<PsiElement>> entry: MakoUtil.functionsFromNamespace(parentNamespace,
                    "*", false, myElement.getProject()).entrySet()) {
                String name = entry.getKey();
                result.add(LookupElementBuilder.create(entry.getValue(), name).withIcon(PlatformIcons.METHOD_ICON));
            }
        }

        for (PyTargetExpression target: MakoUtil.elementsFromControl(myElement)) {
            String name = target.getName();
            // Targets without a name are skipped because a lookup item needs a string.
            if (name != null) {
                elementsSet.add(target);
                result.add(LookupElementBuilder.createWithSmartPointer(name, target));
            }
        }

        for (String name: MakoUtil.getDefaultNamespaces()) {
            result.add(LookupElementBuilder.create(name));
        }

        PsiFile file = myElement.getContainingFile();
        // getChildrenOfType looks only at direct children of the file, so nested namespace tags
        // are not offered; it returns null when there are none.
        MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(file, MakoNamespace.class);
        if (namespaces != null) {
            for (MakoNamespace namespace: namespaces) {
                String name = namespace.getName();
                if (name != null) {
                    result.add(LookupElementBuilder.create(name));
                }
            }
        }

        // Only LookupElementBuilder variants from the Python reference are kept, and only if their
        // element was not already added as a control-block target.
        for (Object variant: super.getVariants()){
            if (variant instanceof LookupElementBuilder) {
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
        // Function matches and namespace matches are combined, and Python resolution is consulted
        // only when this combined list is empty, so Mako results take precedence over Python ones.
        List<ResolveResult> result = MakoUtil.resolveFunctionCall(myElement);

        // Namespace names are considered only for a reference that is a direct child of a Mako
        // expression or substitution, not for one nested deeper inside a Python expression.
        if (myElement.getParent() instanceof MakoExpr || myElement.getParent() instanceof MakoSubstitution) {
            result.addAll(resolveNamespace());
        }

        if (!result.isEmpty()) {
            return result.toArray(ResolveResult.EMPTY_ARRAY);
        }
        return super.multiResolve(incompleteCode);
    }

    /**
     * Compares the referenced name with each top-level namespace declaration of the file, so
     * several declarations with the same name all become results.
     */
    private Collection<? extends ResolveResult> resolveNamespace() {
        List<ResolveResult> result = new ArrayList<ResolveResult>();
        PsiFile file = myElement.getContainingFile();
        MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(file, MakoNamespace.class);
        if (namespaces != null) {
            for (MakoNamespace namespace: namespaces) {
                // A null referenced name matches no namespace.
                String refName = myElement.getReferencedName();
                if (refName != null && refName.equals(namespace.getName())) {
                    result.add(new PsiElementResolveResult(namespace));
                }
            }
        }
        return result;
    }

}
