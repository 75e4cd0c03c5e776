/*
 * Locates Django projects, their files and Django installations for IDE modules and PSI elements.
 * A project root is found by climbing parent directories until one holds manage.py, or is read
 * from the module's Django facet configuration. Dotted paths are looked up in the project first
 * and then in the Python SDK's libraries. An installation is detected by scanning SDK, library or
 * content roots for a django/bin folder or for django/bin/django-admin.py. Installed app names
 * from the settings are turned into labels, qualified names or directories. The only shared state
 * is the immutable NAMES set; each search builds its own finder or visitor.
 */
package com.jetbrains.django.util;

import com.google.common.collect.ImmutableSet;
import com.intellij.facet.ProjectFacetManager;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.ide.highlighter.XHtmlFileType;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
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
import com.intellij.openapi.util.io.FileUtilRt;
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
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyRequirement;
import com.jetbrains.python.packaging.PyRequirementsKt;
import com.jetbrains.python.packaging.requirement.PyRequirementRelation;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.sdk.PythonEnvUtil;
import com.jetbrains.python.sdk.PythonSdkUtil;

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

public class DjangoCoreUtil {
    /**
     * Only read by createDjangoStandardProjectFileNamePattern; the set is immutable, so the
     * pattern always matches exactly these four names.
     */
    private static final Set<String> NAMES = ImmutableSet.of("urls.py", "manage.py", "settings.py", "views.py");

    /**
     * Every member is static, so the class is used without instances; the constructor is not
     * public.
     */
    protected DjangoCoreUtil() {
    }

    @NotNull
    public static PyRequirement createRequirementAtLeast(int major, int minor) {
        // The version string joins the two numbers with a dot, so (1, 8) yields a "Django"
        // requirement with relation GTE and version "1.8".
        PyRequirement requirement = PyRequirementsKt.pyRequirement("Django", PyRequirementRelation.GTE, String.format("%s.%s", major, minor));
        return requirement;
    }

    /**
     * Only a directory that directly contains manage.py qualifies; null and plain files fail the
     * instanceof test.
     */
    private static boolean isProjectRoot(@Nullable PsiFileSystemItem dir) {
        return dir instanceof PsiDirectory && ((PsiDirectory)dir).findFile("manage.py") != null;
    }

    @Nullable
    public static PsiDirectory getProjectRoot(@NotNull PsiFileSystemItem folder) {
        PsiFileSystemItem f = folder;

        // Climbs from the given item itself, so a folder that already holds manage.py is returned
        // unchanged; reaching the top of the tree yields null. The cast below holds because the
        // loop exits only on null or on an item that passed isProjectRoot, which requires a
        // PsiDirectory.
        while (f != null && !isProjectRoot(f)) {
            f = f.getParent();
        }

        return (PsiDirectory)f;
    }

    @Nullable
    public static Module getDjangoModule(@NotNull Project project) {
        // With several Django modules, whichever the facet manager lists first is used; null when
        // the project has none.
        return ContainerUtil.getFirstItem(ProjectFacetManager.getInstance(project).getModulesWithFacet(DjangoFacetType.ID));
    }

    @Nullable
    public static String getProjectRoot(@NotNull Module module) {
        // Returns the root path as configured in the facet, not a resolved directory; null when
        // the module has no Django facet.
        DjangoFacet facet = DjangoFacet.getInstance(module);
        return facet != null ? facet.getConfiguration().getProjectRootPath() : null;
    }

    @Nullable
    public static String findRoot(Module module) {
        // Each content root gets a fresh finder and is searched in turn; the first manage.py found
        // decides the result, which is the presentable URL of that file's parent directory. Null
        // when no content root contains manage.py.
        for (VirtualFile file : ModuleRootManager.getInstance(module).getContentRoots()) {
            ManageFileFinder finder = new ManageFileFinder();
            VfsUtilCore.processFilesRecursively(file, finder);
            VirtualFile manageFile = finder.myManageFile;
            if (manageFile != null) {
                return manageFile.getParent().getPresentableUrl();
            }
        }
        return null;
    }

    @Nullable
    public static PsiFileSystemItem searchFileOrFolder(String path, PsiElement contextElement) {
        // A file match wins over a directory match for the same dotted path.
        PsiFileSystemItem fileOrFolder = searchFile(path, contextElement);
        if (fileOrFolder == null) {
            fileOrFolder = searchFolder(path, contextElement);
        }
        return fileOrFolder;
    }

    @Nullable
    public static PsiFile searchFile(String path, PsiElement contextElement) {
        // Project files take priority; SDK library files are consulted only when the project
        // lookup returns null.
        PsiFile file = searchProjectFile(path, contextElement);
        if (file == null) {
            file = getLibraryFile(path, contextElement);
        }
        return file;
    }

    @Nullable
    public static PsiDirectory searchFolder(@NotNull String path, @NotNull PsiElement contextElement) {
        PsiDirectory file = searchProjectFolder(path, contextElement, null);
        if (file == null) {
            file = getLibraryFolder(path, contextElement);
        }
        return file;
    }

    @Nullable
    public static PsiFile searchProjectFile(String path, @NotNull PsiElement contextElement) {
        // The path is dotted. When its first component equals the facet's project name, that
        // component is dropped before searching under the Django root, so "mysite.polls.views" in
        // project "mysite" is searched as "polls.views". Without a module or facet the element's
        // project name is null, the comparison is false, and the full path is used. If the root
        // lookup fails, DjangoPsiUtil.findFileInRoots gets the original path.
        PsiDirectory djangoRoot = getProjectRoot(contextElement);
        String projectName = PythonStringUtil.getFirstPrefix(path, ".");
        String elementProjectName = getProjectName(contextElement);

        PsiFile result;
        if (projectName.equals(elementProjectName)) {
            result = searchInProject(djangoRoot, PythonStringUtil.removeFirstPrefix(path, "."));
        }
        else {
            result = searchInProject(djangoRoot, path);
        }

        if (result != null) {
            return result;
        }

        result = DjangoPsiUtil.findFileInRoots(path, contextElement);
        return result;
    }

    @Nullable
    public static PsiDirectory searchProjectFolder(@NotNull String path, @NotNull PsiElement contextElement, @Nullable Module withModule) {
        // Same project-name stripping as searchProjectFile, but converted to a folder path and
        // looked up with findFolder. If that fails, the full dotted path is resolved as a Python
        // import, and the first directory among the results is returned; non-directory results
        // such as modules are skipped.
        PsiDirectory djangoRoot = getProjectRoot(contextElement);
        String projectName = PythonStringUtil.getFirstPrefix(path, ".");
        String elementProjectName = getProjectName(contextElement);

        String viewsPath;
        if (projectName.equals(elementProjectName)) {
            viewsPath = DjangoPythonUtil.toFolderPath(PythonStringUtil.removeFirstPrefix(path, "."));
        }
        else {
            viewsPath = DjangoPythonUtil.toFolderPath(path);
        }

        PsiDirectory result = DjangoPsiUtil.findFolder(djangoRoot, viewsPath);
        if (result != null) {
            return result;
        }
        QualifiedName qName = QualifiedName.fromDottedString(path);
        // An element outside every module cannot serve as a resolve foothold, so the caller's
        // withModule is used instead when given; otherwise resolution starts from the element
        // itself.
        PyQualifiedNameResolveContext context = ModuleUtilCore.findModuleForPsiElement(contextElement) == null &&
            withModule != null ? PyResolveImportUtil.fromModule(withModule) : PyResolveImportUtil.fromFoothold(contextElement);
        return StreamEx.of(PyResolveImportUtil.resolveQualifiedName(qName, context))
            .select(PsiDirectory.class).findFirst().orElse(null);
    }

    @Nullable
    public static PsiFile searchInProject(PsiDirectory djangoRoot, String appPath) {
        // The dotted app path becomes a file path and is searched as a child of the given root.
        String viewsPath = DjangoPythonUtil.toFilePath(appPath);

        return DjangoPsiUtil.findChild(djangoRoot, viewsPath);
    }

    @Nullable
    public static PsiFile getLibraryFile(String path, PsiElement contextElement) {
        // The lookup runs against the Python SDK of the context element; a found but invalid
        // virtual file gives null instead of a PSI file.
        VirtualFile file = DjangoPythonUtil.findLibraryFile(DjangoPythonUtil.toFilePath(path), PythonSdkUtil.findPythonSdk(contextElement));
        return file != null && file.isValid() ? contextElement.getManager().findFile(file) : null;
    }

    @Nullable
    public static PsiDirectory getLibraryFolder(String path, PsiElement contextElement) {
        // Same as getLibraryFile but with a folder path, returning the PSI directory for the
        // match.
        VirtualFile file =
                DjangoPythonUtil.findLibraryFile(DjangoPythonUtil.toFolderPath(path), PythonSdkUtil.findPythonSdk(contextElement));
        return file != null ? contextElement.getManager().findDirectory(file) : null;
    }

    public static void addDjangoPathToEnv(@NotNull String djangoPath, Map<String, String> envs) {
        // The trailing django/bin segment is cut off so the directory containing the django
        // package is added to PYTHONPATH in envs, converted to the platform's separators.
        String djangoRoot = removeDjangoBin(djangoPath);
        PythonEnvUtil.addToPythonPath(envs, FileUtil.toSystemDependentName(djangoRoot));
    }

    /**
     * Returns the manage.py path for a module with a Django facet; an empty string, not null,
     * stands for a missing module, a missing facet or a missing file.
     */
    public static String getManageScript(@Nullable Module module) {
        if (module == null) {
            return "";
        }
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
    public static String getDjangoAdmin(String sdkHome) {
        // The executable name is fixed; resolution inside the SDK home is left to PythonSdkUtil,
        // and the result may be null.
        String admin = "django-admin.py";
        return PythonSdkUtil.getExecutablePath(sdkHome, admin);
    }

    @Nullable
    public static VirtualFile getSettingsFile(@NotNull Module module) {
        DjangoFacet facet = DjangoFacet.getInstance(module);
        // Null when the module has no Django facet.
        return facet == null ? null : getSettingsFile(facet);
    }

    @Nullable
    public static VirtualFile getSettingsFile(@NotNull DjangoFacet facet) {
        // The configured settings path is resolved relative to the facet's project root folder; if
        // that folder does not exist, or the relative path finds nothing, the result is null.
        final VirtualFile projectRoot = facet.getConfiguration().getProjectRootFolderFile();
        if (projectRoot != null) {
            return projectRoot.findFileByRelativePath(facet.getConfiguration().getSettingsFilePath());
        }
        return null;
    }

    @Nullable
    public static VirtualFile getManageFile(@NotNull Module module) {
        DjangoFacet facet = DjangoFacet.getInstance(module);
        if (facet != null) {
            if (facet.getConfiguration().getManageFilePath().isEmpty()) {
                return null;
            }
            VirtualFile managePyFile = VirtualFileUtil.findFile(facet.getConfiguration().getManageFilePath());
            if (managePyFile != null) {
                return managePyFile;
            }

            final VirtualFile projectRoot = facet.getConfiguration().getProjectRootFolderFile();
            if (projectRoot != null) {
                return projectRoot.findFileByRelativePath(facet.getConfiguration().getManageFilePath());
            }
        }
        return null;
    }

    public static Map<String, String> addModuleToEnv(@NotNull Module module,
                                                     @NotNull Map<String, String> envs,
                                                     @Nullable VirtualFile file,
                                                     @NotNull String envName) {
        // A null file leaves the map untouched; the same map is returned so calls can be chained.
        if (file != null) {
            String moduleToImport = getImportableModule(module, file);
            envs.put(envName, moduleToImport);
        }
        return envs;
    }

    public static String getSettingsModule(@NotNull Module module) {
        VirtualFile settingsFile = getSettingsFile(module);
        // Falls back to the plain module name "settings" when no settings file is found.
        if (settingsFile != null) {
            return getImportableModule(module, settingsFile);
        }
        return "settings";
    }

    public static String getImportableModule(@NotNull Module module, @NotNull VirtualFile file) {
        // Prefers the shortest dotted name the file can be imported under from this module; if
        // none exists, the bare file name is used, so "settings.py" becomes "settings".
        String moduleToImport = QualifiedNameFinder.findShortestImportableName(module, file);
        if (moduleToImport == null) {
            moduleToImport = FileUtilRt.getNameWithoutExtension(file.getName());
        }
        return moduleToImport;
    }

    public static boolean isDjangoAvailable(@NotNull Module module, String sdkHome) {
        // The SDK is looked up by its home path, and an unknown path gives false. Django counts as
        // available when the top-level name "django" resolves to at least one element in that SDK.
        Sdk pythonSdk = PythonSdkUtil.findSdkByPath(sdkHome);
        if (pythonSdk == null) {
            return false;
        }
        PyQualifiedNameResolveContext context = PyResolveImportUtil.fromSdk(module.getProject(), pythonSdk);
        List<PsiElement> results = PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromDottedString("django"), context);
        return !results.isEmpty();
    }

    @NotNull
    public static List<String> getDjangoVersionParts(@NotNull PyPackage djangoPackage) {
        // The version text is split on dots, so "3.2.10" gives ["3", "2", "10"].
        List<String> list = StringUtil.split(djangoPackage.getVersion(), ".");
        return list;
    }

    /**
     * Keeps the first regular file named manage.py that it sees; returning false then ends
     * processFilesRecursively, so later matches are never recorded. myManageFile stays null when
     * nothing matches, and each search needs a new instance.
     */
    private static class ManageFileFinder implements Processor<VirtualFile> {
        private VirtualFile myManageFile;

        public boolean process(VirtualFile file) {
            if (!file.isDirectory() && "manage.py".equals(file.getName())) {
                myManageFile = file;
                return false;
            }
            return true;
        }
    }

    /**
     * Matches a file name equal to one of the names in NAMES.
     */
    public static StringPattern createDjangoStandardProjectFileNamePattern() {
        return StandardPatterns.string().oneOf(NAMES);
    }

    @Nullable
    public static String getDjangoPath(Sdk sdk) {
        // Only the SDK's class roots are scanned.
        VirtualFile[] roots = sdk.getRootProvider().getFiles(OrderRootType.CLASSES);
        return getDjangoPath(roots);
    }

    @Nullable
    private static String getDjangoPath(VirtualFile[] roots) {
        // Roots are checked in order and the first hit wins. On Linux a root named python-django
        // with a bin child yields that bin path; otherwise root/django/bin is looked up on disk.
        for (VirtualFile root : roots) {
            if (SystemInfo.isLinux && "python-django".equals(root.getName())) {
                VirtualFile binFolder = root.findChild("bin");
                if (binFolder != null) {
                    return binFolder.getPath();
                }
            }
            LocalFileSystem lfs = LocalFileSystem.getInstance();
            // refreshAndFindFileByIoFile lets the virtual file system pick up a folder it has not
            // loaded yet, at the cost of disk access.
            VirtualFile djangoBinFolder = lfs.refreshAndFindFileByIoFile(new File(root.getPath(), "django/bin"));
            if (djangoBinFolder != null) {
                return djangoBinFolder.getPath();
            }
        }
        return null;
    }

    @Nullable
    public static VirtualFile findDjango(final VirtualFile root) {
        // Searches at most three levels below the root.
        return findDjango(root, 3);
    }

    @Nullable
    private static VirtualFile findDjango(final VirtualFile root, int depth) {
        final Ref<VirtualFile> result = Ref.create();
        // Each visited directory is tested for a django package holding bin/django-admin.py. On
        // the first match the package is stored, and skipTo(root) is returned so the walk stops
        // looking further; if nothing matches, the Ref stays empty and null is returned.
        VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<Void>(VirtualFileVisitor.limit(depth)) {
            @NotNull
            public Result visitFileEx(@NotNull VirtualFile file) {
                if (file.isDirectory()) {
                    VirtualFile rootPackage = DjangoCoreUtil.findDjangoRootPackage(file);
                    if (rootPackage != null) {
                        result.set(rootPackage);
                        VirtualFileVisitor.Result skipResult = skipTo(root);

                        return skipResult;
                    }
                }

                VirtualFileVisitor.Result skipResult = CONTINUE;

                return skipResult;
            }
        });
        return result.get();
    }

    @Nullable
    public static VirtualFile findDjangoRootPackage(@NotNull VirtualFile root) {
        for (VirtualFile child : root.getChildren()) {
            if (child.isDirectory()) {
                if (child.getName().equals("django")) {
                    VirtualFile bin = findDjangoBin(child);
                    if (bin != null) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    public static VirtualFile findDjangoBin(@NotNull VirtualFile root) {
        for (VirtualFile child : root.getChildren()) {
            if (child.isDirectory()) {
                if (child.getName().equals("bin")) {
                    for (VirtualFile grandchild : child.getChildren()) {
                        if (!grandchild.isDirectory()) {
                            if (grandchild.getName().equals("django-admin.py")) {
                                return grandchild;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks from file up through its ancestors, testing each for a child django package. stopAt is
     * compared before the test, so reaching it returns false without inspecting it. A null stopAt
     * never matches, and the walk ends at the top of the tree.
     */
    public static boolean isInsideDjango(VirtualFile file, @Nullable VirtualFile stopAt) {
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
    public static String getExistingFileForName(@NotNull VirtualFile root, String path) {
        // The path is converted to forward slashes first, so both Windows and Unix separators
        // resolve under the root.
        VirtualFile file = root.findFileByRelativePath(FileUtil.toSystemIndependentName(path));
        if (file != null) {
            return file.getName();
        }

        // When the exact file is missing, the alphabetically first candidate from the root listing
        // is returned. For example, with "base_settings.py" and "local_settings.py" present,
        // "base_settings.py" wins. Null when there are no candidates.
        List<String> files = getFilesInRoot(root.getPath(), FileUtilRt.getNameWithoutExtension(path));
        return files.size() > 0 ? files.get(0) : null;
    }

    /**
     * A null or nonexistent root gives an empty list. Otherwise the list holds the bare names
     * accepted by NameFileFilter.
     */
    public static List<String> getFilesInRoot(@Nullable String projectRoot, @NotNull String name) {
        List<String> names = new ArrayList<>();
        if (projectRoot != null) {
            File root = new File(projectRoot);
            if (root.exists()) {
                for (File file : root.listFiles(new DjangoCoreUtil.NameFileFilter(name))) {
                    names.add(file.getName());
                }
            }
        }
        // Sorting makes the candidate order stable, so callers taking the first entry get the same
        // pick on every run.
        Collections.sort(names);
        return names;
    }

    // Accepts Python files whose names contain "settings"; the given name is not consulted.
    private static class NameFileFilter implements FileFilter {

        private final String name;

        NameFileFilter(String name) {
            this.name = name;
        }

        public boolean accept(File file) {
            String name = file.getName();
            return file.isFile() && name.endsWith(".py") && name.contains("settings");
        }
    }

    @Nullable
    public static String getProjectName(PsiElement elem) {
        Module module = ModuleUtilCore.findModuleForPsiElement(elem);
        if (module == null) {
            return null;
        }
        DjangoFacet facet = DjangoFacet.getInstance(module);
        if (facet == null) {
            return null;
        }
        return facet.getConfiguration().getProjectName();
    }

    public static boolean isDjangoTemplateDocument(@NotNull Document document, @NotNull Project project) {
        // PSI must be read under a read action, so the check runs inside one, and the Ref carries
        // the answer out of the lambda. A document with no PSI file keeps the initial false.
        final Ref<Boolean> result = Ref.create(false);
        // The document counts as a Django template when its view provider has a tree for the
        // Django template language.
        ApplicationManager.getApplication().runReadAction(() -> {
            PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
            if (psiFile != null) {
                result.set(psiFile.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE) != null);
            }
        });
        return result.get();
    }

    public static boolean isDjangoTemplateByExtension(@NotNull VirtualFile file) {
        // Only the file name is consulted, not the file's contents.
        if (hasDjangoTemplateExtension(file.getName())) {
            return true;
        }
        return false;
    }

    public static boolean hasDjangoTemplateExtension(String name) {
        // The text after the last dot is mapped through the file type manager, so "index.html"
        // gives "html" and the HTML type, which is true, while "views.py" is false. Empty names
        // and empty extensions are false.
        if (StringUtil.isEmpty(name)) {
            return false;
        }
        String extension = PythonStringUtil.getLastSuffix(name, ".");
        if (StringUtil.isEmpty(extension)) {
            return false;
        }
        FileType type = FileTypeManager.getInstance().getFileTypeByExtension(extension);
        if (isTemplateFileType(type)) {
            return true;
        }
        return false;
    }

    private static boolean isTemplateFileType(@NotNull FileType type) {
        // HTML, XHTML and XML types qualify, as does any language file type whose language ID is
        // JavaScript.
        return type.equals(HtmlFileType.INSTANCE) ||
               type.equals(XHtmlFileType.INSTANCE) ||
               type.equals(XmlFileType.INSTANCE) ||
               type instanceof LanguageFileType && isJavaScriptFileType((LanguageFileType)type);
    }

    public static Presentation updateDjangoRequiredAction(AnActionEvent e) {
        // The action starts hidden and disabled. It is shown when the project has any module with
        // a Django facet, or else when the module from the event context contains Django. The same
        // Presentation object is returned after it has been updated.
        Presentation presentation = e.getPresentation();
        presentation.setEnabledAndVisible(false);
        Project project = e.getData(CommonDataKeys.PROJECT);
        if (project != null) {
            Module module = getDjangoModule(project);
            if (module != null) {
                presentation.setEnabledAndVisible(true);
                return presentation;
            }
        }
        Module module = e.getData(PlatformCoreDataKeys.MODULE);
        if (module != null) {
            if (containsDjango(module)) {
                presentation.setEnabledAndVisible(true);
            }
        }
        return presentation;
    }

    /**
     * Three checks run in order, and the first success returns true: the module's SDK and library
     * dependencies, then its content roots, then a django package directly inside the facet's
     * project root folder.
     */
    public static boolean containsDjango(Module module) {
        DjangoBinSearchingPolicy policy = new DjangoBinSearchingPolicy();
        // processOrder starts with null and threads the value through every order entry, so the
        // policy's null checks keep the first match found.
        String binPath = ModuleRootManager.getInstance(module).processOrder(policy, null);

        if (binPath != null) {
            return true;
        }
        if (getDjangoPath(ModuleRootManager.getInstance(module).getContentRoots()) != null) {
            return true;
        }

        DjangoFacet djangoFacet = DjangoFacet.getInstance(module);
        if (djangoFacet != null) {
            VirtualFile projectRootFolderFile = djangoFacet.getConfiguration().getProjectRootFolderFile();
            if (projectRootFolderFile != null) {
                VirtualFile djangoRoot = findDjangoRootPackage(projectRootFolderFile);
                if (djangoRoot != null) {
                    return true;
                }
            }
        }

        return false;
    }

    @Nullable
    public static PsiDirectory getProjectRoot(@NotNull PsiElement element) {
        Project project = element.getProject();
        Module module = getDjangoModule(project);
        if (module == null) {
            return null;
        }
        VirtualFile projectRoot = VirtualFileUtil.findFile(getProjectRoot(module));
        if (projectRoot != null) {
            return PsiManager.getInstance(project).findDirectory(projectRoot);
        }
        else {
            PsiFile psiFile = DjangoPsiUtil.getFile(element);
            if (psiFile == null) {
                return null;
            }
            PsiDirectory parent = psiFile.getParent();
            // A PsiDirectory argument selects the more specific PsiFileSystemItem overload, the
            // parent-climbing search, so this is not a recursive call.
            return parent != null ? getProjectRoot(parent) : null;
        }
    }

    @Nullable
    public static String getDjangoPath(@NotNull Module module) {
        // Dependency roots are searched before content roots. A hit has django/bin stripped and
        // the rest converted to the platform's separators.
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

    // Cuts off a trailing segment as long as "django/bin" to get the directory containing the django package.
    private static String removeDjangoBin(@NotNull String djangoBin) {
        // Ten characters are removed, so "/opt/py/django/bin" becomes "/opt/py/" and the trailing
        // separator is kept.
        return djangoBin.substring(0, djangoBin.length() - "django/bin".length());
    }

    /**
     * Checks the class roots of SDK and library entries. Once an earlier entry has produced a
     * path, later entries return it unchanged without scanning.
     */
    public static class DjangoBinSearchingPolicy extends RootPolicy<String> {
        @Override
        @Nullable
        public String visitJdkOrderEntry(@NotNull JdkOrderEntry jdkOrderEntry, String value) {
            if (value == null) {
                value = getDjangoPath(jdkOrderEntry.getRootFiles(OrderRootType.CLASSES));
            }
            return value;
        }

        @Override
        @Nullable
        public String visitLibraryOrderEntry(@NotNull LibraryOrderEntry libraryOrderEntry, String value) {
            if (value == null) {
                value = getDjangoPath(libraryOrderEntry.getRootFiles(OrderRootType.CLASSES));
            }
            return value;
        }
    }

    public static List<String> getInstalledAppLabels(Module module) {
        // Each installed app is reduced to its label, so "django.contrib.admin" yields "admin";
        // duplicates and the settings' order are preserved.
        List<String> result = new ArrayList<>();
        List<String> apps = DjangoSettingsPy.getInstalledApps(module);
        for (String app : apps) {
            result.add(getAppLabelByName(app));
        }
        return result;
    }

    @NotNull
    public static String getAppLabelByName(@NotNull String app) {
        // The label is the last dotted component; if the name yields no last component, the app
        // string is returned as is.
        String lastComponent = QualifiedName.fromDottedString(app).getLastComponent();
        String s = lastComponent != null ? lastComponent : app;
        return s;
    }

    public static QualifiedName appLabelToQName(Module module, String appLabel) {
        // Returns the first installed app, in settings order, whose qualified name ends with the
        // label, so "auth" matches "django.contrib.auth". Null when no app matches.
        List<String> apps = DjangoSettingsPy.getInstalledApps(module);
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
        // Each installed app name is resolved with plain directories allowed, and one name may
        // yield several directories. Results that are not directories, or that lie outside the
        // project's content roots, are dropped, which removes apps that come from libraries.
        PyQualifiedNameResolveContext context = PyResolveImportUtil.fromModule(module).copyWithPlainDirectories();
        ProjectFileIndex fileIndex = ProjectRootManager.getInstance(module.getProject()).getFileIndex();
        List<PsiDirectory> list = StreamEx.of(DjangoSettingsPy.getInstalledApps(module))
            .flatMap(s -> PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromDottedString(s), context).stream())
            .select(PsiDirectory.class)
            .filter(directory -> fileIndex.isInContent(directory.getVirtualFile()))
            .toList();
        return list;
    }

    public static boolean isJavaScriptFileType(@NotNull LanguageFileType fileType) {
        // The language ID must equal "JavaScript" exactly; dialects with their own language IDs do
        // not match.
        return "JavaScript".equals(fileType.getLanguage().getID());
    }
}
