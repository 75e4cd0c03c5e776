/*
 * Exposes a Mako tag's name and attribute children to the blocks that contain the tag.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.mako.MakoTokenTypes;

import org.jetbrains.annotations.NotNull;

public class MakoTag extends MakoPsiElement {

    public MakoTag(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public String getName() {
        // A qualified tag name takes precedence over a plain one; with neither, the name is an
        // empty string.
        PsiElement value = findChildByType(MakoTokenTypes.MAKO_QUALIFIED_TAG_NAME);
        if (value == null) {
            value = findChildByType(MakoTokenTypes.MAKO_TAG_NAME);
        }
        return value == null ? "" : value.getText();
    }

    public MakoTagAttribute[] getAttributes() {
        // Gives an empty array rather than null when the tag has no attribute children.
        return findChildrenByClass(MakoTagAttribute.class);
    }

    @Override
    public String toString() {
        return "MakoTag";
    }

}
