/*
 * Tests that the registered data source detectors turn the DATABASES entries of a module's Django
 * settings file into named JDBC URLs. Each test writes a settings file, has a module with a Django
 * facet pointing at it, runs every registered detector into one shared builder, and compares the
 * builder's map of names to URLs with the expected map. An entry absent from the map is one the
 * detectors skipped.
 */
package com.intellij.database.django;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.database.autoconfig.DataSourceDetector;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The databases of the Django settings file become data sources; unknown engines are skipped. */
class DjangoDataSourceDetectorTest {
  @Test
  void databasesOfTheSettingsFileBecomeDataSources() throws Exception {
    Project project = HostFixture.project();
    // A fresh temporary folder that becomes the facet's project root and holds settings.py.
    Path root = Files.createTempDirectory("django-db");
    Files.writeString(root.resolve("settings.py"), """
      DATABASES = {
          "default": {"ENGINE": "django.db.backends.postgresql_psycopg2", "NAME": "shop", "HOST": "db"},
          "cache": {"ENGINE": "sqlite3", "NAME": "/srv/cache.db"},
          "other": {"ENGINE": "django.db.backends.oracle", "NAME": "x"},
      }
      """);
    Module module = new HostFixture.DjangoModule(project);
    DjangoFacetConfiguration facetConfiguration = DjangoFacetType.createDefaultConfiguration(project);
    facetConfiguration.setProjectRootPath(root.toString());
    // Given relative to the project root set just above.
    facetConfiguration.setSettingsFilePath("settings.py");
    DjangoFacetType.createDjangoFacet(module, facetConfiguration);

    DataSourceDetector.Builder builder = new DataSourceDetector.Builder();
    for (DataSourceDetector detector : new ExtensionPointName<DataSourceDetector>("com.intellij.database.dataSourceDetector").getExtensionList()) {
      // Every detector writes into the same builder, so their results merge into one map.
      detector.collectDataSources(module, builder, false);
    }
    // Names are "Django " plus the DATABASES key. The PostgreSQL entry has no PORT and gets 5432,
    // the short "sqlite3" engine still yields a SQLite URL, and the Oracle entry is absent.
    assertEquals(Map.of("Django default", "jdbc:postgresql://db:5432/shop", "Django cache", "jdbc:sqlite:/srv/cache.db"),
                 builder.getDataSources());
  }

  /** Paths of pathlib and os.path built from __file__ and names assigned in the settings or imported into them. */
  @Test
  void databasePathsAreEvaluated() throws Exception {
    // The fixture supplies the project root and its Django module; both settings files go into
    // conf below the root.
    HostFixture.DjangoProject django = HostFixture.djangoProject("django-db-paths");
    Path root = django.root();
    // __file__ is conf/base.py, so OLD_DIR is root/conf; settings.py sees os and OLD_DIR only
    // through its star import of base.
    Files.writeString(root.resolve("conf/base.py"), "import os\nOLD_DIR = os.path.dirname(os.path.abspath(__file__))\n");
    Files.writeString(root.resolve("conf/settings.py"), """
      from pathlib import Path
      from .base import *
      BASE_DIR = Path(__file__).resolve().parent.parent
      LOOP = LOOP / 'x'
      DATABASES = {
          "new": {"ENGINE": "django.db.backends.sqlite3", "NAME": BASE_DIR / 'db.sqlite3'},
          "old": {"ENGINE": "sqlite3", "NAME": os.path.join(OLD_DIR, "data", 'old.db')},
          "abs": {"ENGINE": "sqlite3", "NAME": os.path.join(OLD_DIR, "/srv/abs.db")},
          "plus": {"ENGINE": "sqlite3", "NAME": BASE_DIR + 'x.db'},
          "loop": {"ENGINE": "sqlite3", "NAME": LOOP / 'y.db'},
      }
      """);
    DataSourceDetector.Builder builder = new DataSourceDetector.Builder();
    for (DataSourceDetector detector : new ExtensionPointName<DataSourceDetector>("com.intellij.database.dataSourceDetector").getExtensionList()) {
      detector.collectDataSources(django.module(), builder, false);
    }
    // BASE_DIR is conf/settings.py, its parent conf, then root, so "new" is root/db.sqlite3. "old"
    // joins root/conf with data and old.db. In "abs" the absolute second part discards OLD_DIR.
    // "plus" adds a string to a Path and "loop" uses LOOP defined from itself; both give an empty
    // path after the scheme.
    assertEquals(Map.of("Django new", "jdbc:sqlite:" + root.resolve("db.sqlite3"), "Django old", "jdbc:sqlite:" + root.resolve("conf/data/old.db"),
                        "Django abs", "jdbc:sqlite:/srv/abs.db", "Django plus", "jdbc:sqlite:", "Django loop", "jdbc:sqlite:"), builder.getDataSources());
  }
}
