package com.jetbrains.django.ui;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.ui.GuiUtils;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.ui.IdeaDialog;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

public class CreateTemplateDialog extends IdeaDialog {
  private JCheckBox myCreateTemplateCheckBox;

  private JTextField myTemplateNameField;
  private final DjangoTemplateFileFactory myTemplateFileFactory;
  private final PsiElement myElement;
  private List<VirtualFile> myTemplateFolders;
  private final Project myProject;
  private boolean myTemplateNameEditable;
  private JPanel myPanel;
  private JComboBox myTemplateRootComboBox;
  private TextFieldWithBrowseButton myTemplateFolder;
  private JLabel myChooserLabel;
  private JLabel myComboLabel;

  public static DjangoTemplateFileFactory createTemplateFileFactory() {
    return DjangoTemplateFileFactory.acceptsRelativePath();
  }

  public CreateTemplateDialog(Project project, PsiElement element) {
    super(project);
    $$$setupUI$$$();
    myTemplateFileFactory = createTemplateFileFactory();
    myProject = project;
    myElement = element;
    setTitle("Create Template");
    initTemplateFolders();
    if (myTemplateFolders.isEmpty()) {
      FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, false, false, false);
      myTemplateFolder.addActionListener(
        new ComponentWithBrowseButton.BrowseFolderActionListener<>(DjangoBundle.message("select-template-folder"),
                                                                   DjangoBundle.message("select-template-folder-text"),
                                                                   myTemplateFolder, null, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT)
      );
      myTemplateFolder.setTextFieldPreferredWidth(50);
      myComboLabel.setVisible(false);
      myTemplateRootComboBox.setVisible(false);
    }
    else {
      myChooserLabel.setVisible(false);
      myTemplateFolder.setVisible(false);
    }
    myCreateTemplateCheckBox.setSelected(true);
    myCreateTemplateCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        enableCreateControls(myCreateTemplateCheckBox.isSelected());
      }
    });

    addUpdater(myTemplateNameField);
    addUpdater(myCreateTemplateCheckBox);
    addUpdater(myTemplateFolder.getTextField());
    init();
    initValidation();
  }

  public void setTemplateNameEditable(boolean isEditable) {
    myTemplateNameEditable = isEditable;
    myTemplateNameField.setEditable(isEditable);
  }

  private void initTemplateFolders() {
    Module module = ModuleUtilCore.findModuleForPsiElement(myElement);
    if (module != null) {
      myTemplateFolders =
        DjangoTemplateManager.getInstance(module).getTemplatesFolderList(true,
                                                                         myElement,
                                                                         true);
    }
    else {
      myTemplateFolders = Lists.newArrayList();
    }
    if (!myTemplateFolders.isEmpty()) {
      int maxLen = new Ordering<VirtualFile>() {
        @Override
        public int compare(@Nullable VirtualFile v1, @Nullable VirtualFile v2) {
          Integer first = (v1 != null ? v1.getPath() : "").length();
          int second = (v2 != null ? v2.getPath() : "").length();
          return first.compareTo(second);
        }
      }.max(myTemplateFolders).getPath().length();
      Dimension preferredSize = GuiUtils.getSizeByChars(maxLen, myTemplateRootComboBox);
      myTemplateRootComboBox.setPreferredSize(new Dimension(preferredSize.width + 10, preferredSize.height));
    }
  }

  public void setShowCreateTemplateCheckBox(boolean isShowCreateTemplateCheckBox) {
    myCreateTemplateCheckBox.setVisible(isShowCreateTemplateCheckBox);
  }

  @Override
  protected JComponent createCenterPanel() {
    return myPanel;
  }

  public List<VirtualFile> getTemplateFolderList() {
    return myTemplateFolders;
  }

  private void enableCreateControls(boolean enable) {
    if (!myTemplateNameEditable) {
      myTemplateNameField.setEnabled(enable);
    }
    myTemplateFolder.setEnabled(enable);
    myTemplateRootComboBox.setEnabled(enable);
  }

  public void setTemplateName(String name) {
    myTemplateNameField.setText(FileUtil.toSystemDependentName(name));
  }

  @Nullable
  public String getTemplateName() {
    return myCreateTemplateCheckBox.isSelected() ? myTemplateNameField.getText() : null;
  }

  public boolean isCreateTemplate() {
    return myCreateTemplateCheckBox.isSelected();
  }

  public VirtualFile getSelectedTemplateRoot() {
    if (myTemplateFolders.isEmpty()) {
      return VirtualFileUtil.findFile(myTemplateFolder.getText());
    }
    else {
      return myTemplateFolders.get(myTemplateRootComboBox.getSelectedIndex());
    }
  }

  @Override
  public void show() {
    List<String> names = Lists.newArrayList();
    for (VirtualFile file : myTemplateFolders) {
      names.add(FileUtil.toSystemDependentName(file.getPath()));
    }
    for (String name : names) {
      myTemplateRootComboBox.addItem(name);
    }
    if (ApplicationManager.getApplication().isWriteAccessAllowed()) {
      throw new IllegalStateException("Shouldn't be shown under write action as it uses file chooser");
    }
    super.show();
  }

  public JComponent getPreferredFocusedComponent() {
    return myTemplateNameField;
  }

  @Override
  protected ValidationInfo doValidate() {
    if (myCreateTemplateCheckBox.isSelected()) {
      if (!myTemplateFileFactory.isValid(myTemplateNameField.getText())) {
        return new ValidationInfo("Template name is not valid", myTemplateNameField);
      }
      if (myTemplateFolders.isEmpty()) {
        if (StringUtil.isEmpty(myTemplateFolder.getText())) {
          return new ValidationInfo("Templates root is not specified", myTemplateFolder);
        }
        else if (!new File(myTemplateFolder.getText()).exists()) {
          return new ValidationInfo("Templates root folder doesn't exists", myTemplateFolder);
        }
      }
      else if (myTemplateRootComboBox.getSelectedIndex() < 0 || myTemplateRootComboBox.getSelectedIndex() >= myTemplateFolders.size()) {
        return new ValidationInfo("Template root selection is invalid");
      }
      String templateName = getTemplateName();
      if (isTemplateExists(getTemplatesFolder(), templateName)) {
        return new ValidationInfo("Template " + templateName + " already exists", myTemplateNameField);
      }
    }
    return super.doValidate();
  }

  private boolean isTemplateExists(PsiDirectory templatesFolder, String templateName) {
    if (templatesFolder != null && templateName != null) {
      return myTemplateFileFactory.exists(templatesFolder, templateName);
    }
    return false;
  }

  public DjangoTemplateFileFactory getTemplateFileFactory() {
    return myTemplateFileFactory;
  }

  public PsiDirectory getTemplatesFolder() {
    final VirtualFile templatesRoot = getSelectedTemplateRoot();
    return templatesRoot != null ? PsiManager.getInstance(myProject).findDirectory(templatesRoot) : null;
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myPanel = new JPanel();
    myPanel.setLayout(new GridLayoutManager(5, 3, new Insets(0, 0, 0, 0), -1, -1));
    final Spacer spacer1 = new Spacer();
    myPanel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                             GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                             GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    final JLabel label1 = new JLabel();
    this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("com/jetbrains/django/ui/Django").getString("template.path"));
    myPanel.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                            GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
    myTemplateNameField = new JTextField();
    myPanel.add(myTemplateNameField, new GridConstraints(1, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                         GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                         GridConstraints.SIZEPOLICY_FIXED, null,
                                                         new Dimension(150, -1), null, 0, false));
    myComboLabel = new JLabel();
    this.$$$loadLabelText$$$(myComboLabel, ResourceBundle.getBundle("com/jetbrains/django/ui/Django").getString("templates.root"));
    myPanel.add(myComboLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                  GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
    myCreateTemplateCheckBox = new JBCheckBox();
    myCreateTemplateCheckBox.setText("Create template");
    myPanel.add(myCreateTemplateCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                                                              GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    myTemplateRootComboBox = new ComboBox();
    myPanel.add(myTemplateRootComboBox, new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                            GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    myChooserLabel = new JLabel();
    this.$$$loadLabelText$$$(myChooserLabel, ResourceBundle.getBundle("com/jetbrains/django/ui/Django").getString("templates.root"));
    myPanel.add(myChooserLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                    GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
    myTemplateFolder = new TextFieldWithBrowseButton();
    myPanel.add(myTemplateFolder, new GridConstraints(3, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                      GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
