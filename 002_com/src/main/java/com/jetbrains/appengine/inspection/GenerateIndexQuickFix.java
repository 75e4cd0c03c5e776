/*
 * A quick fix that appends the definition of the QueryIndex it holds to the module's index YAML
 * file. It edits the document directly and adds an "indexes:" header line first when the file is
 * empty.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.jetbrains.appengine.index.GqlQueryIndexManager;
import com.jetbrains.appengine.index.QueryIndex;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.appengine.util.AppEngineUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLFile;

public class GenerateIndexQuickFix implements LocalQuickFix {

  private final Module myModule;
  private final QueryIndex myIndex;

  public GenerateIndexQuickFix(Module module, QueryIndex index) {
    myModule = module;
    myIndex = index;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return AppEngineBundle.message("create-query-index");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // When no index file comes back, the fix does nothing and gives no message.
    YAMLFile indexYaml = AppEngineUtil.getIndex(myModule, true);
    if (indexYaml != null) {
      String indexDef = GqlQueryIndexManager.getDefinition(myIndex);
      PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
      Document document = documentManager.getDocument(indexYaml);
      if (document != null) {
        // An empty file first gets the header line, so the definition that follows ends up under
        // it.
        if (document.getTextLength() == 0) {
          document.insertString(0, "indexes:\n");
        }
        // The definition is appended at the current end with no separator added, so its layout
        // depends on the text from getDefinition.
        document.insertString(document.getTextLength(), indexDef);
      }
    }
  }
}
