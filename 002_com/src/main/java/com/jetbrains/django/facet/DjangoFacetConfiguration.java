/*
 * Holds the settings of one Django facet: the project root, the paths of the settings and manage
 * scripts, a pattern of files to track, a test-runner flag, environment variables and template
 * folders. readExternal loads these from a JDOM element and writeExternal stores them back, each
 * under its own key. The setters replace null with a default, so getters marked NotNull keep
 * returning text. The root folder is kept both as a system-independent path and as a cached
 * VirtualFile, and the path is used whenever the cached file is missing or no longer valid.
 * createEditorTabs supplies the one tab that edits this same object.
 */
package com.jetbrains.django.facet;

import com.google.common.collect.Lists;
import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.psi.PyUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoFacetConfiguration implements FacetConfiguration {

  /**
   * The map instance never changes: setEnvVariables clears and refills it, and callers only get an
   * unmodifiable view.
   */
  @NotNull private final Map<String, String> myEnvVariables = new HashMap<>();

  /**
   * Null means neither template key was found when reading; an empty list means a key was present
   * but no folder in it resolved.
   */
  private List<VirtualFile> myTemplatesFolders;

  /**
   * Returns a single tab bound to this configuration; the validators manager goes unused.
   */
  public FacetEditorTab[] createEditorTabs(final FacetEditorContext facetEditorContext,
                                           final FacetValidatorsManager facetValidatorsManager) {
    return new FacetEditorTab[]{
      new DjangoFacetTab(this, facetEditorContext)
    };
  }

  /**
   * Keys under which the fields are stored; renaming one makes values saved under the old key read
   * back as null, which the setters turn into defaults.
   */
  private static final String ATTR_ROOT_FOLDER = "rootFolder";
  private static final String ATTR_SETTINGS = "settingsModule";
  private static final String ATTR_TRACK_FILES_PATTERN = "trackFilePattern";
  private static final String ATTR_MANAGE = "manageScript";
  private static final String DO_NOT_USER_TEST_RUNNER = "doNotUseTestRunner";
  private static final String ATTR_ENV = "environment";

  private String myProjectRootPath;
  /**
   * These defaults are also restored by the matching setters whenever they are given null.
   */
  private String mySettingsFilePath = "settings.py";
  private String myManageFilePath = "manage.py";
  private String myTrackFilePattern = "migrations";
  private boolean myDoNotUseTestRunner = false;
  private VirtualFile myProjectRootFolderFile;

  /**
   * A key missing from the element comes back as null, so the setters fall back to defaults, and
   * Boolean.parseBoolean(null) gives false for the test-runner flag.
   */
  public void readExternal(Element element) throws InvalidDataException {
    setProjectRootPath(JDOMExternalizerUtil.readField(element, ATTR_ROOT_FOLDER));

    setSettingsFilePath(JDOMExternalizerUtil.readField(element, ATTR_SETTINGS));
    setTrackFilePattern(JDOMExternalizerUtil.readField(element, ATTR_TRACK_FILES_PATTERN));
    setManageFilePath(JDOMExternalizerUtil.readField(element, ATTR_MANAGE));
    final String doNotUseTestRunner = JDOMExternalizerUtil.readField(element, DO_NOT_USER_TEST_RUNNER);
    myDoNotUseTestRunner = Boolean.parseBoolean(doNotUseTestRunner);
    final String envAsString = JDOMExternalizerUtil.readField(element, ATTR_ENV);
    // Permissions start from no allowed type, then admit null, HashMap and String, so XML naming
    // any other type fails to deserialize instead of building that object.
    if (!StringUtil.isEmpty(envAsString)) {
      final XStream xStream = new XStream();
      xStream.addPermission(NoTypePermission.NONE);
      xStream.addPermission(NullPermission.NULL);
      xStream.allowTypes(new Class[]{HashMap.class, String.class});
      final Map envAsMap = PyUtil.as(xStream.fromXML(envAsString), Map.class);
      // When the conversion yields null, the environment variables already held stay as they were.
      if (envAsMap != null) {
        setEnvVariables(envAsMap);
      }
    }

    // Two keys are read because both forms may be stored; readTemplatesFolderPaths prefers the
    // list form.
    final String templatesFolderList = JDOMExternalizerUtil.readField(element, "templatesFolders");
    final String templatesFolder = JDOMExternalizerUtil.readField(element, "templatesFolder");

    readTemplatesFolderPaths(templatesFolderList, templatesFolder);
  }

  @NotNull
  public String getTrackFilePattern() {
    return myTrackFilePattern;
  }

  public void setTrackFilePattern(String trackFilePattern) {
    if (trackFilePattern != null) {
      myTrackFilePattern = trackFilePattern;
    }
  }

  /**
   * The list form wins even if the single-folder key is also present; a single folder that cannot
   * be found gives an empty list, not null.
   */
  private void readTemplatesFolderPaths(@Nullable String templateFolderList, @Nullable String templateFolder) {
    if (templateFolderList != null) {
      myTemplatesFolders = decodeTemplatesFolderPath(templateFolderList);
    }
    else if (templateFolder != null) {
      VirtualFile folder = VirtualFileUtil.findFile(templateFolder);
      myTemplatesFolders = folder != null ? Collections.singletonList(folder) : Collections.emptyList();
    }
    else {
      myTemplatesFolders = null;
    }
  }

  /**
   * Paths are split on the platform separator, ':' on Unix and ';' on Windows, and unresolvable
   * ones are dropped, so "a:b" with only a existing yields [a].
   */
  private static List<VirtualFile> decodeTemplatesFolderPath(@NotNull String encoded) {
    String[] paths = encoded.split(File.pathSeparator);
    List<VirtualFile> res = Lists.newArrayList();

    for (String path : paths) {
      VirtualFile file = VirtualFileUtil.findFile(path);
      if (file == null) continue;
      res.add(file);
    }
    return res;
  }

  @Nullable
  public List<VirtualFile> getPyCharm1xTemplatesFolders() {
    return myTemplatesFolders;
  }

  /**
   * The environment is written as XStream XML, which readExternal parses back under its restricted
   * permissions; the root goes through the getter so it is already system-independent.
   */
  public void writeExternal(Element element) throws WriteExternalException {
    JDOMExternalizerUtil.writeField(element, ATTR_ROOT_FOLDER, getProjectRootPath());
    JDOMExternalizerUtil.writeField(element, ATTR_SETTINGS, mySettingsFilePath);
    JDOMExternalizerUtil.writeField(element, ATTR_MANAGE, myManageFilePath);
    JDOMExternalizerUtil.writeField(element, ATTR_ENV, new XStream().toXML(myEnvVariables));
    JDOMExternalizerUtil.writeField(element, DO_NOT_USER_TEST_RUNNER, Boolean.toString(myDoNotUseTestRunner));
    JDOMExternalizerUtil.writeField(element, ATTR_TRACK_FILES_PATTERN, myTrackFilePattern);
  }

  public String getProjectRootPath() {
    return myProjectRootPath;
  }

  public void setProjectRootPath(@Nullable String root) {
    // Backslashes become forward slashes, so "C:\work\mysite" is stored as "C:/work/mysite".
    myProjectRootPath = root == null ? null : FileUtil.toSystemIndependentName(root);
  }

  public boolean doNotUseTestRunner() {
    return myDoNotUseTestRunner;
  }

  public void setDoNotUseTestRunner(boolean value) {
    myDoNotUseTestRunner = value;
  }

  @NotNull
  public String getSettingsFilePath() {
    return mySettingsFilePath;
  }

  public void setSettingsFilePath(@Nullable String settingsFile) {
    mySettingsFilePath = settingsFile == null ? "settings.py" : settingsFile;
  }

  @NotNull
  public String getManageFilePath() {
    return myManageFilePath;
  }

  public void setManageFilePath(@Nullable String manageFilePath) {
    myManageFilePath = manageFilePath == null ? "manage.py" : manageFilePath;
  }

  @Nullable
  public String getProjectName() {
    // The name is the root folder's last segment, so a root at /work/mysite gives "mysite".
    VirtualFile root = getProjectRootFolderFile();
    return root != null ? root.getName() : null;
  }

  @Nullable
  public VirtualFile getProjectRootFolderFile() {
    // The cached file is preferred while still valid; otherwise the path is looked up again on
    // each call and the result is not cached.
    if (myProjectRootFolderFile != null && myProjectRootFolderFile.isValid()) {
      return myProjectRootFolderFile;
    }
    if (StringUtil.isEmpty(myProjectRootPath)) {
      return null;
    }
    return VirtualFileUtil.findFile(myProjectRootPath);
  }

  public void setProjectRootFolderFile(VirtualFile file) {
    myProjectRootFolderFile = file;
    // A null file stores an empty path, which getProjectRootFolderFile treats the same as no root.
    setProjectRootPath(file == null ? "" : file.getPath());
  }

  public void setEnvVariables(@NotNull final Map<String, String> envVariables) {
    myEnvVariables.clear();
    myEnvVariables.putAll(envVariables);
  }

  @NotNull
  public Map<String, String> getEnvVariables() {
    return Collections.unmodifiableMap(myEnvVariables);
  }

}
