// Stand-in for the host Python plug-in's PyReferenceImpl: the reference of a name; resolveInner gives its targets
// (a plain resolve of names in the file and its imports, and of the members and submodules of modules and packages).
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
   * A plain resolve of a name: in an import statement, the module or member it imports; after a qualifier that gives a
   * module or package, the member or submodule of it (after a class, its or its ancestors' method or attribute); else the file's own top-level definitions, else a name the
   * imports of the enclosing bodies and the file bring in ("import a.b [as c]", "from [.]M import name [as n]",
   * "from M import *"; M found under the project root, on the interpreter's import path, or beside the file; a name a
   * module imports counts as its member), else what the registered resolve providers give.
   */
  protected List<RatedResolveResult> resolveInner() {
    String name = myElement.getReferencedName();
    PsiFile file = myElement.getContainingFile();
    if (name == null || !(file instanceof PyFile)) return Collections.emptyList();
    List<RatedResolveResult> inImport = inImportStatement(name, file);
    if (inImport != null) return inImport;
    if (myElement.isQualified()) {
      PsiElement qualifier = myElement.getQualifier() instanceof PyReferenceExpression reference ? reference.getReference().resolve() : null;
      if (qualifier instanceof com.jetbrains.python.psi.PyClass pyClass) {
        // a method or class attribute of the class or its ancestors
        PsiElement attribute = pyClass.findMethodByName(name, true, null);
        if (attribute == null) attribute = pyClass.findClassAttribute(name, true, null);
        return attribute == null ? Collections.emptyList() : rated(List.of(attribute));
      }
      return qualifier instanceof PyFile || qualifier instanceof com.intellij.psi.PsiDirectory ? member(qualifier, name, file) : Collections.emptyList();
    }
    List<RatedResolveResult> result = new ArrayList<>(((PyFile)file).multiResolveName(name));
    if (!result.isEmpty()) return result;
    result.addAll(imported(name, myElement));
    if (!result.isEmpty()) return result;
    // names the registered resolve providers know (the host asks them too)
    for (com.jetbrains.python.psi.resolve.PyReferenceResolveProvider provider :
      com.intellij.openapi.extensions.ExtensionPointName.<com.jetbrains.python.psi.resolve.PyReferenceResolveProvider>create("Pythonid.pyReferenceResolveProvider").getExtensionList()) {
      result.addAll(provider.resolveName(myElement, com.jetbrains.python.psi.types.TypeEvalContext.codeInsightFallback(file.getProject())));
    }
    return result;
  }

  /** A module's top-level name: defined in it, else brought in by its imports (re-exports, followed a few levels). */
  public static List<RatedResolveResult> resolveInModule(PyFile module, String name) {
    List<RatedResolveResult> result = module.multiResolveName(name);
    return result.isEmpty() ? imported(name, module) : result;
  }

  private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

  /** The names of an import statement, or null when the reference is not in one. */
  private List<RatedResolveResult> inImportStatement(String name, PsiFile file) {
    PsiElement top = myElement;
    while (top.getParent() instanceof PyReferenceExpression) top = top.getParent();
    PsiElement parent = top.getParent();
    if (parent == null) return null;
    boolean inElement = parent.getNode().getElementType() == PyElementTypes.IMPORT_ELEMENT;
    PsiElement statement = inElement ? parent.getParent() : parent;
    if (statement == null || top instanceof PyTargetExpression) return null;
    if (statement.getNode().getElementType() == PyElementTypes.FROM_IMPORT_STATEMENT) {
      PsiElement source = importSource(statement, file);
      return !inElement ? rated(resolveModule(myElement.asQualifiedName(), file, relativeLevel(statement)))
        : source == null ? Collections.emptyList() : member(source, name, file);
    }
    if (statement.getNode().getElementType() == PyElementTypes.IMPORT_STATEMENT && inElement) {
      return rated(resolveModule(myElement.asQualifiedName(), file, 0));
    }
    return null;
  }

  /** What the imports of the element's enclosing bodies and file bring in under the name. */
  private static List<RatedResolveResult> imported(String name, PsiElement anchor) {
    List<RatedResolveResult> result = new ArrayList<>();
    if (DEPTH.get()[0] > 6) return result;
    DEPTH.get()[0]++;
    try {
      for (PsiElement scope = anchor; scope != null && result.isEmpty(); scope = scope.getParent()) {
        if (!(scope instanceof PyFile) && !(scope instanceof com.jetbrains.python.psi.PyStatementList)) continue;
        for (PsiElement statement = scope.getFirstChild(); statement != null; statement = statement.getNextSibling()) {
          result.addAll(imported(name, statement, anchor.getContainingFile()));
        }
        if (scope instanceof PsiFile) break;
      }
    }
    finally {
      DEPTH.get()[0]--;
    }
    return result;
  }

  private static List<RatedResolveResult> imported(String name, PsiElement statement, PsiFile file) {
    com.intellij.psi.tree.IElementType type = statement.getNode().getElementType();
    if (type != PyElementTypes.FROM_IMPORT_STATEMENT && type != PyElementTypes.IMPORT_STATEMENT) return Collections.emptyList();
    for (PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == PyElementTypes.STAR_IMPORT_ELEMENT) {
        PsiElement source = com.jetbrains.python.psi.PyUtil.turnDirIntoInit(importSource(statement, file));
        if (source instanceof PyFile module && module != file) return resolveInModule(module, name);
      }
      if (child.getNode().getElementType() != PyElementTypes.IMPORT_ELEMENT) continue;
      PyReferenceExpression imported = PsiTreeUtil.getChildOfType(child, PyReferenceExpression.class);
      PyTargetExpression alias = PsiTreeUtil.getChildOfType(child, PyTargetExpression.class);
      com.intellij.psi.util.QualifiedName qName = imported == null ? null : imported.asQualifiedName();
      if (qName == null) continue;
      if (type == PyElementTypes.IMPORT_STATEMENT) {
        // "import a.b" binds a, "import a.b as c" binds c to a.b
        if (alias != null ? name.equals(alias.getName()) : name.equals(qName.getFirstComponent())) {
          return rated(resolveModule(alias != null ? qName : com.intellij.psi.util.QualifiedName.fromComponents(name), file, 0));
        }
      }
      else if (name.equals(alias != null ? alias.getName() : qName.getLastComponent())) {
        PsiElement source = importSource(statement, file);
        return source == null ? Collections.emptyList() : member(source, qName.getLastComponent(), file);
      }
    }
    return Collections.emptyList();
  }

  /** The package or module a "from" statement imports from. */
  private static PsiElement importSource(PsiElement statement, PsiFile file) {
    PyReferenceExpression source = PsiTreeUtil.getChildOfType(statement, PyReferenceExpression.class);
    com.intellij.psi.util.QualifiedName qName = source == null ? com.intellij.psi.util.QualifiedName.fromComponents() : source.asQualifiedName();
    List<PsiElement> modules = resolveModule(qName, file, relativeLevel(statement));
    return modules.isEmpty() ? null : modules.get(0);
  }

  private static int relativeLevel(PsiElement statement) {
    int level = 0;
    for (PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == PyTokenTypes.DOT) level++;
      if (child instanceof PyReferenceExpression) break;
    }
    return level;
  }

  private static List<PsiElement> resolveModule(com.intellij.psi.util.QualifiedName qName, PsiFile file, int level) {
    return qName == null ? Collections.emptyList() : com.jetbrains.python.psi.resolve.ResolveImportUtil.resolveModule(qName, file, false, level);
  }

  /** The member or submodule of a module or package. */
  private static List<RatedResolveResult> member(PsiElement module, String name, PsiFile file) {
    PsiElement child = com.jetbrains.python.psi.resolve.ResolveImportUtil.resolveChild(
      com.jetbrains.python.psi.PyUtil.turnDirIntoInit(module), name, file, false, true, false);
    return child == null ? Collections.emptyList() : rated(List.of(child));
  }

  private static List<RatedResolveResult> rated(List<PsiElement> elements) {
    List<RatedResolveResult> result = new ArrayList<>();
    for (PsiElement element : elements) result.add(new RatedResolveResult(RatedResolveResult.RATE_NORMAL, element));
    return result;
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
