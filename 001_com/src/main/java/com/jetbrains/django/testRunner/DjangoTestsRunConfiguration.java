/*
 * Holds one Django test run's settings (target, custom settings file, extra options and their
 * on/off switches) on top of the common Python test settings of the base class. getState checks
 * the module and, if enabled, the custom settings file before handing off to
 * DjangoTestsCommandLineState. readExternal and writeExternal persist the five fields as named XML
 * fields after the base class has handled its own. getTestSpec turns a test location back into a
 * target string, using the same DjangoTestUtil builders as the producer.
 */
package com.jetbrains.django.testRunner;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.DjangoRunnerUtilsKt;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.testing.AbstractPythonTestRunConfiguration;
import com.jetbrains.python.testing.PyPsiLocationWithFixedClass;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTestsRunConfiguration extends AbstractPythonTestRunConfiguration<DjangoTestsRunConfiguration> {
  /**
   * Target string built by DjangoTestUtil from an app and an element. It stays null for the
   * root-directory configurations the producer creates.
   */
  private String myTarget;
  /**
   * Custom settings path. getState checks it only when useCustomSettings is true, and it is kept
   * even while that flag is off.
   */
  private String mySettingsFile;
  private boolean useCustomSettings;
  /**
   * Stored separately from myOptions, so the options text survives being switched off and on
   * again.
   */
  private boolean useOptions;
  private String myOptions;

  /**
   * XML field names used by readExternal and writeExternal; renaming one means values saved under
   * the old name are no longer found.
   */
  @NonNls private static final String TARGET_FIELD = "TARGET";
  @NonNls private static final String SETTINGS_FILE_FIELD = "SETTINGS_FILE";
  @NonNls private static final String CUSTOM_SETTINGS = "CUSTOM_SETTINGS";
  @NonNls private static final String OPTIONS = "OPTIONS";
  @NonNls private static final String USE_OPTIONS = "USE_OPTIONS";

  public String getDjangoOptions() { return myOptions; }

  public void setDjangoOptions(String options) { myOptions = options; }

  public DjangoTestsRunConfiguration(Project project, ConfigurationFactory factory) {
    super(project, factory, "Django");
    setUnbufferedEnv();
  }

  @Override
  protected SettingsEditor<DjangoTestsRunConfiguration> createConfigurationEditor() {
    //noinspection ThisEscapedInObjectConstruction
    return new DjangoTestsConfigurationEditor(this);
  }

  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {

    // A run without a module fails immediately with a user-facing message, before any settings
    // file is checked.
    final Module module = getModule();
    if (module == null) {
      throw new ExecutionException(DjangoBundle.message("django.dialog.message.no.module.provided"));
    }
    // The custom settings file must resolve through DjangoUtil for this module. The error message
    // quotes the raw mySettingsFile text so the user sees which path failed.
    if (useCustomSettings()) {
      if (DjangoUtil.getCustomTestSettingsFile(module, this) == null) {
        throw new ExecutionException(DjangoBundle.message("django.dialog.message.custom.settings.enabled.but.cant.resolve", mySettingsFile));
      }
    }
    return new DjangoTestsCommandLineState(this, env);
  }

  public boolean isUseOptions() {
    return useOptions;
  }

  public void setUseOptions(boolean use) {
    useOptions = use;
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // Base checks run first. A missing module, or a module without a Django facet, is then passed
    // to reportNoDjangoOnModule for the project.
    super.checkConfiguration();
    Module module = getConfigurationModule().getModule();
    if (module == null || !DjangoFacet.isPresent(module)) {
      DjangoRunnerUtilsKt.reportNoDjangoOnModule(getProject());
    }
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    // Base fields are read first. Each flag goes through Boolean.parseBoolean, so an absent or
    // malformed value reads back as false.
    super.readExternal(element);
    myTarget = JDOMExternalizerUtil.readField(element, TARGET_FIELD);
    mySettingsFile = JDOMExternalizerUtil.readField(element, SETTINGS_FILE_FIELD);
    useCustomSettings = Boolean.parseBoolean(JDOMExternalizerUtil.readField(element, CUSTOM_SETTINGS));
    myOptions = JDOMExternalizerUtil.readField(element, OPTIONS);
    useOptions = Boolean.parseBoolean(JDOMExternalizerUtil.readField(element, USE_OPTIONS));
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    // Flags are written as "true" or "false" text so that readExternal's parseBoolean round-trips
    // them. Fields are looked up by name, so the write order need not match the read order.
    super.writeExternal(element);
    JDOMExternalizerUtil.writeField(element, TARGET_FIELD, myTarget);
    JDOMExternalizerUtil.writeField(element, SETTINGS_FILE_FIELD, mySettingsFile);
    JDOMExternalizerUtil.writeField(element, CUSTOM_SETTINGS, String.valueOf(useCustomSettings));
    JDOMExternalizerUtil.writeField(element, USE_OPTIONS, String.valueOf(useOptions));
    JDOMExternalizerUtil.writeField(element, OPTIONS, myOptions);
  }

  public boolean useCustomSettings() {
    return useCustomSettings;
  }

  public void useCustomSettings(boolean useCustomSettings) {
    this.useCustomSettings = useCustomSettings;
  }

  public String getTarget() {
    return myTarget;
  }

  public void setTarget(String target) {
    myTarget = target;
  }

  @NlsSafe
  public String getSettingsFile() {
    return mySettingsFile;
  }

  public void setSettingsFile(final String s) {
    mySettingsFile = s;
  }

  /**
   * Rebuilds a target for a failed test, or returns null when the location has no module. The app
   * name may be null and is passed on as is. A PyPsiLocationWithFixedClass also supplies its fixed
   * class to the four-argument builder; any other location uses the same three-argument builder as
   * the producer.
   */
  @Nullable
  @Override
  public String getTestSpec(@NotNull Location<?> location, @NotNull AbstractTestProxy failedTest) {
    Module module = location.getModule();
    if (module == null) return null;
    PsiElement testElement = location.getPsiElement();
    String appName = DjangoTestUtil.getAppNameForLocation(module, testElement);

    return location instanceof PyPsiLocationWithFixedClass ? DjangoTestUtil
      .buildTargetFromLocation(module, appName, ((PyPsiLocationWithFixedClass)location).getFixedClass(), testElement) : DjangoTestUtil
      .buildTargetFromLocation(module, appName, testElement);
  }
}
