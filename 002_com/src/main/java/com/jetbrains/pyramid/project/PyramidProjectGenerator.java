/*
 * Creates new Pyramid web projects in the IDE. It offers a settings panel, can install the Pyramid
 * package into the chosen interpreter, and runs the pcreate scaffold tool through a helper entry
 * point. It then rewrites the generated files when a template language other than Jinja2 is
 * chosen. configureProject drives the whole flow in this order: a modal install, installing the
 * template engine, a write action that runs the scaffold, and then, once the project is
 * initialized, template generation, run configurations, configureTemplateEngine and opening
 * views.py. The panel field is created by getSettingsPanel, and getProjectSettings and
 * locationChanged read it without a null check.
 */
package com.jetbrains.pyramid.project;

import com.google.common.collect.ImmutableMap;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.newProject.PyFrameworkProjectGenerator;
import com.jetbrains.python.newProject.PythonProjectGenerator;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.PyPackageUtil;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.remote.PyProjectSynchronizer;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.templateLanguages.PyTemplatesUtil;
import com.jetbrains.python.templateLanguages.TemplatesService;

import icons.PythonUltimateIcons;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyramidProjectGenerator extends PythonProjectGenerator<PyramidNewProjectSettings>
  implements PyFrameworkProjectGenerator {
  private static final Logger LOG = Logger.getInstance(PyramidProjectGenerator.class);
  /**
   * Created by getSettingsPanel and read by getProjectSettings, warningValidation and
   * locationChanged; only warningValidation copes with it still being null.
   */
  private PyramidProjectCreatePanel myPyramidPanel;

  /**
   * Maps a template language name to the file extension used for generated templates and renderer
   * paths, for example Mako to "mako". Only Chameleon and Mako are present, so any other language
   * looks up null; Jinja2 never reaches the lookup because configureTemplateEngine returns before
   * it.
   */
  private static final Map<String, String> ourExtensions =
    new ContainerUtil.ImmutableMapBuilder<String, String>()
      .put(ChameleonLanguage.INSTANCE.getTemplateLanguageName(), "pt")
      .put(MakoLanguage.INSTANCE.getTemplateLanguageName(), "mako")
      .build();

  @NotNull
  @Override
  public String getFrameworkTitle() {
    return "Pyramid";
  }

  @Override
  public boolean isFrameworkInstalled(@NotNull Sdk sdk) {
    // The refresh runs modally and may block the caller; the framework counts as installed only if
    // a package named "pyramid" is found.
    List<PyPackage> packages = PyPackageUtil.refreshAndGetPackagesModally(sdk);
    return PyPackageUtil.findPackage(packages, "pyramid") != null;
  }

  @Override
  public boolean supportsPython3() {
    return true;
  }

  public Icon getLogo() {
    return PythonUltimateIcons.Pyramid.Pyramid_logo;
  }

  @Nls
  @NotNull
  @Override
  public String getName() {
    return "Pyramid";
  }

  @Override
  public JComponent getSettingsPanel(File baseDir) throws ProcessCanceledException {
    // The panel is seeded with the last name segment of the chosen base directory.
    myPyramidPanel = new PyramidProjectCreatePanel(baseDir.getName());
    // Only validate is supported: it forwards to fireStateChanged so the wizard re-checks its
    // state, while registering a validator throws.
    myPyramidPanel.registerValidators(new FacetValidatorsManager() {
      public void registerValidator(FacetEditorValidator validator, JComponent... componentsToWatch) {
        throw new UnsupportedOperationException();
      }

      public void validate() {
        PyramidProjectGenerator.this.fireStateChanged();
      }
    });
    return myPyramidPanel.createCenterPanel();
  }

  @Override
  public PyramidNewProjectSettings getProjectSettings() {
    final PyramidNewProjectSettings settings = new PyramidNewProjectSettings();
    // Copies the current panel state into a fresh settings object, so getSettingsPanel must
    // already have run.
    myPyramidPanel.saveSettings(settings);
    return settings;
  }

  @Override
  public void configureProject(@NotNull final Project project,
                               @NotNull final VirtualFile baseDir,
                               @NotNull final PyramidNewProjectSettings settings,
                               @NotNull final Module module,
                               @Nullable final PyProjectSynchronizer synchronizer) {
    // A one-element array lets the anonymous task change the flag; it starts true so that skipping
    // installation counts as Pyramid being present.
    final boolean[] hasPyramid = {true};
    final Sdk sdk = settings.getSdk();
    // Without an interpreter there is nothing to install into or run the scaffold with, so a
    // failure is reported with no exception attached.
    if (sdk == null) {
      reportPackageInstallationFailure("Pyramid", null);
      return;
    }
    final PyPackageManager packageManager = PyPackageManager.getInstance(sdk);

    if (settings.installFramework()) {
      // The modal task cannot be cancelled (false) and run blocks until it finishes, so hasPyramid
      // is settled before the check below.
      Task.Modal task = new Task.Modal(project, "Installing Pyramid", false) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          try {
            indicator.setText("Installing Pyramid...");
            packageManager.install("Pyramid");
          }
          catch (ExecutionException e) {
            hasPyramid[0] = false;
            reportPackageInstallationFailure("Pyramid", Pair.create(sdk, e));
          }
        }
      };
      ProgressManager.getInstance().run(task);
    }

    // The template engine is installed even when the Pyramid install failed; the method stops only
    // after this step.
    TemplatesService.getInstance(module).installTemplateEngine(settings, sdk, project, "pyramid_");

    if (!hasPyramid[0]) return;


    final String scaffold = settings.getScaffold();

    // If the interpreter has no home path, the scaffold is skipped but the deferred setup below
    // still runs.
    ApplicationManager.getApplication().runWriteAction(() -> {
      String sdkHome = sdk.getHomePath();
      if (sdkHome != null) {
        // These variables tell the helper which distribution and entry point to load, here pcreate
        // from pyramid.
        Map<String, String> env = ImmutableMap.of("PYCHARM_EP_DIST", "pyramid", "PYCHARM_EP_NAME", "pcreate");
        // For a base directory "myapp" the tool gets "-s <scaffold> --ignore-conflicting-name
        // myapp". It runs in the parent directory with a 5000 ms limit, so pcreate writes into
        // myapp itself.
        List<String> params = Arrays.asList("-s", scaffold, "--ignore-conflicting-name", baseDir.getName());
        GeneralCommandLine cmd = PythonHelper.LOAD_ENTRY_POINT.newCommandLine(sdkHome, params);

        final ProcessOutput output = PySdkUtil.getProcessOutput(cmd, baseDir.getParent().getPath(), env, 5000);
        // Any stderr text counts as failure: the dialog is shown and the deferred templates, run
        // configurations and navigation are all skipped.
        if (output.getStderr().length() > 0) {
          showError(output.getStderr(), project);
          return;
        }
        if (output.getStdout().length() > 0)  {
          LOG.info("New pyramid project");
          LOG.info(output.getStdout());
        }
      }
      // These steps are deferred until the project is initialized; they run in order, so run
      // configurations and engine rewriting see the generated templates.
      StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> {
        final TemplatesService service = TemplatesService.getInstance(module);

        service.generateTemplates(settings, baseDir);

        PyramidUtils.createRunConfigurations(module, baseDir);
        configureTemplateEngine(project, settings, baseDir);
        // Navigation is queued to the event thread. For a base directory "MyApp" it opens
        // myapp/views.py and does nothing if the directory or file is missing.
        ApplicationManager.getApplication().invokeLater(() -> {
          VirtualFile applicationBase = baseDir.findChild(baseDir.getName().toLowerCase());
          if (applicationBase != null) {
            final PsiDirectory psiBaseDir = PsiManager.getInstance(project).findDirectory(applicationBase);
            if (psiBaseDir != null) {
              final PsiFile psiFile = psiBaseDir.findFile("views.py");
              if (psiFile != null) {
                psiFile.navigate(true);
              }
            }
          }
        });
      });
    });
  }

  /**
   * Inside one write command action, switches a Jinja2 scaffold to the chosen language. It
   * rewrites the include in the package __init__.py and the includes in both ini files, then
   * setup.py, then regenerates templates and repoints view renderers at them. Nothing changes when
   * no language is set or it is Jinja2.
   */
  private static void configureTemplateEngine(@NotNull final Project project,
                                              @NotNull final PyramidNewProjectSettings settings,
                                              @NotNull final VirtualFile projectRoot) {
    new WriteCommandAction(project) {
      @Override
      protected void run(@NotNull Result result) throws Throwable {
        // A synchronous recursive refresh makes the files just written by pcreate visible to the
        // findChild calls below.
        projectRoot.refresh(false, true);
        final FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        final String language = settings.getTemplateLanguage() == null ? null : settings.getTemplateLanguage().getTemplateLanguageName();
        if (language == null || language.equals(Jinja2Language.INSTANCE.getTemplateLanguageName())) {
          return;
        }
        final VirtualFile projectPackage = projectRoot.findChild(projectRoot.getName().toLowerCase());
        if (projectPackage != null) {
          final VirtualFile init = projectPackage.findChild("__init__.py");
          if (init != null) {
            init.refresh(false, false);
            Document document = fileDocumentManager.getDocument(init);
            if (document == null) return;
            // Only the first line containing the Jinja2 include is replaced, as a whole, by a
            // four-space-indented include; for Mako this gives "
            // config.include('pyramid_mako')".
            for (int line = 0; line < document.getLineCount(); line += 1) {
              int lineStart = document.getLineStartOffset(line);
              int lineEnd = document.getLineEndOffset(line);
              String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();
              if (lineText.contains("config.include('pyramid_jinja2')")) {
                document.replaceString(lineStart, lineEnd, "    config.include('pyramid_" + language.toLowerCase() + "')\n");
                break;
              }
            }
          }
        }

        final VirtualFile developmentIni = projectRoot.findChild("development.ini");
        if (developmentIni != null) {
          addIncludeToIniFile(language, developmentIni);
        }
        final VirtualFile productionIni = projectRoot.findChild("production.ini");
        if (productionIni != null) {
          addIncludeToIniFile(language, productionIni);
        }

        // The order matters: generateTemplates returns the folder that updateViews needs to build
        // renderer paths.
        updateSetupPy(language);
        final String templatesFolder = generateTemplates(settings.getScaffold());
        updateViews(templatesFolder);
      }

      // Replaces only the first line mentioning pyramid_jinja2 with a tab-indented entry, for
      // example "\t'pyramid_mako',"; a missing setup.py or document leaves things unchanged.
      private void updateSetupPy(String language) {
        final VirtualFile setupPy = projectRoot.findChild("setup.py");
        if (setupPy != null) {
          final FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
          setupPy.refresh(false, false);
          Document document = fileDocumentManager.getDocument(setupPy);
          if (document == null) return;
          for (int line = 0; line < document.getLineCount(); line += 1) {
            int lineStart = document.getLineStartOffset(line);
            int lineEnd = document.getLineEndOffset(line);
            String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();
            if (lineText.contains("pyramid_jinja2")) {
              document.replaceString(lineStart, lineEnd, "\t'pyramid_" + language.toLowerCase() + "',");
              return;
            }
          }
        }
      }

      // A null folder means generateTemplates found no package or templates directory. Flat
      // layouts use package/views.py; otherwise views/default.py and views/notfound.py are updated
      // with a "../" prefix because those modules sit one directory deeper.
      private void updateViews(@Nullable String templatesFolder) throws IOException {
        if (templatesFolder == null) return;
        final VirtualFile applicationBase = projectRoot.findChild(projectRoot.getName().toLowerCase());
        if (applicationBase == null) return;
        final PsiDirectory psiBaseDir = PsiManager.getInstance(project).findDirectory(applicationBase);
        if (psiBaseDir == null) return;
        PyFile viewsFile = (PyFile)psiBaseDir.findFile("views.py");
        final String ext = ourExtensions.get(settings.getTemplateLanguage().getTemplateLanguageName());
        if (viewsFile == null) {
          final PsiDirectory subdirectory = psiBaseDir.findSubdirectory("views");
          if (subdirectory != null) {
            viewsFile = (PyFile)subdirectory.findFile("default.py");
            if (viewsFile != null) {
              changeTemplateReferenceInView(templatesFolder, viewsFile, "../", project, "my_view", "mytemplate." + ext, "view_config");
            }
            viewsFile = (PyFile)subdirectory.findFile("notfound.py");
            if (viewsFile != null) {
              changeTemplateReferenceInView(templatesFolder, viewsFile, "../", project, "notfound_view", "404." + ext,
                                            "notfound_view_config");
            }
          }
        }
        else {
          changeTemplateReferenceInView(templatesFolder, viewsFile, "", project, "my_view", "mytemplate." + ext, "view_config");
        }
      }

      @Nullable
      private String generateTemplates(String scaffold) throws IOException {
        final VirtualFile app = projectRoot.findChild(projectRoot.getName().toLowerCase(Locale.getDefault()));
        if (app == null)
          return null;
        VirtualFile templates = app.findChild("templates");
        if (templates == null)
          return null;
        templates.delete(this);
        final String templatesFolder = settings.getTemplatesFolder();
        final VirtualFile templatesDir = VfsUtil.createDirectoryIfMissing(projectRoot, FileUtil.toSystemIndependentName(templatesFolder));
        final String extension = ourExtensions.get(settings.getTemplateLanguage().getTemplateLanguageName());

        final FileTemplate layout = FileTemplateManager.getInstance(project).getInternalTemplate("Pyramid layout " + extension + "." + extension);
        final FileTemplate mytemplate = FileTemplateManager.getInstance(project).getInternalTemplate("Pyramid mytemplate " + extension + "." + extension);
        try {
          final PsiDirectory baseDir = PsiManager.getInstance(project).findDirectory(templatesDir);
          Properties properties = new Properties();
          properties.setProperty("project_name", projectRoot.getName());
          properties.setProperty("repo_name", projectRoot.getName());
          properties.setProperty("D", "$");
          FileTemplateUtil.createFromTemplate(mytemplate, "mytemplate." + extension, properties, baseDir);
          FileTemplateUtil.createFromTemplate(layout, "layout." + extension, properties, baseDir);
        }
        catch (Exception e) {
          LOG.error("Can't create template files in " + templatesDir.getCanonicalPath(), e);
        }

        // Only the alchemy scaffold also gets an empty 404 template, which the notfound view is
        // repointed to.
        if ("alchemy".equals(scaffold)) {
          templatesDir.createChildData(this, "404." + extension);
        }
        return templatesFolder;
      }

      // Inserts a tab-indented line directly after the first line containing "pyramid.includes";
      // for Mako this is "\tpyramid_mako". If that key sits on the last line, the loop ends
      // without inserting. The method is used for both development.ini and production.ini.
      private void addIncludeToIniFile(@NonNls @NotNull final String language, @NotNull final VirtualFile developmentIni) {
        final FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        developmentIni.refresh(false, false);
        Document document = fileDocumentManager.getDocument(developmentIni);
        if (document == null) return;
        boolean inIncludes = false;
        for (int line = 0; line < document.getLineCount(); line += 1) {
          int lineStart = document.getLineStartOffset(line);
          int lineEnd = document.getLineEndOffset(line);
          String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();
          if (inIncludes) {
            document.insertString(lineStart, "\tpyramid_" + language.toLowerCase() + "\n");
            break;
          }
          if (lineText.contains("pyramid.includes")) {
            inIncludes = true;
          }
        }
      }
    }.execute();
  }

  /**
   * Finds the named top-level function and its named decorator, then the renderer argument, either
   * positional index 2 or keyword "renderer", as a string literal. Any missing piece makes it
   * return silently.
   */
  private static void changeTemplateReferenceInView(@Nullable String templatesFolder,
                                                    PyFile viewsFile,
                                                    @NotNull final String prefix,
                                                    @NotNull Project project,
                                                    @NotNull final String viewName,
                                                    @NotNull final String templateName,
                                                    @NotNull final String decoractor) {
    final PyFunction view = viewsFile.findTopLevelFunction(viewName);
    if (view == null) return;
    final PyDecoratorList list = view.getDecoratorList();
    if (list == null) return;
    final PyDecorator viewConfig = list.findDecorator(decoractor);
    if (viewConfig == null) return;
    final StringLiteralExpression renderer = viewConfig.getArgument(2, "renderer", StringLiteralExpression.class);

    if (renderer == null) return;

    // Only the last segment of the folder is kept. For the folder "static/templates" and prefix
    // "../", the renderer becomes "../templates/mytemplate.mako".
    final List<String> path = FileUtil.splitPath(templatesFolder);
    renderer.replace(PyElementGenerator.getInstance(project).
      createStringLiteralFromString(prefix + path.get(path.size() - 1) + "/" + templateName));
  }

  /**
   * The caller runs inside a write action, so the dialog is queued to show later rather than
   * opened in place.
   */
  private static void showError(String errorMessage, final Project project) {
    ApplicationManager.getApplication().invokeLater(
      () -> Messages.showErrorDialog(project,
                                     "Error creating Pyramid project: " + errorMessage,
                                     "Create Pyramid Project"));
  }

  @NotNull
  public ValidationResult validate(@NotNull String baseDirPath) {
    final String projectName = PythonStringUtil.getLastSuffix(baseDirPath, String.valueOf(File.separatorChar));
    if (!StringUtil.isJavaIdentifier(projectName)) {
      return new ValidationResult("Project name should only contain letters, numbers and underscores");
    }
    return ValidationResult.OK;
  }

  @Override
  public ValidationResult warningValidation(@Nullable final Sdk sdk) {
    // Before the panel exists there is nothing to check. After that, missing template packages
    // with the "pyramid-" prefix are reported first, and only then the superclass checks.
    if (myPyramidPanel == null) {
      return ValidationResult.OK;
    }
    ValidationResult result = PyTemplatesUtil.checkInstalled(sdk, myPyramidPanel.getTemplatesPanel(), "pyramid-");
    if (result != null) {
      return result;
    }
    return super.warningValidation(sdk);
  }

  @Override
  public void locationChanged(@NonNls @NotNull String projectName) {
    // The name is lower-cased to match the lower-case package directory that the other steps look
    // up.
    myPyramidPanel.getTemplatesPanel().locationChanged(projectName.toLowerCase());
  }
}
