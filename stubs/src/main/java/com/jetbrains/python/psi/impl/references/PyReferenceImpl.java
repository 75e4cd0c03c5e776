// Stand-in for the host Python plug-in's PyReferenceImpl: the reference of a name; resolveInner gives its targets
// (a plain resolve of unqualified names in the file and its from-imports).
package com.jetbrains.python.psi.impl.references;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.intellij.psi.ResolveResult;

public class PyReferenceImpl implements PsiPolyVariantReference {
  protected final PyQualifiedExpression myElement;
  protected final PyResolveContext myContext;

  public PyReferenceImpl(PyQualifiedExpression element, PyResolveContext context) {
    myElement = element;
    myContext = context;
  }

  /**
   * A plain resolve of an unqualified name: the file's own top-level definitions, else a name brought in by
   * "from module import name" when the module is a file under the project root (or one a registered import resolver
   * finds), else what the registered resolve providers give. Qualified names stay unresolved.
   */
  protected List<RatedResolveResult> resolveInner() {
    String name = myElement.getReferencedName();
    PsiFile file = myElement.getContainingFile();
    if (myElement.isQualified() || name == null || !(file instanceof PyFile)) return Collections.emptyList();
    List<RatedResolveResult> result = new ArrayList<>(((PyFile)file).multiResolveName(name));
    if (!result.isEmpty()) return result;
    result.addAll(fromImports(name, file));
    if (!result.isEmpty()) return result;
    // names the registered resolve providers know (the host asks them too)
    for (com.jetbrains.python.psi.resolve.PyReferenceResolveProvider provider :
      com.intellij.openapi.extensions.ExtensionPointName.<com.jetbrains.python.psi.resolve.PyReferenceResolveProvider>create("Pythonid.pyReferenceResolveProvider").getExtensionList()) {
      result.addAll(provider.resolveName(myElement, com.jetbrains.python.psi.types.TypeEvalContext.codeInsightFallback(file.getProject())));
    }
    return result;
  }

  private static List<RatedResolveResult> fromImports(String name, PsiFile file) {
    List<RatedResolveResult> result = new ArrayList<>();
    for (PsiElement statement = file.getFirstChild(); statement != null; statement = statement.getNextSibling()) {
      if (statement.getNode().getElementType() != PyElementTypes.FROM_IMPORT_STATEMENT) continue;
      PyReferenceExpression module = null;
      for (PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof PyReferenceExpression && module == null) module = (PyReferenceExpression)child;
        if (child.getNode().getElementType() != PyElementTypes.IMPORT_ELEMENT || module == null) continue;
        PyReferenceExpression imported = PsiTreeUtil.findChildrenOfType(child, PyReferenceExpression.class).stream().findFirst().orElse(null);
        PyTargetExpression alias = PsiTreeUtil.findChildrenOfType(child, PyTargetExpression.class).stream().findFirst().orElse(null);
        String visible = alias != null ? alias.getName() : imported != null ? imported.getReferencedName() : null;
        if (!name.equals(visible) || imported == null || module.asQualifiedName() == null) continue;
        PyFile moduleFile = findModule(module.asQualifiedName().toString(), file);
        if (moduleFile != null) result.addAll(moduleFile.multiResolveName(imported.getReferencedName()));
      }
    }
    return result;
  }

  private static PyFile findModule(String qName, PsiFile anchor) {
    for (PsiElement resolved : com.jetbrains.python.psi.resolve.PyResolveImportUtil.resolveQualifiedName(
      com.intellij.psi.util.QualifiedName.fromDottedString(qName), com.jetbrains.python.psi.resolve.PyResolveImportUtil.fromFoothold(anchor))) {
      if (resolved instanceof PyFile) return (PyFile)resolved;
    }
    VirtualFile root = anchor.getProject().getBaseDir();
    if (root == null) return null;
    String path = qName.replace('.', '/');
    VirtualFile module = root.findFileByRelativePath(path + ".py");
    if (module == null) module = root.findFileByRelativePath(path + "/__init__.py");
    // else a module of the interpreter's import path (a library)
    for (VirtualFile importRoot : com.jetbrains.python.psi.impl.PyTargetExpressionImpl.importRoots(anchor.getProject())) {
      if (module != null) break;
      module = importRoot.findFileByRelativePath(path + ".py");
      if (module == null) module = importRoot.findFileByRelativePath(path + "/__init__.py");
    }
    PsiFile psi = module == null ? null : PsiManager.getInstance(anchor.getProject()).findFile(module);
    return psi instanceof PyFile ? (PyFile)psi : null;
  }

  @Override
  public com.intellij.psi.ResolveResult[] multiResolve(boolean incompleteCode) {
    return resolveInner().toArray(new RatedResolveResult[0]);
  }

  /** The declarations the processor kept, each rated by getRate. */
  protected List<RatedResolveResult> getResultsFromProcessor(String referencedName, com.jetbrains.python.psi.resolve.PyResolveProcessor processor,
                                                             PsiElement realContext, PsiElement resolveRoof) {
    List<RatedResolveResult> result = new ArrayList<>();
    for (PsiElement element : processor.getElements()) result.add(new RatedResolveResult(getRate(element, null), element));
    return result;
  }

  public static int getRate(PsiElement element, com.jetbrains.python.psi.types.TypeEvalContext context) {
    return RatedResolveResult.RATE_NORMAL;
  }

  /** The names visible in the element's file (none after a qualifier: its type's members need the Python engine). */
  @Override
  public Object[] getVariants() {
    if (myElement.isQualified()) return new Object[0];
    com.jetbrains.python.psi.resolve.CompletionVariantsProcessor processor = new com.jetbrains.python.psi.resolve.CompletionVariantsProcessor(myElement);
    com.jetbrains.python.psi.resolve.PyResolveUtil.scopeCrawlUp(processor, myElement, null, null);
    return processor.getResultList().toArray();
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    ASTNode name = myElement.getNode().findChildByType(PyTokenTypes.IDENTIFIER);
    if (name == null) return TextRange.from(0, myElement.getTextLength());
    return TextRange.from(name.getStartOffset() - myElement.getNode().getStartOffset(), name.getTextLength());
  }

  @Override
  public PsiElement resolve() {
    RatedResolveResult best = null;
    for (RatedResolveResult result : resolveInner()) {
      if (best == null || result.getRate() > best.getRate()) best = result;
    }
    return best == null ? null : best.getElement();
  }
}
