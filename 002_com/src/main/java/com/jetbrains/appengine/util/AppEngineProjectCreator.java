/*
 * Writes the starter files of a new App Engine project into a content root, based on wizard
 * settings. createProject resolves the SDK folder and its new_project_template directory. It then
 * writes main.py, app.yaml and, for Flask only, appengine_config.py, leaving any file that already
 * exists untouched. When a third-party library is chosen, bundled .txt templates are used;
 * otherwise the SDK's own templates are copied. The content root is refreshed at the end so the
 * IDE sees the files written through java.io.
 */
package com.jetbrains.appengine.util;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.appengine.facet.AppEngineWizardSettingsHolder;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.django.util.VirtualFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AppEngineProjectCreator {
  private static final String MAIN_PY = "main.py";
  private static final String CONFIG = "appengine_config.py";
  private static final String PLACEHOLDER_PROJECT_NAME_MAIN_PY = "${project_name}";
  private static final String PLACEHOLDER_PROJECT_NAME_APP_YAML = "new-project-template";

  /**
   * Maps the library chosen in the wizard to its bundled main.py template. Keys are compared
   * case-sensitively with getThirdPartyLib().
   */
  private static final Map<String, String> libToMain = new ContainerUtil.ImmutableMapBuilder<String, String>()
      .put("Django", "main.py")
      .put("Flask", "main-flask.py")
      .build();

  private static final Map<String, String> libToYaml = new ContainerUtil.ImmutableMapBuilder<String, String>()
      .put("Django", "app27-django.yaml")
      .put("Flask", "app-flask.yaml")
      .build();

  /**
   * Example: name "main-flask.py" resolves to "/com/jetbrains/appengine/ui/main-flask.py.txt",
   * found next to AppEngineBundle on the classpath.
   */
  private static String loadTemplate(String name) throws IOException {
    final Package pack = AppEngineBundle.class.getPackage();
    final String resourceName = "/" + pack.getName().replace(".", "/") + "/" + name + ".txt";
    final InputStream in = AppEngineBundle.class.getResourceAsStream(resourceName);
    return FileUtil.loadTextAndClose(in);
  }

  public static void createProject(@NotNull final VirtualFile contentRoot,
                                   @NotNull AppEngineWizardSettingsHolder settings) throws IOException {
    final String appEngineSdkPath = settings.getAppEngineSdkFolder();
    final VirtualFile appEngineSdkFolder = VirtualFileUtil.findFile(appEngineSdkPath);
    // If the SDK path does not resolve, nothing is generated and no error is raised.
    if (appEngineSdkFolder == null) return;
    final VirtualFile appEngineTemplatesFolder = appEngineSdkFolder.findChild("new_project_template");
    // Without the SDK template folder nothing is generated either, even for libraries whose
    // templates are bundled.
    if (appEngineTemplatesFolder != null) {
      generateMainPy(contentRoot, appEngineTemplatesFolder, settings);
      generateAppYaml(contentRoot, appEngineTemplatesFolder, settings);
      generateConfig(contentRoot, settings);
      // Synchronous, recursive refresh, so the new files are visible in the VFS as soon as
      // createProject returns.
      contentRoot.refresh(false, true);
    }
  }

  private static void generateConfig(@NotNull final VirtualFile contentRoot,
                                     @NotNull AppEngineWizardSettingsHolder settings) throws IOException {
    final String lib = settings.getThirdPartyLib();

    // Only Flask projects get appengine_config.py.
    if ("Flask".equals(lib)) {
      final File configFile = new File(contentRoot.getPath(), CONFIG);
      if (configFile.exists()) return;
      final String text = loadTemplate(CONFIG);
      FileUtil.writeToFile(configFile, text.getBytes());
    }
  }

  private static void generateAppYaml(@NotNull final VirtualFile contentRoot,
                                      @NotNull final VirtualFile appEngineTemplatesFolder,
                                      @NotNull AppEngineWizardSettingsHolder settings) throws IOException {
    final File appYaml = new File(contentRoot.getPath(), "app.yaml");
    if (appYaml.exists()) return;

    final String applicationId = settings.getApplicationId();
    final String thirdPartyLib = settings.getThirdPartyLib();

    String text;

    // With a library chosen, the bundled YAML template is used; otherwise the SDK's app.yaml is
    // used, and if it is missing no app.yaml is written.
    if (thirdPartyLib != null) {
      final String templateFile = libToYaml.get(thirdPartyLib);
      text = loadTemplate(templateFile);
    }
    else {
      final File yamlTemplate = new File(appEngineTemplatesFolder.getPath(), "app.yaml");
      if (!yamlTemplate.exists()) return;
      text = FileUtil.loadFile(yamlTemplate);
    }
    // Applied to both template sources. Example: application id "myapp" turns "application:
    // new-project-template" into "application: myapp".
    text = text.replace(PLACEHOLDER_PROJECT_NAME_APP_YAML, applicationId);
    FileUtil.writeToFile(appYaml, text.getBytes());
  }

  private static void generateMainPy(@NotNull final VirtualFile contentRoot,
                                     @NotNull final VirtualFile appEngineTemplatesFolder,
                                     @NotNull AppEngineWizardSettingsHolder settings) throws IOException {
    final File mainPy = new File(contentRoot.getPath(), MAIN_PY);
    if (mainPy.exists()) return;
    final String lib = settings.getThirdPartyLib();
    if (lib != null) {
      final String djangoProjectName = settings.getProjectName();
      final String templateMain = libToMain.get(lib);
      String mainTemplateDjango = loadTemplate(templateMain);
      // The project name is substituted only when set. Flask's template also passes through this
      // replace.
      if (djangoProjectName != null) {
        mainTemplateDjango = mainTemplateDjango.replace(PLACEHOLDER_PROJECT_NAME_MAIN_PY, djangoProjectName);
      }
      FileUtil.writeToFile(mainPy, mainTemplateDjango);
    }
    else {
      // Without a library, the SDK's main.py is copied as is, with no placeholder substitution.
      final VirtualFile mainTemplateWebapp = appEngineTemplatesFolder.findChild(MAIN_PY);
      if (mainTemplateWebapp != null) {
        FileUtil.copy(new File(mainTemplateWebapp.getPath()), mainPy);
      }
    }
  }
}
