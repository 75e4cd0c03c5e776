/*
 * Resolves the name in a Mako call tag to the function definitions visible from that call, as a
 * soft, multi-target reference that offers no completion variants. multiResolve builds a lookup
 * key from the call's name, prefixing the namespace unless it is absent, "self" or "local", and
 * collects every element that MakoUtil.getAvailableFunctions lists under that key. resolve returns
 * a target only when exactly one matches, and getRangeInElement limits the reference to the name's
 * text.
 */
package com.jetbrains.mako.ref;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.ResolveResult;
import com.jetbrains.mako.MakoUtil;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoPsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MakoCallReference extends PsiReferenceBase<MakoPsiElement> implements PsiPolyVariantReference {

    public MakoCallReference(MakoCall element) {
        super(element);
    }

    @Override
    public PsiElement resolve() {
        ResolveResult[] resolveResults = multiResolve(false);
        return resolveResults.length == 1 ? resolveResults[0].getElement() : null;
    }

    @Override
    public TextRange getRangeInElement() {
        MakoCall call = (MakoCall)myElement;
        // The name range is in file offsets, so subtracting the call's start makes it
        // element-relative: a call at 100 with its name at 108 gives a range from 8 to 8 plus the
        // name length.
        int first = call.getNameRange().getStartOffset() - call.getTextRange().getStartOffset();
        return new TextRange(first, first + call.getNameRange().getLength());
    }

    @NotNull
    public Object[] getVariants() {
        return new Object[0];
    }

    @Override
    public boolean isSoft() {
        // Being soft, an unresolved call is not reported as an error by the platform.
        return true;
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        List<ResolveResult> result = new ArrayList<ResolveResult>();
        MakoCall call = (MakoCall) myElement;

        for (Map.Entry<String, Collection<PsiElement>> entry: MakoUtil.getAvailableFunctions(call).entrySet()) {
            String name = call.getName();
            String key = name;

            // "self" and "local" names are looked up unprefixed, while any other namespace gives a
            // key such as "ns.func" that must match the map key exactly.
            if (call.getNamespace() != null
                    && !"self".equals(call.getNamespace())
                    && !"local".equals(call.getNamespace())) {
                key = call.getNamespace() + "." + call.getName();
            }
            if (entry.getKey().equals(key)) {
                for (PsiElement element: entry.getValue()) {
                    result.add(new PsiElementResolveResult(element));
                }
            }

        }

        return result.toArray(ResolveResult.EMPTY_ARRAY);
    }

}
