// Stand-in for the YAML plug-in's YAMLElementGenerator: only what this plug-in calls. Elements are made from text
// through the stand-in YAML parser.
package org.jetbrains.yaml;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public final class YAMLElementGenerator {
  private final Project myProject;

  private YAMLElementGenerator(Project project) {
    myProject = project;
  }

  /**
   * New per call; the YAML plug-in's is a project service.
   */
  public static YAMLElementGenerator getInstance(Project project) {
    return new YAMLElementGenerator(project);
  }

  /** The pair of "keyName: valueText". */
  public YAMLKeyValue createYamlKeyValue(String keyName, String valueText) {
    return PsiTreeUtil.findChildOfType(PsiFileFactory.getInstance(myProject)
      .createFileFromText("temp." + YAMLFileType.YML.getDefaultExtension(), YAMLFileType.YML, keyName + ": " + valueText), YAMLKeyValue.class);
  }
}
