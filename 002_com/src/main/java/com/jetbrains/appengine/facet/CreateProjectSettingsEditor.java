/*
 * Shows the App Engine options as label and field pairs. When support is added to a module, it
 * turns the entered values into an AppEngineWizardSettingsHolder. The holder goes to the provider
 * before the base class's addSupport runs, so the provider already has the settings when the facet
 * is set up. Setting the SDK folder on the holder also makes it the default for the next such
 * page.
 */
package com.jetbrains.appengine.facet;

import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.appengine.ui.AppEngineBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.GridLayout;

/**
 * The App Engine page of the new-project wizard / "Add Framework Support": SDK folder, application id, the
 * third-party library the project starts from (none: a plain webapp; Django; Flask) and a templates folder. Adding
 * support hands what was entered to the provider before the facet is made.
 */
public class CreateProjectSettingsEditor extends FrameworkSupportConfigurableBase {
  /**
   * The first combo entry. Choosing it gives a null library.
   */
  private static final String NO_LIBRARY = "None";

  private final AppEngineFacetSupportProvider myProvider;
  /**
   * With zero rows and two columns, each label and its field fill one row, in the order they are
   * added.
   */
  private final JPanel myPanel = new JPanel(new GridLayout(0, 2));
  /**
   * Pre-filled with the SDK folder last given to any holder, or empty if there is none.
   */
  private final JTextField mySdkFolder = new JTextField(StringUtil.notNullize(AppEngineWizardSettingsHolder.getDefaultAppEngineSdkFolder()));
  private final JTextField myApplicationId = new JTextField();
  private final JComboBox<String> myThirdPartyLib = new JComboBox<>(new String[]{NO_LIBRARY, "Django", "Flask"});
  private final JTextField myTemplatesFolder = new JTextField("templates");

  public CreateProjectSettingsEditor(AppEngineFacetSupportProvider provider, FrameworkSupportModel model) {
    super(provider, model);
    myProvider = provider;
    myPanel.add(new JLabel(AppEngineBundle.message("app-engine-sdk") + ":"));
    myPanel.add(mySdkFolder);
    myPanel.add(new JLabel("Application id:"));
    myPanel.add(myApplicationId);
    myPanel.add(new JLabel("Library:"));
    myPanel.add(myThirdPartyLib);
    myPanel.add(new JLabel("Templates folder:"));
    myPanel.add(myTemplatesFolder);
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myPanel;
  }

  @Override
  public void addSupport(@NotNull Module module, @NotNull ModifiableRootModel rootModel, @Nullable Library library) {
    final AppEngineWizardSettingsHolder settings = new AppEngineWizardSettingsHolder();
    settings.setAppEngineSdkFolder(mySdkFolder.getText().trim());
    final String applicationId = myApplicationId.getText().trim();
    // A blank id falls back to the module name. For example, a module "guestbook" with an empty
    // field gets the id "guestbook".
    settings.setApplicationId(applicationId.isEmpty() ? module.getName() : applicationId);
    settings.setProjectName(module.getProject().getName());
    final String lib = (String)myThirdPartyLib.getSelectedItem();
    // "None" becomes null, matching the holder's rule that null means a plain webapp.
    settings.setThirdPartyLib(NO_LIBRARY.equals(lib) ? null : lib);
    // nullize turns an empty trimmed text into null, so clearing the field gives no templates
    // folder at all.
    settings.setTemplatesFolder(StringUtil.nullize(myTemplatesFolder.getText().trim()));
    myProvider.setSettingsHolder(settings);
    super.addSupport(module, rootModel, library);
  }
}
