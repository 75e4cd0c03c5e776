/*
 * Adds Django support to Python modules in the framework-support wizard. createConfigurable gives
 * the wizard an editor built around this provider, and setSettingsHolder must be called before
 * onFacetCreated, which reads the SDK, template folder and template language from the holder. With
 * a Python SDK, onFacetCreated sets template folders and language at once and defers both project
 * generation and the Django server run configuration until the project is initialized. Without one
 * it only shows an info message.
 */
package com.jetbrains.django.facet;

import com.intellij.execution.ExecutionException;
import com.intellij.facet.ui.FacetBasedFrameworkSupportProvider;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.ide.util.frameworkSupport.FrameworkVersion;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.model.DjangoProjectCreatorAndConfigurator;
import com.jetbrains.django.run.DjangoServerRunConfigurationType;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.ModuleUtil;
import com.jetbrains.python.PythonModuleTypeBase;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;
import com.jetbrains.python.templateLanguages.TemplatesService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoFacetSupportProvider extends FacetBasedFrameworkSupportProvider<DjangoFacet> {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.django.facet.DjangoFacetSupportProvider");
  /**
   * Null until setSettingsHolder is called; onFacetCreated uses it only in the Python SDK branch.
   */
  private DjangoWizardSettingsHolder mySettingsHolder;

  public DjangoFacetSupportProvider() {
    super(DjangoFacetType.getInstance());
  }


  /**
   * Left empty because all setup happens in onFacetCreated.
   */
  @Override
  protected void setupConfiguration(DjangoFacet facet, ModifiableRootModel modifiableRootModel, FrameworkVersion frameworkVersion) {
  }

  private static VirtualFile getContentRoot(@NotNull ModifiableRootModel modifiableRootModel) {
    return ModuleUtil.getFirstContentRoot(modifiableRootModel);
  }


  @Override
  public boolean isEnabledForModuleType(@NotNull ModuleType moduleType) {
    // Uses equality with one instance, while DjangoFacetType.isSuitableModuleType accepts any
    // PythonModuleTypeBase through instanceof.
    return moduleType.equals(PythonModuleTypeBase.getInstance());
  }

  @NotNull
  @Override
  public FrameworkSupportConfigurableBase createConfigurable(@NotNull FrameworkSupportModel model) {
    return new CreateProjectSettingsEditor(this, model);
  }

  @Nullable
  static String getDjangoPath(@Nullable Sdk sdk, @Nullable String customSdkFolder) {
    if (customSdkFolder != null) {
      return customSdkFolder;
    }
    return DjangoUtil.getDjangoPath(sdk);
  }

  @Override
  protected void onFacetCreated(DjangoFacet facet, ModifiableRootModel rootModel, FrameworkVersion version) {
    super.onFacetCreated(facet, rootModel, version);
    final Sdk sdk = rootModel.getSdk();
    // A missing or non-Python SDK skips all facet setup and goes to the message branch.
    if (sdk != null && sdk.getSdkType() instanceof PythonSdkType) {
      // The SDK is stored in the holder before the deferred task reads the holder.
      mySettingsHolder.setSdk(sdk);
      final String templatesFolderPath = mySettingsHolder.getTemplatesFolder();
      // The first content root is captured now and used both by the deferred project creation and
      // by the template folder lookup below.
      final VirtualFile contentRoot = getContentRoot(rootModel);
      // Project creation waits until the project is initialized; it runs outside a write action,
      // which createProject refuses. Failures are logged, not rethrown.
      StartupManager.getInstance(facet.getModule().getProject()).runWhenProjectIsInitialized(
        () -> {
          try {
            DjangoProjectCreatorAndConfigurator.createProject(contentRoot, sdk, mySettingsHolder, facet.getModule(), null);
          }
          catch (ExecutionException e) {
            LOG.error("Error creating Django Facet", e);
          }
        });
      // Unlike project creation, template settings are applied immediately rather than on
      // initialization.
      final Module module = rootModel.getModule();
      final TemplatesService service = TemplatesService.getInstance(module);
      if (!StringUtil.isEmptyOrSpaces(templatesFolderPath)) {
        // The folder is looked up only as a direct child of the content root; if no such child
        // exists, the template folders are left untouched.
        final VirtualFile templatesFolder = contentRoot.findChild(templatesFolderPath);
        if (templatesFolder != null) {
          service.setTemplateFolders(templatesFolder);
        }
      }
      final PythonTemplateLanguage templateLanguage = mySettingsHolder.getTemplateLanguage();
      // With no language chosen in the wizard, "Django" is used.
      service.setTemplateLanguage(templateLanguage == null ? "Django" : templateLanguage.getTemplateLanguageName());
      // This second deferred task is queued after the project-creation task, so the run
      // configuration is requested after creation has been scheduled.
      StartupManager.getInstance(rootModel.getProject()).runWhenProjectIsInitialized(() -> PyRunConfigurationFactory.getInstance()
        .createRunConfiguration(module, DjangoServerRunConfigurationType.getInstance().getDjangoFactory()));
    }
    else {
      Messages.showInfoMessage(DjangoBundle.message("need-python-sdk"), DjangoBundle.message("project-create-error"));
    }
  }

  void setSettingsHolder(DjangoWizardSettingsHolder settingsHolder) {
    mySettingsHolder = settingsHolder;
  }
}
