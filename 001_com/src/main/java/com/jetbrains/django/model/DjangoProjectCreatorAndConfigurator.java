/*
 * Generates a Django project on disk and then patches and registers it in the IDE. createProject
 * runs a Python helper and, if an app name is given, manage.py startapp, both synchronously on the
 * caller's thread, then sets the module SDK inside a write action on the UI thread. Once indexing
 * is done, and after a successful remote sync when a sync callback is given,
 * configureSettingsAndFacet edits INSTALLED_APPS and admin URLs, sets up the Django facet and then
 * the templates folder and template language. The settings file is located by findSettings, which
 * several steps call again on their own.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Sets;
import com.intellij.execution.ExecutionException;
import com.intellij.facet.FacetManager;
import com.intellij.openapi.application.ApplicationManager;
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
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.facet.DjangoWizardSettingsHolder;
import com.jetbrains.django.templateFSLoader.PyDjangoTemplateFSLoader;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.python.PythonFunctionParameters;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.newProject.collector.PythonNewProjectWizardCollector;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyQualifiedNameOwner;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.run.PythonTask;
import com.jetbrains.python.sdk.PyRemoteSdkWithoutSudo;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static-only utility; the private constructor blocks instances.
 */
public final class DjangoProjectCreatorAndConfigurator {
  private DjangoProjectCreatorAndConfigurator() {
  }

  /**
   * Maps a template language to a marker string; chooseTemplateLanguage returns the first language
   * whose marker occurs in the settings text, and HashMap order decides which one wins if both
   * markers occur.
   */
  private static final Map<PythonTemplateLanguage, String> LANGUAGE_TRACKS = new HashMap<>();

  static {
    LANGUAGE_TRACKS.put(ChameleonLanguage.INSTANCE, "chameleon.context_processors.theme");
    LANGUAGE_TRACKS.put(Jinja2Language.INSTANCE, "django_jinja");
  }

  /**
   * Must run off the write action because both tasks block until their process ends. An
   * ExecutionException from either task propagates before the SDK is set, so nothing is
   * configured. When syncCallBack is given, it receives a consumer to call with the sync result:
   * true continues the configuration, false shows a warning and leaves the files unpatched.
   */
  public static void createProject(@NotNull final VirtualFile contentRoot,
                                   @NotNull final Sdk sdk,
                                   @NotNull final DjangoWizardSettingsHolder settings,
                                   @NotNull final Module module,
                                   @Nullable Consumer<Consumer<Boolean>> syncCallBack)
    throws ExecutionException {
    assert !ApplicationManager.getApplication().isWriteAccessAllowed() : "This method can't run under write action";
    // Both the helper run and the startapp run use this wrapper. The module SDK is set to the sdk
    // that was passed in, not the wrapper.
    Sdk projectCreationSdk = new PyRemoteSdkWithoutSudo(sdk);
    final PythonTask generateProjectTask =
      new PythonTask(module, DjangoBundle.message("django.project.creator.title.generate"), projectCreationSdk);
    generateProjectTask.setHelper(PythonHelper.DJANGO_PROJECT_CREATOR);
    // The assert is only checked with assertions enabled; otherwise a null path would fail later
    // in Path.of.
    String projectDir = contentRoot.getCanonicalPath();
    assert projectDir != null : "Can't resolve " + contentRoot;

    generateProjectTask.addParameter(settings.getProjectName());
    // The helper gets two arguments, the project name and then the target directory.
    generateProjectTask.addPathParameter(Path.of(projectDir));
    generateProjectTask.runNoConsole();
    // Synchronous recursive refresh so the VFS sees the generated files, including the manage.py
    // that startapp and the later lookups need.
    contentRoot.refresh(false, true);
    String applicationName = settings.getApplicationName();
    // A null or empty name skips startapp; an empty name is still passed on and is ignored later
    // by modifyInstalledApps.
    if (!StringUtil.isEmpty(applicationName)) {
      final PythonTask createApplicationTask =
        new PythonTask(module, DjangoBundle.message("django.project.creator.title.creating.application"),
                       projectCreationSdk);
      createApplicationTask.setRunnerScript("manage.py");
      // manage.py is resolved inside projectDir, so this depends on the helper having created it
      // there.
      createApplicationTask.setWorkingDirectory(projectDir);
      createApplicationTask.setParameters(Arrays.asList("startapp", applicationName));
      createApplicationTask.runNoConsole();
      contentRoot.refresh(false, true);
    }
    // Changing the SDK needs a write action on the UI thread; invokeAndWait blocks this thread
    // until the commit is done, so the deferred configuration sees the new SDK.
    ApplicationManager.getApplication().invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(() -> {
      final ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
      model.setSdk(sdk);
      model.commit();
    }));

    // Deferred to smart mode because resolving the app's apps module and the settings PSI needs
    // indexes; configureSettingsAndFacet asserts this.
    if (syncCallBack == null) {
      DumbService.getInstance(module.getProject()).runWhenSmart(
        () -> configureSettingsAndFacet(module, contentRoot, settings, applicationName)
      );
    }
    else {
      syncCallBack.accept(success -> {
        if (success) {
          DumbService.getInstance(module.getProject()).runWhenSmart(
            () -> configureSettingsAndFacet(module, contentRoot, settings, applicationName)
          );
        }
        else {
          Messages.showWarningDialog(module.getProject(), DjangoBundle.message("django.remote.project.not.synchronized"),
                                     DjangoBundle.message("django.cant.patch.created.project"));
        }
      });
    }
  }

  /**
   * Generates templates, then creates the templates folder and writes it into settings, then sets
   * the loader's template language. If the folder can't be created the method shows an error and
   * returns early, skipping the language step; an IOException shows the same error but carries on.
   */
  private static void configureTemplates(@NotNull final Module module,
                                         @NotNull final VirtualFile contentRoot,
                                         @NotNull final DjangoWizardSettingsHolder settings,
                                         @NotNull final VirtualFile settingsFile) {
    final TemplatesService service = TemplatesService.getInstance(module);
    service.generateTemplates(settings, contentRoot);

    // Needed because the steps below show dialogs and change PSI.
    ThreadingAssertions.assertEventDispatchThread();
    String templFolder = settings.getTemplatesFolder();
    try {
      if (!StringUtil.isEmptyOrSpaces(templFolder)) {
        File templFile = new File(templFolder);

        if (!templFile.isAbsolute()) {
          // A relative folder is taken against the content root, e.g. "templates" under root proj
          // becomes proj/templates.
          templFile = new File(contentRoot.getPath(), templFolder);
        }

        templFolder = templFile.getAbsolutePath();
        final VirtualFile templDir = VfsUtil.createDirectoryIfMissing(templFolder);
        if (templDir == null) {
          createTemplatesFolderError(templFolder);
          return;
        }
        setTemplatesFolderInSettings(contentRoot.getPath(), module.getProject(), templDir, settingsFile);
      }
    }
    catch (IOException e) {
      createTemplatesFolderError(templFolder);
    }
    // Refreshes so the VFS sees the folder that was just created.
    contentRoot.refresh(false, true);

    final PythonTemplateLanguage templateLanguage = settings.getTemplateLanguage();
    final FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
    PyFile settingsPy = DjangoSettingsPy.getSettingsFile(module);
    if (settingsPy != null && templateLanguage != null) {
      PyDjangoTemplateFSLoader templatesLoader = PyDjangoTemplateFSLoader.getForSettings(settingsPy);
      // Commits pending document edits, such as the INSTALLED_APPS changes, so the loader works on
      // up-to-date PSI.
      PsiDocumentManager.getInstance(module.getProject()).commitAllDocuments();
      templatesLoader.setLanguage(templateLanguage.getTemplateLanguageName());
    }
  }

  /**
   * Runs on the UI thread in smart mode. Settings edits come first, then urls.py, then the facet,
   * then templates, and every open document is saved at the end.
   */
  private static void configureSettingsAndFacet(@NotNull final Module module,
                                                @NotNull final VirtualFile projectRoot,
                                                @NotNull final DjangoWizardSettingsHolder settingsHolder,
                                                @Nullable final String appName) {
    ThreadingAssertions.assertEventDispatchThread();
    assert !DumbService.getInstance(module.getProject()).isDumb() : "Can only be called under smart mode";
    final boolean enableAdmin = settingsHolder.isEnableAdmin();
    final Project project = module.getProject();
    final FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
    final VirtualFile settingsFile = findSettings(projectRoot, project);
    PythonNewProjectWizardCollector.logDjangoAdminSelected(settingsHolder.isEnableAdmin());
    if (settingsFile != null) {
      settingsFile.refresh(false, true);
      final Document settings = fileDocumentManager.getDocument(settingsFile);
      if (settings != null) {
        Set<String> appsToAdd = new HashSet<>();

        // Prefers the app's config class name, e.g. "polls.apps.PollsConfig", and falls back to
        // the plain app name.
        if (appName != null) {
          final String fullAppName = getFullAppName(appName, module);
          appsToAdd.add(fullAppName != null ? fullAppName : appName);
        }

        WriteCommandAction.writeCommandAction(project).run(
          () -> modifyInstalledApps(settings, appsToAdd, Sets.newHashSet(
            !enableAdmin ? "django.contrib.admin" : null))
        );
        fileDocumentManager.saveDocument(settings);
      }
    }

    if (!enableAdmin) {
      // urls.py is looked for next to the settings file, or in the project root when no settings
      // file was found.
      VirtualFile root = settingsFile != null ? settingsFile.getParent() : projectRoot;
      final VirtualFile urlsFile = root.findChild("urls.py");
      if (urlsFile != null) {
        urlsFile.refresh(false, false);
        final Document urls = fileDocumentManager.getDocument(urlsFile);
        if (urls != null) {
          commentAdminUrls(urls, project);
          fileDocumentManager.saveDocument(urls);
        }
      }
    }

    // The facet is set up after the settings edits, so the template language detection inside it
    // reads the patched settings text.
    configureDjangoFacet(module, projectRoot);

    if (settingsFile != null) {
      configureTemplates(module, projectRoot, settingsHolder, settingsFile);
    }

    fileDocumentManager.saveAllDocuments();
  }

  /**
   * Resolves the module <appName>.apps and returns the qualified name of its first top-level
   * class. Returns null if that name resolves to nothing, to something other than a file, or to a
   * file with no classes.
   */
  @Nullable
  private static String getFullAppName(@NotNull String appName, @NotNull Module module) {
    List<PsiElement> apps = PyResolveImportUtil.resolveQualifiedName(QualifiedName
                                                                       .fromComponents(appName, "apps"),
                                                                     PyResolveImportUtil.fromModule(module));
    final PyFile appsPy = PyUtil.as(ContainerUtil.getFirstItem(apps), PyFile.class);
    if (appsPy == null) return null;
    return appsPy.getTopLevelClasses().stream().findFirst().map(
      PyQualifiedNameOwner::getQualifiedName)
      .orElse(null);
  }

  /**
   * Lookup order: the module named by DJANGO_SETTINGS_MODULE in manage.py, then root/settings.py,
   * then a folder named like the root, e.g. mysite/mysite/settings.py.
   */
  @Nullable
  private static VirtualFile findSettings(@NotNull VirtualFile projectRoot, @NotNull Project project) {
    VirtualFile settingsFile = fetchSettingsFromManagePy(project, projectRoot);
    if (settingsFile != null) return settingsFile;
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
   * Creates a facet with the default configuration if the module has none, then fetches it again,
   * because the created facet isn't kept. The settings path is stored relative to baseDir and the
   * manage.py path as absolute. The project root is only set when it's still unset. Listeners are
   * notified afterwards.
   */
  public static void configureDjangoFacet(@NotNull final Module module,
                                          @NotNull final VirtualFile baseDir) {
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) {
      DjangoFacetConfiguration configuration = DjangoFacetType.createDefaultConfiguration(module.getProject());
      DjangoFacetType.createDjangoFacet(module, configuration);
    }

    facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      final VirtualFile settings = findSettings(baseDir, module.getProject());
      if (settings != null) {
        facet.getConfiguration().setSettingsFilePath(VirtualFileUtil.getRelativePath(baseDir, settings));
      }
      if (facet.getConfiguration().getProjectRootPath() == null) {
        facet.getConfiguration().setProjectRootFolderFile(baseDir);
      }
      VirtualFile managePy = baseDir.findChild("manage.py");
      if (managePy != null) {
        facet.getConfiguration().setManageFilePath(managePy.getPath());
      }
      FacetManager.getInstance(module).facetConfigurationChanged(facet);
    }
    // detect template language
    final TemplatesService templatesService = TemplatesService.getInstance(module);
    final PyFile settingsFile = DjangoSettingsPy.getSettingsFile(module);
    if (settingsFile != null) {
      // The language is chosen from the settings file the module reports, which can differ from
      // the one found under baseDir.
      templatesService.setTemplateLanguage(chooseTemplateLanguage(settingsFile));
    }
  }

  /**
   * A plain substring test over the whole text, so a marker inside a comment also counts; Django
   * templates are the default.
   */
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
   * Scans line by line. Lines containing a removal entry are deleted together with their newline.
   * Inside INSTALLED_APPS, commented entries for apps to add are uncommented and dropped from
   * appsToAdd, which changes the caller's set. The remaining apps are inserted before the closing
   * bracket.
   */
  private static void modifyInstalledApps(@NotNull Document document, Set<String> appsToAdd, Set<String> appsToRemove) {
    boolean inInstalledApps = false;
    for (int line = 0; line < document.getLineCount(); line++) {
      int lineStart = document.getLineStartOffset(line);
      int lineEnd = document.getLineEndOffset(line);
      String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();
      for (String app : appsToRemove) {
        if (!StringUtil.isEmpty(app) && lineText.contains(app)) {
          document.deleteString(lineStart, lineEnd + 1);
        }
      }
      // The list starts only at a line beginning exactly with "INSTALLED_APPS ="; without one,
      // nothing is added.
      if (lineText.startsWith("INSTALLED_APPS =")) {
        inInstalledApps = true;
      }
      else if (inInstalledApps && (lineText.startsWith(")") || lineText.startsWith("]"))) {
        for (String app : appsToAdd) {
          if (!StringUtil.isEmpty(app)) {
            // Each insert goes at the same offset, so every new line lands above the ones added
            // before it, e.g. "    'polls',\n" right above "]".
            document.insertString(lineStart, "    '" + app + "',\n");
          }
        }
        // Stops after the list closes, so removals also apply only up to this line.
        break;
      }
      else if (inInstalledApps) {
        for (final Iterator<String> iterator = appsToAdd.iterator(); iterator.hasNext(); ) {
          final String app = iterator.next();
          if (!StringUtil.isEmpty(app) && lineText.startsWith("    # '" + app)) {
            // Offsets 4 to 6 hold "# ", so "    # 'polls'," becomes "    'polls',".
            document.replaceString(lineStart + 4, lineStart + 6, "");
            iterator.remove();
          }
        }
      }
    }
  }

  /**
   * Each insertion only adds text to one line and never a line break, so the line indexes stay
   * aligned during the loop.
   */
  private static void commentAdminUrls(@NotNull final Document document, @NotNull final Project project) {
    ThreadingAssertions.assertEventDispatchThread();
    WriteCommandAction.writeCommandAction(project).run(() -> {
      for (int line = 0; line < document.getLineCount(); line++) {
        int lineStart = document.getLineStartOffset(line);
        int lineEnd = document.getLineEndOffset(line);
        String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();
        if (lineText.startsWith("from django.contrib import admin") || lineText.startsWith("admin.autodiscover")) {
          document.insertString(lineStart, "# ");
        }
        else if (lineText.contains("admin.site.urls")) {
          // An indented entry such as "    path('admin/', admin.site.urls)," gets "    #" before
          // its own indentation.
          document.insertString(lineStart, "    #");
        }
      }
    });
  }

  private static void createTemplatesFolderError(String templFolder) {
    Messages.showErrorDialog(DjangoBundle.message("create-folder-error", templFolder), DjangoBundle.message("project-create-error"));
  }

  /**
   * Finds the settings file again from the root path and writes the templates folder into the
   * loader as a BASE_DIR expression relative to the settings file's parent folder. Returns without
   * change if the root, the settings file, the PSI file or a relative path can't be found.
   */
  private static void setTemplatesFolderInSettings(@NotNull String rootProjectPath,
                                                   @NotNull Project project,
                                                   @NotNull VirtualFile templatesFolder,
                                                   @NotNull VirtualFile settingsVirtualFile) {
    VirtualFile projectRoot = VirtualFileUtil.findFile(rootProjectPath);
    if (projectRoot == null) return;
    VirtualFile settings = findSettings(projectRoot, project);
    if (settings == null) return;
    VirtualFile baseDir = settings.getParent();
    String relativePath = findRelativePath(baseDir, templatesFolder);
    final PsiManagerEx managerEx = PsiManagerEx.getInstanceEx(project);
    PyFile settingsFile = PyUtil.as(managerEx.getFileManager().findFile(settingsVirtualFile), PyFile.class);
    if (settingsFile == null || relativePath == null) return;
    PyDjangoTemplateFSLoader loader = PyDjangoTemplateFSLoader.getForSettings(settingsFile);
    // Each path segment becomes a quoted term, e.g. "../t" gives "BASE_DIR / '..' / 't'".
    String templateDirs = Arrays.stream(relativePath.split("/"))
      .map(p -> "'" + p + "'")
      .collect(Collectors.joining(" / ", "BASE_DIR / ", ""));
    loader.setFolder(templateDirs);
  }

  private static String findRelativePath(VirtualFile settings, VirtualFile templatesFolder) {
    // The argument is the settings folder, so the search starts at its parent.
    settings = settings.getParent();
    StringBuilder up = new StringBuilder();
    // This climbs one level and adds "../" per step until templatesFolder lies under the current
    // directory. For example, with settings at a/b/settings.py and templates at a/t, it starts
    // from a, gets "t", and returns "t". If no ancestor contains the folder, null is returned.
    while (settings != null && VirtualFileUtil.getRelativePath(settings, templatesFolder) == null) {
      settings = settings.getParent();
      up.append("../");
    }
    if (settings == null) return null;
    String rel = VirtualFileUtil.getRelativePath(settings, templatesFolder);
    if (rel != null) {
      up.append(rel);
      return up.toString();
    }
    return null;
  }

  @Nullable
  private static VirtualFile fetchSettingsFromManagePy(@NotNull Project project, @NotNull VirtualFile projectRoot) {
    VirtualFile managePy = projectRoot.findChild("manage.py");
    if (managePy == null) return null;
    PsiFile managePyPsi = PsiManager.getInstance(project).findFile(managePy);
    if (managePyPsi == null) return null;
    Ref<VirtualFile> result = new Ref<>();
    managePyPsi.accept(new PyRecursiveElementVisitor() {
      @Override
      public void visitPyCallExpression(@NotNull final PyCallExpression node) {
        if (node.isCalleeText("setdefault")) {
          PyExpression key = node.getArgument(PythonFunctionParameters.ENV_SET_DEFAULT_KEY, PyExpression.class);
          PyExpression value = node.getArgument(PythonFunctionParameters.ENV_SET_DEFAULT_FAILOBJ, PyExpression.class);
          if (key == null || value == null) {
            // Keeps visiting nested calls even when this call's arguments can't be used.
            super.visitPyCallExpression(node);
            return;
          }
          String keyString = PyEvaluator.evaluate(key, String.class);
          String valueString = PyEvaluator.evaluate(value, String.class);
          if (keyString == null || valueString == null) {
            super.visitPyCallExpression(node);
            return;
          }

          if (keyString.equals("DJANGO_SETTINGS_MODULE")) {
            result.set(projectRoot
                         .findFileByRelativePath(String.format("%s.py", StringUtil.replace(valueString, ".", "/"))));
          }
        }
        super.visitPyCallExpression(node);
      }
    });
    return result.get();
  }
}
