/*
 * Holds one module's App Engine settings and stores them as named fields of an XML element.
 * readExternal and writeExternal mirror each other key by key, with the password kept in encoded
 * form and decoded on read. Flags are written as "true" or "false" text; on read a missing field
 * leaves the first two flags false and the save-credentials flag true. The root folder may also be
 * held as a VirtualFile, which is never persisted and only overrides lookup of the stored path.
 * fromProjectDirectory builds a configuration for a newly detected project.
 */
package com.jetbrains.appengine.facet;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.PasswordUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.util.VirtualFileUtil;

import org.jdom.Element;

public class AppEngineFacetConfiguration implements FacetConfiguration {

  private static final String ATTR_ROOT_FOLDER = "rootFolder";
  private static final String ATTR_SDK_FOLDER = "sdkFolder";
  private static final String ATTR_TEMPLATES_FOLDER = "templatesFolder";
  private static final String ATTR_EMAIL = "email";
  private static final String ATTR_PASSWORD = "gp";
  /**
   * The value under this key is read into and written from myUsePassword.
   */
  private static final String ATTR_OAUTH2 = "oauth2";
  private static final String ATTR_DEPLOY_CONFIGURED = "deployConfigured";
  private static final String ATTR_SAVE_CREDENTIALS = "saveCredentials";

  private String myProjectRoot;
  private VirtualFile myProjectRootFolderFile;
  private String mySdkFolder;
  private String myTemplatesFolder;
  private String myEmail;
  private String myPassword;
  private boolean myUsePassword;
  private boolean mySaveCredentials;
  private boolean myDeployConfigured;

  public FacetEditorTab[] createEditorTabs(FacetEditorContext facetEditorContext, FacetValidatorsManager facetValidatorsManager) {
    return new FacetEditorTab[] {new AppEngineFacetTab(this)};
  }

  public void readExternal(Element element) throws InvalidDataException {
    myProjectRoot = JDOMExternalizerUtil.readField(element, ATTR_ROOT_FOLDER);
    mySdkFolder = JDOMExternalizerUtil.readField(element, ATTR_SDK_FOLDER);
    myTemplatesFolder = JDOMExternalizerUtil.readField(element, ATTR_TEMPLATES_FOLDER);
    myEmail = JDOMExternalizerUtil.readField(element, ATTR_EMAIL);
    final String passwordValue = JDOMExternalizerUtil.readField(element, ATTR_PASSWORD);
    // A missing field leaves the password null, and writeExternal then omits it again, so absence
    // survives a save and load.
    myPassword = passwordValue == null ? null : PasswordUtil.decodePassword(passwordValue);
    // Only the exact text "true" sets these flags; anything else, including a missing field, gives
    // false.
    myUsePassword = "true".equals(JDOMExternalizerUtil.readField(element, ATTR_OAUTH2));
    myDeployConfigured = "true".equals(JDOMExternalizerUtil.readField(element, ATTR_DEPLOY_CONFIGURED));
    // Inverted default: an element without this field, or with any value other than "false",
    // yields true.
    mySaveCredentials = !"false".equals(JDOMExternalizerUtil.readField(element, ATTR_SAVE_CREDENTIALS));
  }

  public void writeExternal(Element element) throws WriteExternalException {
    JDOMExternalizerUtil.writeField(element, ATTR_ROOT_FOLDER, myProjectRoot);
    JDOMExternalizerUtil.writeField(element, ATTR_SDK_FOLDER, mySdkFolder);
    JDOMExternalizerUtil.writeField(element, ATTR_TEMPLATES_FOLDER, myTemplatesFolder);
    // Email and password are written only when set, whereas the folder fields are passed to
    // writeField even when null.
    if (myEmail != null) {
      JDOMExternalizerUtil.writeField(element, ATTR_EMAIL, myEmail);
    }
    if (myPassword != null) {
      JDOMExternalizerUtil.writeField(element, ATTR_PASSWORD, PasswordUtil.encodePassword(myPassword));
    }
    // String.valueOf gives "true" or "false", exactly the text readExternal tests for.
    JDOMExternalizerUtil.writeField(element, ATTR_OAUTH2, String.valueOf(myUsePassword));
    JDOMExternalizerUtil.writeField(element, ATTR_DEPLOY_CONFIGURED, String.valueOf(myDeployConfigured));
    JDOMExternalizerUtil.writeField(element, ATTR_SAVE_CREDENTIALS, String.valueOf(mySaveCredentials));
  }

  public String getProjectRoot() {
    return myProjectRoot;
  }

  public void setProjectRoot(String projectRoot) {
    myProjectRoot = projectRoot;
  }

  public String getSdkFolder() {
    return mySdkFolder;
  }

  public void setSdkFolder(String folder) {
    mySdkFolder = folder;
  }

  public String getEmail() {
    return myEmail;
  }

  public void setEmail(final String email) {
    myEmail = email;
  }

  public String getPassword() {
    return myPassword;
  }

  public void setPassword(final String password) {
    myPassword = password;
  }

  public void setProjectRootFolderFile(final VirtualFile file) {
    myProjectRootFolderFile = file;
  }

  public VirtualFile getProjectRootFolderFile() {
    // An explicitly set file wins; otherwise the result follows whatever path setProjectRoot last
    // stored.
    if (myProjectRootFolderFile != null) return myProjectRootFolderFile;
    return VirtualFileUtil.findFile(getProjectRoot());
  }

  /**
   * baseDir must be non-null because its path becomes the project root.
   */
  public static AppEngineFacetConfiguration fromProjectDirectory(final VirtualFile baseDir) {
    final AppEngineFacetConfiguration result = new AppEngineFacetConfiguration();
    result.setProjectRoot(baseDir.getPath());
    // When the default SDK folder is null, empty or only spaces, the SDK folder stays null.
    if (!StringUtil.isEmptyOrSpaces(AppEngineWizardSettingsHolder.getDefaultAppEngineSdkFolder())) {
      result.setSdkFolder(AppEngineWizardSettingsHolder.getDefaultAppEngineSdkFolder());
    }
    return result;
  }
}
