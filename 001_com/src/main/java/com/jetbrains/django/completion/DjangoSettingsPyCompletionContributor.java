/*
 * Suggests fixed values for two Django settings: log level names for a "level" entry under
 * LOGGING, and database backend module paths for an "ENGINE" entry under DATABASES. Each pattern
 * comes from DjangoPsiUtil.valueInsideDictPattern, built from the key name and the setting name.
 * Each provider first checks that the Django facet is present, then adds its constant strings.
 */
package com.jetbrains.django.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoPsiUtil;

import org.jetbrains.annotations.NotNull;

public class DjangoSettingsPyCompletionContributor extends CompletionContributor implements DumbAware {
  private static final PsiElementPattern.Capture<PsiElement> LOG_LEVEL_PATTERN = DjangoPsiUtil.valueInsideDictPattern("level", "LOGGING");
  private static final PsiElementPattern.Capture<PsiElement> DB_ENGINE_PATTERN = DjangoPsiUtil.valueInsideDictPattern("ENGINE", "DATABASES");

  private static final String[] LOG_LEVELS = {"DEBUG", "INFO", "WARNING", "ERROR", "CRITICAL"};
  /**
   * These are short backend names only; the ENGINE provider prefixes each one to form a module
   * path.
   */
  private static final String[] DB_ENGINES = {"postgresql_psycopg2", "postgresql", "mysql", "sqlite3", "oracle"};

  public DjangoSettingsPyCompletionContributor() {
    extend(CompletionType.BASIC, LOG_LEVEL_PATTERN, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        // The patterns can match in projects without Django, so each provider does nothing unless
        // the facet is present.
        if (!DjangoFacet.isPresent(parameters.getPosition())) return;
        for (String level : LOG_LEVELS) {
          result.addElement(LookupElementBuilder.create(level));
        }
      }
    });

    extend(CompletionType.BASIC, DB_ENGINE_PATTERN, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        if (!DjangoFacet.isPresent(parameters.getPosition())) return;
        for (String engine : DB_ENGINES) {
          // Builds the full value, for example "sqlite3" becomes "django.db.backends.sqlite3",
          // which is the form the ENGINE setting expects.
          result.addElement(LookupElementBuilder.create("django.db.backends." + engine));
        }
      }
    });
  }
}
