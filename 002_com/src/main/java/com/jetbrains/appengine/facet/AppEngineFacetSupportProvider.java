/*
 * Adds App Engine support to a Python module through the framework-support wizard. The wizard's
 * settings holder is handed in through setSettingsHolder and must be set before setupConfiguration
 * or onFacetCreated runs, since both read it without a check. setupConfiguration fills the facet's
 * root and SDK folder; onFacetCreated then, if the module's SDK is a Python SDK, generates project
 * files and the templates directory and schedules library setup and a run configuration for after
 * project initialization. Without a Python SDK it only shows a message.
 */
package com.jetbrains.appengine.facet;

import com.intellij.facet.ui.FacetBasedFrameworkSupportProvider;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.ide.util.frameworkSupport.FrameworkVersion;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.appengine.run.AppEngineServerRunConfigurationType;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.appengine.util.AppEngineProjectCreator;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.django.util.ModuleUtil;
import com.jetbrains.python.PythonModuleTypeBase;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class AppEngineFacetSupportProvider extends FacetBasedFrameworkSupportProvider<AppEngineFacet> {
  /**
   * Null until setSettingsHolder is called.
   */
  private AppEngineWizardSettingsHolder mySettingsHolder;

  public AppEngineFacetSupportProvider() {
    super(AppEngineFacetType.getInstance());
  }

  @Override
  protected void setupConfiguration(AppEngineFacet facet, ModifiableRootModel modifiableRootModel, FrameworkVersion version) {
    // Assumes the module has at least one content root; the first one becomes the project root.
    facet.getConfiguration().setProjectRoot(ModuleUtil.getFirstContentRoot(modifiableRootModel).getPath());
    facet.getConfiguration().setSdkFolder(mySettingsHolder.getAppEngineSdkFolder());
  }

  @Override
  public boolean isEnabledForModuleType(@NotNull ModuleType moduleType) {
    // Accepts only the exact shared Python module type instance, unlike
    // AppEngineFacetType.isSuitableModuleType, which accepts any PythonModuleTypeBase.
    return moduleType.equals(PythonModuleTypeBase.getInstance());
  }

  @NotNull
  @Override
  public FrameworkSupportConfigurableBase createConfigurable(@NotNull FrameworkSupportModel model) {
    return new CreateProjectSettingsEditor(this, model);
  }

  @Override
  protected void onFacetCreated(AppEngineFacet appEngineFacet, ModifiableRootModel modifiableRootModel, FrameworkVersion version) {
    super.onFacetCreated(appEngineFacet, modifiableRootModel, version);
    Sdk sdk = modifiableRootModel.getSdk();
    // With no SDK or a non-Python SDK nothing is generated or registered.
    if (sdk != null && sdk.getSdkType() instanceof PythonSdkType) {
      final VirtualFile projectDir = ModuleUtil.getFirstContentRoot(modifiableRootModel);
      try {
        AppEngineProjectCreator.createProject(projectDir, mySettingsHolder);
        final String templatesFolder = mySettingsHolder.getTemplatesFolder();
        // The templates folder is relative to the project directory; for example "templates" under
        // root "/p" becomes "/p" + separator + "templates".
        if (templatesFolder != null) {
          VfsUtil.createDirectoryIfMissing(projectDir.getPath() + File.separator + templatesFolder);
        }
      }
      catch (IOException e) {
        Messages.showInfoMessage(AppEngineBundle.message("facet-wizard-error.create-templates"),
                                 AppEngineBundle.message("project-create-error"));
      }
      final Module module = modifiableRootModel.getModule();
      // The runnable reads the holder's SDK folder when it runs, not when it is scheduled.
      StartupManager.getInstance(modifiableRootModel.getProject()).runWhenProjectIsInitialized(() -> {
        AppEngineUtil.initAppEngineModuleLibrary(module, null, mySettingsHolder.getAppEngineSdkFolder(), projectDir.getPath());
        PyRunConfigurationFactory.getInstance().createRunConfiguration(module, AppEngineServerRunConfigurationType.getInstance().getConfigurationFactory());
      });
    }
    else {
      Messages.showInfoMessage(AppEngineBundle.message("facet-wizard-error.no-python-sdk"),
                               AppEngineBundle.message("project-create-error"));
    }
  }

  void setSettingsHolder(AppEngineWizardSettingsHolder settingsHolder) {
    mySettingsHolder = settingsHolder;
  }
}
