/*
 * Resolves Python string literals in a Django project to files, directories, classes, functions or
 * apps, so that paths and dotted names written as strings can be navigated and completed.
 * getReferencesByElement tries a `join` call on a qualifier named `path` first, then the first
 * argument of a builtin `open`, and these two apply in any file. Only inside a settings file does
 * it go on to a chain of setting-name checks that picks one reference set per setting. File-path
 * settings go through getFileReferencesForStringLiteral, which hands SQLite database names to a
 * nested reference set that also accepts ":memory:".
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Lists;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.applications.DjangoAppConfigClassUtil;
import com.jetbrains.django.templateFSLoader.PyDjangoTemplateFSLoader;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyParenthesizedExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyReferenceOwner;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyStringLiteralFileReferenceSet;
import com.jetbrains.python.psi.PyStringLiteralUtil;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.WeakFileReference;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.impl.PyPathEvaluator;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoSettingsPyReferenceProvider extends PsiReferenceProvider {
  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    // Outside a Django facet nothing is offered. The cast below depends on the element being a
    // string literal, and the assert checks that only when assertions are enabled.
    if (!DjangoFacet.isPresent(element)) return PsiReference.EMPTY_ARRAY;
    assert element instanceof PyStringLiteralExpression;
    final PyStringLiteralExpression stringLiteral = (PyStringLiteralExpression)element;
    // Both finders return null for "not applicable", unlike an empty array, so the checks fall
    // through in order: a literal inside a matching join or open call never reaches the settings
    // checks.
    PsiReference[] references  = findInOsPathJoin(stringLiteral);
    if (references != null) return references;
    references = findOpenFileReferences(stringLiteral);
    if (references != null) return references;
    if (DjangoPsiUtil.isSettingsPy(element)) {
      // File-path settings are tested before the class and function lists, so a literal that
      // matches both is treated as a path.
      if (isShouldBeAFilePath(element)) {
        return getFileReferencesForStringLiteral(element, stringLiteral);
      }
      // Loader and finder entries may name either a class or a function, so both kinds are
      // resolved.
      if (inTemplateLoadersList(element) || inStaticFilesFindersList(element)) {
        return DjangoItemReferenceSet.createClassesAndFunctionsReferenceSet(element).getAllReferences();
      } else if (inMiddlewareClassesList(element) || inFileUploadHandlersList(element) || inLogClasses(element)
                 || inTestRunner(element) || DjangoPsiUtil.isElementOfListAssignedTo(element, "AUTHENTICATION_BACKENDS")) {
        return DjangoItemReferenceSet.createClassesReferenceSet(element).getAllReferences();
      } else if (inInstalledAppsList(element)) {
        return DjangoAppConfigClassUtil.getAppReferences(element);
      }
      else if (inTemplateContextProcessorsList(element)) {
        return DjangoItemReferenceSet.createFunctionsReferenceSet(element).getAllReferences();
      }
      else if (DjangoPsiUtil.isAssignedTo(element.getNode(), "ROOT_URLCONF")) {
        return DjangoItemReferenceSet.createFilesReferenceSet(element).getAllReferences();
      }
    }
    return PsiReference.EMPTY_ARRAY;
  }

  /**
   * Returns weak file references when the literal is the first argument of a call whose callee
   * resolves to the Python 2 or Python 3 builtin open, and null otherwise. Because the severity is
   * null, an unresolved path is never highlighted.
   */
  private static PsiReference[] findOpenFileReferences(PyStringLiteralExpression stringLiteral) {
    final PyCallExpression call = PsiTreeUtil.getParentOfType(stringLiteral, PyCallExpression.class);
    if (call != null) {
      final PyExpression callee = call.getCallee();
      if (callee instanceof PyReferenceOwner) {
        final PyReferenceOwner refOwner = (PyReferenceOwner)callee;
        // The identity check on the first argument ensures the literal is that argument itself,
        // because getParentOfType may return a call that encloses the literal more deeply.
        if (call.getArguments().length > 0 && call.getArguments()[0] == stringLiteral) {
          final PsiElement resolved = refOwner.getReference(PyResolveContext.noImplicits()).resolve();
          if (resolved instanceof PyFunction) {
            final String name = ((PyFunction)resolved).getQualifiedName();
            if ("__builtin__.open".equals(name) || "builtins.open".equals(name)) {
              return new PyStringLiteralFileReferenceSet(stringLiteral) {
                @Override
                public FileReference createFileReference(TextRange range,
                                                         int index,
                                                         String text) {
                  return new WeakFileReference(this, range, index, text){
                    @Override
                    @Nullable
                    public HighlightSeverity getUnresolvedHighlightSeverity(TypeEvalContext context) {
                      return null;
                    }
                  };
                }
              }.getAllReferences();
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  private static PsiReference[] findInOsPathJoin(PyStringLiteralExpression stringLiteral) {
    final PyCallExpression call = PsiTreeUtil.getParentOfType(stringLiteral, PyCallExpression.class);
    if (call != null && call.getCallee() instanceof PyQualifiedExpression) {
      final PyQualifiedExpression qualifiedCallee = (PyQualifiedExpression) call.getCallee();
      if (qualifiedCallee == null) return null;
      final PyExpression qualifier = qualifiedCallee.getQualifier();
      // Matches `os.path.join(...)` and any other `<something>.path.join(...)` call; the qualifier
      // is tested by name only, not resolved.
      if (call.isCalleeText("join") && qualifier != null && "path".equals(qualifier.getName())) {
        // The literal must be a direct argument of the call. Its position decides how the literal
        // resolves: as the first segment, or relative to what the earlier arguments evaluate to.
        final int literalIndex = PyPsiUtils.findArgumentIndex(call, stringLiteral);
        if (literalIndex >= 0) {
          final VirtualFile rootPath = evaluateRootPath(call, literalIndex);
          // For `os.path.join(BASE_DIR, 'templates')` the literal has index 1, so BASE_DIR must
          // evaluate to an existing path or no references are produced. At index 0 references are
          // created even when nothing was evaluated.
          if (rootPath != null || literalIndex == 0) {
            return new PyStringLiteralFileReferenceSet(stringLiteral) {
              @Override
              public FileReference createFileReference(TextRange range, int index, String text) {
                return new WeakFileReference(this, range, index, text) {
                  @Override
                  @Nullable
                  public HighlightSeverity getUnresolvedHighlightSeverity(TypeEvalContext context) {
                    // An unresolved first argument is not highlighted, while later segments get a
                    // weak warning.
                    return literalIndex == 0 ? null : HighlightSeverity.WEAK_WARNING;
                  }
                };
              }

              @Override
              @NotNull
              public Collection<PsiFileSystemItem> computeDefaultContexts() {
                // When literalIndex is not 0, rootPath is non-null here because of the condition
                // that created this set.
                if (literalIndex == 0) {
                  return super.computeDefaultContexts();
                }
                final PsiFile containingFile = getContainingFile();
                if (containingFile != null) {
                   // If rootPath names a file rather than a directory, findDirectory returns null
                   // and the literal gets no context.
                   final PsiDirectory dir = containingFile.getManager().findDirectory(rootPath);
                  if (dir != null) {
                    return Lists.newArrayList(dir);
                  }
                }
                return Collections.emptyList();
              }
            }.getAllReferences();
          }
        }
      }
    }

    return null;
  }

  /**
   * Evaluates the join arguments before literalIndex, using the containing file's path, and looks
   * the result up as a VirtualFile. It returns null when the file has no virtual file, the
   * evaluated path is empty, or no file exists there. getOriginalFile is used so that a copy of
   * the file still yields the real file's path.
   */
  @Nullable
  private static VirtualFile evaluateRootPath(PyCallExpression call, int literalIndex) {
    final PsiFile containingFile = call.getContainingFile();
    if (containingFile != null) {
      final VirtualFile file = containingFile.getOriginalFile().getVirtualFile();
      if (file != null) {
        final String pathBefore = new PyPathEvaluator(file.getPath()).evaluatePathInJoin(call.getArguments(), literalIndex);
        if (!StringUtil.isEmpty(pathBefore)) {
          VirtualFile evaluatedPath = VirtualFileUtil.findFile(pathBefore);
          if (evaluatedPath == null && file.getFileSystem() instanceof TempFileSystem) {
            // files in a temp file system are looked up there with forward slashes
            evaluatedPath = file.getFileSystem().findFileByPath(pathBefore.replace("\\", "/"));
          }
          // In unit-test mode a last lookup goes to the shared temp file system with the path
          // unchanged.
          if (evaluatedPath == null && ApplicationManager.getApplication().isUnitTestMode()) {
            evaluatedPath = TempFileSystem.getInstance().findFileByPath(pathBefore);
          }
          return evaluatedPath;
        }
      }
    }
    return null;
  }

  /**
   * These settings hold paths rather than dotted names: template dirs, MEDIA_ROOT, STATIC_ROOT,
   * STATICFILES_DIRS and a SQLite database NAME.
   */
  private static boolean isShouldBeAFilePath(PsiElement element) {
    return inTemplatesDirsList(element) || inMediaRoot(element) || inStaticRoot(element) ||
           inStaticDirsList(element) || inSqliteDatabaseNameValue(element);
  }

  /**
   * Needs the element's file and that file's parent directory, otherwise it returns no references.
   * A literal with no value ranges also yields none.
   */
  private PsiReference[] getFileReferencesForStringLiteral(PsiElement element, PyStringLiteralExpression stringLiteral) {
    final PsiFile file = DjangoPsiUtil.getFile(element);
    if (file != null && file.getParent() != null) {
      final List<TextRange> textRanges = stringLiteral.getStringValueTextRanges();
      if (textRanges.size() > 0) {
        if (inSqliteDatabaseNameValue(element)) {
          return new SqlitePathFileReferenceSet(stringLiteral).getAllReferences();
        }
        // Only the first value range's start offset is used as the base, and name matching follows
        // the file system's case sensitivity.
        return new DjangoDirectoryReferenceSet(PyStringLiteralUtil.stripQuotesAroundValue(stringLiteral.getStringValue()),
                                          stringLiteral, textRanges.get(0).getStartOffset(),
                                          null, SystemInfo.isFileSystemCaseSensitive).getAllReferences();
      } else {
        return PsiReference.EMPTY_ARRAY;
      }
    }
    return PsiReference.EMPTY_ARRAY;
  }

  /**
   * True only for a literal that is the value, not the key, of a 'NAME' entry whose dict's ENGINE
   * ends with "sqlite3" and that lies inside an assignment to DATABASES. Example: `DATABASES =
   * {'default': {'ENGINE': 'django.db.backends.sqlite3', 'NAME': 'db.sqlite3'}}` matches
   * 'db.sqlite3'.
   */
  private static boolean inSqliteDatabaseNameValue(PsiElement element) {
    final ASTNode node = element.getNode().getTreeParent();
    if ("NAME".equals(PyStringLiteralUtil.getStringValue(node.getFirstChildNode().getText())) &&
                     node.getFirstChildNode().getPsi() != element) {
      if (isSqliteEngine(node)) {
        final PsiElement parent = PsiTreeUtil.getParentOfType(element, PyAssignmentStatement.class);
        if (parent != null) {
          if (((PyAssignmentStatement)parent).isAssignmentTo("DATABASES")) return true;
        }
      }
    }
    return false;
  }

  /**
   * `node` is the key-value entry; its parent must be a dict literal. The scan stops at the first
   * 'ENGINE' key and returns whether that value ends with "sqlite3"; a dict with no ENGINE key
   * gives false.
   */
  private static boolean isSqliteEngine(ASTNode node) {
    ASTNode parentNode = node.getTreeParent();
    if (parentNode.getElementType() == PyElementTypes.DICT_LITERAL_EXPRESSION) {
      ASTNode child = parentNode.getFirstChildNode();
      while (child != null) {
        if (child.getElementType() == PyElementTypes.KEY_VALUE_EXPRESSION &&
            "ENGINE".equals(PyStringLiteralUtil.getStringValue(child.getFirstChildNode().getText()))) {
          return PyStringLiteralUtil.getStringValue(child.getLastChildNode().getText()).endsWith("sqlite3");
        }
        child = child.getTreeNext();
      }

    }
    return false;
  }

  private static boolean inInstalledAppsList(PsiElement element) {
    // Any list assigned to a name ending in "_APPS" counts, e.g. DJANGO_APPS or THIRD_PARTY_APPS,
    // as does INSTALLED_APPS.extend(...).
    return DjangoPsiUtil.isElementOfListAssignedTo(element, ".+_APPS") ||
           DjangoPsiUtil.isElementOfListArgumentToCall(element, "INSTALLED_APPS", "extend");
  }

  /**
   * Delegates to the template loader built for the module's configured settings file, and returns
   * false when the element has no module or the module has no settings file.
   */
  private static boolean inTemplatesDirsList(PsiElement element) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) return false;
    final PyFile settingsFile = DjangoSettingsPy.getSettingsFile(module);
    if (settingsFile != null) {
      final PyDjangoTemplateFSLoader loader = PyDjangoTemplateFSLoader.getForSettings(settingsFile);
      return loader.isInTemplatesDirsList(element);
    }
    return false;
  }

  /**
   * Entries may be plain strings or `(prefix, path)` pairs. For a pair such as `('css',
   * '/srv/css')` only the second item counts as a path, and the flattened tuple must have exactly
   * two items.
   */
  private static boolean inStaticDirsList(PsiElement element) {
    if (DjangoPsiUtil.isElementOfListAssignedTo(element, "STATICFILES_DIRS")) return true;
    // Finds the nearest enclosing parenthesized expression, which must itself be an element of the
    // STATICFILES_DIRS list.
    PyParenthesizedExpression par = PsiTreeUtil.getParentOfType(element, PyParenthesizedExpression.class);
    if (par != null && DjangoPsiUtil.isElementOfListAssignedTo(par, "STATICFILES_DIRS")) {
      final List<PyExpression> ex = PyUtil.flattenedParensAndTuples(par);
      if (ex.size() == 2 && element == ex.get(1)) return true;
    }
    return false;
  }

  /**
   * Walks up from the literal to the sequence under key 'loaders', then to the key 'OPTIONS', then
   * to an assignment to TEMPLATES. For example `TEMPLATES = [{'OPTIONS': {'loaders':
   * ['x.Loader']}}]` matches. The older flat TEMPLATE_LOADERS list also counts.
   */
  private static boolean inTemplateLoadersList(PsiElement element) {
    return new PsiQuery<>(element)
                                .ancestors(PySequenceExpression.class)
                                .ancestors(PyKeyValueExpression.class)
                                .filter(o -> "loaders".equals(PyEvaluator.evaluate(o.getKey(), String.class)))
                                .ancestors(PyKeyValueExpression.class)
                                .filter(o -> "OPTIONS".equals(PyEvaluator.evaluate(o.getKey(), String.class)))
                                .ancestors(PyAssignmentStatement.class)
                                .map(o -> o.getLeftHandSideExpression())
                                .filter(new PsiQuery.PsiNameFilter<>(PyTargetExpression.class, "TEMPLATES"))
                                .exists() ||
           DjangoPsiUtil.isElementOfListAssignedTo(element, "TEMPLATE_LOADERS");
  }

  private static boolean inStaticFilesFindersList(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "STATICFILES_FINDERS");
  }

  private static boolean inMiddlewareClassesList(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "MIDDLEWARE_CLASSES");
  }


  private static boolean inMediaRoot(PsiElement element) {
    return DjangoPsiUtil.isAssignedTo(element.getNode(), "MEDIA_ROOT");
  }

  private static boolean inTestRunner(PsiElement element) {
    return DjangoPsiUtil.isAssignedTo(element.getNode(), "TEST_RUNNER");
  }

  private static boolean inStaticRoot(PsiElement element) {
    return DjangoPsiUtil.isAssignedTo(element.getNode(), "STATIC_ROOT");
  }

  private static boolean inFileUploadHandlersList(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "FILE_UPLOAD_HANDLERS");
  }


  private static boolean inTemplateContextProcessorsList(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "TEMPLATE_CONTEXT_PROCESSORS");
  }

  /**
   * The pattern is built once from the key "class" and the setting name LOGGING and then shared by
   * every call.
   */
  private static final PsiElementPattern.Capture<PsiElement> LOG_CLASS_PATTERN = DjangoPsiUtil.valueInsideDictPattern("class", "LOGGING");
  private static boolean inLogClasses(PsiElement element) {
    // The pattern is matched against the literal's first child, not against the literal itself.
    return LOG_CLASS_PATTERN.accepts(element.getFirstChild(), new ProcessingContext());
  }

  /**
   * File references for a SQLite NAME value: weak references that also accept the special
   * ":memory:" name and resolve relative paths from the project root.
   */
  private static class SqlitePathFileReferenceSet extends PyStringLiteralFileReferenceSet {
    public SqlitePathFileReferenceSet(PyStringLiteralExpression stringLiteral) {
      super(stringLiteral);
    }

    @Override
    public FileReference createFileReference(TextRange range, int index, String text) {
      return new WeakFileReference(this, range, index, text) {
        @Override
        @NotNull
        public Object[] getVariants() {
          final List<Object> variants = new ArrayList<>(Arrays.asList(super.getVariants()));
          // ":memory:" is offered as a completion only for the first path segment, where the whole
          // value begins.
          if (getIndex() == 0)
            variants.add(":memory:");
          return variants.toArray();
        }

        @Override
        @Nullable
        public HighlightSeverity getUnresolvedHighlightSeverity(TypeEvalContext context) {
          // Any segment containing ":memory:" is left unhighlighted, so `'NAME': ':memory:'` is
          // not shown as a missing file.
          if (getText().contains(":memory:")) return null;
          return super.getUnresolvedHighlightSeverity(context);
        }
      };
    }

    @Override
    @NotNull
    public Collection<PsiFileSystemItem> computeDefaultContexts() {
      final PsiFile file = getContainingFile();
      if (file == null) return Collections.emptyList();
      // An absolute path resolves from the default contexts. A relative one resolves from the
      // project root, or from the module roots when there is no project root.
      if (isAbsolutePathReference()) {
        return super.computeDefaultContexts();
      }
      final PsiDirectory root = DjangoCoreUtil.getProjectRoot(file);
      if (root != null) {
        return Lists.newArrayList(root);
      }
      return DjangoDirectoryReferenceSet.getModuleRoots(file);
    }
  }
}
