/*
 * Completes two kinds of settings values in Django-enabled code: log level names where the pattern
 * built for key level of LOGGING matches, and database backend module paths where the pattern
 * built for key ENGINE of DATABASES matches. Each provider checks the Django facet first and then
 * adds its fixed list.
 */
package com.jetbrains.django.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoPsiUtil;

import org.jetbrains.annotations.NotNull;

public class DjangoSettingsPyCompletionContributor extends CompletionContributor {
  private static final PsiElementPattern.Capture<PsiElement> LOG_LEVEL_PATTERN = DjangoPsiUtil.valueInsideDictPattern("level", "LOGGING");
  private static final PsiElementPattern.Capture<PsiElement> DB_ENGINE_PATTERN = DjangoPsiUtil.valueInsideDictPattern("ENGINE", "DATABASES");
  private static final String[] LOG_LEVELS = new String[]{"DEBUG", "INFO", "WARNING", "ERROR", "CRITICAL"};
  /**
   * Short backend names; each is given the backend package prefix when offered.
   */
  private static final String[] DB_ENGINES = new String[]{"postgresql_psycopg2", "postgresql", "mysql", "sqlite3", "oracle"};

  public DjangoSettingsPyCompletionContributor() {
    extend(CompletionType.BASIC, LOG_LEVEL_PATTERN, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        // Without a Django facet for the element nothing is offered, even when the pattern
        // matches.
        if (!DjangoFacet.isPresent(parameters.getPosition())) {
          return;
        }
        for (String level : LOG_LEVELS) {
          result.addElement(LookupElementBuilder.create(level));
        }
      }
    });
    extend(CompletionType.BASIC, DB_ENGINE_PATTERN, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        if (!DjangoFacet.isPresent(parameters.getPosition())) {
          return;
        }
        for (String engine : DB_ENGINES) {
          // Each short name becomes a full module path, so sqlite3 is offered as
          // django.db.backends.sqlite3.
          result.addElement(LookupElementBuilder.create("django.db.backends." + engine));
        }

      }
    });
  }

}
