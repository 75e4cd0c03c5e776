/*
 * Builds the Django settings page of the new-project wizard: a panel with an error area,
 * validation that an SDK is chosen and contains Django, and a hand-off of the panel's settings to
 * the provider when support is added. The constructor builds the panel first, because validator
 * registration reads both panels. Validation reruns whenever Django is selected or unselected and
 * whenever a Python module builder reports an SDK change. mySdkFolder is set from outside and
 * feeds both the Django check and the saved settings.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.impl.ui.FacetErrorPanel;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModelAdapter;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportProvider;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.SourcePathsBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.libraries.Library;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.ModuleUtil;
import com.jetbrains.python.module.PythonModuleBuilder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateProjectSettingsEditor extends FrameworkSupportConfigurableBase {
  /**
   * Framework id used both to recognise the Django provider in listener events and to ask the
   * model whether Django is selected.
   */
  private static final String FACET_DJANGO = "facet:" + DjangoFacetType.getInstance().getStringId();
  private final DjangoFacetSupportProvider myProvider;
  private DjangoProjectCreateWizardPanel myPanel;
  private FacetErrorPanel myFacetErrorPanel;
  private String mySdkFolder;

  public CreateProjectSettingsEditor(DjangoFacetSupportProvider provider, FrameworkSupportModel model) {
    super(provider, model);
    myProvider = provider;

    // Must run before the next lines, since it sets myPanel and myFacetErrorPanel, which they
    // read.
    createPanel();
    FacetValidatorsManager validatorsManager = myFacetErrorPanel.getValidatorsManager();
    registerErrorMsgUpdater(validatorsManager);

    // Reacts only to the Django provider; on selection it also copies the module builder's name
    // into the panel's project name.
    myFrameworkSupportModel.addFrameworkListener(new FrameworkSupportModelAdapter() {
      @Override
      public void frameworkSelected(@NotNull FrameworkSupportProvider frameworkSupportProvider) {
        if (FACET_DJANGO.equals(frameworkSupportProvider.getId())) {
          validatorsManager.validate();
          ModuleBuilder builder = myFrameworkSupportModel.getModuleBuilder();
          if (builder != null) {
            myPanel.setProjectName(builder.getName());
          }
        }
      }

      @Override
      public void frameworkUnselected(@NotNull FrameworkSupportProvider frameworkSupportProvider) {
        if (FACET_DJANGO.equals(frameworkSupportProvider.getId())) {
          validatorsManager.validate();
        }
      }
    });
  }

  /**
   * Validates once right after registering, so the error area is filled from the start. SDK-change
   * revalidation is hooked only when the builder is a PythonModuleBuilder; other builders get no
   * such listener. Protected, so subclasses can change how validators are wired.
   */
  protected void registerErrorMsgUpdater(@NotNull FacetValidatorsManager validatorsManager) {
    validatorsManager.registerValidator(createSdkValidator());
    validatorsManager.validate();
    ModuleBuilder builder = myFrameworkSupportModel.getModuleBuilder();
    if (builder instanceof PythonModuleBuilder) {
      ((PythonModuleBuilder)builder).addSdkChangedListener(()-> validatorsManager.validate());
    }

    myPanel.registerValidators(validatorsManager);
  }

  private FacetEditorValidator createSdkValidator() {
    return new FacetEditorValidator() {
      @NotNull
      @Override
      public ValidationResult check() {
        // When Django is not selected the page reports OK, so it never blocks a wizard that does
        // not use Django.
        if (myFrameworkSupportModel.isFrameworkSelected(FACET_DJANGO)) {
          final Sdk sdk = ModuleUtil.getSdk(myFrameworkSupportModel);
          if (sdk == null) {
            // Checks run in order (missing SDK, then SDK without Django, then the panel's own
            // result), and the first failure is the one shown.
            return new ValidationResult(DjangoBundle.message("django.facet.wizard.error.no.skd"));
          }
          // mySdkFolder stays null until setSdkFolder is called, so the Django lookup may run with
          // a null folder.
          if (DjangoFacetSupportProvider.getDjangoPath(sdk, mySdkFolder) == null) {
            return new ValidationResult(DjangoBundle.message("django.facet.wizard.error.skd.without.django"));
          }
          return myPanel.getValidationResult();
        }
        return ValidationResult.OK;
      }
    };
  }

  private JPanel createErrorPanel() {
    myFacetErrorPanel = new FacetErrorPanel();
    JComponent errorPanelComponent = myFacetErrorPanel.getComponent();

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    JPanel panel = new JPanel();
    panel.setLayout(layout);

    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.gridy = 0;

    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.gridy = 1;

    // The error component is the only child, placed at the top-left of row 1 and stretched
    // horizontally.
    panel.add(errorPanelComponent, c);

    return panel;
  }

  @Nullable
  private String getContentRoot() {
    final ModuleBuilder builder = myFrameworkSupportModel.getModuleBuilder();
    if (builder instanceof SourcePathsBuilder) {
      return builder.getContentEntryPath();
    }
    return null;
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myPanel;
  }

  private void createPanel() {
    myPanel = new DjangoProjectCreateWizardPanel();
    // The error area is added with the BorderLayout.SOUTH constraint of the wizard panel.
    myPanel.add(createErrorPanel(), BorderLayout.SOUTH);
  }

  @Override
  public void addSupport(@NotNull Module module,
                         @NotNull ModifiableRootModel rootModel,
                         @Nullable final Library library) {
    // A fresh holder is made on each call and given to the provider before it is filled. The SDK
    // folder and the project's name are stored first, then the panel writes its own settings, all
    // before super.addSupport runs.
    final DjangoWizardSettingsHolder settingsHolder = new DjangoWizardSettingsHolder();
    myProvider.setSettingsHolder(settingsHolder);
    settingsHolder.setSdkFolder(mySdkFolder);
    settingsHolder.setProjectName(module.getProject().getName());
    myPanel.saveSettings(settingsHolder);
    super.addSupport(module, rootModel, library);
  }

  public void setSdkFolder(final String sdkFolder) {
    // Read later by the SDK validator and by addSupport, so set it before either runs.
    this.mySdkFolder = sdkFolder;
  }

  public String getProjectName() {
    return myPanel.getProjectName();
  }
}
