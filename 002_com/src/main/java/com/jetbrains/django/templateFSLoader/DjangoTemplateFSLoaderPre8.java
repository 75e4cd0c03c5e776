/*
 * Edits Django settings files that configure templates through the older TEMPLATE_DIRS and
 * TEMPLATE_LOADERS variables. Setting the language adds a TEMPLATE_LOADERS assignment through the
 * PSI inside a write command. Setting the folder works on the file on disk: it reads the lines and
 * adds a TEMPLATE_DIRS assignment only when the marker text is absent. getFolders evaluates the
 * file statically to read TEMPLATE_DIRS.
 */
package com.jetbrains.django.templateFSLoader;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.util.DjangoFileUtil;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.impl.blockEvaluator.PyBlockEvaluator;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Django 1.7- filesystem loader, i.e. settings without TEMPLATES variable
 */
@SuppressWarnings("ConstantConditions")
public final class DjangoTemplateFSLoaderPre8 extends PyDjangoTemplateFSLoader {


  /**
   * The match is exact text, spacing included, so TEMPLATE_DIRS=( or TEMPLATE_DIRS = [ does not
   * count as already set.
   */
  private static final String SETTINGS_TEMPLATE_START = "TEMPLATE_DIRS = (";

  /**
   * @param settingsPy settings.py file to work with
   */
  DjangoTemplateFSLoaderPre8(@NotNull final PyFile settingsPy) {
    super(settingsPy);
  }

  @Override
  public void setLanguage(@NotNull final String language) {
    if (Objects.equals(language, "Jinja2")) {
      final Pair<LanguageLevel, PyElementGenerator> generatorAndLevel = getGeneratorAndLevel();
      // The statement is added to the end of the file, so at module level it takes effect after
      // any earlier TEMPLATE_LOADERS assignment.
      WriteCommandAction.runWriteCommandAction(
        mySettingsPy.getProject(),
        () ->
          mySettingsPy.add(
            generatorAndLevel.second.createFromText(
              generatorAndLevel.first, PyElement.class,
              "TEMPLATE_LOADERS = ('django_jinja.loaders.AppLoader','django_jinja.loaders.FileSystemLoader')")
          )
      );
    }
  }

  /**
   * Get template folders from settings or empty list if none
   *
   * @return folders where templates are
   */
  @NotNull
  public static List<String> getFolders(@NotNull final PyFile settingsPy) {
    final PyBlockEvaluator evaluator = new PyBlockEvaluator(); // Evaluate settings file
    // Only TEMPLATE_DIRS is tracked, and the whole file is evaluated before its value is read.
    evaluator.trackDeclarations("TEMPLATE_DIRS");
    evaluator.evaluate(settingsPy);
    final List<String> result = evaluator.getValueAsList("TEMPLATE_DIRS");
    // When no list value is found, the result is an empty list rather than null.
    return result != null ? result : Collections.emptyList();
  }

  @Override
  public void setFolder(@NotNull final String folder) {
    final VirtualFile settings = mySettingsPy.getVirtualFile();
    try {
      // The lines are joined without separators, and the check runs on that one string.
      final boolean templateDirsAlreadySet = StringUtil.join(DjangoFileUtil.readFileLines(settings.getPath()), "").contains(
        SETTINGS_TEMPLATE_START);
      if (!templateDirsAlreadySet) {
        // folder is written as Python source: the folder 'templates' gives TEMPLATE_DIRS =
        // ('templates',), and the trailing comma keeps a single item a tuple.
        DjangoFileUtil.add(settings.getPath(), "TEMPLATE_DIRS" + String.format(" = (%s,)\n", folder));
      }
    }
    catch (IOException ignored) {
    }
  }

  @Override
  public boolean isInTemplatesDirsList(@NotNull PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "TEMPLATE_DIRS");
  }
}
