// Stand-in for the IDE host's Database plug-in JdbcDriversMappings: the drivers a detected data source maps to; a
// mapping makes the data source's JDBC URL from the configuration's options (NAME, HOST, PORT).
package com.intellij.database.autoconfig;

import com.intellij.database.django.PyDataSourceConfiguration;
import com.intellij.psi.PsiElement;
import java.io.File;

public final class JdbcDriversMappings {
  public static final JdbcMapping POSTGRES = new JdbcMapping("postgresql", "5432");
  public static final JdbcMapping MYSQL = new JdbcMapping("mysql", "3306");
  public static final JdbcMapping SQLITE = new JdbcMapping("sqlite", null);

  private JdbcDriversMappings() {
  }

  public static final class JdbcMapping {
    private final String myScheme;
    private final String myDefaultPort;

    JdbcMapping(String scheme, String defaultPort) {
      myScheme = scheme;
      myDefaultPort = defaultPort;
    }

    public void createDataSource(PsiElement element, String source, String name, PyDataSourceConfiguration configuration,
                                 DataSourceDetector.Builder builder) {
      String database = configuration.getOption("NAME");
      if (myDefaultPort == null) {
        File file = database == null ? null : new File(database);
        if (file != null && !file.isAbsolute() && configuration.getRoot() != null) {
          file = new File(configuration.getRoot().getVirtualFile().getPath(), database);
        }
        builder.withDataSource(name, "jdbc:" + myScheme + ":" + (file == null ? "" : file.getPath()));
        return;
      }
      String host = configuration.getOption("HOST");
      String port = configuration.getOption("PORT");
      builder.withDataSource(name, "jdbc:" + myScheme + "://" + (host == null || host.isEmpty() ? "localhost" : host) + ":" +
                                   (port == null || port.isEmpty() ? myDefaultPort : port) + "/" + (database == null ? "" : database));
    }
  }
}
