// Stand-in for the host Python plug-in's PyReferenceImpl: the reference of a name; resolveInner gives its targets
// (a plain resolve of names in the enclosing scopes, the file and its imports, of the members and submodules of
// modules and packages, and of the members of the qualifier's type).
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
   * module or package, the member or submodule of it; after another qualifier, the member of its type (of a class type:
   * the class's or its ancestors' method or attribute, else a member the registered members providers give); else the
   * parameter or the last assignment before it of the enclosing function bodies (a class body's when directly in it),
   * else the file's own top-level definitions, else a name the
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
      if (qualifier instanceof PyFile || qualifier instanceof com.intellij.psi.PsiDirectory) return member(qualifier, name, file);
      com.jetbrains.python.psi.types.PyType type = myElement.getQualifier() == null ? null : myContext.getTypeEvalContext().getType(myElement.getQualifier());
      List<? extends RatedResolveResult> members = type == null ? null
        : type.resolveMember(name, myElement, com.jetbrains.python.psi.AccessDirection.READ, myContext);
      return members == null ? Collections.emptyList() : new ArrayList<>(members);
    }
    PsiElement local = local(name);
    if (local != null) return rated(List.of(local));
    List<RatedResolveResult> result = new ArrayList<>(((PyFile)file).multiResolveName(name));
    if (!result.isEmpty()) return result;
    result.addAll(imported(name, myElement));
    if (!result.isEmpty()) return result;
    // names the registered resolve providers know (the host asks them too)
    for (com.jetbrains.python.psi.resolve.PyReferenceResolveProvider provider :
      com.intellij.openapi.extensions.ExtensionPointName.<com.jetbrains.python.psi.resolve.PyReferenceResolveProvider>create("Pythonid.pyReferenceResolveProvider").getExtensionList()) {
      result.addAll(provider.resolveName(myElement, com.jetbrains.python.psi.types.TypeEvalContext.codeInsightFallback(file.getProject())));
    }
    // No builtins fallback here, unlike the host's, so a name like len that no provider knows
    // stays unresolved.
    return result;
  }

  /**
   * The parameter of the name of the enclosing functions, or the last target of the name assigned before the element in
   * their bodies (or in the class body the element stands right in), innermost first.
   */
  private PsiElement local(String name) {
    boolean inFunction = false;
    for (PsiElement scope = myElement.getParent(); scope != null && !(scope instanceof PsiFile); scope = scope.getParent()) {
      if (scope instanceof com.jetbrains.python.psi.PyFunction function) {
        inFunction = true;
        for (com.jetbrains.python.psi.PyParameter parameter : function.getParameterList().getParameters()) {
          if (parameter instanceof com.jetbrains.python.psi.PyNamedParameter named && name.equals(named.getName())) return named;
        }
      }
      else if (!(scope instanceof com.jetbrains.python.psi.PyClass) || inFunction) continue;
      PyTargetExpression last = null;
      for (PyTargetExpression target : PsiTreeUtil.findChildrenOfType(scope, PyTargetExpression.class)) {
        if (target.getTextOffset() >= myElement.getTextOffset()) break;
        if (name.equals(target.getName()) && !target.isQualified() && target.getParent().getNode().getElementType() != PyElementTypes.IMPORT_ELEMENT
            && PsiTreeUtil.getParentOfType(target, com.jetbrains.python.psi.PyFunction.class, com.jetbrains.python.psi.PyClass.class) == scope) last = target;
      }
      if (last != null) return last;
    }
    return null;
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

  /**
   * The incompleteCode flag is ignored and nothing is cached here; the host's goes through the
   * platform's ResolveCache.
   */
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

  /**
   * Always RATE_NORMAL here, so resolve keeps the first result; the host's rates by the kind of
   * element.
   */
  public static int getRate(PsiElement element, com.jetbrains.python.psi.types.TypeEvalContext context) {
    return RatedResolveResult.RATE_NORMAL;
  }

  /**
   * After a qualifier, the completion variants of its type; else the names visible in the element's file, after (as a
   * positional argument of a call) the keyword arguments the callee takes: its parameters' names and those the
   * registered keyword-argument providers give, each followed by "=".
   */
  @Override
  public Object[] getVariants() {
    PsiFile file = myElement.getContainingFile();
    if (myElement.isQualified()) {
      com.jetbrains.python.psi.types.PyType type = myElement.getQualifier() == null ? null
        : com.jetbrains.python.psi.types.TypeEvalContext.codeCompletion(file.getProject(), file).getType(myElement.getQualifier());
      return type == null ? new Object[0] : type.getCompletionVariants(myElement.getName(), myElement, new com.intellij.util.ProcessingContext());
    }
    List<Object> result = new ArrayList<>();
    if (myElement.getParent() instanceof com.jetbrains.python.psi.PyArgumentList
        && myElement.getParent().getParent() instanceof com.jetbrains.python.psi.PyCallExpression call) {
      java.util.Set<String> keywords = new java.util.LinkedHashSet<>();
      for (com.jetbrains.python.psi.PyCallable callable : call.multiResolveCalleeFunction(myContext)) {
        if (!(callable instanceof com.jetbrains.python.psi.PyFunction function)) continue;
        for (com.jetbrains.python.psi.PyParameter parameter : function.getParameterList().getParameters()) {
          if (parameter instanceof com.jetbrains.python.psi.PyNamedParameter named && named.getName() != null && !named.isSelf()
              && !named.isPositionalContainer() && !named.isKeywordContainer()) keywords.add(named.getName());
        }
        for (com.jetbrains.python.psi.impl.PyKeywordArgumentProvider provider : com.intellij.openapi.extensions.ExtensionPointName
          .<com.jetbrains.python.psi.impl.PyKeywordArgumentProvider>create("Pythonid.keywordArgumentProvider").getExtensionList()) {
          keywords.addAll(provider.getKeywordArguments(function, call));
        }
      }
      for (String keyword : keywords) result.add(com.intellij.codeInsight.lookup.LookupElementBuilder.create(keyword + "="));
    }
    com.jetbrains.python.psi.resolve.CompletionVariantsProcessor processor = new com.jetbrains.python.psi.resolve.CompletionVariantsProcessor(myElement);
    com.jetbrains.python.psi.resolve.PyResolveUtil.scopeCrawlUp(processor, myElement, null, null);
    result.addAll(processor.getResultList());
    return result.toArray();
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
