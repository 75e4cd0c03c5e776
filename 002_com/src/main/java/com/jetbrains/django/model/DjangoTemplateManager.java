/*
 * Per-module service that finds the folders Django uses for templates, static files and media, and
 * links template files to the Python view code that refers to them. getTemplatesFolderList is the
 * main source of template folders: getAllTemplates, getTemplate and getRelativeName all read from
 * it. getRelativeName then turns a template into the name that view files are scanned for through
 * ViewManagementFacade. Two PsiCacheKeys cache results per PSI element and recompute them after
 * any PSI change, because they are keyed on the global modification count. Callers get the
 * instance for a module through getInstance, which asks the module service manager.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.newvfs.impl.StubVirtualFile;
import com.intellij.openapi.vfs.newvfs.impl.VirtualFileSystemEntry;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiCacheKey;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.model.applications.DjangoApplicationModel;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.modelApi.NoDjangoModuleException;
import com.jetbrains.django.model.modelApi.templateLoaders.DjangoAppTemplateLoader;
import com.jetbrains.django.model.modelApi.templateLoaders.DjangoFileSystemTemplateLoader;
import com.jetbrains.django.model.viewManagemenet.ViewManagementFacade;
import com.jetbrains.django.util.DjangoStringUtil;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.django.util.PythonDataflowUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyParenthesizedExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyPathEvaluator;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateManager {

  /**
   * Caches, per string literal, whether a template name is expected at that spot. The key is
   * static and so shared by all modules, which works because the checker looks only at the literal
   * and its project.
   */
  private static final PsiCacheKey<Boolean, PyStringLiteralExpression> IS_TEMPLATE_REFERENCE_EXPECTED =
    PsiCacheKey.create(DjangoTemplateManager.class.getName() + "tempRefExpected",
                       new TemplateReferenceExpectedChecker(),
                       PsiModificationTracker.MODIFICATION_COUNT);
  /**
   * Caches the template references of each view function; the static
   * getTemplateReferences(PyFunction) reads it from the instance of the function's own module.
   */
  @NotNull
  private final PsiCacheKey<Collection<? extends NavigatablePsiElement>, PyFunction> myTemplateReferences =
    PsiCacheKey.create(DjangoTemplateManager.class.getName() + "tempRef",
                       new TemplateReferencesObtainer(),
                       PsiModificationTracker.MODIFICATION_COUNT);

  @NotNull
  private final Module myModule;

  public DjangoTemplateManager(@NotNull Module module) {
    myModule = module;
  }

  /**
   * Walks each template folder recursively and keeps every entry that PsiManager maps to a
   * PsiFile. Folders come in the unsorted order given by getTemplatesFolderList.
   */
  @NotNull
  public List<PsiFile> getAllTemplates() {
    PsiManager psiManager = PsiManager.getInstance(myModule.getProject());
    List<PsiFile> result = new ArrayList<PsiFile>();
    for (VirtualFile templatesFolder : getTemplatesFolderList(false, null, false)) {
      List<VirtualFile> templates = VfsUtil.collectChildrenRecursively(templatesFolder);
      for (VirtualFile entryInTemplateFolder : templates) {
        PsiFile templateFile = psiManager.findFile(entryInTemplateFolder);
        if (templateFile != null) {
          result.add(templateFile);
        }
      }
    }
    return result;
  }

  /**
   * name is a path relative to a template folder, such as "app/index.html". The first folder that
   * contains it wins, so with no sorting anchor, model API folders take priority over
   * configuration folders.
   */
  @Nullable
  public PsiFile getTemplate(@NotNull String name) {
    final List<VirtualFile> templatesFolderList = getTemplatesFolderList(false, null, false);
    for (VirtualFile templatesFolder : templatesFolderList) {
      VirtualFile template = templatesFolder.findFileByRelativePath(name);
      if (template != null) {
        return PsiManager.getInstance(myModule.getProject()).findFile(template);
      }
    }
    return null;
  }

  /**
   * Gathers (folder, loader class) pairs from the model API. It can filter them to the Django
   * project root, appends the configuration folders, sorts around the anchor's file when one is
   * given, and then strips nulls, read-only folders and duplicates.
   */
  @NotNull
  public final List<VirtualFile> getTemplatesFolderList(boolean inProjectRootOnly,
                                                        @Nullable PsiElement anchorToSort,
                                                        boolean removeReadOnly) {
    List<Pair<VirtualFile, Class<?>>> result = Lists.newArrayList();
    try {
      final DjangoModelApi modelApi = new DjangoModelApi(myModule);
      DjangoFacet djangoFacet = DjangoFacet.getInstance(myModule);
      // Returning here also skips the configuration folders added below, so a module without a
      // Django facet gets an empty list.
      if (djangoFacet == null) return Collections.emptyList();
      result.addAll(modelApi.getTemplateFolders());
      // The project-root filter runs only on model API folders; configuration folders added later
      // are never filtered by it.
      if (inProjectRootOnly) {
        VirtualFile projectRoot = ((DjangoFacetConfiguration)djangoFacet.getConfiguration()).getProjectRootFolderFile();
        if (projectRoot != null) {
          removeFoldersOutsideOfProjectRoot(result, projectRoot);
        }
      }
    }
    catch (NoDjangoModuleException ignored) {
    }
    for (VirtualFile forcedFolder : getConfigurationTemplatesFolders()) {
      // A null loader class gets index -1 in TemplateFolderComparator, so once sorted,
      // configuration folders rank below both known loaders.
      result.add(Pair.create(forcedFolder, null));
    }
    if (anchorToSort != null) {
      PsiFile file = anchorToSort.getContainingFile();
      if (file != null) {
        Collections.sort(result, new TemplateFolderComparator(file.getVirtualFile()));
      }
    }
    // Drops pairs whose folder is null and keeps the sorted order.
    List<VirtualFile> toReturn = Lists.transform(result, Pair::getFirst).stream().filter(o -> o != null).collect(Collectors.toList());
    if (removeReadOnly) {
      ProjectFileIndex index = ProjectFileIndex.getInstance(myModule.getProject());
      // When only writable folders are wanted, folders that are excluded or that lie in libraries
      // are dropped.
      toReturn.removeIf(o -> index.isExcluded(o) || index.isInLibrary(o));
    }
    // A folder reported both by the model API and by the configuration appears only once in the
    // result.
    ContainerUtil.removeDuplicates(toReturn);
    return toReturn;
  }

  /**
   * Cached per module. The result is true when some STATICFILES_DIRS entry could not be resolved,
   * because getStaticfilesDirs(true) adds a null for each such entry.
   */
  public final boolean isStaticFilesDirUnresolved() {
    CachedValuesManager cache = CachedValuesManager.getManager(myModule.getProject());
    return cache.getCachedValue(myModule, () -> new CachedValueProvider.Result<>(getStaticfilesDirs(true).contains(null),
                                                                              PsiModificationTracker.MODIFICATION_COUNT));

  }

  /**
   * The ancestor check is strict, so a folder equal to projectRoot itself is removed along with
   * the folders outside it.
   */
  private static void removeFoldersOutsideOfProjectRoot(@NotNull Collection<Pair<VirtualFile, Class<?>>> folderList,
                                                       @NotNull VirtualFile projectRoot) {
    Iterator<Pair<VirtualFile, Class<?>>> iterator = folderList.iterator();
    while (iterator.hasNext()) {
      VirtualFile templateFolder = iterator.next().first;
      if (!VfsUtilCore.isAncestor(projectRoot, templateFolder, true)) {
        iterator.remove();
      }
    }
  }

  /**
   * Order is STATICFILES_DIRS, then STATIC_ROOT, then each app's "static" folder. Unresolved
   * entries are left out and duplicates are not removed.
   */
  @NotNull
  public List<VirtualFile> getStaticFolderList() {
    List<VirtualFile> result = Lists.newArrayList();
    result.addAll(getStaticfilesDirs(false));

    VirtualFile staticRoot = getStaticRoot();
    if (staticRoot != null) {
      result.add(staticRoot);
    }
    result.addAll(getAppStaticFolders());
    return result;
  }

  @NotNull
  public List<VirtualFile> getMediaFolderList() {
    List<VirtualFile> result = Lists.newArrayList();
    VirtualFile root = getMediaRoot();
    if (root != null) {
      result.add(root);
    }
    return result;
  }

  @NotNull
  public List<VirtualFile> getConfigurationTemplatesFolders() {
    return TemplatesService.getInstance(myModule).getTemplateFolders();
  }

  /**
   * Resolves each STATICFILES_DIRS entry. A ("prefix", path) tuple becomes a
   * PrefixedVirtualDirectory. A plain path may yield two entries: one relative to the Django
   * project root, and one from resolveVirtualFile. For example, "static" with root /p can add
   * /p/static twice.
   */
  public Collection<VirtualFile> getStaticfilesDirs(boolean unresolvedAsNulls) {
    List<VirtualFile> result = Lists.newArrayList();
    for (PyExpression dir : DjangoSettingsPy.getStaticfilesDirs(myModule)) {
      VirtualFile resolveVirtualFile = null;
      if (dir instanceof PyParenthesizedExpression) {
        final List<PyExpression> exprs = PyUtil.flattenedParensAndTuples(dir);
        // Only a two-element tuple whose first element is a string literal is handled. Any other
        // parenthesized form stays unresolved and appears only as a null when unresolvedAsNulls is
        // set.
        if ((exprs.size() == 2) && (exprs.get(0) instanceof PyStringLiteralExpression)) {
          String name = DjangoStringUtil.getStringValue(exprs.get(0));
          resolveVirtualFile = resolveVirtualFile(PyPathEvaluator.evaluatePath(exprs.get(1)), dir);
          // Only real file system entries get wrapped with the prefix. Any other resolved file is
          // added as it is, with no prefix.
          if (resolveVirtualFile instanceof VirtualFileSystemEntry) {
            resolveVirtualFile = new PrefixedVirtualDirectory((VirtualFileSystemEntry)resolveVirtualFile, name,
                                                              (PyStringLiteralExpression)exprs.get(0));
          }
        }
      }
      else {
        String path = PyPathEvaluator.evaluatePath(dir);
        DjangoFacet facet = DjangoFacet.getInstance(myModule);

        // This project-root lookup adds its result even when unresolvedAsNulls is false, and the
        // resolution below runs whether or not it found anything.
        if (facet != null && path != null) {
          VirtualFile djangoRoot = ((DjangoFacetConfiguration)facet.getConfiguration()).getProjectRootFolderFile();
          if (djangoRoot != null) {
            VirtualFile staticPathRelativeToDjangoRoot = djangoRoot.findFileByRelativePath(path);
            if (staticPathRelativeToDjangoRoot != null) {
              result.add(staticPathRelativeToDjangoRoot);
            }
          }
        }
        resolveVirtualFile = resolveVirtualFile(path, dir);
      }
      // With unresolvedAsNulls, a null is kept as a placeholder for each unresolved entry;
      // otherwise unresolved entries are skipped.
      if (unresolvedAsNulls || resolveVirtualFile != null) {
        result.add(resolveVirtualFile);
      }
    }
    return result;
  }

  @Nullable
  public VirtualFile getStaticRoot() {
    // STATIC_ROOT is resolved with the settings file as the element that picks the file system.
    return resolveVirtualFile(DjangoSettingsPy.getStaticRoot(myModule), DjangoSettingsPy.findSettingsFile(myModule));
  }

  @Nullable
  public VirtualFile getMediaRoot() {
    return resolveVirtualFile(DjangoSettingsPy.getMediaRoot(myModule), DjangoSettingsPy.findSettingsFile(myModule));
  }

  @Nullable
  public String getMediaUrl() {
    return DjangoSettingsPy.getMediaUrl(myModule);
  }

  /**
   * First tries dir as a path in the file system of the element's file. If that fails, it tries
   * dir relative to the project base directory, then relative to the settings.py folder. For
   * example, "static" with base /p and settings /p/site/settings.py tries /p/static, then
   * /p/site/static.
   */
  @Nullable
  public VirtualFile resolveVirtualFile(String dir, PsiElement element) {
    // A null or empty dir returns null before element is touched.
    if (StringUtil.isEmpty(dir)) {
      return null;
    }
    VirtualFileSystem vfs;
    try {
      vfs = element.getContainingFile().getVirtualFile().getFileSystem();
    }
    catch (Exception e) {
      vfs = LocalFileSystem.getInstance();
    }
    @Nullable VirtualFile vf = vfs.findFileByPath(dir);
    if (vf == null) {
      List<VirtualFile> baseDirs = new ArrayList<VirtualFile>();
      baseDirs.add(myModule.getProject().getBaseDir());
      PyFile settingsPy = DjangoSettingsPy.getSettingsFile(myModule);
      if (!StringUtil.isEmpty(dir) && (settingsPy != null) && (settingsPy.getVirtualFile() != null)) {
        baseDirs.add(settingsPy.getVirtualFile().getParent());
      }
      for (VirtualFile base : baseDirs) {
        VirtualFile f = base.findFileByRelativePath(dir);
        if (f != null) {
          return f;
        }
      }
    }
    return vf;
  }

  /**
   * One instance per module, registered as a module service.
   */
  public static DjangoTemplateManager getInstance(@NotNull Module module) {
    return ModuleServiceManager.getService(module, DjangoTemplateManager.class);
  }

  /**
   * Functions that belong to no module get an empty result. Otherwise the result comes from the
   * per-module cache.
   */
  @NotNull
  public static Collection<? extends NavigatablePsiElement> getTemplateReferences(@NotNull PyFunction func) {
    Module module = ModuleUtilCore.findModuleForPsiElement(func);
    if (module == null) {
      return Collections.emptyList();
    }
    return getInstance(module).myTemplateReferences.getValue(func);
  }

  /**
   * Both conditions must hold: the string has a Django template extension, and the literal sits
   * where a template name is expected. The extension check runs first, so the cached context check
   * is skipped for other strings.
   */
  public static boolean isTemplateReference(PyStringLiteralExpression strLiteral) {
    String name = strLiteral.getStringValue();
    return DjangoCoreUtil.hasDjangoTemplateExtension(name) &&
           isTemplateReferenceExpected(strLiteral);

  }

  public static boolean isTemplateReferenceExpected(PyStringLiteralExpression strLiteral) {
    return IS_TEMPLATE_REFERENCE_EXPECTED.getValue(strLiteral);
  }

  /**
   * With stopAtFirstClass set, the method returns after the first file that gives any reference.
   * Files come from a HashSet, so which file counts as first is not defined.
   */
  private Set<NavigatablePsiElement> getViewToTemplateReferences(@Nullable String templateName,
                                                                 @Nullable Class<?> stopAtFirstClass,
                                                                 @NotNull TypeEvalContext context) {
    if (templateName == null) {
      return Collections.emptySet();
    }
    final Set<NavigatablePsiElement> result = Sets.newHashSet();
    Set<PyFile> references = getFilesWithTemplateReferences(context);

    ViewManagementFacade facade = new ViewManagementFacade(myModule);
    for (PyFile file : references) {
      result.addAll(facade.getTemplateReferences(file, templateName, stopAtFirstClass, context).get(templateName));
      if (stopAtFirstClass != null && !result.isEmpty()) {
        return result;
      }
    }
    return result;
  }

  /**
   * For each app, collects views.py if it exists. Otherwise it collects every Python file directly
   * inside a views subfolder; nested folders are not searched. The set is then passed to
   * collectAllUrlsFromCache.
   */
  private Set<PyFile> getFilesWithTemplateReferences(@NotNull TypeEvalContext context) {
    DjangoModelApi api = DjangoModelApi.create(myModule);
    // create returns null when the module has no Django model, giving an empty set.
    if (api == null) return Collections.emptySet();
    Set<PyFile> result = Sets.newHashSet();
    for (DjangoApplicationModel applicationModel : api.getApplications()) {
      PsiDirectory appFolder = applicationModel.getApplicationRootFolder();
      PyFile viewsFile = PyUtil.as(appFolder.findFile("views.py"), PyFile.class);
      if (viewsFile != null) {
        result.add(viewsFile);
      } else {
        PsiDirectory viewDirectory = appFolder.findSubdirectory("views");
        if (viewDirectory != null) {
          for (PsiFile file : viewDirectory.getFiles()) {
            if (file instanceof PyFile) {
              result.add((PyFile)file);
            }
          }
        }
      }
    }
    api.collectAllUrlsFromCache(result);
    return result;
  }


  /**
   * Turns the template into its name relative to a template folder, then looks for view code in
   * the template's module that uses that name.
   */
  public static Set<NavigatablePsiElement> getTemplateReferences(@NotNull PsiFile template,
                                            @Nullable Class<?> stopAtFirstClass,
                                            @NotNull TypeEvalContext context) {
    Module module = ModuleUtilCore.findModuleForPsiElement(template);
    if (module == null) {
      return Collections.emptySet();
    }
    String relativeName = getRelativeName(module, template);
    if (relativeName != null) {
      DjangoTemplateManager templateManager = getInstance(module);
      return templateManager.getViewToTemplateReferences(relativeName, stopAtFirstClass, context);
    }
    return Collections.emptySet();
  }

  /**
   * Uses the longest template folder that contains the file. Example: with folders /p/templates
   * and /p/templates/admin, the file /p/templates/admin/base.html gets "base.html". A file under
   * no folder gets its full path.
   */
  @Nullable
  public static String getRelativeName(@NotNull Module module, @NotNull PsiFile template) {
    DjangoTemplateManager templateManager = getInstance(module);
    List<VirtualFile> folders = templateManager.getTemplatesFolderList(false, null, false);
    VirtualFile folder = selectLongest(folders, template);

    if (folder != null) {
      return VirtualFileUtil.getRelativePath(folder, template.getVirtualFile());
    }
    VirtualFile virtualFile = template.getVirtualFile();
    if (virtualFile != null)
      return virtualFile.getPath();
    return null;
  }

  /**
   * The template must have a virtual file, as the assert shows; getRelativeName reaches this
   * before its own null check.
   */
  @Nullable
  private static VirtualFile selectLongest(List<VirtualFile> folders, PsiFile template) {
    int len = -1;
    VirtualFile res = null;
    VirtualFile vFile = template.getVirtualFile();
    assert (vFile != null);

    for (VirtualFile folder : folders) {
      String path = folder.getPath();
      // The trailing slash stops /p/tpl from matching /p/tpl2/a.html, which a bare prefix test
      // would accept.
      if (!path.endsWith("/")) {
        path += "/";
      }
      if (vFile.getPath().startsWith(path)) {
        if (path.length() > len) {
          len = path.length();
          res = folder;
        }
      }
    }
    return res;
  }

  @NotNull
  public List<VirtualFile> getAppStaticFolders() {
    return getAppFolders("static");
  }

  /**
   * Collects the named subfolder of every app from the model API. A module with no Django model
   * gets an empty list.
   */
  @NotNull
  private List<VirtualFile> getAppFolders(@NotNull String folderName) {
    try {
      return DjangoApplicationModel.getFoldersUnderEachApp(folderName, new DjangoModelApi(myModule));
    } catch (NoDjangoModuleException e) {
      return Collections.emptyList();
    }
  }

  /**
   * Sorts folders first by loader rank, then by nearness to the anchor file; folders sharing no
   * ancestor with it go last.
   */
  private static class TemplateFolderComparator implements Comparator<Pair<VirtualFile, Class<?>>> {
    @NotNull
    private static final List<Class<?>> LOADERS_ORDER = Arrays.<Class<?>>asList(DjangoFileSystemTemplateLoader.class, DjangoAppTemplateLoader.class);
    @NotNull
    private final VirtualFile myAhcnor;

    TemplateFolderComparator(@NotNull VirtualFile anchor) {
      myAhcnor = anchor;
    }

    @Override
    public int compare(Pair<VirtualFile, Class<?>> leftPair, Pair<VirtualFile, Class<?>> rightPair) {
      // indexOf gives -1 for null or unlisted classes, so these rank lowest.
      Integer leftClassWeight = LOADERS_ORDER.indexOf(leftPair.second);
      int rightClassWeight = LOADERS_ORDER.indexOf(rightPair.second);
      if (!leftClassWeight.equals(rightClassWeight)) {
        // The comparison is reversed, so DjangoAppTemplateLoader folders (index 1) come before
        // DjangoFileSystemTemplateLoader folders (0), which come before unranked ones (-1).
        return leftClassWeight.compareTo(rightClassWeight) * -1;
      }

      VirtualFile leftFile = leftPair.first;
      VirtualFile rightFile = rightPair.first;

      VirtualFile leftCommonAncestor = leftFile != null ? VfsUtilCore.getCommonAncestor(leftFile, myAhcnor) : null;
      VirtualFile rightCommonAncestor = rightFile != null ? VfsUtilCore.getCommonAncestor(rightFile, myAhcnor) : null;
      if (leftCommonAncestor == null && rightCommonAncestor == null) {
        return 0;
      }
      if (leftCommonAncestor == null) {
        return 1;
      }
      if (rightCommonAncestor == null) {
        return -1;
      }

      int nearnessWeight = ((Integer)leftCommonAncestor.getPath().length()).compareTo(rightCommonAncestor.getPath().length()) * -1;
      if (nearnessWeight != 0) {
        return nearnessWeight;
      }
      // Ties are broken by a case-insensitive comparison of the common ancestor paths.
      return StringUtil.compare(leftCommonAncestor.getPath(), rightCommonAncestor.getPath(), true);
    }
  }

  /**
   * Decides whether a string literal holds a template name. Literal text containing "{" is
   * rejected at once. Next come direct checks on where the literal sits. Last, each call the
   * literal flows into, as found by PythonDataflowUtil, is checked by argument position.
   */
  private static class TemplateReferenceExpectedChecker implements Function<PyStringLiteralExpression, Boolean> {
    @Override
    public Boolean fun(PyStringLiteralExpression strLiteral) {

      String text = strLiteral.getText();
      if (text != null && text.contains("{")) {
        return false;
      }
      else if (TemplateParametersEvaluator.isTemplateValueInPatternsCall(strLiteral) ||
               TemplateParametersEvaluator.isTemplateValueInRenderDecorated(strLiteral) ||
               TemplateParametersEvaluator.isTemplateNameArg(strLiteral) ||
               TemplateParametersEvaluator.isTemplateNameInViewClass(strLiteral)) {
        return true;
      }
      // without modules in the project there is no templates service, so the Mako check is skipped
      Module[] modules = ModuleManager.getInstance(strLiteral.getProject()).getModules();
      // The templates service comes from the project's first module, not from the literal's own
      // module.
      TemplatesService templatesService = modules.length == 0 ? null : TemplatesService.getInstance(modules[0]);
      for (PyCallExpression call : PythonDataflowUtil.getCalls(strLiteral)) {
        int index = PyPsiUtils.findArgumentIndex(call, strLiteral);

        // As the first argument, the literal counts for render-like calls, template getters,
        // inclusion tags and render decorators.
        if (index == 0 && (TemplateParametersEvaluator.isRenderMethod(call) ||
                           TemplateParametersEvaluator.isGetTemplateMethod(call) ||
                           TemplateParametersEvaluator.isInclusionTag(call) || TemplateParametersEvaluator.isRenderDecorator(call))) {
          return true;
        }
        // As the second argument, the literal counts for direct, TemplateResponse and shortcut
        // render calls.
        if (index == 1 && (TemplateParametersEvaluator.isDirectMethod(call) ||
                           TemplateParametersEvaluator.isTemplateResponse(call) ||
                           TemplateParametersEvaluator.isShortcutsRender(call))) {
          return true;
        }
        // For Mako, the literal must be the value of a filename keyword argument in a Mako
        // template call, and only when the template language is exactly "Mako".
        if (templatesService != null && templatesService.getTemplateLanguage().equals("Mako") &&
            strLiteral.getParent() instanceof PyKeywordArgument &&
            "filename".equals(((PyKeywordArgument)strLiteral.getParent()).getKeyword()) &&
            TemplateParametersEvaluator.isMakoTemplateCall(call)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Builds a code-analysis context for the function's file. It asks for all references with no
   * name or class filter and returns the values for every template name together.
   */
  private static class TemplateReferencesObtainer implements Function<PyFunction, Collection<? extends NavigatablePsiElement>> {
    @Override
    public Collection<? extends NavigatablePsiElement> fun(PyFunction function) {
      TypeEvalContext context = TypeEvalContext.codeAnalysis(function.getProject(), function.getContainingFile());
      return new ViewManagementFacade(function).getTemplateReferences(function, null, null, context).values();
    }
  }

  /**
   * Stub file that holds the resolved directory of a prefixed STATICFILES_DIRS entry, with the
   * prefix string and its literal. It adds no file behaviour of its own; callers reach the real
   * directory through getVirtualFile.
   */
  public static class PrefixedVirtualDirectory extends StubVirtualFile {
    private final VirtualFile myVirtualFile;
    private final String myPrefix;
    private final PyStringLiteralExpression myPrefixElement;

    public PrefixedVirtualDirectory(VirtualFileSystemEntry virtualFile, String prefix, PyStringLiteralExpression prefixElement) {
      myVirtualFile = virtualFile;
      myPrefix = prefix;
      myPrefixElement = prefixElement;
    }

    public VirtualFile getVirtualFile() {
      return myVirtualFile;
    }

    public String getPrefix() {
      return myPrefix;
    }

    public PyStringLiteralExpression getPrefixElement() {
      return myPrefixElement;
    }
  }
}
