/*
 * Extends the platform element visitor with one visit method per kind of Mako PSI element. Every
 * default just forwards to visitElement, so a subclass overrides only the kinds it checks. None of
 * these methods is called from this class; each is an entry point for the matching element type.
 */
package com.jetbrains.mako.validation;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoControlBlock;
import com.jetbrains.mako.psi.impl.MakoFunctionSignature;
import com.jetbrains.mako.psi.impl.MakoPsiElement;
import com.jetbrains.mako.psi.impl.MakoSubstitution;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.psi.impl.MakoTagAttributeValue;

/**
 * Generic visitor for annotators
 * <p/>
 */
public class MakoElementVisitor extends PsiElementVisitor {
    /**
     * Fallback for Mako elements that have no more specific method below.
     */
    public void visitMakoElement(MakoPsiElement element) {
        visitElement(element);
    }

    public void visitMakoControlBlock(MakoControlBlock element) {
        visitElement(element);
    }

    public void visitMakoCodeBlock(MakoCodeBlock element) {
        visitElement(element);
    }

    public void visitMakoSubstitution(MakoSubstitution element) {
        visitElement(element);
    }

    /**
     * Takes a MakoTagAttributeValue despite the shorter name; overrides must use this exact name.
     */
    public void visitMakoAttributeValue(MakoTagAttributeValue element) {
        visitElement(element);
    }

    /**
     * Likewise takes a MakoTagAttribute.
     */
    public void visitMakoAttribute(MakoTagAttribute element) {
        visitElement(element);
    }

    public void visitMakoFunctionSignature(MakoFunctionSignature element) {
        visitElement(element);
    }

    public void visitMakoCall(MakoCall element) {
        visitElement(element);
    }
}
