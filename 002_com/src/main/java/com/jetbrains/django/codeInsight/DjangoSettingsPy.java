/*
 * Reads a Django project's settings module and exposes selected setting values to the rest of the
 * plugin. The settings file comes from DjangoUtil, or else from the facet's configured path.
 * Evaluated values are held in one CachedValue per settings PyFile, kept in that file's user data.
 * The cache is rebuilt when any file the evaluator visited changes. The public getters all read
 * that snapshot, or the empty NO_SETTINGS snapshot when no file is found. getSettingsMembers works
 * apart from the cache: it walks the top-level assignments of the settings file and of the files
 * it from-imports, so that setting names can be resolved.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.applications.DjangoAppConfigClassUtil;
import com.jetbrains.django.templateFSLoader.DjangoTemplateFSLoaderPre8;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.impl.blockEvaluator.PyBlockEvaluator;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * holds settings from settings.py
 */
public class DjangoSettingsPy {
  /**
   * Snapshot of one evaluation of a settings file, built only inside buildCachedData. The string
   * fields are evaluator results, and the INSTALLED_APPS list may contain null entries, which
   * getInstalledApps skips.
   */
  private static class DjangoSettingsCache {
    private final List<String> myInstalledApps;
    private final List<String> myMiddleware;
    private final List<String> myTemplateLoaders;
    private final List<String> myOldTemplateDirs;
    /**
     * Only the TEMPLATES declarations that are dict literals; other assigned forms are dropped
     * before they get here.
     */
    private final Collection<PyDictLiteralExpression> myTemplateDicts;
    /**
     * Raw PSI expressions assigned to STATICFILES_DIRS, not evaluated strings, so they can go
     * invalid while still cached.
     */
    private final List<PyExpression> myStaticfilesDirs;
    private final String myRootUrlconf;
    private final String myMediaUrl;
    private final String myTestRunner;
    private final String myStaticRoot;
    private final String myMediaRoot;

    private DjangoSettingsCache(final List<String> apps, final List<String> middleware,
                                final List<String> templateLoaders, final List<String> oldTemplateDirs,
                                List<PyExpression> staticfilesDirs, String rootUrlconf, String mediaUrl,
                                String testRunner, String staticRoot,
                                final Collection<PyDictLiteralExpression> templateDicts, String mediaRoot) {
      myInstalledApps = apps;
      myMiddleware = middleware;
      myTemplateDicts = templateDicts;
      myTemplateLoaders = templateLoaders;
      myOldTemplateDirs = oldTemplateDirs;
      myStaticfilesDirs = staticfilesDirs;
      myRootUrlconf = rootUrlconf;
      myMediaUrl = mediaUrl;
      myTestRunner = testRunner;
      myStaticRoot = staticRoot;
      myMediaRoot = mediaRoot;
    }
  }


  /**
   * Returned when no settings file can be found, so the list getters give empty immutable lists
   * and the string getters give null.
   */
  private static final DjangoSettingsCache NO_SETTINGS = new DjangoSettingsCache(Collections.emptyList(), Collections.emptyList(),
                                                                                 Collections.emptyList(), Collections.emptyList(),
                                                                                 Collections.emptyList(), null, null, null, null,
                                                                                 Collections.emptyList(), null);

  private DjangoSettingsPy() {
  }

  /**
   * Key for the per-file cache. Because it sits in the settings PyFile's user data, each settings
   * file keeps its own independent snapshot.
   */
  private static final Key<CachedValue<DjangoSettingsCache>> DJANGO_SETTINGS_CACHE_KEY =
    Key.create("DjangoSettingsPy.DjangoSettingsCache");

  /**
   * Works only when the project has exactly one module. With zero modules, or with two modules
   * that both have settings, the result is an empty list.
   */
  public static Collection<PyCustomMember> getSettingsMembers(Project project) {
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    if (modules.length != 1) {
      return Collections.emptyList();
    }
    final PyFile settingsFile = getSettingsFile(modules[0]);
    if (settingsFile == null) return Collections.emptyList();

    final List<PyCustomMember> members = Lists.newArrayList();
    collectAllMembers(settingsFile, members, Sets.newHashSet());
    return members;
  }

  @Nullable
  public static PyFile getSettingsFile(@Nullable final Module module) {
    if (module == null) {
      return null;
    }
    final VirtualFile settingsFile = DjangoUtil.getSettingsFile(module);
    if (settingsFile != null) {
      return asPyFile(module.getProject(), settingsFile);
    }
    return findSettingsFile(module);
  }

  @Nullable
  public static PyFile findSettingsFile(@Nullable Module module) {
    if (module == null) return null;
    final DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) {
      return null;
    }
    final String settings = facet.getConfiguration().getSettingsFilePath();
    VirtualFile projectRootFolderFile = facet.getConfiguration().getProjectRootFolderFile();
    if (projectRootFolderFile == null) {
      return null;
    }
    // The facet path is looked up first relative to the project root folder, then
    // relative to each content root in order, and the first match wins.
    VirtualFile settingsVFile = projectRootFolderFile.findFileByRelativePath(settings);
    if (settingsVFile != null) {
      return asPyFile(module.getProject(), settingsVFile);
    }
    VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
    for (VirtualFile contentRoot : contentRoots) {
      settingsVFile = contentRoot.findFileByRelativePath(settings);
      if (settingsVFile != null) {
        return asPyFile(module.getProject(), settingsVFile);
      }
    }
    return null;
  }

  @Nullable
  private static PyFile asPyFile(@NotNull Project project, @NotNull VirtualFile settingsVFile) {
    if (!settingsVFile.isValid()) return null;
    if (settingsVFile.isDirectory()) {
      // take __init__.py inside
      final VirtualFile targetFile = settingsVFile.findChild("__init__.py");
      if (targetFile == null || !targetFile.isValid()) return null;
      final PsiFile settFile = PsiManager.getInstance(project).findFile(targetFile);
      if (settFile instanceof PyFile) {
        return (PyFile)settFile;
      }
    }
    final PsiFile settingsFile = PsiManager.getInstance(project).findFile(settingsVFile);
    if (settingsFile instanceof PyFile) {
      return (PyFile)settingsFile;
    }
    return null;
  }


  @Nullable
  public static PsiElement resolveSettingsMember(@NotNull PsiElement element,
                                                 @NotNull String name,
                                                 @NotNull PyResolveContext resolveContext) {
    final Project project = element.getProject();
    final Collection<PyCustomMember> settings = getSettingsMembers(project);
    for (PyCustomMember setting : settings) {
      if (setting.getName().equals(name)) {
        return setting.resolve(element, resolveContext);
      }
    }
    return null;
  }

  @NotNull
  public static List<String> getInstalledApps(@Nullable Module module) {
    if (module == null) return getCachedData(null).myInstalledApps;

    List<String> result = new ArrayList<>();
    for (String app : getCachedData(module).myInstalledApps) {
      if (app == null) continue;

      String realName = DjangoAppConfigClassUtil.getApplicationNameByConfigClassName(module, app);
      result.add(realName != null ? realName : app);
    }

    return result;
  }

  @NotNull
  public static List<String> getMiddleware(@Nullable Module module) {
    return getCachedData(module).myMiddleware;
  }


  /**
   * The settings file is looked up again on every call, so a changed settings path selects a
   * different file and its own cache. data.getValue() recomputes only when the recorded
   * dependencies have changed.
   */
  private static DjangoSettingsCache getCachedData(@Nullable Module module) {
      PyFile file = getSettingsFile(module);
      if (file == null) return NO_SETTINGS;

      CachedValue<DjangoSettingsCache> data = file.getUserData(DJANGO_SETTINGS_CACHE_KEY);
      if (data == null) {
        data = buildCachedData(file);
        file.putUserData(DJANGO_SETTINGS_CACHE_KEY, data);
      }
      return data.getValue();
  }

  private static CachedValue<DjangoSettingsCache> buildCachedData(final PyFile settingsFile) {
    // The provider returns a tracked dependency list, so the false argument only turns off
    // tracking of the returned value itself.
    return CachedValuesManager.getManager(settingsFile.getProject()).createCachedValue(() -> {
      PyBlockEvaluator evaluator = new PyBlockEvaluator();
      // Tracked names have their assigned expressions recorded, which getDeclarations needs;
      // untracked names can only be read as evaluated values.
      evaluator.trackDeclarations("STATICFILES_DIRS");
      evaluator.trackDeclarations("TEMPLATES");
      evaluator.trackDeclarations("TEMPLATE_LOADERS");

      // Must run before any getValue or getDeclarations call, since those read the results of this
      // pass.
      evaluator.evaluate(settingsFile);
      List<String> oldTemplateDirs = new ArrayList<>(
        DjangoTemplateFSLoaderPre8.getFolders(settingsFile));
      // Decls
      List<PyDictLiteralExpression> declarations = evaluator.getDeclarations("TEMPLATES").stream()
        .filter(o -> o instanceof PyDictLiteralExpression)
        .map(o -> (PyDictLiteralExpression)o)
        .collect(Collectors.toList());

      // Old syntax: the expressions assigned to TEMPLATE_LOADERS.
      final PsiQuery<PyExpression> oldSyntaxTemplateLoaders = new PsiQuery<>(evaluator.getDeclarations("TEMPLATE_LOADERS"));
      // New syntax: any key/value pair anywhere in the file whose key evaluates to "loaders", not
      // only those inside TEMPLATES. The sequences nested under the pair are taken from it.
      final PsiQuery<PySequenceExpression> newSyntaxTemplateLoaders = new PsiQuery<>(settingsFile)
        .descendants(PyKeyValueExpression.class)
        .filter(o -> "loaders".equals(PyEvaluator.evaluate(o.getKey(), String.class)))
        .descendants(PySequenceExpression.class);
      final PsiQuery<PyExpression> loadersQuery =
        PsiQuery.createFromQueries(Arrays.asList(oldSyntaxTemplateLoaders, newSyntaxTemplateLoaders));
      // String literals nested inside the loader sequences, for example a loader name wrapped in a
      // tuple with its arguments.
      final PsiQuery<PyStringLiteralExpression> innerLoadersQuery = loadersQuery
        .descendants(new PsiQuery.PsiFilter<>(PyStringLiteralExpression.class));
      // The top-level loader expressions and the nested literals are both evaluated as strings. A
      // Set removes a loader that appears twice, and the list built from it has no defined order.
      final Set<String> templateLoaders =
        loadersQuery.addElements(innerLoadersQuery).asStream().map(o -> PyEvaluator.evaluate(o, String.class)).collect(Collectors.toSet());

      // Arguments follow the constructor's parameter order: the TEMPLATES dicts come after
      // STATIC_ROOT and before MEDIA_ROOT. Swapping two of the String values would still compile.
      DjangoSettingsCache cache = new DjangoSettingsCache(evaluator.getValueAsStringList("INSTALLED_APPS"),
                                                          evaluator.getValueAsStringList("MIDDLEWARE_CLASSES"),
                                                          new ArrayList<>(templateLoaders),
                                                          oldTemplateDirs,
                                                          evaluator.getDeclarations("STATICFILES_DIRS"),
                                                          evaluator.getValueAsString("ROOT_URLCONF"),
                                                          evaluator.getValueAsString("MEDIA_URL"),
                                                          evaluator.getValueAsString("TEST_RUNNER"),
                                                          evaluator.getValueAsString("STATIC_ROOT"),
                                                          declarations,
                                                          evaluator.getValueAsString("MEDIA_ROOT"));
      // Depending on every visited file means an edit to an imported base settings module also
      // invalidates this snapshot.
      return new CachedValueProvider.Result<>(cache, evaluator.getVisitedFiles().toArray());
    }, false);
  }

  @NotNull
  public static List<PyExpression> getStaticfilesDirs(@NotNull final Module module) {
    List<PyExpression> dirs = getCachedData(module).myStaticfilesDirs;
    // These PSI elements outlive the evaluation that produced them, so their validity is checked
    // here, but only in verbose mode.
    PyUtil.verboseOnly(() -> dirs.forEach(PyPsiUtils::assertValid));
    return dirs;
  }

  @NotNull
  public static List<String> getOldTemplateDirs(@NotNull final Module module) {
    return getCachedData(module).myOldTemplateDirs;
  }

  @NotNull
  public static List<String> getTemplateLoaders(final Module module) {
    return getCachedData(module).myTemplateLoaders;
  }

  @NotNull
  public static Collection<PyDictLiteralExpression> getTemplateDicts(@NotNull final Module module) {
    return getCachedData(module).myTemplateDicts;
  }

  @Nullable
  public static String getRootUrlconf(final Module module) {
    return getCachedData(module).myRootUrlconf;
  }

  @Nullable
  public static String getMediaUrl(final Module module) {
    return getCachedData(module).myMediaUrl;
  }

  @Nullable
  public static String getTestRunner(final Module module) {
    return getCachedData(module).myTestRunner;
  }

  @Nullable
  public static String getStaticRoot(final Module module) {
    return getCachedData(module).myStaticRoot;
  }

  @Nullable
  public static String getMediaRoot(final Module module) {
    return getCachedData(module).myMediaRoot;
  }

  /**
   * processedFiles stops import cycles: a settings file and a base module that import each other
   * are each visited once. Only from-imports whose source resolves to a PyFile are followed. All
   * top-level names of that file are added, not just those the import lists.
   */
  private static void collectAllMembers(final PyFile settingsFile, final List<PyCustomMember> result, final Set<PyFile> processedFiles) {
    if (processedFiles.contains(settingsFile)) return;
    processedFiles.add(settingsFile);
    for (PyTargetExpression expression : settingsFile.getTopLevelAttributes()) {
      final String name = expression.getName();
      if (name != null) {
        result.add(new PyCustomMember(name, expression));
      }
    }
    final List<PyFromImportStatement> imports = settingsFile.getFromImports();
    for (PyFromImportStatement element : imports) {
      final PyReferenceExpression expression = element.getImportSource();
      if (expression == null) continue;
      final PsiElement resolved = expression.getReference().resolve();
      if (resolved instanceof PyFile) {
        collectAllMembers((PyFile)resolved, result, processedFiles);
      }
    }
  }
}
