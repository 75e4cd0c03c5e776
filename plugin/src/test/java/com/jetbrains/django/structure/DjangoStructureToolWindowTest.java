/*
 * Writes a minimal Django project into a JUnit temp folder, opens it with a Python SDK and lets
 * `HostFixture` configure it. It then reads the "Django Structure" tool window's tree row by row,
 * turning each node's coloured fragments into plain text, and checks the order of the app and its
 * Models, Admin and Views nodes. Finally it selects the app row and asks the registered
 * context-menu group for its children against a data context taken from the view.
 */
package com.jetbrains.django.structure;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.jetbrains.django.structure.ui.DjangoStructureView;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The "Django Structure" tool window over a Django project's applications, and its context menu. */
class DjangoStructureToolWindowTest {
  @Test
  void treeOfTheApplicationsAndTheAppMenu(@TempDir Path folder) throws Exception {
    // `manage.py` names `site1.settings` as the settings module, which is the file written two
    // lines below; that file lists `shop` as the only installed app.
    Files.writeString(folder.resolve("manage.py"), "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'site1.settings')\n");
    Files.createDirectories(folder.resolve("site1"));
    Files.writeString(folder.resolve("site1/settings.py"), "INSTALLED_APPS = [\n    'shop',\n]\n");
    Files.writeString(folder.resolve("site1/urls.py"), "urlpatterns = []\n");
    Files.createDirectories(folder.resolve("shop"));
    Files.writeString(folder.resolve("shop/__init__.py"), "");
    Files.writeString(folder.resolve("shop/models.py"), "from django.db import models\n\nclass Item(models.Model):\n    pass\n");
    HostFixture.project();   // the descriptor loaded
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    // Runs after the SDK is set, so the configuration sees an interpreter.
    HostFixture.configure(project);

    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Django Structure");
    assertEquals("Django Structure", toolWindow.getStripeTitle());
    // The first content of the tool window holds the structure view.
    DjangoStructureView view = (DjangoStructureView)toolWindow.getContentManager().getContents()[0].getComponent();
    JTree tree = view.getTree();
    List<String> rows = new ArrayList<>();
    // `getRowCount` counts only the rows currently shown, so what is collected depends on which
    // nodes are expanded.
    for (int row = 0; row < tree.getRowCount(); row++) {
      // Each row's Swing node carries the platform tree node as its user object; its presentation
      // supplies the label.
      AbstractTreeNode<?> node = (AbstractTreeNode<?>)((DefaultMutableTreeNode)tree.getPathForRow(row).getLastPathComponent()).getUserObject();
      StringBuilder text = new StringBuilder();
      // A label may be split into several coloured fragments; joining them gives the text a user
      // sees.
      node.getPresentation().getColoredText().forEach(fragment -> text.append(fragment.getText()));
      rows.add(text.toString());
    }
    // The app must be the first row with `Models` right under it, which requires the `shop` node
    // to be expanded.
    assertEquals(List.of("shop", "Models"), rows.subList(0, 2));
    // Keeps only the `Admin` and `Views` rows, so each must appear exactly once, with `Admin`
    // before `Views`.
    assertEquals(List.of("Admin", "Views"), rows.stream().filter(r -> r.equals("Admin") || r.equals("Views")).toList());

    // Selecting row 0 (the `shop` app) makes the view's data context describe that app when the
    // menu is built.
    tree.setSelectionRow(0);
    // The event's data comes from `view::getData`, so the group's children are computed for the
    // selected row.
    AnAction[] menu = ((ActionGroup)ActionManager.getInstance().getAction("Django.Structure.ContextMenu"))
      .getChildren(AnActionEvent.createFromDataContext("DjangoStructure", new Presentation(), view::getData));
    assertEquals(1, menu.length);
    // The single child is itself a group; it is queried with a null event and its first action's
    // label is checked.
    assertEquals("Open in Project View", ((ActionGroup)menu[0]).getChildren(null)[0].getTemplatePresentation().getText());
  }
}
