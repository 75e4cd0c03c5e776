package com.jetbrains.django.lang.template.tags;

import com.google.common.collect.Lists;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.DjangoFromExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberNameImpl;
import com.jetbrains.django.lang.template.ref.DjangoLoadTagsReference;
import com.jetbrains.django.lang.template.ref.DjangoLoadedNameReference;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI element for the load tag. It has two forms: `load lib1 lib2`, where every member is a
 * library, and `load a b from lib`, where the names before `from` are loaded from a single
 * library.
 */
public class DjangoLoadTag extends DjangoTag{
    private static final TokenSet MEMBERS = TokenSet.create(DjangoTemplateElementTypes.MEMBER);
    public DjangoLoadTag(@NotNull ASTNode astNode) {
        super(astNode);
    }

    @Override
    public String toString() {
        return "DjangoLoadTag";
    }

    @NotNull
    @Override
    public PsiReference[] getReferences() {
        ASTNode[] members = getLibraryMembers();
        List<PsiReference> res = Lists.newArrayList();

        for (ASTNode member : members) {
            res.add(new DjangoLoadTagsReference(this, member));
        }

        List<DjangoMemberNameImpl> names = getLoadedNames();

        // getLoadedNames returns null only when there is no `from`. In the `from` form
        // getLibraryMembers yields at most one member, so res.get(0) is that library. Every loaded
        // name resolves against it. With no library there is nothing to resolve against, so no
        // name references are added.
        if ((names != null) && (res.size() > 0)) {
            DjangoLoadTagsReference libRef = (DjangoLoadTagsReference) res.get(0);
            for (DjangoMemberNameImpl name : names) {
                res.add(new DjangoLoadedNameReference(this, name, libRef));
            }
        }

        return res.toArray(PsiReference.EMPTY_ARRAY);
    }

    /**
     * Without `from`, every MEMBER child counts as a library. With `from`, only the member
     * expression directly after it counts, skipping whitespace. If anything else follows, the
     * result is an empty array.
     */
    public ASTNode[] getLibraryMembers() {
        DjangoFromExpressionImpl fromExpression = PsiTreeUtil.findChildOfType(this, DjangoFromExpressionImpl.class);
        if (fromExpression == null) {
            return getNode().getChildren(MEMBERS);
        }
        else {
            PsiElement el = fromExpression.getNextSibling();
            while (el instanceof PsiWhiteSpace) {
                el = el.getNextSibling();
            }
            if (el instanceof DjangoMemberExpressionImpl) {
                return new ASTNode[]{el.getNode()};
            } else {
                return ASTNode.EMPTY_ARRAY;
            }
        }
    }

    /**
     * Returns null, not an empty list, when there is no `from`; getReferences relies on that
     * distinction. Otherwise it returns the names before `from` in source order, which may be
     * empty.
     */
    @Nullable
    public List<DjangoMemberNameImpl> getLoadedNames() {
        DjangoFromExpressionImpl fromExpression = PsiTreeUtil.findChildOfType(this, DjangoFromExpressionImpl.class);
        List<DjangoMemberNameImpl> elements = Lists.newArrayList();

        if (fromExpression != null) {
            PsiElement el = fromExpression;
            while(true) {
                // Walks backwards from `from` over whitespace and member expressions and stops at
                // the first other sibling. For `load a b from lib` this collects b, then a.
                el = el.getPrevSibling();
                while(el instanceof PsiWhiteSpace) {
                    el = el.getPrevSibling();
                }
                if (el instanceof DjangoMemberExpressionImpl) {
                    DjangoMemberNameImpl name = PsiTreeUtil.getChildOfType(el, DjangoMemberNameImpl.class);
                    elements.add(name);
                } else {
                    break;
                }
            }
            // The names were collected right to left, so reversing restores source order: a, b.
            Collections.reverse(elements);
            return elements;
        } else {
            return null;
        }
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof DjangoTemplateVisitor) {
            ((DjangoTemplateVisitor)visitor).visitLoadTag(this);
        } else {
            visitor.visitElement(this);
        }
    }
}
