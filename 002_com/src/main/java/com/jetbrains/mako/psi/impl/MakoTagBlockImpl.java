/*
 * Base element for Mako tag blocks, extended by MakoNamespace. It takes its name from the start
 * tag when the block has one, and otherwise from tag-name tokens directly among the block's
 * children.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.MakoTagBlock;

import org.jetbrains.annotations.NotNull;

public class MakoTagBlockImpl extends MakoPsiElement implements MakoTagBlock {

    public MakoTagBlockImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public String getName() {
        MakoTag startTag = (MakoTag) findChildByClass(MakoTag.class);
        // Without a MakoTag child, a qualified tag name is tried before a plain one; with neither,
        // the name is an empty string.
        if (startTag == null) {
            PsiElement value = findChildByType(MakoTokenTypes.MAKO_QUALIFIED_TAG_NAME);
            if (value == null) {
                value = findChildByType(MakoTokenTypes.MAKO_TAG_NAME);
            }
            return value == null ? "" : value.getText();
        }
        return startTag.getName();
    }

    @Override
    public String toString() {
        return "MakoTagBlock";
    }

}
