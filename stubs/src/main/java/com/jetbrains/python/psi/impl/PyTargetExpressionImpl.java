// Stand-in for the host Python plug-in's PyTargetExpressionImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.psi.PyTargetExpression;

public class PyTargetExpressionImpl extends PyElementImpl implements PyTargetExpression,
                                                                   com.intellij.psi.StubBasedPsiElement<com.jetbrains.python.psi.stubs.PyTargetExpressionStub> {
  public PyTargetExpressionImpl(ASTNode node) {
    super(node);
  }

  /** The type a call of the function gives in the context. */
  public static com.jetbrains.python.psi.types.PyType getContextSensitiveType(com.jetbrains.python.psi.PyFunction function,
                                                                              TypeEvalContext context,
                                                                              com.jetbrains.python.psi.PyExpression source) {
    // The source argument is ignored in this stub, which returns only the function's return type
    // in the context; the host also takes the call site into account.
    return context.getReturnType(function);
  }

  @Override
  public ASTNode getNameElement() {
    return getIdentifierNode();
  }

  @Override
  public PyExpression findAssignedValue() {
    if (!(getParent() instanceof PyAssignmentStatement)) return null;
    PyAssignmentStatement assignment = (PyAssignmentStatement)getParent();
    return assignment.getTargets().length > 0 && assignment.getAssignedValue() != this ? assignment.getAssignedValue() : null;
  }

  @Override
  public QualifiedName getCalleeName() {
    PyExpression value = findAssignedValue();
    PyExpression callee = value instanceof PyCallExpression ? ((PyCallExpression)value).getCallee() : null;
    return callee instanceof PyQualifiedExpression ? ((PyQualifiedExpression)callee).asQualifiedName() : null;
  }

  /**
   * The first type a registered type provider gives for this target, else, for "x = C(...)" with C a class the
   * stand-in resolves, an instance of C, else the type of the value assigned.
   */
  @Override
  public PyType getType(TypeEvalContext context, TypeEvalContext.Key key) {
    for (PyTypeProvider provider : PyTypeProvider.EP_NAME.getExtensionList()) {
      PyType type = provider.getReferenceType(this, context, null);
      if (type != null) return type;
    }
    QualifiedName callee = getCalleeName();
    if (callee != null && getContainingFile() instanceof com.jetbrains.python.psi.PyFile) {
      for (com.intellij.psi.PsiElement element : com.jetbrains.python.psi.resolve.PyResolveUtil.resolveQualifiedNameInScope(
        callee, (com.jetbrains.python.psi.PyFile)getContainingFile(), context)) {
        if (element instanceof com.jetbrains.python.psi.PyClass) {
          return new com.jetbrains.python.psi.types.PyClassTypeImpl((com.jetbrains.python.psi.PyClass)element, false);
        }
      }
      com.jetbrains.python.psi.PyClass imported = callee.getComponentCount() == 1
        ? importedClass((com.jetbrains.python.psi.PyFile)getContainingFile(), callee.getLastComponent(), 0) : null;
      if (imported != null) return new com.jetbrains.python.psi.types.PyClassTypeImpl(imported, false);
    }
    return findAssignedValue() == null ? null : context.getType(findAssignedValue());
  }

  private static final java.util.regex.Pattern FROM_IMPORT =
    java.util.regex.Pattern.compile("from\\s+(\\.*)([\\w.]*)\\s+import\\s+\\(?([^)]*)\\)?", java.util.regex.Pattern.DOTALL);
  private static final java.util.Map<String, java.util.List<String>> IMPORT_PATHS = new java.util.concurrent.ConcurrentHashMap<>();

  /**
   * The class a "from M import C [as name]" of the file gives for the name: C defined in module M, or re-exported
   * there by another "from ... import" (followed a few levels). M is looked for beside the file (relative imports),
   * under the project folder, then on the import path of the project's interpreter.
   */
  private static com.jetbrains.python.psi.PyClass importedClass(com.jetbrains.python.psi.PyFile file, String name, int depth) {
    // This stub finds the class by matching each "from ... import" statement's text against
    // FROM_IMPORT and reading module files itself, while the host resolves imports through its own
    // resolver. Recursion stops once depth passes 3, so at most four files are read, this one
    // included. A matching name whose module file is not found ends the search with null, and
    // later statements are not tried.
    if (depth > 3) return null;
    for (com.jetbrains.python.psi.PyStatement statement : file.getStatements()) {
      if (!(statement instanceof com.jetbrains.python.psi.PyFromImportStatement)) continue;
      java.util.regex.Matcher matcher = FROM_IMPORT.matcher(statement.getText());
      if (!matcher.matches()) continue;
      for (String imported : matcher.group(3).split(",")) {
        String[] parts = imported.trim().split("\\s+as\\s+");
        if (!name.equals(parts[parts.length - 1].trim())) continue;
        com.jetbrains.python.psi.PyFile module = module(file, matcher.group(1).length(), matcher.group(2));
        if (module == null) return null;
        for (com.jetbrains.python.psi.PyClass pyClass : module.getTopLevelClasses()) {
          if (parts[0].trim().equals(pyClass.getName())) return pyClass;
        }
        return importedClass(module, parts[0].trim(), depth + 1);
      }
    }
    return null;
  }

  private static com.jetbrains.python.psi.PyFile module(com.jetbrains.python.psi.PyFile from, int dots, String dotted) {
    com.intellij.openapi.project.Project project = from.getProject();
    java.util.List<com.intellij.openapi.vfs.VirtualFile> folders = new java.util.ArrayList<>();
    if (dots > 0) {
      com.intellij.openapi.vfs.VirtualFile folder = from.getOriginalFile().getVirtualFile();
      for (int i = 0; i < dots && folder != null; i++) folder = folder.getParent();
      if (folder != null) folders.add(folder);
    }
    else {
      if (project.getBaseDir() != null) folders.add(project.getBaseDir());
      folders.addAll(importRoots(project));
    }
    String path = dotted.replace('.', '/');
    for (com.intellij.openapi.vfs.VirtualFile folder : folders) {
      com.intellij.openapi.vfs.VirtualFile file = path.isEmpty() ? folder.findChild("__init__.py") : folder.findFileByRelativePath(path + ".py");
      if (file == null && !path.isEmpty()) file = folder.findFileByRelativePath(path + "/__init__.py");
      com.intellij.psi.PsiFile psi = file == null ? null : com.intellij.psi.PsiManager.getInstance(project).findFile(file);
      if (psi instanceof com.jetbrains.python.psi.PyFile) return (com.jetbrains.python.psi.PyFile)psi;
    }
    return null;
  }

  /** The folders of the import path (sys.path) of the project's interpreter, asked once per interpreter. */
  public static java.util.List<com.intellij.openapi.vfs.VirtualFile> importRoots(com.intellij.openapi.project.Project project) {
    com.intellij.openapi.projectRoots.Sdk sdk = com.intellij.openapi.roots.ProjectRootManager.getInstance(project).getProjectSdk();
    String home = sdk == null ? null : sdk.getHomePath();
    if (home == null) return java.util.List.of();
    java.util.List<com.intellij.openapi.vfs.VirtualFile> roots = new java.util.ArrayList<>();
    for (String path : importPaths(home)) {
      com.intellij.openapi.vfs.VirtualFile root = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(path);
      if (root != null && root.isDirectory()) roots.add(root);
    }
    return roots;
  }

  /** The import path (sys.path) of the interpreter, asked once per interpreter. */
  public static java.util.List<String> importPaths(String interpreter) {
    return IMPORT_PATHS.computeIfAbsent(interpreter, PyTargetExpressionImpl::importPath);
  }

  private static java.util.List<String> importPath(String interpreter) {
    try {
      // This stub starts the interpreter as a separate process to print sys.path, with
      // sys.path[1:] skipping the first entry. Each result is cached per interpreter path in
      // IMPORT_PATHS, and a failed run or a non-zero exit is cached as an empty list, so a later
      // lookup does not retry it.
      Process process = new ProcessBuilder(interpreter, "-c", "import sys\nfor p in sys.path[1:]: print(p)").start();
      String output = new String(process.getInputStream().readAllBytes());
      return process.waitFor() == 0 ? java.util.List.of(output.split("\n")) : java.util.List.of();
    }
    catch (java.io.IOException e) {
      return java.util.List.of();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return java.util.List.of();
    }
  }

  @Override
  public String getName() {
    ASTNode name = getNameElement();
    return name == null ? null : name.getText();
  }

  @Override
  public PyExpression getQualifier() {
    return getFirstChild() instanceof PyExpression ? (PyExpression)getFirstChild() : null;
  }

  @Override
  public String getReferencedName() {
    return getName();
  }

  @Override
  public QualifiedName asQualifiedName() {
    return PyReferenceExpressionImpl.qualifiedName(this);
  }

  /** The type of the items iterating over the type gives; the stand-in knows collections only. */
  public static PyType getIterationType(PyType iterableType, PyExpression source, com.intellij.psi.PsiElement anchor,
                                        TypeEvalContext context) {
    if (iterableType instanceof com.jetbrains.python.psi.types.PyCollectionType) {
      return ((com.jetbrains.python.psi.types.PyCollectionType)iterableType).getIteratedItemType();
    }
    return null;
  }

  @Override
  public com.intellij.psi.stubs.IStubElementType getElementType() {
    return com.jetbrains.python.psi.impl.stubs.PyTargetExpressionElementType.INSTANCE;
  }

  /** A stub read from the tree: its custom stub of a class is the one the registered custom stub type makes. */
  @Override
  public com.jetbrains.python.psi.stubs.PyTargetExpressionStub getStub() {
    // This stub never returns null: each call wraps the tree in a new stub, and getCustomStub asks
    // every registered custom stub type to build one on demand. The host returns null when the
    // element is backed by its tree rather than by a stored stub.
    PyTargetExpressionImpl target = this;
    return new com.jetbrains.python.psi.stubs.PyTargetExpressionStub() {
      @Override
      public com.intellij.psi.PsiElement getPsi() {
        return target;
      }

      @Override
      public <T> T getCustomStub(Class<T> stubClass) {
        for (com.jetbrains.python.psi.impl.stubs.CustomTargetExpressionStubType<?> type
          : com.jetbrains.python.psi.impl.stubs.CustomTargetExpressionStubType.EP_NAME.getExtensionList()) {
          Object stub = type.createStub(target);
          if (stubClass.isInstance(stub)) return stubClass.cast(stub);
        }
        return null;
      }
    };
  }
}
