/*
 * Static helpers for Django support: finding a Django project's root, manage file and settings
 * file from the Django facet configuration, resolving dotted paths to files or folders in the
 * project and then in the Python SDK's libraries, and filling run environment maps with
 * DJANGO_SETTINGS_MODULE and PYCHARM_DJANGO_MANAGE_MODULE. Several lookups start from the first
 * module that carries a Django facet and read paths from that facet's configuration. Django
 * installs are detected by a "django" directory holding bin/django-admin.py, searched in SDK,
 * library and content roots, and the matching ".../django/bin" path is trimmed back to the
 * directory that contains the django package. The environment helpers leave a key alone when the
 * map already has it, so values set earlier by the caller win.
 */
package com.jetbrains.django.util;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.intellij.facet.ProjectFacetManager;
import com.intellij.internal.statistic.UsageTrigger;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.RootPolicy;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.patterns.StandardPatterns;
import com.intellij.patterns.StringPattern;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.django.testRunner.DjangoTestsRunConfiguration;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.buildout.BuildoutFacet;
import com.jetbrains.python.buildout.BuildoutFacetConfiguration;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageUtil;
import com.jetbrains.python.packaging.PyRequirement;
import com.jetbrains.python.packaging.requirement.PyRequirementRelation;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.sdk.PythonEnvUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoUtil {
  /**
   * File names matched by the pattern from createDjangoStandardProjectFileNamePattern.
   */
  private static final Set<String> NAMES = ImmutableSet.of("urls.py", "manage.py", "settings.py", "views.py");

  /**
   * File types whose registered extensions make a file name count as a template in
   * hasDjangoTemplateExtension; a name whose extension maps to the HTML type, for example,
   * matches.
   */
  private static final FileType[] TEMPLATE_FILE_TYPES = new FileType[]{
    StdFileTypes.HTML,
    StdFileTypes.XHTML,
    StdFileTypes.XML,
    StdFileTypes.JS
  };

  private DjangoUtil() {
  }

  @NotNull
  public static PyRequirement createRequirementAtLeast(int minMajorVersion, int minMinorVersion) {
    // Builds a "Django >= major.minor" requirement: for (1, 8) the version string is "1.8"; the
    // result is passed through PyPackageUtil.fix before it is returned.
    return PyPackageUtil.fix(new PyRequirement("Django", PyRequirementRelation.GTE, String.format("%s.%s",
                                                                                                 minMajorVersion,
                                                                                                 minMinorVersion)));
  }

  private static boolean isProjectRoot(@Nullable final PsiFileSystemItem dir) {
    // Only a directory that directly contains manage.py qualifies; a file or null item never does.
    return dir instanceof PsiDirectory && ((PsiDirectory)dir).findFile("manage.py") != null;
  }

  @Nullable
  public static PsiDirectory getProjectRoot(@NotNull PsiFileSystemItem folder) {
    PsiFileSystemItem f;
    // Starts at folder itself and walks up through parents; when no level qualifies the loop ends
    // with f null, so the cast returns null.
    for (f = folder; f != null; f = f.getParent()) {
      if (isProjectRoot(f)) {
        break;
      }
    }

    return (PsiDirectory)f;
  }

  @Nullable
  public static Module getDjangoModule(@NotNull Project project) {
    // Takes the first module reported by the facet manager as having a Django facet; null when no
    // module has one.
    return ContainerUtil.getFirstItem(ProjectFacetManager.getInstance(project).getModulesWithFacet(DjangoFacetType.ID));
  }

  @Nullable
  public static String getProjectRoot(@NotNull Module module) {
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      // Each call also records a usage statistic before returning the configured root path.
      recordUsage(facet);
      return facet.getConfiguration().getProjectRootPath();
    }
    return null;
  }

  private static void recordUsage(@NotNull DjangoFacet facet) {
    // Records only when a manage path is set and the project root folder resolves; a manage path
    // of exactly "manage.py" counts as being in the root, and any other value such as
    // "src/manage.py" counts as not.
    if (!StringUtil.isEmpty(facet.getConfiguration().getManageFilePath()) && facet.getConfiguration().getProjectRootFolderFile() != null) {
      if ("manage.py".equals(facet.getConfiguration().getManageFilePath())) {
        UsageTrigger.triggerOnce("django.manage.py.in.project.root");
      }
      else {
        UsageTrigger.triggerOnce("django.manage.py.not.in.project.root");
      }
    }
  }

  @Nullable
  public static String findRoot(final Module module) {
    for (VirtualFile file : ModuleRootManager.getInstance(module).getContentRoots()) {
      // A fresh finder per content root, since it keeps the first manage.py it meets and stops the
      // walk there; the result is the parent folder of the first manage.py found in the first
      // content root that has one.
      final ManageFileFinder finder = new ManageFileFinder();
      VfsUtilCore.processFilesRecursively(file, finder);
      VirtualFile manageFile = finder.myManageFile;
      if (manageFile != null) {
        return manageFile.getParent().getPresentableUrl();
      }
    }
    return null;
  }

  @Nullable
  public static PsiFileSystemItem searchFileOrFolder(final String path, final PsiElement contextElement) {
    // A file is tried before a folder, so when the path resolves to both, the file is returned.
    PsiFileSystemItem fileOrFolder = searchFile(path, contextElement);
    if (fileOrFolder == null) fileOrFolder = searchFolder(path, contextElement);
    return fileOrFolder;
  }

  @Nullable
  public static PsiFile searchFile(String path, PsiElement contextElement) {
    // Project lookup first; the SDK libraries are searched only when the project has no match.
    PsiFile file = searchProjectFile(path, contextElement);
    if (file == null) file = getLibraryFile(path, contextElement);
    return file;
  }

  @Nullable
  public static PsiDirectory searchFolder(@NotNull String path, @NotNull PsiElement contextElement) {
    // Passes no module, so resolution always uses the context element as foothold.
    PsiDirectory file = searchProjectFolder(path, contextElement, null);
    if (file == null) file = getLibraryFolder(path, contextElement);
    return file;
  }

  @Nullable
  public static PsiFile searchProjectFile(String path, @NotNull PsiElement contextElement) {
    // When the first dotted segment equals the facet project name of the element's module, it is
    // dropped before searching under the Django root: with project name "mysite",
    // "mysite.app.views" is searched as "app.views". A null element project name never equals, so
    // the full path is used.
    PsiDirectory djangoRoot = getProjectRoot(contextElement);
    String projectName = PythonStringUtil.getFirstPrefix(path, ".");
    String elementProjectName = getProjectName(contextElement);
    if (projectName.equals(elementProjectName)) {
      PsiFile result = searchInProject(djangoRoot, PythonStringUtil.removeFirstPrefix(path, "."));
      if (result != null) {
        return result;
      }
    }
    else {
      PsiFile result = searchInProject(djangoRoot, path);
      if (result != null) {
        return result;
      }
    }
    // Reached only when the Django-root search found nothing in either branch.
    return DjangoPsiUtil.findFileInRoots(path, contextElement);
  }

  @Nullable
  public static PsiDirectory searchProjectFolder(@NotNull String path, @NotNull PsiElement contextElement, @Nullable Module withModule) {
    // Same prefix rule as searchProjectFile, but the dotted path is turned into a folder path and
    // looked up under the Django root first.
    PsiDirectory djangoRoot = getProjectRoot(contextElement);
    String projectName = PythonStringUtil.getFirstPrefix(path, ".");
    String elementProjectName = getProjectName(contextElement);

    String viewsPath;
    if (projectName.equals(elementProjectName)) {
      viewsPath = PythonUtil.toFolderPath(PythonStringUtil.removeFirstPrefix(path, "."));
    }
    else {
      viewsPath = PythonUtil.toFolderPath(path);
    }

    PsiDirectory result = DjangoPsiUtil.findFolder(djangoRoot, viewsPath);
    if (result != null) {
      return result;
    }

    // Fallback resolves the full dotted path as a Python import, with no prefix stripped.
    QualifiedName qName = QualifiedName.fromDottedString(path);
    PyQualifiedNameResolveContext context;
    // The element itself is the resolve foothold unless it belongs to no module and a module was
    // passed in.
    if (ModuleUtilCore.findModuleForPsiElement(contextElement) != null || withModule == null) {
      context = PyResolveImportUtil.fromFoothold(contextElement);
    }
    else {
      // the element belongs to no module, so resolve in the given one
      context = PyResolveImportUtil.fromModule(withModule);
    }
    // Resolution may yield files and directories; only the first directory (a package folder) is
    // returned.
    return StreamEx.of(PyResolveImportUtil.resolveQualifiedName(qName, context))
      .select(PsiDirectory.class)
      .findFirst()
      .orElse(null);
  }

  @Nullable
  public static PsiFile searchInProject(PsiDirectory djangoRoot, String appPath) {
    // The dotted app path is converted to a relative file path and looked up as a child of the
    // Django root.
    String viewsPath = PythonUtil.toFilePath(appPath);

    return DjangoPsiUtil.findChild(djangoRoot, viewsPath);
  }

  @Nullable
  public static PsiFile getLibraryFile(final String path, final PsiElement contextElement) {
    // Searches the libraries of the Python SDK found for the context element; an invalid virtual
    // file yields null rather than a PSI file.
    final VirtualFile file = PythonUtil.findLibraryFile(PythonUtil.toFilePath(path),
                                                        PythonSdkType.findPythonSdk(contextElement));
    return file != null && file.isValid() ? contextElement.getManager().findFile(file) : null;
  }

  @Nullable
  public static PsiDirectory getLibraryFolder(String path, PsiElement contextElement) {
    final VirtualFile file = PythonUtil.findLibraryFile(PythonUtil.toFolderPath(path),
                                                        PythonSdkType.findPythonSdk(contextElement));
    return file != null ? contextElement.getManager().findDirectory(file) : null;
  }

  @Nullable
  public static String getBuildoutRunnerScript(Module module) {
    if (module != null) {
      BuildoutFacet facet = BuildoutFacet.getInstance(module);
      if (facet != null) {
        BuildoutFacetConfiguration cfg = facet.getConfiguration();
        String script = cfg.getScriptName();
        if (script != null) {
          VirtualFile script_file = LocalFileSystem.getInstance().findFileByPath(script);
          if (script_file != null) {
            VirtualFile folder = script_file.getParent();
            if (folder != null && "bin".equals(folder.getName())) {
              String django_runner_name;
              if (SystemInfo.isWindows) {
                django_runner_name = "django.py";
              }
              else {
                django_runner_name = "django";
              }
              VirtualFile django_runner = folder.findChild(django_runner_name);
              if (django_runner != null) {
                // Virtual file paths use '/', so separators are converted to the platform's for
                // the returned path.
                return django_runner.getPath().replace('/', File.separatorChar);
              }
            }
          }
        }
      }
    }
    return null;
  }

  public static void addDjangoPathToEnv(@NotNull String djangoPath, Map<String, String> envs) {
    // djangoPath is expected to end with "django/bin"; trimming it leaves the directory that
    // contains the django package, and that directory is added to PYTHONPATH in envs.
    String djangoRoot = removeDjangoBin(djangoPath);
    PythonEnvUtil.addToPythonPath(envs, FileUtil.toSystemDependentName(djangoRoot));
  }

  public static String getManageScript(@Nullable Module module) {
    // Returns an empty string, never null, when there is no module, no Django facet or no manage
    // file.
    if (module == null) return "";
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      VirtualFile manageFile = getManageFile(module);
      if (manageFile != null) {
        return manageFile.getPath();
      }
    }
    return "";
  }

  @Nullable
  public static String getDjangoAdmin(final String sdkHome) {
    // Resolves the django-admin.py executable relative to the given SDK home.
    String admin = "django-admin.py";
    return PythonSdkType.getExecutablePath(sdkHome, admin);
  }

  @Nullable
  public static VirtualFile getSettingsFile(@NotNull Module module) {
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) {
      return null;
    }

    return getSettingsFile(facet);
  }

  @Nullable
  public static VirtualFile getSettingsFile(@NotNull DjangoFacet facet) {
    VirtualFile projectRoot = facet.getConfiguration().getProjectRootFolderFile();
    if (projectRoot != null) {
      // The configured settings path is resolved relative to the project root folder; without a
      // resolvable root there is no settings file.
      return projectRoot.findFileByRelativePath(facet.getConfiguration().getSettingsFilePath());
    }

    return null;
  }

  @Nullable
  public static VirtualFile getManageFile(@NotNull Module module) {
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      // An empty manage path means no manage file; otherwise the path is tried first as given and
      // then relative to the project root folder.
      if (facet.getConfiguration().getManageFilePath().isEmpty()) {
        return null;
      }
      VirtualFile managePyFile = VirtualFileUtil.findFile(facet.getConfiguration().getManageFilePath());
      if (managePyFile != null) {
        return managePyFile;
      }
      VirtualFile projectRoot = facet.getConfiguration().getProjectRootFolderFile();
      if (projectRoot != null) {
        return projectRoot.findFileByRelativePath(facet.getConfiguration().getManageFilePath());
      }
    }

    return null;
  }

  public static void addDjangoSettingsToEnv(@NotNull Module module, @NotNull Map<String, String> envs) {
    addDjangoSettingsToEnv(module, envs, true);
  }

  public static void addDjangoSettingsToEnv(@NotNull Module module, @NotNull Map<String, String> envs, boolean addManageModule) {
    // Settings module first, then optionally the manage module; each step skips its key when envs
    // already holds it.
    addPyCharmSettingsModule(module, envs);
    if (addManageModule) {
      addPyCharmManageModule(module, envs);
    }
  }

  private static Map<String, String> addPyCharmSettingsModule(@NotNull Module module, @NotNull Map<String, String> envs) {
    // Null settings file (no facet or unresolved path) leaves envs unchanged in addSettingsModule.
    VirtualFile settingsFile = getSettingsFile(module);
    return addSettingsModule(module, settingsFile, envs);
  }

  public static Map<String, String> addSettingsModule(@NotNull Module module,
                                                      @Nullable VirtualFile settingsFile,
                                                      @NotNull Map<String, String> envs) {
    // An existing DJANGO_SETTINGS_MODULE is kept, and nothing is added when there is no settings
    // file.
    if (envs.containsKey("DJANGO_SETTINGS_MODULE")) return envs;

    if (settingsFile == null) {
      return envs;
    }

    // Three ways to name the settings module, in order: dotted path relative to the facet project
    // root; then relative to manage.py's folder, so "mysite/settings.py" becomes
    // "mysite.settings"; then the shortest importable name.
    String moduleToImport = getModuleRelatedToRoot(module, settingsFile);

    if (moduleToImport == null) {
      VirtualFile manageFile = getManageFile(module);
      if (manageFile != null) {
        String relativePath = VirtualFileUtil.getRelativePath(manageFile.getParent(), settingsFile);
        if (relativePath != null) {
          moduleToImport = FileUtil.getNameWithoutExtension(relativePath).replace('/', '.');
        }
      }
    }
    if (moduleToImport == null) {
      moduleToImport = getImportableModule(module, settingsFile);
    }
    envs.put("DJANGO_SETTINGS_MODULE", moduleToImport);
    return envs;
  }

  public static Map<String, String> addPyCharmManageModule(@NotNull Module module, @NotNull Map<String, String> envs) {
    // An existing PYCHARM_DJANGO_MANAGE_MODULE is kept; nothing is added when no manage file
    // resolves.
    if (envs.containsKey("PYCHARM_DJANGO_MANAGE_MODULE")) return envs;

    VirtualFile manageFile = getManageFile(module);
    if (manageFile != null) {
      String manageModule = getModuleRelatedToRoot(module, manageFile);
      if (manageModule == null) {
        // When manage.py is not under the project root, the bare file name without extension is
        // used, e.g. "manage".
        manageModule = manageFile.getNameWithoutExtension();
      }
      envs.put("PYCHARM_DJANGO_MANAGE_MODULE", manageModule);
    }
    return envs;
  }

  @Nullable
  private static String getModuleRelatedToRoot(@NotNull Module module, @NotNull VirtualFile file) {
    // Null whenever the module has no Django facet, the configured root does not resolve, or file
    // is not under that root.
    String projectRootString = getProjectRoot(module);
    if (projectRootString == null) {
      return null;
    }
    VirtualFile projectRoot = VirtualFileUtil.findFile(projectRootString);
    if (projectRoot == null) {
      return null;
    }
    String relativePath = VirtualFileUtil.getRelativePath(projectRoot, file);
    if (relativePath != null) {
      // Path segments become a dotted name with the extension stripped from the last one:
      // "mysite/settings.py" gives "mysite.settings".
      List<String> result = StringUtil.split(relativePath, "/");
      if (result.size() > 0) {
        result.set(result.size() - 1, FileUtil.getNameWithoutExtension(result.get(result.size() - 1)));
        return StringUtil.join(result, ".");
      }
    }
    return null;
  }

  @Nullable
  public static VirtualFile getCustomTestSettingsFile(@NotNull Module module, @NotNull DjangoTestsRunConfiguration configuration) {
    // Custom test settings apply only when the run configuration enables them and names a
    // non-empty file.
    if (!configuration.useCustomSettings()) {
      return null;
    }
    String settings = configuration.getSettingsFile();
    if (settings == null || settings.isEmpty()) {
      return null;
    }
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      VirtualFile projectRoot = facet.getConfiguration().getProjectRootFolderFile();
      if (projectRoot != null) {
        // The name is tried relative to the project root folder, then as an absolute local path;
        // both require a facet with a resolvable project root.
        VirtualFile file = projectRoot.findFileByRelativePath(settings);
        if (file == null) {
          file = LocalFileSystem.getInstance().findFileByPath(settings);
        }
        return file;
      }
    }
    return null;
  }


  public static void addCustomTestSettingsModule(@NotNull Module module,
                                                 @NotNull Map<String, String> envs,
                                                 @NotNull DjangoTestsRunConfiguration configuration) {
    // Falls back to the facet's settings file; addSettingsModule still leaves an existing
    // DJANGO_SETTINGS_MODULE in envs untouched.
    VirtualFile settingsFile = getCustomTestSettingsFile(module, configuration);
    if (settingsFile == null) {
      settingsFile = getSettingsFile(module);
    }
    addSettingsModule(module, settingsFile, envs);
  }


  public static Map<String, String> addModuleToEnv(@NotNull Module module, @NotNull Map<String, String> envs,
                                                    @Nullable VirtualFile file, @NotNull String envName) {
    // Unlike the settings and manage helpers, this overwrites any existing value under envName.
    if (file != null) {
      String moduleToImport = getImportableModule(module, file);
      envs.put(envName, moduleToImport);
    }
    return envs;
  }

  public static String getSettingsModule(@NotNull Module module) {
    VirtualFile settingsFile = getSettingsFile(module);
    if (settingsFile != null) {
      return getImportableModule(module, settingsFile);
    }
    // "settings" is the fallback when the module has no resolvable settings file.
    return "settings";
  }

  public static String getImportableModule(@NotNull Module module, @NotNull VirtualFile file) {
    // Prefers the shortest name the file can be imported by from this module; if none, the plain
    // file name without extension is used.
    String moduleToImport = QualifiedNameFinder.findShortestImportableName(module, file);
    if (moduleToImport == null) {
      moduleToImport = FileUtil.getNameWithoutExtension(file.getName());
    }
    return moduleToImport;
  }

  public static boolean isDjangoAvailable(@NotNull final Module module, final String sdkHome) {
    // False when no SDK is registered for sdkHome; otherwise true when the top-level "django" name
    // resolves against that SDK.
    final Sdk pythonSdk = PythonSdkType.findSdkByPath(sdkHome);
    if (pythonSdk == null) return false;
    final PyQualifiedNameResolveContext context = PyResolveImportUtil.fromSdk(module.getProject(), pythonSdk);
    final List<PsiElement> results = PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromDottedString("django"), context);
    return !results.isEmpty();
  }

  @NotNull
  public static List<String> getDjangoVersionParts(@NotNull PyPackage djangoPackage) {
    // Splits the installed version on dots: "1.11.2" gives ["1", "11", "2"].
    return StringUtil.split(djangoPackage.getVersion(), ".");
  }

  /**
   * Traversal callback that keeps the first regular file named manage.py; returning false stops
   * the walk, so later matches are never seen and myManageFile stays null when none exists.
   */
  private static class ManageFileFinder implements Processor<VirtualFile> {
    private VirtualFile myManageFile;

    public boolean process(final VirtualFile file) {
      if (!file.isDirectory() && "manage.py".equals(file.getName())) {
        myManageFile = file;
        return false;
      }
      return true;
    }
  }

  public static StringPattern createDjangoStandardProjectFileNamePattern() {
    return StandardPatterns.string().oneOf(NAMES);
  }

  @Nullable
  public static String getDjangoPath(Sdk sdk) {
    // Only the SDK's CLASSES roots are inspected.
    VirtualFile[] roots = sdk.getRootProvider().getFiles(OrderRootType.CLASSES);
    return getDjangoPath(roots);
  }

  @Nullable
  private static String getDjangoPath(VirtualFile[] roots) {
    for (VirtualFile root : roots) {
      // The first root that matches wins: on Linux a root named "python-django" with a "bin"
      // child, otherwise a "django/bin" folder below the root. The latter is refreshed in the
      // virtual file system and looked up via java.io.File.
      if (SystemInfo.isLinux && "python-django".equals(root.getName())){
        VirtualFile binFolder = root.findChild("bin");
        if (binFolder != null) {
          return binFolder.getPath();
        }
      }
      LocalFileSystem lfs = LocalFileSystem.getInstance();
      VirtualFile djangoBinFolder = lfs.refreshAndFindFileByIoFile(new File(root.getPath(), "django/bin"));
      if (djangoBinFolder != null) {
        return djangoBinFolder.getPath();
      }
    }
    return null;
  }

  @Nullable
  public static VirtualFile findDjango(final VirtualFile root) {
    // The search descends at most three levels below root.
    return findDjango(root, 3);
  }

  @Nullable
  private static VirtualFile findDjango(final VirtualFile root, int depth) {
    final Ref<VirtualFile> result = Ref.create();
    // Each visited directory is checked for a django package child; on the first hit the package
    // is stored and skipTo(root) stops the walk, so the first hit is the result.
    VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor(VirtualFileVisitor.limit(depth)) {
      @NotNull
      @Override
      public Result visitFileEx(@NotNull VirtualFile file) {
        if (file.isDirectory()) {
          final VirtualFile rootPackage = findDjangoRootPackage(file);
          if (rootPackage != null) {
            result.set(rootPackage);
            return skipTo(root);
          }
        }
        return CONTINUE;
      }
    });
    return result.get();
  }

  @Nullable
  public static VirtualFile findDjangoRootPackage(@NotNull VirtualFile root) {
    // Returns the child directory named "django" only when it holds bin/django-admin.py; the first
    // such child wins.
    for (VirtualFile child : root.getChildren()) {
      if (child.isDirectory() && child.getName().equals("django")) {
        VirtualFile bin = findDjangoBin(child);
        if (bin != null) {
          return child;
        }
      }
    }
    return null;
  }

  @Nullable
  public static VirtualFile findDjangoBin(@NotNull VirtualFile root) {
    // Returns the django-admin.py file itself, not the bin folder; null when no "bin" child
    // directory contains it.
    for (VirtualFile child : root.getChildren()) {
      if (child.isDirectory() && child.getName().equals("bin")) {
        for (VirtualFile grandchild : child.getChildren()) {
          if (!grandchild.isDirectory() && grandchild.getName().equals("django-admin.py")) {
            return grandchild;
          }
        }
      }
    }
    return null;
  }

  /**
   * Checks if specified file is located inside Django library.
   *
   * @param file   file to check
   * @param stopAt stops search on this file even if it contains Django. If null, search to the top of files hierarchy.
   *               If the file itself is equal to "stopAt" returns false
   */
  public static boolean isInsideDjango(VirtualFile file, @Nullable VirtualFile stopAt) {
    // Walks from file upward; stopAt is compared before the Django check, so stopAt and its
    // ancestors are never inspected.
    while (file != null) {
      if (Comparing.equal(file, stopAt)) {
        return false;
      }
      if (findDjangoRootPackage(file) != null) {
        return true;
      }
      file = file.getParent();
    }
    return false;
  }

  @Nullable
  public static String getExistingFileForName(@NotNull final VirtualFile root, String path) {
    // An exact relative path match returns just that file's name; otherwise the alphabetically
    // first settings-like .py file in the root's directory is returned.
    VirtualFile file = root.findFileByRelativePath(FileUtil.toSystemIndependentName(path));
    if (file != null) {
      return file.getName();
    }
    List<String> files = getFilesInRoot(root.getPath(), FileUtil.getNameWithoutExtension(path));
    if (files.size() > 0) {
      return files.get(0);
    }
    return null;
  }

  /**
   * Empty list when projectRoot is null or missing on disk; names are sorted so callers taking the
   * first entry get a stable choice.
   */
  public static List<String> getFilesInRoot(@Nullable String projectRoot, @NotNull String name) {
    List<String> names = Lists.newArrayList();
    if (projectRoot != null) {
      File root = new File(projectRoot);
      if (root.exists()) {
        File[] files = root.listFiles(new NameFileFilter(name));
        if (files != null) {
          for (File file : files) {
            names.add(file.getName());
          }
        }
      }
    }
    Collections.sort(names);
    return names;
  }

  private static class NameFileFilter implements FileFilter {
    private final String name;

    public NameFileFilter(final String name) {
      this.name = name;
    }

    /**
     * Accepts regular files ending in ".py" whose name contains "settings", such as
     * "settings_local.py".
     */
    public boolean accept(File file) {
      String name = file.getName();
      return file.isFile() && name.endsWith(".py") && name.contains("settings");
    }
  }

  @Nullable
  public static String getProjectName(PsiElement elem) {
    // Null when the element belongs to no module or the module has no Django facet.
    final Module module = ModuleUtilCore.findModuleForPsiElement(elem);

    if (module == null) return null;
    final DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) return null;

    return facet.getConfiguration().getProjectName();
  }

  public static boolean isDjangoTemplateDocument(@NotNull final Document document, @NotNull final Project project) {
    // The PSI lookup runs in a read action; the Ref carries the answer out of the lambda and stays
    // false when the document has no PSI file.
    final Ref<Boolean> result = Ref.create(false);
    ApplicationManager.getApplication().runReadAction(() -> {
      final PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);

      if (psiFile != null) {
        // True when the file's view provider has a tree for the Django template language.
        result.set(psiFile.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE) != null);
      }
    });
    return result.get();
  }

  public static boolean isDjangoTemplateByExtension(@NotNull final VirtualFile file) {
    // Decided from the file name alone; contents are not read.
    if (!hasDjangoTemplateExtension(file.getName())) {
      return false;
    }
    return true;
  }

  public static boolean hasDjangoTemplateExtension(String name) {
    if (StringUtil.isEmpty(name)) return false;
    // The last dot-separated suffix is mapped to a registered file type and compared with each of
    // TEMPLATE_FILE_TYPES; a name with no suffix is rejected.
    final String extension = PythonStringUtil.getLastSuffix(name, ".");
    if (StringUtil.isEmpty(extension)) return false;
    final FileType type = FileTypeManager.getInstance().getFileTypeByExtension(extension);
    for (FileType templateType : TEMPLATE_FILE_TYPES) {
      if (templateType.equals(type)) return true;
    }
    return false;
  }

  public static Presentation updateDjangoRequiredAction(AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    // Hidden and disabled by default; shown when the project has a module with a Django facet, or
    // else when the event's module contains Django.
    presentation.setVisible(false);
    presentation.setEnabled(false);

    Project project = e.getData(CommonDataKeys.PROJECT);
    if (project != null) {
      Module module = getDjangoModule(project);
      if (module != null) {
        presentation.setVisible(true);
        presentation.setEnabled(true);
        return presentation;
      }
    }

    Module module = e.getData(LangDataKeys.MODULE);
    if (module != null && containsDjango(module)) {
      presentation.setVisible(true);
      presentation.setEnabled(true);
    }

    return presentation;
  }

  public static boolean containsDjango(Module module) {
    // Three checks in order: SDK and library roots via the order entries, then content roots, then
    // a django package directly under the facet's project root folder.
    DjangoBinSearchingPolicy policy = new DjangoBinSearchingPolicy();
    // processOrder threads the value through each order entry; the policy keeps the first non-null
    // path found.
    String binPath = ModuleRootManager.getInstance(module).processOrder(policy, null);
    if (binPath != null) {
      return true;
    }

    if (getDjangoPath(ModuleRootManager.getInstance(module).getContentRoots()) != null) return true;
    DjangoFacet djangoFacet = DjangoFacet.getInstance(module);
    if (djangoFacet != null) {
      VirtualFile projectRootFolderFile = djangoFacet.getConfiguration().getProjectRootFolderFile();
      if (projectRootFolderFile != null) {
        final VirtualFile djangoRoot = findDjangoRootPackage(projectRootFolderFile);
        if (djangoRoot != null) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  public static PsiDirectory getProjectRoot(@NotNull final PsiElement element) {
    // Uses the project root configured on the first Django facet module; when that does not
    // resolve, falls back to walking up from the element's file folder to the nearest directory
    // holding manage.py.
    final Project project = element.getProject();
    Module module = getDjangoModule(project);
    if (module == null) return null;
    VirtualFile projectRoot = VirtualFileUtil.findFile(DjangoUtil.getProjectRoot(module));
    if (projectRoot != null) {
      return PsiManager.getInstance(project).findDirectory(projectRoot);
    }

    PsiFile psiFile = DjangoPsiUtil.getFile(element);
    if (psiFile == null) return null;
    PsiDirectory parent = psiFile.getParent();
    return parent != null ? getProjectRoot(parent) : null;
  }

  @Nullable
  public static String getDjangoPath(@NotNull Module module) {
    // Order entries are searched before content roots; the found ".../django/bin" path is trimmed
    // and given platform separators.
    String djangoBin = ModuleRootManager.getInstance(module).processOrder(new DjangoBinSearchingPolicy(), null);
    if (djangoBin == null) {
      djangoBin = getDjangoPath(ModuleRootManager.getInstance(module).getContentRoots());
    }
    if (djangoBin != null) {
      String path = removeDjangoBin(djangoBin);
      return FileUtil.toSystemDependentName(path);
    }
    return null;
  }

  private static String removeDjangoBin(@NotNull String djangoBin) {
    // Removes the trailing "django/bin": "/opt/py/site-packages/django/bin" gives
    // "/opt/py/site-packages/". A string shorter than that suffix makes substring throw.
    return djangoBin.substring(0, djangoBin.length() - "django/bin".length());
  }

  /**
   * Order-entry visitor that scans the CLASSES roots of SDK and library entries for a Django bin
   * path; once a value is found, later entries pass it on unchanged, and other entry kinds fall to
   * RootPolicy's defaults.
   */
  public static class DjangoBinSearchingPolicy extends RootPolicy<String> {
    @Nullable
    @Override
    public String visitJdkOrderEntry(@NotNull JdkOrderEntry jdkOrderEntry, String value) {
      if (value == null) {
        value = getDjangoPath(jdkOrderEntry.getRootFiles(OrderRootType.CLASSES));
      }
      return value;
    }

    @Nullable
    @Override
    public String visitLibraryOrderEntry(@NotNull LibraryOrderEntry libraryOrderEntry, String value) {
      if (value == null) {
        value = getDjangoPath(libraryOrderEntry.getRootFiles(OrderRootType.CLASSES));
      }
      return value;
    }
  }

  public static List<String> getInstalledAppLabels(Module module) {
    // One label per installed app, in the order the settings list them.
    List<String> result = new ArrayList<>();
    List<String> apps = DjangoSettingsPy.getInstalledApps(module);
    for (String app : apps) {
      result.add(getAppLabelByName(app));
    }
    return result;
  }

  /**
   * Returns app label by app name. For example, for `django.contrib.auth` it returns `auth`.
   */
  @NotNull
  public static String getAppLabelByName(@NotNull String app) {
    QualifiedName qualifiedName = QualifiedName.fromDottedString(app);
    final String lastComponent = qualifiedName.getLastComponent();
    // Falls back to the whole string when the qualified name has no last component.
    return lastComponent != null ? lastComponent : app;
  }

  public static QualifiedName appLabelToQName(Module module, String appLabel) {
    List<String> apps = DjangoSettingsPy.getInstalledApps(module);
    // Returns the first installed app whose qualified name ends with the label, e.g.
    // "django.contrib.auth" for "auth"; null when none does.
    for (String app : apps) {
      QualifiedName qName = QualifiedName.fromDottedString(app);
      if (qName.endsWith(appLabel)) {
        return qName;
      }
    }
    return null;
  }

  @NotNull
  public static List<PsiDirectory> getApplications(@NotNull Module module) {
    // Each installed app name may resolve to several elements; only directories inside the
    // project's content are kept, so apps resolved from outside it, such as SDK libraries, are
    // dropped.
    final PyQualifiedNameResolveContext context = PyResolveImportUtil.fromModule(module).copyWithPlainDirectories();
    final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(module.getProject()).getFileIndex();
    return StreamEx
      .of(DjangoSettingsPy.getInstalledApps(module))
      .flatMap(s -> PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromDottedString(s), context).stream())
      .select(PsiDirectory.class)
      .filter(directory -> fileIndex.isInContent(directory.getVirtualFile()))
      .toList();
  }

}
