// Stand-in for the host Python plug-in's PyReferenceExpressionImpl: a name, qualified by the expression before it.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;

public class PyReferenceExpressionImpl extends PyElementImpl implements PyReferenceExpression {
  public PyReferenceExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyExpression getQualifier() {
    return getFirstChild() instanceof PyExpression ? (PyExpression)getFirstChild() : null;
  }

  @Override
  public String getReferencedName() {
    ASTNode name = getIdentifierNode();
    return name == null ? null : name.getText();
  }

  @Override
  public String getName() {
    return getReferencedName();
  }

  @Override
  public com.intellij.psi.PsiReference getReference() {
    return getReference(PyResolveContext.defaultContext());
  }

  @Override
  public PsiPolyVariantReference getReference(PyResolveContext context) {
    // This stub always returns a plain PyReferenceImpl, whether or not the name is qualified; the
    // host returns a PyQualifiedReference for a qualified name and a PyImportReference for a name
    // inside an import statement.
    return new com.jetbrains.python.psi.impl.references.PyReferenceImpl(this, context);
  }

  /**
   * The first type a registered type provider gives; else, after a qualifier of a class type, the type of the custom
   * member of the name that the registered members providers give it; else the type of what the name resolves to: a
   * class object, a function, an assignment target (the type the providers give for it here, else its own), a
   * parameter.
   */
  @Override
  public PyType getType(TypeEvalContext context, TypeEvalContext.Key key) {
    for (PyTypeProvider provider : PyTypeProvider.EP_NAME.getExtensionList()) {
      PyType type = provider.getReferenceExpressionType(this, context);
      if (type != null) return type;
    }
    if (getQualifier() != null && context.getType(getQualifier()) instanceof com.jetbrains.python.psi.types.PyClassTypeImpl qualifierType
        && getReferencedName() != null) {
      com.jetbrains.python.codeInsight.PyCustomMember member = qualifierType.findCustomMember(getReferencedName(), this, context);
      PyType type = member == null ? null : member.getType(qualifierType.getPyClass(), context);
      if (type != null) return type;
    }
    com.intellij.psi.PsiElement target = getReference().resolve();
    if (target instanceof com.jetbrains.python.psi.PyFunction function) return new com.jetbrains.python.psi.types.PyFunctionTypeImpl(function);
    if (target instanceof com.jetbrains.python.psi.PyClass) return new com.jetbrains.python.psi.types.PyClassTypeImpl((com.jetbrains.python.psi.PyClass)target, true);
    if (target instanceof com.jetbrains.python.psi.PyTargetExpression) {
      for (PyTypeProvider provider : PyTypeProvider.EP_NAME.getExtensionList()) {
        PyType type = provider.getReferenceType(target, context, this);
        if (type != null) return type;
      }
    }
    return target instanceof com.jetbrains.python.psi.PyTypedElement typed && !(target instanceof com.intellij.psi.PsiFile) ? context.getType(typed) : null;
  }

  @Override
  public QualifiedName asQualifiedName() {
    return qualifiedName(this);
  }

  static QualifiedName qualifiedName(PyQualifiedExpression expression) {
    String name = expression.getReferencedName();
    if (name == null) return null;
    PyExpression qualifier = expression.getQualifier();
    if (qualifier == null) return QualifiedName.fromComponents(name);
    if (!(qualifier instanceof PyQualifiedExpression)) return null;
    QualifiedName head = ((PyQualifiedExpression)qualifier).asQualifiedName();
    if (head == null) return null;
    java.util.List<String> components = new java.util.ArrayList<>(head.getComponents());
    components.add(name);
    return QualifiedName.fromComponents(components);
  }

  /** The element the reference resolves to, following "name = value" assignments to the value. */
  public com.jetbrains.python.psi.resolve.QualifiedResolveResult followAssignmentsChain(PyResolveContext resolveContext) {
    // The resolve context argument is ignored here, and only the single target that resolve()
    // gives is followed; the host's version uses the context when it resolves each step.
    com.intellij.psi.PsiElement target = getReference() == null ? null : getReference().resolve();
    while (target instanceof com.jetbrains.python.psi.PyTargetExpression t && t.findAssignedValue() instanceof PyReferenceExpressionImpl next
           && next != this) {
      target = next.getReference() == null ? null : next.getReference().resolve();
    }
    if (target instanceof com.jetbrains.python.psi.PyTargetExpression t && t.findAssignedValue() != null) target = t.findAssignedValue();
    com.intellij.psi.PsiElement result = target;
    return new com.jetbrains.python.psi.resolve.QualifiedResolveResult() {
      @Override public com.intellij.psi.PsiElement getElement() { return result; }

      @Override public boolean isValidResult() { return result != null; }
    };
  }
}
