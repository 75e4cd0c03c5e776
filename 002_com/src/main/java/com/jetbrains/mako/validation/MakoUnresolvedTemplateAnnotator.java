/*
 * Checks tag attributes named "file" and warns on each of the attribute's FileReference references
 * that resolves to nothing. Values containing a substitution are skipped because their target is
 * only known at render time, and empty or whitespace-only values are skipped too. Warnings cover
 * just the reference's text, mapped into file coordinates.
 */
package com.jetbrains.mako.validation;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.psi.impl.MakoSubstitution;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.psi.impl.MakoTagAttributeValue;

public class MakoUnresolvedTemplateAnnotator extends MakoAnnotator {
    @Override
    public void visitMakoAttribute(MakoTagAttribute node) {
        if ("file".equals(node.getName())) {
            // an attribute value with ${}'s in it cannot be resolved.
            MakoTagAttributeValue value = node.getValue();
            if (PsiTreeUtil.getChildOfType(value, MakoSubstitution.class) != null) {
                return;
            }
            // if there's no value at all, it's not our business.
            if (value == null || StringUtil.isEmptyOrSpaces(value.getValue())) {
                return;
            }
            // warn about file references that resolve to nothing
            PsiReference[] references = node.getReferences();
            for (PsiReference ref : references)
                if (ref instanceof FileReference) {
                    // multiResolve returns every candidate target; an empty result means the path
                    // matches no file.
                    final ResolveResult[] resolveResults = ((FileReference)ref).multiResolve(false);
                    if (resolveResults.length == 0) {
                        // The reference range is relative to the attribute, so shifting by the
                        // attribute's offset gives file coordinates; e.g. range 6–14 in an
                        // attribute at offset 100 becomes 106–114.
                        getHolder().createWarningAnnotation(ref.getRangeInElement().shiftRight(node.getTextOffset()),
                                "Unresolved template reference");
                    }
                }
        }
    }
}
