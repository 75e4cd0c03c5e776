/*
 * Holds a Mako function's signature: a function-name child and an optional Python parameter list.
 * MakoFunction reads the name and the parameters from it. It also supplies a presentation built
 * from the name and the containing file, and routes Mako visitors to their signature-specific
 * method.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.validation.MakoElementVisitor;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.impl.PyParameterListImpl;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class MakoFunctionSignature extends MakoPsiElement {
    public MakoFunctionSignature(@NotNull final ASTNode node) {
        super(node);
    }

    @Override
    public ItemPresentation getPresentation() {
        return new ItemPresentation() {
            @Override
            public String getPresentableText() {
                return getName();
            }

            @Override
            public String getLocationString() {
                // The location is the containing file name in parentheses, e.g. a file named
                // base.mako gives (base.mako).
                return "(" + getContainingFile().getName() + ")";
            }

            @Override
            public Icon getIcon(boolean open) {
                return null;
            }
        };
    }

    public PyParameterList getParameterList() {
        PyParameterList paramList = (PyParameterList)findChildByClass(PyParameterList.class);
        // When no parameter list child was parsed, a Python parameter list is built over this
        // signature's node, so callers always get a list.
        return paramList == null ? new PyParameterListImpl(getNode()) : paramList;
    }

    @NotNull
    @Override
    public String getName() {
        PsiElement name = findChildByType(MakoElementTypes.FUNCTION_NAME);
        // A missing function-name child gives an empty string, which keeps the NotNull contract.
        String s = name == null ? "" : name.getText();
        return s;
    }

    @Override
    public String toString() {
        return "MakoFunctionSignature";
    }

    @Override
    protected void acceptMakoVisitor(MakoElementVisitor visitor) {
        // Dispatches to the signature-specific visit method instead of the generic element one.
        visitor.visitMakoFunctionSignature(this);
    }

}
