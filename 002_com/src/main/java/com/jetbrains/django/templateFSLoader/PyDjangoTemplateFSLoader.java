package com.jetbrains.django.templateFSLoader;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFile;

import org.jetbrains.annotations.NotNull;

/**
 * API to the filesystem template loader configured in settings.py.
 * There are different implementations of this loader depending on the django version.
 * This is a base class
 */
public abstract class PyDjangoTemplateFSLoader {
  /**
   * The settings file this loader reads from; getGeneratorAndLevel also takes its project and
   * language level from it.
   */
  @NotNull protected final PyFile mySettingsPy;
  private String myLanguage;

  protected PyDjangoTemplateFSLoader(@NotNull PyFile settingsPy) {
    mySettingsPy = settingsPy;
  }

  // Which language templates are taken into account
  public abstract void setLanguage(@NotNull String language);

  @NotNull
  public static PyDjangoTemplateFSLoader getForSettings(@NotNull PyFile settingsPy) {
    // If no model API can be created for the settings, the newer loader is chosen; otherwise it is
    // chosen only when the Django package meets the at-least-1.8 requirement.
    DjangoModelApi djangoModelApi = DjangoModelApi.create(settingsPy);
    return getForSettings(settingsPy,
                          djangoModelApi == null ||
                          djangoModelApi.isDjangoPackageMatches(DjangoCoreUtil.createRequirementAtLeast(1, 8), true));
  }

  @NotNull
  public static PyDjangoTemplateFSLoader getForSettings(@NotNull PyFile settingsPy, boolean prefer8) {

    PyDjangoTemplateFSLoader fsTemplateLoader;
    if (prefer8) {
      fsTemplateLoader = new DjangoTemplateFSLoader8(settingsPy);
    } else {
      fsTemplateLoader = new DjangoTemplateFSLoaderPre8(settingsPy);
    }

    return fsTemplateLoader;
  }

  public abstract void setFolder(@NotNull String folder);

  @NotNull
  protected Pair<LanguageLevel, PyElementGenerator> getGeneratorAndLevel() {
    final Project project = mySettingsPy.getProject();
    final PyElementGenerator elementGenerator = PyElementGenerator.getInstance(project);
    final LanguageLevel languageLevel = LanguageLevel.forElement(mySettingsPy);

    return Pair.create(languageLevel, elementGenerator);
  }

  public abstract boolean isInTemplatesDirsList(@NotNull PsiElement element);
}
