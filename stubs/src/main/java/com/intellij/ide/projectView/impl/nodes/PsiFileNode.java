// Stand-in for the IDE host's PsiFileNode: a file in the project view.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.Collections;

public class PsiFileNode extends AbstractTreeNode<PsiFile> {
  public PsiFileNode(Project project, PsiFile value, ViewSettings viewSettings) {
    super(project, value);
  }

  @Override
  public Collection<AbstractTreeNode> getChildren() {
    // Always empty here, while the IDE host can list an archive file's contents.
    return Collections.emptyList();
  }

  @Override
  protected void update(PresentationData data) {
    data.setPresentableText(getValue().getName());
  }
}
