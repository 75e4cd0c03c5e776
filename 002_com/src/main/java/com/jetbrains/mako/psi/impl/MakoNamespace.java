/*
 * Reads the file, module, import and name attributes of a Mako namespace block. Each getter finds
 * the attribute node by exact name, then returns its value text with the surrounding quotes
 * removed. The getter returns null when the attribute or its value is missing. The name attribute
 * replaces the tag-derived name from the base block class.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;

import org.jetbrains.annotations.NotNull;

public class MakoNamespace extends MakoTagBlockImpl {

    public MakoNamespace(@NotNull ASTNode node) {
        super(node);
    }

    public String getFile() {
        return getAttributeValue("file");
    }

    public String getModule() {
        return getAttributeValue("module");
    }

    public String getImport() {
        return getAttributeValue("import");
    }

    @Override
    public String getName() {
        return getAttributeValue("name");
    }

    /**
     * Only the first and last characters are removed, without checking that they are quotes, so a
     * value written without them loses real characters.
     */
    private String getAttributeValue(String attribute) {
        ASTNode attrNode = getAttribute(attribute);
        if (attrNode == null) {
            return null;
        }
        // Strips the first and last characters as quotes, so "a.mako" gives a.mako; a value shorter
        // than two characters gives null.
        ASTNode value = attrNode.findChildByType(MakoElementTypes.TAG_ATTRIBUTE_VALUE);
        return value == null || value.getText().length() < 2 ? null : value.getText().substring(1, value.getText().length() - 1); // -1 and +1 remove quotes
    }

    /**
     * Returns the first TAG_ATTRIBUTE child whose name token equals the requested name exactly, so
     * a repeated attribute resolves to its first occurrence and matching is case-sensitive.
     */
    private ASTNode getAttribute(String attribute) {
        MakoTag tag = (MakoTag)PsiTreeUtil.getChildOfType(this, MakoTag.class);
        PsiElement[] attrs;
        // Attributes are searched under the start tag when one exists; otherwise the block's own
        // children are searched.
        if (tag != null) {
            attrs = tag.getChildren();
        } else {
            attrs = getChildren();
        }

        for (PsiElement attr : attrs) {
            ASTNode attrNode = attr.getNode();
            if (attrNode.getElementType() == MakoElementTypes.TAG_ATTRIBUTE) {
                ASTNode attrName = attrNode.findChildByType(MakoTokenTypes.ATTR_NAME);
                if (attrName != null && attribute.equals(attrName.getText())) {
                    return attrNode;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "MakoNamespace";
    }
}
