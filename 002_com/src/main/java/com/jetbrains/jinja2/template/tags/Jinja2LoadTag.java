/*
 * PSI element for a load tag that separates the library part of the tag from the loaded names.
 * When the tag holds a from expression, the member expressions before it are the loaded names and
 * the first member expression after it is returned by getLibraryMembers. Without one,
 * getLibraryMembers returns every direct MEMBER child and getLoadedNames returns null. Template
 * visitors get visitLoadTag.
 */
package com.jetbrains.jinja2.template.tags;

import com.jetbrains.jinja2.tags.Jinja2Tag;
import com.google.common.collect.Lists;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.jinja2.template.psi.impl.Jinja2FromExpressionImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2LoadTag extends Jinja2Tag{

  /** Its references come from the registered reference providers. */
  @Override
  public PsiReference @NotNull [] getReferences() {
    return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
    /**
     * Element type set used to pick the direct member children when no from expression is present.
     */
    private static final TokenSet MEMBERS = TokenSet.create(Jinja2TemplateElementTypes.MEMBER);
    public Jinja2LoadTag(@NotNull ASTNode astNode) {
        super(astNode);
    }

    @Override
    public String toString() {
        return "Jinja2LoadTag";
    }

    public ASTNode[] getLibraryMembers() {
        // findChildOfType searches all descendants, not only direct children.
        Jinja2FromExpressionImpl fromExpression = PsiTreeUtil.findChildOfType(this, Jinja2FromExpressionImpl.class);
        if (fromExpression == null) {
            return getNode().getChildren(MEMBERS);
        }
        else {
            // Only the first non-whitespace sibling after the from expression is checked; if it is
            // not a member expression, the result is empty.
            PsiElement el = fromExpression.getNextSibling();
            while (el instanceof PsiWhiteSpace) {
                el = el.getNextSibling();
            }
            if (el instanceof Jinja2MemberExpressionImpl) {
                return new ASTNode[]{el.getNode()};
            } else {
                return ASTNode.EMPTY_ARRAY;
            }
        }
    }

    @Nullable
    public List<Jinja2MemberNameImpl> getLoadedNames() {
        Jinja2FromExpressionImpl fromExpression = PsiTreeUtil.findChildOfType(this, Jinja2FromExpressionImpl.class);
        List<Jinja2MemberNameImpl> elements = Lists.newArrayList();

        // Example: for member expressions x and y followed by the from expression, the backward
        // walk collects y, then x. It stops at the first sibling that is neither whitespace nor a
        // member expression, and the reverse gives x, y in source order.
        if (fromExpression != null) {
            PsiElement el = fromExpression;
            while(true) {
                el = el.getPrevSibling();
                while(el instanceof PsiWhiteSpace) {
                    el = el.getPrevSibling();
                }
                if (el instanceof Jinja2MemberExpressionImpl) {
                    Jinja2MemberNameImpl name = PsiTreeUtil.getChildOfType(el, Jinja2MemberNameImpl.class);
                    elements.add(name);
                } else {
                    break;
                }
            }
            Collections.reverse(elements);
            return elements;
        } else {
            // Null, not an empty list, tells callers the tag has no from expression.
            return null;
        }
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof Jinja2TemplateVisitor) {
            ((Jinja2TemplateVisitor)visitor).visitLoadTag(this);
        } else {
            visitor.visitElement(this);
        }
    }
}
