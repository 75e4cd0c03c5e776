/*
 * Models one attribute of a Mako tag: its name token and its optional value element. For an
 * attribute named file, it also exposes references to the template path held in the value, built
 * through MakoFileReferenceSet. Mako visitors are sent to their attribute-specific method.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.ref.MakoFileReferenceSet;
import com.jetbrains.mako.validation.MakoElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoTagAttribute extends MakoPsiElement {

    public MakoTagAttribute(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public String getName() {
        PsiElement value = findChildByType(MakoTokenTypes.ATTR_NAME);
        // A missing name token gives an empty string.
        return value == null ? "" : value.getText();
    }

    @Nullable
    public MakoTagAttributeValue getValue() {
        MakoTagAttributeValue val = (MakoTagAttributeValue) findChildByClass(MakoTagAttributeValue.class);
        return val;
    }

    @Override
    public String toString() {
        return "MakoTagAttribute";
    }

    @NotNull
    @Override
    public PsiReference[] getReferences() {
        String attrName = getName();
        // References are produced only for a file attribute that has a value; every other case
        // returns the shared empty array.
        PsiReference[] references = PsiReference.EMPTY_ARRAY;
        if ("file".equals(attrName)) {
            MakoTagAttributeValue attributeValue = getValue();
            if (attributeValue != null) {
                String pathToTemplate = attributeValue.getValue();
                // The reference set is built from the value's path string, with this attribute as
                // its owning element.
                references = new MakoFileReferenceSet(pathToTemplate, this).getAllReferences();
            }
        }
        return references;
    }

    @Override
    protected void acceptMakoVisitor(MakoElementVisitor visitor) {
        visitor.visitMakoAttribute(this);
    }

}
