/*
 * Resolves Django application names through AppConfig subclasses and builds references for
 * application entries. getAppReferences chooses references to config classes or to packages,
 * depending on whether the module's Django meets the minimum version that supports config classes;
 * no module or an invalid Django setup gives no references. A name lookup resolves a dotted entry
 * first as a top-level class, and otherwise as a module or package whose default_app_config string
 * names the class. It then reads that class's constant name attribute. The public lookup runs
 * under a read action so that it can read PSI.
 */
package com.jetbrains.django.model.applications;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.ref.DjangoItemReferenceSet;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.PyNames;
import com.jetbrains.python.packaging.PyRequirement;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.containers.ContainerUtil.find;
import static com.jetbrains.extensions.python.PyClassExtKt.inherits;
import static com.jetbrains.python.psi.PyUtil.as;
import static com.jetbrains.python.psi.resolve.PyResolveImportUtil.fromModule;
import static com.jetbrains.python.psi.resolve.PyResolveImportUtil.resolveQualifiedName;
import static com.jetbrains.python.psi.resolve.PyResolveImportUtil.resolveTopLevelMember;

/**
 * Since Django 1.7 app can be configured by a special app config class
 */
public final class DjangoAppConfigClassUtil {

  /**
   * Top-level attribute in an application package whose string value is the dotted name of its
   * config class.
   */
  @NonNls private static final String DEFAULT_APP_CONFIG = "default_app_config";

  /**
   * Config classes are recognised only when the module's Django version is at least 1.7.
   */
  private static final PyRequirement MIN_APP_CFG_SPR_VER = DjangoCoreUtil.createRequirementAtLeast(1, 7);
  private static final String APPLICATION_NAME_FIELD = "name";

  @SuppressWarnings("unused")
  private DjangoAppConfigClassUtil() {
  }

  public static PsiReference[] getAppReferences(@NotNull final PsiElement element) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) {
      return PsiReference.EMPTY_ARRAY;
    }

    // Three outcomes: null means the Django setup could not be read, true means entries name
    // config classes, and false means entries name packages.
    final Boolean supportApplicationConfig = supportApplicationConfig(module);
    if (supportApplicationConfig == null) {
      return PsiReference.EMPTY_ARRAY;
    }

    return supportApplicationConfig ? DjangoItemReferenceSet.createClassesReferenceSet(element).getAllReferences() :
           createPackageReferences(element);
  }

  @NotNull
  static PsiReference [] createPackageReferences(@NotNull final PsiElement element) {
    return DjangoItemReferenceSet.createPackagesReferenceSet(element).getAllReferences();
  }

  @Nullable
  private static Boolean supportApplicationConfig(@NotNull final Module module) {
    final DjangoModelApi api = DjangoModelApi.create(module);
    if (api == null) {
      //the django config is invalid, don't do anything
      return null;
    }
    return api.isDjangoPackageMatches(MIN_APP_CFG_SPR_VER);
  }

  @Nullable
  public static String getApplicationNameByConfigClassName(@NotNull final Module djangoModule,
                                                     @NotNull final String nameFromInstalledApps) {

    return ReadAction.compute(
      () -> getApplicationNameByConfigClassNameInternal(djangoModule, nameFromInstalledApps));
  }

  @Nullable
  private static String getApplicationNameByConfigClassNameInternal(@NotNull final Module djangoModule,
                                                      @NotNull final String nameFromInstalledApps) {
    PyPsiUtils.assertValid(djangoModule);
    // The entry may name a class, for example "polls.apps.PollsConfig", or a package such as
    // "polls"; getAppConfigClassFromQName tries both.
    final QualifiedName qNameFromInstalledApps = QualifiedName.fromDottedString(nameFromInstalledApps);
    final PyClass appConfig = getAppConfigClassFromQName(djangoModule, qNameFromInstalledApps);
    PyPsiUtils.assertValid(appConfig);
    if (appConfig == null) {
      return null;
    }
    return getApplicationNameFromConfigClass(appConfig);
  }

  @Nullable
  private static String getApplicationNameFromConfigClass(@NotNull final PyClass appConfig) {
    // A class that does not inherit AppConfig gives null, even when it has a name attribute.
    if (!isConfigClass(appConfig)) return null;
    // Passing true lets a name attribute inherited from a base class count.
    final PyTargetExpression appNameAttr = appConfig.findClassAttribute(APPLICATION_NAME_FIELD, true, null);
    if (appNameAttr == null) return null;
    PyPsiUtils.assertValid(appNameAttr);
    final PyExpression value = appNameAttr.findAssignedValue();
    // The assigned value must evaluate to a constant string; otherwise the result is null.
    return PyEvaluator.evaluate(value, String.class);
  }

  @Nullable
  private static PyClass getAppConfigClassFromQName(@NotNull final Module djangoModule,
                                                    @NotNull final QualifiedName qNameFromInstalledApps) {
    PyPsiUtils.assertValid(djangoModule);

    final PyQualifiedNameResolveContext context = fromModule(djangoModule);
    // First attempt: the entry itself names a top-level class, such as "polls.apps.PollsConfig".
    final PyClass appConfig = as(resolveTopLevelMember(qNameFromInstalledApps, context), PyClass.class);
    PyUtil.verboseOnly(() -> PyPsiUtils.assertValid(appConfig));
    if (appConfig != null) {
      return appConfig;
    }

    // Second attempt: the entry names a module or package, and only the first resolve result is
    // used; for a directory, its __init__.py is read.
    final List<PsiElement> resolveResult = resolveQualifiedName(qNameFromInstalledApps, context);
    final PsiElement element = !resolveResult.isEmpty() ? resolveResult.get(0) : null;
    PyUtil.verboseOnly(() -> PyPsiUtils.assertValid(element));
    PyFile pyFile = null;
    if (element instanceof PyFile) {
      pyFile = (PyFile) element;
    }
    else if (element instanceof PsiDirectory) {
      pyFile = as(((PsiDirectory) element).findFile(PyNames.INIT_DOT_PY), PyFile.class);
    }
    if (pyFile == null) {
      return null;
    }
    // For example, default_app_config = "polls.apps.PollsConfig" in polls/__init__.py, which is
    // then resolved once as a top-level class, with no further indirection.
    final PyTargetExpression defaultAppConfigAttr = pyFile.findTopLevelAttribute(DEFAULT_APP_CONFIG);
    if (defaultAppConfigAttr == null) {
      return null;
    }
    final String appConfigClassQName = PyEvaluator.evaluate(defaultAppConfigAttr.findAssignedValue(), String.class);
    if (appConfigClassQName == null) {
      return null;
    }
    final PyClass result = as(resolveTopLevelMember(QualifiedName.fromDottedString(appConfigClassQName), context), PyClass.class);
    PyUtil.verboseOnly(() -> PyPsiUtils.assertValid(result));
    return result;
  }

  @Nullable
  public static String getApplicationNameFromApplicationRootFolder(@NotNull final PsiDirectory psiDirectory) {
    // Only apps.py directly in this directory is read, and the first top-level class that inherits
    // AppConfig decides the name.
    final PyFile pyFile = as(psiDirectory.findFile("apps.py"), PyFile.class);

    if (pyFile == null) return null;

    final PyClass configClass = find(pyFile.getTopLevelClasses(), item -> isConfigClass(item));
    if (configClass != null) return getApplicationNameFromConfigClass(configClass);

    return null;
  }

  private static boolean isConfigClass(@NotNull final PyClass config) {
    PyUtil.verboseOnly(() -> PyPsiUtils.assertValid(config));
    return inherits(config, null, DjangoFQNamesProvider.APP_CONFIG);
  }

  static boolean isDjangoAppConfig(@NotNull final PyTargetExpression attribute) {
    // The cheap name test runs before walking the ancestors.
    if (!DEFAULT_APP_CONFIG.equals(attribute.getName())) {
      return false;
    }
    // only assignments at the top level of a file count
    return new PsiQuery<>(attribute).ancestors(PyAssignmentStatement.class).filter(o -> o.getParent() instanceof PyFile).exists();
  }

  static boolean isNameAttribute(@NotNull final PyTargetExpression attribute) {
    final PyClass aClass = attribute.getContainingClass();
    // Matches only a name attribute declared in a class that inherits AppConfig.
    return APPLICATION_NAME_FIELD.equals(attribute.getName()) && aClass != null && isConfigClass(aClass);
  }
}
