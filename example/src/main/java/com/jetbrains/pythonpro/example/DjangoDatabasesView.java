package com.jetbrains.pythonpro.example;

import com.intellij.database.autoconfig.DataSourceDetector;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.facet.DjangoFacet;
import java.util.List;

/**
 * {@code django-databases [settings file]}: the data sources the registered detectors find in the project, as the
 * Database tool window's auto-detection asks; the Django facet found on opening a Django project folder (e.g.
 * example/project/django_site) uses the settings file given (relative to the folder, default mysite/settings_db.py). Prints each data source's name and JDBC URL.
 */
final class DjangoDatabasesView {
  private DjangoDatabasesView() {
  }

  static void show(Project project, List<String> args) {
    // The facet is null when opening found no Django project. Then no settings file is set, and
    // the detectors still run.
    DjangoFacet facet = DjangoFacet.getInstance(DjangoServerView.djangoModule(project, "/usr/bin/python3"));
    if (facet != null) facet.getConfiguration().setSettingsFilePath(args.isEmpty() ? "mysite/settings_db.py" : args.get(0));
    DataSourceDetector.Builder builder = new DataSourceDetector.Builder();
    for (DataSourceDetector detector : new ExtensionPointName<DataSourceDetector>("com.intellij.database.dataSourceDetector").getExtensionList()) {
      // Every detector adds to the same builder, so the list printed is what all of them found
      // together.
      detector.collectDataSources(project, builder);
    }
    builder.getDataSources().forEach((name, url) -> System.out.println("  " + name + ": " + url));
  }
}
