/*
 * Builds a Web2Py project from choices made in a settings panel. getProjectSettings copies the
 * panel into a fresh settings object, and configureProject uses it to create a web2py directory
 * under the base directory. That directory is filled by copying the chosen folder or by
 * downloading and unzipping the archive, the welcome application is cloned under the new name, and
 * the directory and its site-packages become source roots of the first module. After project
 * startup it sets the template language, creates a run configuration and opens the application's
 * view and controller. Failures show error dialogs on the Swing thread instead of throwing.
 */
package com.jetbrains.web2py.project;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.lang.javascript.boilerplate.GithubDownloadUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.templates.github.GeneratorException;
import com.intellij.platform.templates.github.ZipUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.newProject.PyFrameworkProjectGenerator;
import com.jetbrains.python.newProject.PythonProjectGenerator;
import com.jetbrains.python.remote.PyProjectSynchronizer;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.PythonRunConfigurationParams;
import com.jetbrains.python.templateLanguages.TemplatesService;

import icons.PythonUltimateIcons;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyProjectGenerator extends PythonProjectGenerator<Web2PyNewProjectSettings> implements PyFrameworkProjectGenerator {
  /**
   * Archive fetched by downloadWeb2Py when no local Web2Py folder is given; also quoted in its
   * error dialogs.
   */
  private static final String ourLinkToDownload = "https://www.web2py.com/examples/static/web2py_src.zip";
  /**
   * Set by getSettingsPanel; getProjectSettings reads it without a null check, so the panel must
   * be created first, while the validation methods treat null as OK.
   */
  private Web2PyProjectCreatePanel myWeb2PyPanel;

  @NotNull
  @Override
  public String getFrameworkTitle() {
    return "Web2Py";
  }

  @Override
  public boolean isFrameworkInstalled(@NotNull Sdk sdk) {
    // Returns true for every SDK; Web2Py is put into the project by copy or download, not taken
    // from the interpreter.
    return true;
  }

  @Override
  public boolean supportsPython3() {
    return true;
  }

  public Icon getLogo() {
    return PythonUltimateIcons.Web2py.Web2py_logo;
  }

  @Nls
  @NotNull
  @Override
  public String getName() {
    return "Web2Py";
  }

  @Override
  public JComponent getSettingsPanel(File baseDir) throws ProcessCanceledException {
    myWeb2PyPanel = new Web2PyProjectCreatePanel();
    // Each validator change in the panel is forwarded as fireStateChanged, telling the generator's
    // listeners that its state changed.
    myWeb2PyPanel.registerValidators(() -> fireStateChanged());
    return myWeb2PyPanel;
  }

  @Override
  public Web2PyNewProjectSettings getProjectSettings() {
    Web2PyNewProjectSettings settings = new Web2PyNewProjectSettings();
    // A new settings object is built on each call and filled from the panel's current state.
    myWeb2PyPanel.saveSettings(settings);
    return settings;
  }

  @Override
  public void configureProject(@NotNull final Project project, @NotNull final VirtualFile baseDir, @NotNull final Web2PyNewProjectSettings settings, @NotNull final Module module,
                               @Nullable PyProjectSynchronizer synchronizer) {
    assert settings != null;
    final String web2PyFolder = settings.getWeb2PyFolder();
    // The Web2Py tree always lives in a fixed web2py subdirectory; the applications, web2py.py and
    // view paths below are all built from it.
    final File web2PyDir = new File(baseDir.getPath() + "/web2py");

    final boolean dirCreated = FileUtil.createDirectory(web2PyDir);
    // If the directory cannot be created, nothing else is configured; the dialog is posted with
    // invokeLater so it runs on the Swing event thread.
    if (!dirCreated) {
      SwingUtilities.invokeLater(() -> Messages.showErrorDialog("Error creating project", "Project Creation Failed"));
      return;
    }

    // A null, empty or whitespace-only folder means no local copy was chosen, so the archive is
    // downloaded; a failed copy or download only shows a dialog and the steps below still run.
    if (!StringUtil.isEmptyOrSpaces(web2PyFolder)) {
      copyExistingWeb2Py(web2PyDir, web2PyFolder);
    }
    else {
      downloadWeb2Py(project, web2PyDir);
    }

    final String applicationName = settings.getApplicationName();
    // Must follow the copy or download, because the new application is cloned from
    // applications/welcome inside web2PyDir.
    createApplication(web2PyDir, applicationName);

    // Refreshing makes the newly written files visible to the virtual file system; the lookup can
    // return null, which addWeb2PySourceRoots accepts.
    final VirtualFile web2PySource = LocalFileSystem.getInstance().refreshAndFindFileByPath(web2PyDir.getPath());
    addWeb2PySourceRoots(project, baseDir, web2PySource);

    // Template language, run configuration and editor navigation are deferred until project
    // startup has finished, not done during configureProject itself.
    StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> {
      TemplatesService templatesService = TemplatesService.getInstance(module);
      templatesService.setTemplateLanguage("Web2Py");
      // The run configuration targets web2py.py inside the copied tree, with web2PyDir as its
      // working directory.
      final PythonRunConfigurationParams configuration = PyRunConfigurationFactory.getInstance()
        .createPythonScriptRunConfiguration(module, web2PyDir.getPath() + "/web2py.py", true);
      configuration.getBaseParams().setWorkingDirectory(web2PyDir.getPath());

      ApplicationManager.getApplication().invokeLater(() -> {
        // With a blank name no application was created, so the welcome app is opened; e.g. the
        // name shop opens applications/shop/views/default/index.html.
        final String appName = StringUtil.isEmptyOrSpaces(applicationName) ? "welcome": applicationName;
        VirtualFile viewFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(web2PyDir.getPath() + "/applications/" + appName + "/views/default/index.html");
        if (viewFile != null) {
          final PsiFile psiFile = PsiManager.getInstance(project).findFile(viewFile);
          if (psiFile != null) {
            // The view opens without requesting focus, and the controller opened next requests it,
            // so the controller becomes the focused editor.
            psiFile.navigate(false);
          }
        }

        VirtualFile controllerFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(web2PyDir.getPath() + "/applications/" + appName + "/controllers/default.py");
        if (controllerFile != null) {
          final PsiFile psiFile = PsiManager.getInstance(project).findFile(controllerFile);
          if (psiFile != null) {
            psiFile.navigate(true);
          }
        }
      });
    });
  }

  /**
   * site-packages, if present, is added before web2PySource itself; both go through addSourceRoot,
   * which ignores a null root and only changes the content entry matching baseDir.
   */
  public static void addWeb2PySourceRoots(@NotNull Project project, @NotNull VirtualFile baseDir, @Nullable VirtualFile web2PySource) {
    if (web2PySource != null) {
      final VirtualFile sitePackagesFolder = web2PySource.findChild("site-packages");
      if (sitePackagesFolder != null) {
        addSourceRoot(project, baseDir, sitePackagesFolder);
      }
    }
    addSourceRoot(project, baseDir, web2PySource);
  }

  /**
   * Clones applications/welcome into applications/<name>; e.g. blog becomes
   * web2py/applications/blog. A null or blank name does nothing, and a failed create or copy only
   * shows a dialog, so the caller carries on.
   */
  private static void createApplication(@NotNull File web2PyDir, @NotNull final String applicationName) {
    if (!StringUtil.isEmptyOrSpaces(applicationName)) {
      File application = new File(web2PyDir.getPath() + "/applications/" + applicationName);
      final boolean appDirCreated = FileUtil.createDirectory(application);
      if (appDirCreated) {
        try {
          FileUtil.copyDirContent(new File(web2PyDir.getPath() + "/applications/welcome"), application);
        }
        catch (IOException e) {
          SwingUtilities.invokeLater(() -> Messages.showErrorDialog("Failed to create application " + applicationName, "Project Creation Failed"));
        }
      } else {
        SwingUtilities.invokeLater(() -> Messages.showErrorDialog("Failed to create application " + applicationName, "Project Creation Failed"));
      }
    }
  }

  /**
   * The finally block deletes the temp file whether the download succeeds or throws
   * GeneratorException; each failure ends in a dialog, never an exception to the caller.
   */
  private static void downloadWeb2Py(@NotNull Project project, @NotNull File web2PyDir) {
    File tempFile;
    try {
      tempFile = FileUtil.createTempFile("web2py-generator", null);
    }
    catch (IOException e) {
      SwingUtilities.invokeLater(() -> Messages.showErrorDialog("Can't download " + ourLinkToDownload, "Project Creation Failed"));
      return;
    }

    try {
      downloadAndUnzip(project, ourLinkToDownload, tempFile, web2PyDir);
    }
    catch (GeneratorException e) {
      SwingUtilities.invokeLater(() -> Messages.showErrorDialog("Can't download " + ourLinkToDownload, "Project Creation Failed"));
    }
    finally {
      FileUtil.delete(tempFile);
    }
  }

  /**
   * Copies the contents of the chosen folder, not the folder itself, into web2PyDir; an
   * IOException's message is shown in a dialog and the method returns normally.
   */
  private static void copyExistingWeb2Py(@NotNull File web2PyDir, @NotNull String web2PyFolder) {
    final File web2PySource = new File(web2PyFolder);
    try {
      FileUtil.copyDirContent(web2PySource, web2PyDir);
    }
    catch (IOException e) {
      SwingUtilities.invokeLater(() -> Messages.showErrorDialog(e.getMessage(), "Project Creation Failed"));
    }
  }

  private static void downloadAndUnzip(@Nullable final Project project,
                                       @NotNull String url,
                                       @NotNull File tempFile,
                                       @NotNull File extractToDir) throws GeneratorException {
    // Both steps run synchronously with a progress indicator, so the archive is fully downloaded
    // before unzipping begins.
    GithubDownloadUtil.downloadContentToFileWithProgressSynchronously(project,
                                                                             url,
                                                                             "Downloading Web2Py",
                                                                             tempFile,
                                                                             "web2py",
                                                                             "web2py",
                                                                             false);
    ZipUtil.unzipWithProgressSynchronously(project, "Web2Py archive unzip", tempFile, extractToDir, true);
  }

  @NotNull
  public ValidationResult validate(@NotNull String baseDirPath) {
    // The last path segment is taken as the project name; e.g. /projects/my_app gives my_app,
    // which passes, while my-app fails because a hyphen is not allowed in a Java identifier.
    String lastSuffix = PythonStringUtil.getLastSuffix(baseDirPath, String.valueOf(File.separatorChar));

    if (!StringUtil.isJavaIdentifier(lastSuffix)) {
      return new ValidationResult("Project name should only contain letters, numbers and underscores");
    }

    // Panel checks run only after the name check passes.
    return myWeb2PyPanel != null ? myWeb2PyPanel.getValidationResult(baseDirPath) : ValidationResult.OK;
  }

  @Nullable
  @Override
  public ValidationResult warningValidation(@Nullable Sdk sdk) {
    // Warnings come only from the panel; the sdk argument is not consulted.
    return myWeb2PyPanel == null ? ValidationResult.OK : myWeb2PyPanel.getWarnings();
  }

  public static void addSourceRoot(final Project project, final VirtualFile baseDir, final VirtualFile root) {
    // Only the first module is changed, and only when the project has at least one module and root
    // is non-null.
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    if (modules.length > 0 && root != null) {
      // Root model changes go inside a write action, and the modifiable model is committed at the
      // end so the new source folders take effect.
      ApplicationManager.getApplication().runWriteAction(() -> {
        ModifiableRootModel model = ModuleRootManager.getInstance(modules[0]).getModifiableModel();

        ContentEntry[] contentEntries = model.getContentEntries();

        for (ContentEntry entry : contentEntries) {
          // root is added as a non-test source folder to every content entry whose file equals
          // baseDir; if none matches, the commit changes nothing.
          if (Comparing.equal(entry.getFile(), baseDir)) {
            entry.addSourceFolder(root, false);
          }
        }

        model.commit();
      });
    }
  }
}
