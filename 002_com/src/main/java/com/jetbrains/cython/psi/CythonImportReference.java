/*
 * A reference in Cython code that resolves in one of two ways. Inside a CythonCImportElement it
 * forwards the import element's visible name to that element's multiResolveName. Otherwise, for a
 * reference expression, it splits the qualified name into a container and a last component and
 * asks CythonResolveUtil for the matching element among definition files. A found element is added
 * with a high rate.
 */
package com.jetbrains.cython.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.cython.CythonResolveUtil;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.impl.ResolveResultList;
import com.jetbrains.python.psi.impl.references.PyReferenceImpl;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonImportReference extends PyReferenceImpl {

  public CythonImportReference(PyQualifiedExpression element, PyResolveContext context) {
    super(element, context);
  }

  @NotNull
  @Override
  protected List<RatedResolveResult> resolveInner() {
    ResolveResultList result = new ResolveResultList();

    PsiElement imported = null;
    // The nearest enclosing cimport element, if there is one, takes precedence over the
    // reference's own qualified name.
    CythonCImportElement cimport = PsiTreeUtil.getParentOfType(myElement, CythonCImportElement.class);
    if (cimport != null) {
      String name = cimport.getVisibleName();
      if (name != null) {
        // Results come only from the cimport element here, so imported stays null and no extra
        // result is added. A null visible name gives an empty list.
        result.addAll(cimport.multiResolveName(name));
      }
    }
    else if (myElement instanceof PyReferenceExpression) {
      imported = findImportedModule((PyReferenceExpression)myElement);
    }

    if (imported != null) {
      // The result from the qualified-name lookup is added with the high rate.
      result.poke(imported, RatedResolveResult.RATE_HIGH);
    }

    return result;
  }

  @Nullable
  private static PsiElement findImportedModule(@NotNull PyReferenceExpression element) {
    QualifiedName qname = element.asQualifiedName();

    if (qname != null) {
      // For "a.b.c" the container is "a.b" and the imported name is "c"; for a bare "c" the
      // container has zero components and is passed as null.
      QualifiedName containingQName = qname.removeLastComponent();
      QualifiedName importedQName = QualifiedName.fromComponents(qname.getLastComponent());

      return CythonResolveUtil.getImportedElement(containingQName.getComponentCount() > 0 ? containingQName : null,
                                                  importedQName, element,
                                                  EnumSet.of(CythonResolveUtil.CythonFileType.DEFINITION), true);
    }

    // A reference with no qualified name resolves to nothing.
    return null;
  }
}
