/*
 * Walks a whole template PSI tree: every element that reaches visitElement passes this visitor on
 * to all its children.
 */
package com.jetbrains.jinja2.template;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveVisitor;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;

public abstract class DjangoTemplateRecursiveVisitor extends Jinja2TemplateVisitor implements PsiRecursiveVisitor {

	public void visitElement(final PsiElement element) {
		element.acceptChildren(this);
	}
}
