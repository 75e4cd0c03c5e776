/*
 * Finds App Engine project files (app.yaml, index.yaml), reads settings and the SDK release from
 * them, and builds the list of SDK paths attached to a module as one Python library. Path building
 * reads the runtime and library versions from app.yaml and scans the SDK's lib folder. It holds
 * versioned library folders back in VersionedLibrary entries, then adds only the chosen version of
 * each. The GQL helpers decide whether a Python string literal is a query by looking at the call
 * it is the first argument of.
 */
package com.jetbrains.appengine.util;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.text.VersionComparatorUtil;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.model.ModelManager;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.facet.FacetLibraryConfigurator;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

public class AppEngineUtil {
    private static final Logger LOG = Logger.getInstance("#com.jetbrains.appengine.util.AppEngineUtil");
    public static final String INDEX_YAML = "index.yaml";
    public static final String DEV_APPSERVER = "dev_appserver.py";

    public static final String APP_SETTING_APPLICATION = "application";

    private static final String MODEL_METHOD_GQL = "gql";
    /**
     * Attach and detach both use this same library name, so detach finds what attach created.
     */
    public static final String APPENGINE_LIBRARY_NAME = AppEngineBundle.message("app-engine-sdk");

    public static final String PYTHON_RUNTIME_25 = "python";
    public static final String PYTHON_RUNTIME_27 = "python27";

    private AppEngineUtil() {
    }

    /**
     * Scans each content root recursively with a fresh ConfigFileFinder and returns the
     * presentable path of the folder holding the first app.yaml found. Later roots are scanned
     * only when earlier ones have none; null means no root holds one.
     */
    @Nullable
    public static String findRoot(Module module) {
        final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
        ConfigFileFinder finder;
        for (VirtualFile contentRoot : contentRoots) {
            finder = new ConfigFileFinder();
            VfsUtilCore.processFilesRecursively(contentRoot, finder);
            final VirtualFile configFile = finder.myConfigFile;
            if (configFile != null) {
                @SuppressWarnings("ConstantConditions") final String root = configFile.getParent().getPresentableUrl();
                return root;
            }
        }
        return null;
    }

    /**
     * True when the literal is the first argument of a GqlQuery(...) call, or of a gql(...) call
     * on a class that ModelManager reports as a model.
     */
    public static boolean isGql(PyStringLiteralExpression value) {
        return isGqlQuery(value) || isEntityGql(value);
    }

    /**
     * Only existence is checked, so dev_appserver.py and google may each be a file or a folder.
     */
    public static boolean isAppEngineSdkFolder(String path) {
        return !StringUtil.isEmptyOrSpaces(path) && new File(path, DEV_APPSERVER).exists() && new File(path, "google").exists();
    }

    /**
     * Compares the runtime value exactly, so a missing key or any other value counts as not
     * python27.
     */
    public static boolean isPython27Runtime(YAMLFile file) {
        final Pair<PsiElement, String> value = YAMLUtil.getValue(file, "runtime");
        return value != null && value.second.equals(PYTHON_RUNTIME_27);
    }

    /**
     * Records the first non-directory named app.yaml and returns false to stop the walk;
     * everything else returns true so the walk goes on.
     */
    private static class ConfigFileFinder implements Processor<VirtualFile> {
        private VirtualFile myConfigFile;

        public boolean process(VirtualFile file) {
            if (!file.isDirectory() && "app.yaml".equals(file.getName())) {
                myConfigFile = file;
                return false;
            }
            return true;
        }
    }

    /**
     * Looks only directly inside projectRoot; null when the folder or file is missing or its PSI
     * is not a YAMLFile.
     */
    @Nullable
    public static YAMLFile getAppYaml(Project project, String projectRoot) {
        final VirtualFile root = VirtualFileUtil.findFile(projectRoot);
        if (root != null) {
            final VirtualFile file = root.findChild("app.yaml");
            if (file != null) {
                return ObjectUtils.tryCast(PsiManager.getInstance(project).findFile(file), YAMLFile.class);
            }
        }
        return null;
    }

    @Nullable
    public static String getSetting(Project project, String projectRoot, String setting) {
        final YAMLFile file = getAppYaml(project, projectRoot);
        if (file == null) {
            return null;
        }
        final Pair<PsiElement, String> val = YAMLUtil.getValue(file, setting);
        return val != null ? val.getSecond() : null;
    }

    /**
     * Folders of one library under the SDK's lib directory, keyed by a normalized version and
     * sorted by VersionComparatorUtil so lastKey is the highest version.
     */
    private static class VersionedLibrary {
        final String myName;
        final TreeMap<String, File> myVersionPaths = new TreeMap<String, File>(VersionComparatorUtil.COMPARATOR);

        public VersionedLibrary(String name) {
            myName = name;
        }

        /**
         * Cuts the library name off the folder name, drops one leading - or _, and turns
         * underscores into dots: django_1_3 becomes 1.3, django-1.5 stays 1.5, and a bare django
         * folder is stored under the empty key. A later folder with an equal version replaces the
         * earlier one.
         */
        public void addPath(File directory) {
            String version = directory.getName().substring(myName.length());
            if (version.startsWith("-") || version.startsWith("_")) {
                version = version.substring(1);
            }
            myVersionPaths.put(version.replace("_", "."), directory);
        }

        /**
         * Null or latest, in any case, picks the highest version. Any other value is looked up
         * through the comparator, so 1.2 finds django_1_2. Null when nothing is stored or nothing
         * matches.
         */
        public String getPathForVersion(String version) {
            if (myVersionPaths.isEmpty()) {
                return null;
            }
            if (version == null || version.equalsIgnoreCase("latest")) {
                return myVersionPaths.get(myVersionPaths.lastKey()).getPath();
            }
            final File file = myVersionPaths.get(version);
            return file != null ? file.getPath() : null;
        }
    }


    /**
     * Prefixes tried in this order; a lib folder belongs to the first prefix its name starts with.
     */
    private static final String[] VERSIONED_LIBRARY_NAMES = { "django", "webapp2", "webob", "yaml" };

    /**
     * The result starts with the SDK folder, then each lib entry that is neither skipped nor held
     * back, then the held-back versioned folders chosen for the runtime. With a null SDK path
     * nothing is read, so the result is empty.
     */
    private static List<String> getAppEngineLibraryPaths(final String appEngineSdkPath, Project project, String projectRoot) {
        boolean python27Runtime = false;
        final YAMLFile yamlFile = getAppYaml(project, projectRoot);
        if (yamlFile != null) {
            python27Runtime = isPython27Runtime(yamlFile);
        }

        final List<String> result = new ArrayList<String>();
        final Map<String, VersionedLibrary> versionedLibraryMap = new HashMap<String, VersionedLibrary>();

        if (appEngineSdkPath != null) {
            result.add(appEngineSdkPath);
            final File lib = new File(appEngineSdkPath, "lib");
            // listFiles gives null when lib is not a readable directory; then only the SDK folder
            // itself is added.
            final File[] libDirs = lib.listFiles();
            if (libDirs != null) {
                for (File libDir : libDirs) {
                    final String name = libDir.getName();
                    // The XOR keeps webob_1* and webob-1* folders only on python27, and keeps only
                    // the other webob folders on other runtimes. For example, webob_1_1_1 is
                    // skipped off python27, and a bare webob folder is skipped on it.
                    if (name.startsWith("webob") && (python27Runtime ^ (name.startsWith("webob_1") || name.startsWith("webob-1")))) {
                        continue;
                    }
                    // On python27, versioned libraries are held back here and only the version
                    // asked for in app.yaml is added afterwards; other runtimes hold back django
                    // only, and get Django 1.2.
                    if ((python27Runtime || name.startsWith("django")) && processVersionedLibrary(libDir, versionedLibraryMap)) {
                        continue;
                    }
                    result.add(libDir.getPath());
                }
            }
        }

        // yamlFile is non-null here because python27Runtime can only be set from it. Off python27,
        // only the django folder normalized to 1.2 is added, and the other held-back django
        // folders are dropped.
        if (python27Runtime) {
            addVersionedLibraries(yamlFile, versionedLibraryMap, result);
        } else {
            final VersionedLibrary map = versionedLibraryMap.get("django");
            if (map != null) {
                final String django12Path = map.getPathForVersion("1.2");
                if (django12Path != null) {
                    result.add(django12Path);
                }
            }
        }

        return result;
    }

    /**
     * For each prefix, adds the folder for the version app.yaml asks for, or the highest one when
     * none is given; a version with no matching folder adds nothing.
     */
    private static void addVersionedLibraries(YAMLFile yamlFile, Map<String, VersionedLibrary> versionedLibraryMap, List<String> result) {
        for (String libraryName : VERSIONED_LIBRARY_NAMES) {
            String version = getLibraryVersion(yamlFile, libraryName);
            final VersionedLibrary library = versionedLibraryMap.get(libraryName);
            if (library != null) {
                final String path = library.getPathForVersion(version);
                if (path != null) {
                    result.add(path);
                }
            }
        }
    }

    /**
     * Returns true after filing the folder, creating the VersionedLibrary on first use, so the
     * caller holds it back; false means no prefix matched.
     */
    private static boolean processVersionedLibrary(File libDirectory, Map<String, VersionedLibrary> versionedLibraryMap) {
        for (String libraryName : VERSIONED_LIBRARY_NAMES) {
            if (libDirectory.getName().startsWith(libraryName)) {
                VersionedLibrary library = versionedLibraryMap.get(libraryName);
                if (library == null) {
                    library = new VersionedLibrary(libraryName);
                    versionedLibraryMap.put(libraryName, library);
                }
                library.addPath(libDirectory);
                return true;
            }
        }
        return false;
    }

    /**
     * Walks items of the top-level libraries sequence and returns the version text of the first
     * item whose name equals the library and that has a version. An item with the name but no
     * version is passed over. Null means the highest version to getPathForVersion.
     */
    private static String getLibraryVersion(YAMLFile yamlFile, String name) {
        final YAMLKeyValue libraries = YAMLUtil.getQualifiedKeyInFile(yamlFile, "libraries");
        if (libraries != null) {
            final List<YAMLSequenceItem> librariesSequence = YamlUtil.getSequenceValue(libraries);
            for (YAMLSequenceItem sequenceItem : librariesSequence) {
                final YAMLKeyValue nameKeyValue = YAMLUtil.findKeyInProbablyMapping(sequenceItem.getValue(), "name");
                if (nameKeyValue != null && nameKeyValue.getValueText().equals(name)) {
                    final YAMLKeyValue versionKeyValue = YAMLUtil.findKeyInProbablyMapping(sequenceItem.getValue(), "version");
                    if (versionKeyValue != null) {
                        return versionKeyValue.getValueText();
                    }
                }
            }
        }
        return null;
    }


    public static void initAppEngineModuleLibrary(final Module module, @Nullable final ModifiableRootModel existingModel,
                                                  String appEngineSdkFolder, String projectRoot) {
        final List<String> paths = getAppEngineLibraryPaths(appEngineSdkFolder, module.getProject(), projectRoot);
        FacetLibraryConfigurator.attachPythonLibrary(module, existingModel, APPENGINE_LIBRARY_NAME, paths);
    }

    public static void detachAppEngineModuleLibrary(final Module module) {
        FacetLibraryConfigurator.detachPythonLibrary(module, APPENGINE_LIBRARY_NAME);
    }

    /**
     * Null for an empty path, when getDjangoFolder finds nothing, or when django/bin is absent
     * under it.
     */
    @Nullable
    public static VirtualFile getDjangoBinFolder(String appEnginePath) {
        if (!StringUtil.isEmpty(appEnginePath)) {
            File djangoFolder = getDjangoFolder(appEnginePath);
            if (djangoFolder != null) {
                final VirtualFile djangoVFile = LocalFileSystem.getInstance().findFileByIoFile(djangoFolder);
                if (djangoVFile != null) {
                    // A synchronous recursive refresh, so files created on disk since the last
                    // scan are seen by the lookup below.
                    djangoVFile.refresh(false, true);
                    return djangoVFile.findFileByRelativePath("django/bin");
                }
            }
        }
        return null;
    }

    /**
     * Tried in this order under lib, so the first name that exists wins.
     */
    private static final String[] DJANGO_PATHS = {"django-1.5", "django-1.4", "django_1_3", "django_1_2", "django"};

    @Nullable
    public static File getDjangoFolder(String appEngineFolder) {
        if (appEngineFolder == null) {
            return null;
        }
        for (String s : DJANGO_PATHS) {
            File result = new File(appEngineFolder, "lib/" + s);
            if (result.exists()) {
                return result;
            }
        }
        return null;
    }

    /**
     * Looks directly in the facet's project root; creating the file changes the VFS and so must
     * run inside a write action. A creation failure is logged as an error and gives null, as do a
     * missing root and non-YAML PSI.
     */
    @Nullable
    public static YAMLFile getIndex(@NotNull Module module, boolean createIfNotFound) {
        final VirtualFile root = getProjectRootFile(module);
        if (root != null) {
            VirtualFile indexFile = null;

            try {
                indexFile = createIfNotFound ? root.findOrCreateChildData(module, INDEX_YAML) : root
                        .findChild(INDEX_YAML);
            } catch (IOException e) {
                LOG.error("Failed to create index.yaml", e);
            }

            if (indexFile != null) {
                final PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(indexFile);
                if (psiFile instanceof YAMLFile) {
                    //noinspection ConstantConditions
                    return (YAMLFile)psiFile;
                }
            }
        }
        return null;
    }

    @Nullable
    public static VirtualFile getProjectRootFile(@NotNull Module module) {
        final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
        if (config == null) {
            return null;
        }
        final VirtualFile root = config.getProjectRootFolderFile();
        if (root == null) {
            return null;
        }
        return root;
    }

    /**
     * The nearest enclosing call must be named GqlQuery and the literal itself must be its first
     * argument. A literal inside a concatenation fails the equality test in isArgument.
     */
    public static boolean isGqlQuery(PyStringLiteralExpression str) {
        if (str != null) {
            final PyCallExpression call = PsiTreeUtil.getParentOfType(str, PyCallExpression.class);
            return call != null && call.isCalleeText("GqlQuery") && isArgument(call, str, 0);
        }
        return false;
    }

    public static boolean isEntityGql(PyStringLiteralExpression str) {
        return getEntityClass(str) != null;
    }

    /**
     * For Greeting.gql("WHERE ...") returns Greeting when Greeting is a model; any other call
     * shape or position gives null.
     */
    @Nullable
    public static PyClass getEntityClass(PyStringLiteralExpression query) {
        if (query != null) {
            final PyCallExpression call = PsiTreeUtil.getParentOfType(query, PyCallExpression.class);
            if (call == null) {
                return null;
            }
            return call.isCalleeText(MODEL_METHOD_GQL) && isArgument(call, query, 0) ? getEntityClass(call) : null;
        }
        return null;
    }

    /**
     * False when the call has no argument list or fewer than pos + 1 arguments.
     */
    private static boolean isArgument(PyCallExpression call, PyExpression expr, int pos) {
        final PyArgumentList argList = call.getArgumentList();
        if (argList != null) {
            final PyExpression[] arguments = argList.getArguments();
            return arguments.length > pos && expr.equals(arguments[pos]);
        } else {
            return false;
        }
    }

    /**
     * Resolves the qualifier of the call to a class, then keeps it only if ModelManager of the
     * module holding that class reports it as a model.
     */
    @Nullable
    private static PyClass getEntityClass(PyCallExpression call) {
        final PyClass pyClass = PythonUtil.getStaticMethodClass(call);
        if (pyClass != null) {
            final Module module = ModuleUtilCore.findModuleForPsiElement(pyClass);
            if (module != null) {
                final ModelManager manager = ModelManager.getInstance(module);
                if (manager.isModel(pyClass)) {
                    return pyClass;
                }
            }
        }
        return null;
    }

    /**
     * Returns the value after the first line starting with release:, trimmed and unquoted, so
     * release: "1.2.3" gives 1.2.3. Null when the file is missing, has no such line, or fails to
     * read; a read failure is logged only at info level.
     */
    @Nullable
    public static String getAppEngineSdkVersion(String path) {
        final File f = new File(path, "VERSION");
        if (!f.exists()) {
            return null;
        }
        try {
            final String content = FileUtil.loadFile(f);
            final String[] lines = StringUtil.splitByLines(content);
            final String prefix = "release:";
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    return StringUtil.stripQuotesAroundValue(line.substring(prefix.length()).trim());
                }
            }
            return null;
        } catch (IOException e) {
            LOG.info("Failed to load content from App Engine VERSION file", e);
            return null;
        }
    }

    @Nullable
    public static Module getAppEngineModule(@NotNull Project project) {
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            if (AppEngineFacet.isPresent(module)) {
                return module;
            }
        }
        return null;
    }

    /**
     * @param pyClass class reference
     * @return map containing class properties mapped to their types. Type names are not fully-qualified.
     */
    public static Map<String, String> getProperties(@NotNull PyClass pyClass) {
        // Keeps named attributes assigned from a call whose name ends in Property, so title =
        // db.StringProperty() maps title to StringProperty. QualifiedName.endsWith compares whole
        // last components, so ReferenceProperty and SelfReferenceProperty each need their own
        // exclusion. A repeated name keeps the later attribute.
        final Map<String, String> result = new HashMap<String, String>();
        final List<PyTargetExpression> classAttributes = pyClass.getClassAttributes();
        for (PyTargetExpression expression : classAttributes) {
            final String fieldName = expression.getName();
            final QualifiedName calleeName = expression.getCalleeName();
            if (fieldName != null && calleeName != null && calleeName.toString().endsWith("Property") && !calleeName.endsWith("SelfReferenceProperty") && !calleeName.endsWith("ReferenceProperty")) {
                final String typeName = calleeName.getLastComponent();
                result.put(fieldName, typeName);
            }
        }
        return result;
    }

    /**
     * Prefers the module in the action's data context and falls back to the project's first
     * module. Null when there is no project or it has no modules.
     */
    @Nullable
    public static Module getModule(@NotNull AnActionEvent e) {
        final Module module = e.getData(LangDataKeys.MODULE);
        if (module != null) {
            return module;
        }
        final Project project = e.getData(CommonDataKeys.PROJECT);
        if (project == null) {
            return null;
        }
        final Module[] modules = ModuleManager.getInstance(project).getModules();
        if (modules.length == 0) {
            return null;
        }
        return modules[0];
    }
}
