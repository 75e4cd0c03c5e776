/*
 * Creates a Django project on disk by running a generator helper script and, optionally,
 * `manage.py startapp`. It then edits the generated `settings.py` and `urls.py` text and
 * configures the module's Django facet and template settings. `createProject` runs the external
 * tasks and refreshes the content root so the virtual file system sees the new files. It sets the
 * SDK, then defers `configureSettingsAndFacet` until indexing is finished, and, when a sync
 * callback is given, only until that callback reports success. The settings file is located
 * through `manage.py`'s `DJANGO_SETTINGS_MODULE` default or fixed fallback paths, and the text
 * edits match lines by exact column-0 prefixes.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Sets;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.facet.DjangoWizardSettingsHolder;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.django.templateFSLoader.PyDjangoTemplateFSLoader;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.python.PythonFunctionParameters;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyQualifiedNameOwner;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.run.PythonTask;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoProjectCreatorAndConfigurator {

  /**
   * Marker substrings per template language: `chooseTemplateLanguage` returns the first language
   * whose marker occurs anywhere in the settings text. Because this is a `HashMap`, the order in
   * which several matching markers are tried is not fixed.
   */
  private static final Map<PythonTemplateLanguage, String> LANGUAGE_TRACKS = new HashMap<>();

  static {
    LANGUAGE_TRACKS.put(MakoLanguage.INSTANCE, "MakoMiddleware");
    LANGUAGE_TRACKS.put(ChameleonLanguage.INSTANCE, "chameleon.context_processors.theme");
    LANGUAGE_TRACKS.put(Jinja2Language.INSTANCE, "django_jinja");
  }

  /**
   * Holds only static helpers, so instances are never created.
   */
  private DjangoProjectCreatorAndConfigurator() {
  }

  /**
   * Runs the generator and optional app creation, sets the SDK, and schedules settings and facet
   * configuration. `syncCallBack`, when non-null, is handed a consumer that it must call with
   * `true` or `false` once the remote copy is synchronized. A failing task surfaces as
   * `ExecutionException` before any configuration is scheduled.
   */
  public static void createProject(@NotNull final VirtualFile contentRoot,
                                     @Nullable Sdk sdk,
                                     @NotNull DjangoWizardSettingsHolder settings,
                                     @NotNull Module module,
                                     @Nullable Consumer<Consumer<Boolean>> syncCallBack) throws ExecutionException {

    final PythonTask generateProjectTask = new PythonTask(module, "Generate", sdk);
    generateProjectTask.setRunnerScript(PythonHelpersLocator.getHelperPath("pycharm/_jb_django_project_creator.py"));

    // `getCanonicalPath` may be null; the assert below catches that only when assertions are
    // enabled.
    final String projectDir = contentRoot.getCanonicalPath();
    final List<String> parameters = Arrays.asList(settings.getProjectName(), projectDir);
    assert !parameters.contains(null) : "Null parameter";

    generateProjectTask.setParameters(parameters);
    generateProjectTask.runNoConsole();

    // A synchronous, recursive refresh makes the generated files visible in the virtual file
    // system before `startapp` runs and before later lookups such as `findSettings`.
    contentRoot.refresh(false, true);

    // Create application
    final String applicationName = settings.getApplicationName();
    // A null or empty application name skips `startapp`. The task runs `manage.py` from
    // `projectDir`, so it depends on the generator having created that script there.
    if (!StringUtil.isEmpty(applicationName)) {
      final PythonTask createApplicationTask = new PythonTask(module, "Creating application", sdk);
      createApplicationTask.setRunnerScript("manage.py");
      createApplicationTask.setWorkingDirectory(projectDir);

      createApplicationTask.setParameters(Arrays.asList("startapp", applicationName));
      createApplicationTask.runNoConsole();

      contentRoot.refresh(false, true);
    }

    if (sdk != null) {
      // Root-model changes must happen inside a write action; `commit` applies the new SDK to the
      // module.
      ApplicationManager.getApplication().runWriteAction(() -> {
        ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        model.setSdk(sdk);
        model.commit();
      });
    }

    // Configuration resolves imports and reads PSI, which needs indexes, so it waits for smart
    // mode.
    if (syncCallBack == null) {
      DumbService.getInstance(module.getProject()).runWhenSmart(
        () -> configureSettingsAndFacet(module, contentRoot, settings, applicationName));
    }
    else {
      // On `false` the user only gets a warning and no settings, facet or template configuration
      // happens at all.
      syncCallBack.accept(success -> {
        if (success) {
          DumbService.getInstance(module.getProject()).runWhenSmart(
            () -> configureSettingsAndFacet(module, contentRoot, settings, applicationName));
        }
        else {
          Messages.showWarningDialog(
            module.getProject(),
            "Remote project has not been synchronized with local version. PyCharm can't patch it according to your settings." +
            "Project may still be available on remote site. In this case you need to download it manually",
            "Can't Patch Created Project");
        }
      });
    }
  }

  /**
   * Generates templates, creates the templates folder and records it in settings, sets the
   * template language on the settings loader, and for Mako inserts a middleware entry. It must run
   * on the dispatch thread, as asserted after generation.
   */
  private static void configureTemplates(@NotNull final Module module,
                                         @NotNull final VirtualFile contentRoot,
                                         @NotNull final DjangoWizardSettingsHolder settings,
                                         @NotNull final VirtualFile settingsFile) {
    final TemplatesService service = TemplatesService.getInstance(module);
    service.generateTemplates(settings, contentRoot);
    ApplicationManager.getApplication().assertIsDispatchThread();
    String templatesFolderPath = settings.getTemplatesFolder();
    try {
      if (!StringUtil.isEmptyOrSpaces(templatesFolderPath)) {
        // A relative folder is resolved against the content root; for example `templates` with
        // root `/p` becomes `/p/templates`.
        File templatesFolderPathFile = new File(templatesFolderPath);
        if (!templatesFolderPathFile.isAbsolute()) {
          templatesFolderPathFile = new File(contentRoot.getPath(), templatesFolderPath);
        }
        templatesFolderPath = templatesFolderPathFile.getAbsolutePath();
        // A null result shows an error and returns early, skipping the language and middleware
        // steps. An `IOException` also shows the error but lets the method continue.
        VirtualFile templatesFolder = VfsUtil.createDirectoryIfMissing(templatesFolderPath);
        if (templatesFolder == null) {
          createTemplatesFolderError(templatesFolderPath);
          return;
        }
        setTemplatesFolderInSettings(contentRoot.getPath(), module.getProject(), templatesFolder, settingsFile);
      }
    }
    catch (IOException e) {
      createTemplatesFolderError(templatesFolderPath);
    }
    contentRoot.refresh(false, true);

    final String templateLanguage = settings.getTemplateLanguage();

    FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
    PyFile settingsPy = DjangoSettingsPy.getSettingsFile(module);
    if (settingsPy != null && templateLanguage != null) {
      PyDjangoTemplateFSLoader templatesLoader = PyDjangoTemplateFSLoader.getForSettings(settingsPy);
      // Commits pending document edits so the PSI matches the text before the loader changes the
      // language.
      PsiDocumentManager.getInstance(module.getProject()).commitAllDocuments();
      templatesLoader.setLanguage(templateLanguage);
    }

    String middleware = null;
    // Only Mako gets a middleware line; for any other language `middleware` stays null and the
    // loop below never inserts.
    if ("Mako".equals(templateLanguage)) {
      middleware = "djangomako.middleware.MakoMiddleware";
    }
    settingsFile.refresh(false, false);
    final Document document = fileDocumentManager.getDocument(settingsFile);
    if (document == null) {
      return;
    }
    boolean doneMiddleware = false;
    boolean inMiddleware = false;
    // Inserts before the first line that starts with `]` after a line starting with
    // `MIDDLEWARE_CLASSES =`. The insert adds a line, but `doneMiddleware` stops any second
    // insertion as the loop moves on.
    for (int line = 0; line < document.getLineCount(); line++) {
      int lineStart = document.getLineStartOffset(line);
      int lineEnd = document.getLineEndOffset(line);

      String lineText = document.getCharsSequence()
        .subSequence(lineStart, lineEnd)
        .toString();

      if (lineText.startsWith("MIDDLEWARE_CLASSES =")) {
        inMiddleware = true;
      }
      if (inMiddleware && !doneMiddleware && lineText.startsWith("]") && !StringUtil.isEmptyOrSpaces(middleware)) {
        final String middlewareLine = "    '" + middleware + "',\n";
        new WriteCommandAction(module.getProject()) {
          @Override
          protected void run(@NotNull Result result) throws Throwable {
            document.insertString(lineStart, middlewareLine);
          }
        }.execute();
        doneMiddleware = true;
      }
    }
  }


  /**
   * Must run on the dispatch thread in smart mode. It edits `INSTALLED_APPS`, comments out admin
   * URLs when admin is disabled, configures the facet, then configures templates, and finally
   * saves every document.
   */
  private static void configureSettingsAndFacet(@NotNull Module module,
                                                @NotNull VirtualFile projectRoot,
                                                @NotNull DjangoWizardSettingsHolder settingsHolder,
                                                @Nullable String appName) {
    final Application application = ApplicationManager.getApplication();
    assert application.isDispatchThread() : "To be called on AWT only";
    assert !DumbService.getInstance(module.getProject()).isDumb() : "Can only be called under smart mode";

    final boolean enableAdmin = settingsHolder.isEnableAdmin();
    final Project project = module.getProject();

    FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
    VirtualFile settingsFile = findSettings(projectRoot, project);
    if (settingsFile != null) {
      settingsFile.refresh(false, true);
      final Document settings = fileDocumentManager.getDocument(settingsFile);
      if (settings != null) {
        Set<String> appsToAdd = new HashSet<>();
        // Prefers the app's config class name, for example `polls.apps.PollsConfig` when
        // `polls/apps.py` declares that class, and falls back to the bare name `polls`.
        if (appName != null) {
          String fullAppName = getFullAppName(appName, module);
          appsToAdd.add(fullAppName != null ? fullAppName : appName);
        }
        new WriteCommandAction(project) {
          @Override
          protected void run(@NotNull Result result) throws Throwable {
            modifyInstalledApps(settings, appsToAdd,
                                Sets.newHashSet(!enableAdmin ? "django.contrib.admin" : null));
          }
        }.execute();
        // Writes the edited settings to disk right away, before `urls.py` and the facet are
        // handled.
        fileDocumentManager.saveDocument(settings);
      }
    }

    if (!enableAdmin) {
      // `urls.py` is looked for beside the settings file, or in the project root when no settings
      // file was found.
      VirtualFile root = settingsFile != null ? settingsFile.getParent() : projectRoot;
      VirtualFile urlsFile = root.findChild("urls.py");
      if (urlsFile != null) {
        urlsFile.refresh(false, false);
        final Document urls = fileDocumentManager.getDocument(urlsFile);
        if (urls != null) {
          commentAdminUrls(urls, project);
          fileDocumentManager.saveDocument(urls);
        }
      }
    }

    // The facet is configured even without a settings file, but template configuration needs one.
    configureDjangoFacet(module, projectRoot);
    if (settingsFile != null) {
      configureTemplates(module, projectRoot, settingsHolder, settingsFile);
    }
    fileDocumentManager.saveAllDocuments();
  }

  /**
   * Resolves the module `<app>.apps` in the module's scope and returns the qualified name of its
   * first top-level class. It returns null when nothing resolves, the result is not a Python file,
   * or the file has no classes.
   */
  @Nullable
  private static String getFullAppName(@NotNull String appName, @NotNull Module module) {
    List<PsiElement> apps = PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromComponents(appName, "apps"),
                                                                     PyResolveImportUtil.fromModule(module));
    PyFile appsPy = PyUtil.as(ContainerUtil.getFirstItem(apps), PyFile.class);
    if (appsPy == null) return null;
    return appsPy.getTopLevelClasses().stream().findFirst().map(PyQualifiedNameOwner::getQualifiedName).orElse(null);
  }

  /**
   * Tries, in order: the module named by `DJANGO_SETTINGS_MODULE` in `manage.py`, then
   * `<root>/settings.py`, then `<root>/<root name>/settings.py`. For example, root `mysite` falls
   * back to `mysite/mysite/settings.py`.
   */
  @Nullable
  private static VirtualFile findSettings(@NotNull VirtualFile projectRoot, @NotNull Project project) {
    VirtualFile settingsFile = fetchSettingsFromManagePy(project, projectRoot);
    if (settingsFile != null) {
      return settingsFile;
    }
    settingsFile = projectRoot.findChild("settings.py");
    if (settingsFile == null) {
      VirtualFile website = projectRoot.findChild(projectRoot.getName());
      if (website != null) {
        settingsFile = website.findChild("settings.py");
      }
    }
    return settingsFile;
  }

  /**
   * Creates a default Django facet if the module has none, then re-reads it and fills in paths.
   * The settings path is stored relative to `baseDir`, the project root only when unset, and
   * `manage.py` as an absolute path. Last, it sets the template language guessed from the settings
   * text.
   */
  public static void configureDjangoFacet(@NotNull Module module, @NotNull VirtualFile baseDir) {
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) {
      final DjangoFacetConfiguration configuration = DjangoFacetType.createDefaultConfiguration(module.getProject());
      DjangoFacetType.createDjangoFacet(module, configuration);
    }
    facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      VirtualFile settings = findSettings(baseDir, module.getProject());
      if (settings != null) {
        facet.getConfiguration().setSettingsFilePath(VirtualFileUtil.getRelativePath(baseDir, settings));
      }
      // An existing project root path is kept rather than overwritten.
      if (facet.getConfiguration().getProjectRootPath() == null) {
        facet.getConfiguration().setProjectRootFolderFile(baseDir);
      }
      VirtualFile managePy = baseDir.findChild("manage.py");
      if (managePy != null) {
        facet.getConfiguration().setManageFilePath(managePy.getPath());
      }
    }
    final TemplatesService templatesService = TemplatesService.getInstance(module);
    final PyFile settingsFile = DjangoSettingsPy.getSettingsFile(module);
    if (settingsFile != null) {
      // The language is chosen by plain substring search, so a marker inside a comment also
      // counts.
      templatesService.setTemplateLanguage(chooseTemplateLanguage(settingsFile).getTemplateLanguageName());
    }
  }

  @NotNull
  private static PythonTemplateLanguage chooseTemplateLanguage(@NotNull PyFile settingsFile) {
    String settingsFileText = settingsFile.getText();
    for (Map.Entry<PythonTemplateLanguage, String> entry : LANGUAGE_TRACKS.entrySet()) {
      if (settingsFileText.contains(entry.getValue())) {
        return entry.getKey();
      }
    }
    return DjangoTemplateLanguage.INSTANCE;
  }

  /**
   * Deletes each line (with its following newline) that contains any name to remove, wherever it
   * sits in the file up to the closing line. It also uncomments or appends names to add inside
   * `INSTALLED_APPS`. Names found commented out are removed from `appsToAdd`, so the caller's set
   * is changed.
   */
  private static void modifyInstalledApps(@NotNull Document document,
                                          Set<String> appsToAdd,
                                          Set<String> appsToRemove) {
    boolean inInstalledApps = false;
    for (int line = 0; line < document.getLineCount(); line++) {
      int lineStart = document.getLineStartOffset(line);
      int lineEnd = document.getLineEndOffset(line);

      String lineText = document.getCharsSequence()
        .subSequence(lineStart, lineEnd)
        .toString();

      for (String app : appsToRemove) {
        if (!StringUtil.isEmpty(app) && lineText.contains(app)) {
          document.deleteString(lineStart, lineEnd + 1);
        }
      }

      if (lineText.startsWith("INSTALLED_APPS =")) {
        inInstalledApps = true;
      }
      else if (inInstalledApps && (lineText.startsWith(")") || lineText.startsWith("]"))) {
        // Each remaining app is inserted at the same offset, so later apps land above earlier
        // ones, in the set's unspecified order. The `return` stops the scan, so lines after the
        // closing bracket or parenthesis are never checked for removal.
        for (String app : appsToAdd) {
          if (!StringUtil.isEmpty(app)) {
            document.insertString(lineStart, "    '" + app + "',\n");
          }
        }
        return;
      }
      else if (inInstalledApps) {
        for (Iterator<String> it = appsToAdd.iterator(); it.hasNext(); ) {
          String app = it.next();
          // Matches a four-space-indented commented entry such as `    # 'polls',` and deletes the
          // two characters `# ` at offsets 4–5, leaving `    'polls',`. Dropping the app from the
          // set keeps it from being appended again.
          if (!StringUtil.isEmpty(app) && lineText.startsWith("    # '" + app)) {
            document.replaceString(lineStart + 4, lineStart + 6, "");
            it.remove();
          }
        }
      }
    }
  }

  /**
   * Inside one write command, prefixes `# ` to the admin import and `autodiscover` lines at column
   * 0. For admin URL patterns indented by four spaces it inserts after the indent, keeping
   * indentation. Insertions never add lines, so the loop's line indices stay valid.
   */
  private static void commentAdminUrls(@NotNull final Document document, @NotNull final Project project) {
    final Application app = ApplicationManager.getApplication();
    assert app.isDispatchThread();
    new WriteCommandAction(project) {
      @Override
      protected void run(@NotNull Result result) throws Throwable {
        for (int line = 0; line < document.getLineCount(); line++) {
          int lineStart = document.getLineStartOffset(line);
          int lineEnd = document.getLineEndOffset(line);

          String lineText = document.getCharsSequence()
            .subSequence(lineStart, lineEnd)
            .toString();

          if (lineText.startsWith("from django.contrib import admin") ||
              lineText.startsWith("admin.autodiscover")) {
            document.insertString(lineStart, "# ");
          }
          else if (lineText.startsWith("    (r'^admin/'") || lineText.startsWith("    url(r'^admin/")) {
            document.insertString(lineStart + 4, "# ");
          }
        }
      }
    }.execute();
  }

  /**
   * Shows a modal error naming the folder that could not be created.
   */
  private static void createTemplatesFolderError(String templatesFolderPath) {
    Messages.showErrorDialog(DjangoBundle.message("create-folder-error", templatesFolderPath),
                             DjangoBundle.message("project-create-error"));
  }

  /**
   * Finds the settings file again from the root path and computes the templates folder's path
   * relative to the directory above the settings directory. It then writes `os.path.join(BASE_DIR,
   * '<path>')` through the settings loader. Any lookup that fails ends the method silently.
   */
  private static void setTemplatesFolderInSettings(@NotNull String projectRoot,
                                                   @NotNull Project project,
                                                   @NotNull VirtualFile templatesFolder,
                                                   @NotNull VirtualFile settingsVirtualFile) {
    VirtualFile rootFolder = VirtualFileUtil.findFile(projectRoot);
    if (rootFolder == null) {
      return;
    }
    VirtualFile settings = findSettings(rootFolder, project);
    if (settings == null) {
      return;
    }
    VirtualFile baseDir = settings.getParent();
    String relativePath = findRelativePath(baseDir, templatesFolder);
    if (relativePath == null) {
      return;
    }
    PsiManagerEx managerEx = PsiManagerEx.getInstanceEx(project);
    PyFile settingsFile = PyUtil.as(managerEx.getFileManager().findFile(settingsVirtualFile), PyFile.class);
    if (settingsFile == null) {
      return;
    }
    PyDjangoTemplateFSLoader loader = PyDjangoTemplateFSLoader.getForSettings(settingsFile);
    String templateDirs = "os.path.join(BASE_DIR,  '" + relativePath + "')";
    loader.setFolder(templateDirs);
  }

  /**
   * Starts at the parent of the given directory and climbs until the templates folder lies beneath
   * it, adding `../` per step. For example, from `/p/mysite` with templates at `/p/templates` it
   * gives `templates`; with templates at `/q/t` it climbs to `/` and gives `../q/t`. It returns
   * null if no ancestor contains the folder.
   */
  private static String findRelativePath(VirtualFile settings, VirtualFile templatesFolder) {
    settings = settings.getParent();
    StringBuilder up = new StringBuilder();
    // The loop treats a null relative path as the folder not lying beneath the current directory.
    while (settings != null && VirtualFileUtil.getRelativePath(settings, templatesFolder) == null) {
      settings = settings.getParent();
      up.append("../");
    }
    String rel = settings != null ? VirtualFileUtil.getRelativePath(settings, templatesFolder) : null;
    if (rel != null) {
      return up.append(rel).toString();
    }
    else {
      return null;
    }
  }

  /**
   * Visits every call expression in `manage.py` and looks for `setdefault` calls whose key and
   * default both evaluate to strings. For the key `DJANGO_SETTINGS_MODULE`, the dotted value maps
   * to a file under the project root, e.g. `mysite.settings` to `mysite/settings.py`. A later
   * match overwrites an earlier one, and the result is null when there is no match or the file is
   * absent.
   */
  @Nullable
  private static VirtualFile fetchSettingsFromManagePy(@NotNull Project project, @NotNull final VirtualFile projectRoot) {
    final VirtualFile managePy = projectRoot.findChild("manage.py");
    if (managePy == null) {
      return null;
    }

    final PsiFile managePyPsi = PsiManager.getInstance(project).findFile(managePy);
    if (managePyPsi == null) {
      return null;
    }

    final Ref<VirtualFile> result = new Ref<>();
    managePyPsi.accept(new PyRecursiveElementVisitor() {
      @Override
      public void visitPyCallExpression(final PyCallExpression node) {
        if (node.isCalleeText("setdefault")) {
          PyExpression key = node.getArgument(PythonFunctionParameters.ENV_SET_DEFAULT_KEY, PyExpression.class);
          PyExpression value = node.getArgument(PythonFunctionParameters.ENV_SET_DEFAULT_FAILOBJ, PyExpression.class);
          if (key == null || value == null) {
            // Calls without both arguments are still descended into, so nested calls get visited.
            super.visitPyCallExpression(node);
            return;
          }
          String keyString = PyEvaluator.evaluate(key, String.class);
          String valueString = PyEvaluator.evaluate(value, String.class);
          // Values that are not constant strings, such as computed expressions, are skipped.
          if (keyString == null || valueString == null) {
            super.visitPyCallExpression(node);
            return;
          }
          if (keyString.equals("DJANGO_SETTINGS_MODULE")) {
            result.set(projectRoot.findFileByRelativePath(String.format("%s.py", StringUtil.replace(valueString, ".", "/"))));
          }
        }
        super.visitPyCallExpression(node);
      }
    });
    return result.get();
  }
}
