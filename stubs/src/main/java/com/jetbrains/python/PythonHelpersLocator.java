// Stand-in for the host Python plug-in's PythonHelpersLocator: the helpers folder, unpacked from the stand-in's
// resources into the host's system folder.
package com.jetbrains.python;

import com.intellij.openapi.application.PathManager;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Each getHelpersRoot call copies twelve bundled files over those in the system folder; the real
 * locator returns the helpers folder shipped with the Python plug-in.
 */
public class PythonHelpersLocator {
  private static final String[] FILES = {"coverage_runner/run_coverage.py", "entry_point/load_entry_point.py",
    "bdd/behave_runner.py", "bdd/lettuce_runner.py",
    "appengine/appcfg_fetcher.py",
    "pycharm_matplotlib_backend/backend_interagg.py", "pycharm_matplotlib_backend/sitecustomize.py",
    "pycharm_display/display_to_ide.py", "pycharm/django_test_manage.py",
    "pycharm/_jb_django_project_creator.py", "pycharm/manage_tasks_provider.py", "pycharm/django_manage.py"};

  public static synchronized File getHelpersRoot() {
    File root = new File(PathManager.getSystemPath(), "python-helpers");
    for (String name : FILES) {
      File file = new File(root, name);
      file.getParentFile().mkdirs();
      try (InputStream in = PythonHelpersLocator.class.getResourceAsStream("/helpers/" + name)) {
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return root;
  }
  private PythonHelpersLocator() {
  }

  public static String getHelperPath(String name) {
    return new File(getHelpersRoot(), name).getPath();
  }
}
