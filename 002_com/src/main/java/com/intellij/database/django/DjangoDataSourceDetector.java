/*
 * Finds Django database settings in a module's settings file and turns each recognised engine into
 * a data source through a JDBC mapping. Both public entry points lead into
 * collectDataSourcesInner. The project-wide scan asks for names made unique against data sources
 * the project already has, while the per-module call keeps names as written. A DATABASES dict
 * literal yields one data source per key through createDataSource; without DATABASES, the flat
 * DATABASE_* top-level settings produce a single "Django Default" source. Engine strings are
 * matched by mappingForEngine against a fixed table after the "django.db.backends." prefix is
 * stripped.
 */
package com.intellij.database.django;

import com.google.common.collect.ImmutableMap;
import com.intellij.database.autoconfig.DataSourceDetector;
import com.intellij.database.autoconfig.JdbcDriversMappings;
import com.intellij.database.autoconfig.JdbcDriversMappings.JdbcMapping;
import com.intellij.database.util.DbUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.text.UniqueNameGenerator;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyPathEvaluator;
import com.jetbrains.python.psi.impl.PyPsiUtils;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DjangoDataSourceDetector extends DataSourceDetector {
  @Override
  public void collectDataSources(@NotNull Project project, @NotNull Builder builder) {
    // Each module is scanned on its own, with uniqueness requested so generated names avoid those
    // already in the project.
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      collectDataSourcesInner(module, builder, true);
    }
  }

  @Override
  public void collectDataSources(@NotNull Module module, @NotNull Builder builder, boolean onTheFly) {
    // The onTheFly flag is not used; names stay exactly "Django <key>" or "Django Default", with
    // no uniqueness applied.
    collectDataSourcesInner(module, builder, false);
  }

  private static void collectDataSourcesInner(Module module, Builder result, boolean splitByDataSource) {
    final PyFile settingsFile = DjangoSettingsPy.getSettingsFile(module);
    if (settingsFile == null) return;

    // Whether DATABASES exists decides the branch: if it exists but is not a dict literal, nothing
    // is produced and the flat DATABASE_* form is not tried.
    PyTargetExpression databases = PyPsiUtils.getAttribute(settingsFile, "DATABASES");
    final Set<String> existingDataSourceNames = DbUtil.getExistingDataSourceNames(module.getProject());

    if (databases != null) {
      PyExpression value = databases.findAssignedValue();
      if (value instanceof PyDictLiteralExpression) {
        final PyKeyValueExpression[] elements = ((PyDictLiteralExpression)value).getElements();
        final boolean applyName = splitByDataSource;
        for (final PyKeyValueExpression e: elements) {
          // A key of 'default' gives the name "Django default".
          String name = "Django " + PyPsiUtils.strValue(e.getKey());
          // The set of existing names is read once per call, before the loop.
          name = applyName ? UniqueNameGenerator.generateUniqueName(name, existingDataSourceNames) : name;
          createDataSource(name, e.getValue(), result);
        }
      }
    } else {
      // Flat settings: DATABASE_ENGINE names the backend and other DATABASE_<KEY> attributes
      // supply the options.
      PyTargetExpression engine = settingsFile.findTopLevelAttribute("DATABASE_ENGINE");
      // A missing DATABASE_ENGINE passes null along, and mappingForEngine turns that into null, so
      // no data source is made.
      PyExpression engineExpr = engine == null ? null : engine.findAssignedValue();
      String engineName = PyPsiUtils.strValue(engineExpr);
      JdbcMapping jdbcMapping = mappingForEngine(engineName);
      if (jdbcMapping != null) {
        PsiDirectory root = DjangoUtil.getProjectRoot(settingsFile);
        PyDataSourceConfiguration configuration = new PyDataSourceConfiguration(root) {
          @Override
          public String getOption(String key) {
            // Options are looked up only when the mapping asks, by prefixing the key, so
            // getOption("NAME") reads DATABASE_NAME; a missing attribute yields null.
            PyTargetExpression expression = settingsFile.findTopLevelAttribute("DATABASE_" + key);
            return expression == null? null : PyPathEvaluator.evaluatePath(expression.findAssignedValue());
          }
        };
        String name = "Django Default";
        name = splitByDataSource ? UniqueNameGenerator.generateUniqueName(name, existingDataSourceNames) : name;
        // The DATABASE_ENGINE target is handed over as the element the data source comes from.
        jdbcMapping.createDataSource(engine, "Django", name, configuration, result);
      }
    }
  }

  private static void createDataSource(String name, PyExpression value, Builder builder) {
    // An entry whose value is not a dict literal, such as a variable reference, is skipped without
    // any report.
    if (!(value instanceof PyDictLiteralExpression)) return;
    final Map<String, PyExpression> map = PyUtil.dictValue((PyDictLiteralExpression)value);
    String engineName = PyPsiUtils.strValue(map.get("ENGINE"));

    JdbcMapping jdbcMapping = mappingForEngine(engineName);
    if (jdbcMapping != null) {
      PsiDirectory root = DjangoUtil.getProjectRoot(value);
      PyDataSourceConfiguration configuration = new PyDataSourceConfiguration(root) {
        @Override
        public String getOption(String key) {
          // Options come straight from this entry's dict, so getOption("HOST") reads its "HOST"
          // value; an absent key passes null to evaluatePath.
          return PyPathEvaluator.evaluatePath(map.get(key));
        }
      };
      jdbcMapping.createDataSource(value, "Django", name, configuration, builder);
    }
  }

  /**
   * Example: "django.db.backends.postgresql_psycopg2" is trimmed to "postgresql_psycopg2" and maps
   * to POSTGRES. A bare "mysql" has no prefix, stays as is and still matches. An unlisted name
   * such as "oracle" returns null, so callers make nothing.
   */
  private static JdbcMapping mappingForEngine(String engineName) {
    if (engineName == null) return null;
    engineName = StringUtil.trimStart(engineName, "django.db.backends.");
    return ourEngineMappings.get(engineName);
  }

  @Override
  public boolean isRelevantFile(@NotNull PsiFile file) {
    PyPsiUtils.assertValid(file);
    // A file outside any module is never relevant.
    final Module module = ModuleUtilCore.findModuleForPsiElement(file);
    if (module != null) {
      // Only the exact settings file of the file's module counts, so edits to any other Python
      // file do not trigger detection.
      return Comparing.equal(file.getVirtualFile(), DjangoUtil.getSettingsFile(module));
    }
    return false;
  }

  /**
   * Keys are backend suffixes after the prefix is removed; both PostgreSQL spellings share one
   * driver mapping.
   */
  private static final Map<String, JdbcMapping> ourEngineMappings =
    ImmutableMap.<String, JdbcMapping>builder()
      .put("postgresql", JdbcDriversMappings.POSTGRES)
      .put("postgresql_psycopg2", JdbcDriversMappings.POSTGRES)
      .put("mysql", JdbcDriversMappings.MYSQL)
      .put("sqlite3", JdbcDriversMappings.SQLITE)
      .build();
}
