/*
 * Runs the registered class-view migration intention, found among the intentionAction extensions
 * by its class, on an old patterns() entry that names the object_list view. convertObjectList
 * invokes it directly and returns the urls file. convertPaginatedList invokes it inside a command,
 * may finish a live template, and returns the template's text so the migrated variables can be
 * checked.
 */
package com.jetbrains.django.ref;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The registered "Convert function-based generic view to class-based" intention on an object_list pattern; with
 * paginate_by, the old pagination variables of its template are migrated once its command ends, or with a subclass,
 * once the live template naming it ends.
 */
class DjangoClassViewMigrationTest {
  /** The intention, offered on an object_list pattern with these arguments, invoked; the urls file after it. */
  private static PsiFile convertObjectList(String arguments) throws Exception {
    HostFixture.project();
    Path base = Files.createTempDirectory("django");
    Files.writeString(base.resolve("manage.py"), "");
    Files.createDirectories(base.resolve("django/views/generic"));
    Files.writeString(base.resolve("django/views/generic/list.py"), "class ListView:\n    pass\n");
    // The arguments become the pattern's dictionary; for the first test the line reads (r'^$',
    // 'django.views.generic.list_detail.object_list', {'queryset': Poll.objects.all(),
    // 'template_object_name': 'poll'}).
    String text = "urlpatterns = patterns('',\n" +
                  "    (r'^$', 'django.views.generic.list_detail.object_list', {" + arguments + "}),\n" +
                  ")\n";
    Path urls = Files.writeString(base.resolve("urls.py"), text);
    Project project = ProjectManager.getInstance().loadAndOpenProject(base.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    DjangoFacetType.createDjangoFacet(module, DjangoFacetType.getInstance().createDefaultConfiguration());
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(urls));
    // The editor has its own DocumentImpl over a copy of the text, with the caret at the start of
    // object_list, which is where the intention is checked and run.
    EditorImpl editor = new EditorImpl(new DocumentImpl(text), text.indexOf("object_list"));

    IntentionAction action = (IntentionAction)ExtensionPointName.create("com.intellij.intentionAction").getExtensionList().stream()
      .filter(DjangoClassViewMigrationIntention.class::isInstance).findFirst().orElseThrow();
    assertTrue(action.isAvailable(project, editor, file));
    action.invoke(project, editor, file);
    return file;
  }

  @Test
  void convertsObjectListToListView() throws Exception {
    // template_object_name 'poll' becomes context_object_name 'poll_list', and the ListView import
    // is placed above urlpatterns.
    PsiFile file = convertObjectList("'queryset': Poll.objects.all(), 'template_object_name': 'poll'");
    assertEquals("from django.views.generic.list import ListView\n" +
                 "urlpatterns = patterns('',\n" +
                 "    (r'^$', ListView.as_view(queryset=Poll.objects.all(), context_object_name='poll_list')),\n" +
                 ")\n", file.getText());
  }

  @Test
  void contextProcessorsSubclassImportsRequestContext() throws Exception {
    // With context_processors a subclass is generated; the test checks only that the list [p] ends
    // up as processors=[[p]] in a RequestContext call and that RequestContext is imported.
    PsiFile file = convertObjectList("'queryset': Poll.objects.all(), 'context_processors': [p]");
    assertTrue(file.getText().contains("return RequestContext(self.request, context, processors=[[p]])"), file.getText());
    assertTrue(file.getText().contains("from django.template import RequestContext\n"), file.getText());
  }

  private static final String OLD_PAGES = "{% if has_next %}{{ next }}{% endif %} of {{ pages }}, {{ page_obj.number }} {{ hits }}\n";
  /**
   * After migration has_next becomes page_obj.has_next, next becomes page_obj.next_page_number and
   * pages becomes paginator.num_pages, while page_obj.number and hits stay as they were.
   */
  private static final String NEW_PAGES =
    "{% if page_obj.has_next %}{{ page_obj.next_page_number }}{% endif %} of {{ paginator.num_pages }}, {{ page_obj.number }} {{ hits }}\n";

  /** The intention run as the host runs it, in a command named by its text; the template's text after that command. */
  private static String convertPaginatedList(String moreArguments, boolean pressEnter) throws Exception {
    Path base = Files.createTempDirectory("django");
    Files.writeString(base.resolve("manage.py"), "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'site1.settings')\n");
    Files.createDirectories(base.resolve("site1"));
    Files.writeString(base.resolve("site1/settings.py"), "TEMPLATES = [{'DIRS': ['templates']}]\n");
    Files.createDirectories(base.resolve("templates/polls"));
    Path template = Files.writeString(base.resolve("templates/polls/list.html"), OLD_PAGES);
    Files.createDirectories(base.resolve("django/views/generic"));
    Files.writeString(base.resolve("django/views/generic/list.py"), "class ListView:\n    pass\n");
    // paginate_by 5 makes the list paginated; moreArguments must bring its own leading comma,
    // since it goes right after template_name.
    String text = "urlpatterns = patterns('',\n    (r'^$', 'django.views.generic.list_detail.object_list', {'paginate_by': 5, " +
                  "'template_name': 'polls/list.html'" + moreArguments + "}),\n)\n";
    Path urls = Files.writeString(base.resolve("urls.py"), text);
    HostFixture.project();
    Project project = ProjectManager.getInstance().loadAndOpenProject(base.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    HostFixture.configure(project);
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(urls));
    EditorImpl editor = new EditorImpl(new DocumentImpl(text), text.indexOf("object_list"));
    IntentionAction action = (IntentionAction)ExtensionPointName.create("com.intellij.intentionAction").getExtensionList().stream()
      .filter(DjangoClassViewMigrationIntention.class::isInstance).findFirst().orElseThrow();
    // Running inside a named command lets the work that waits for the command's end happen before
    // executeCommand returns, so the template is checked only afterwards.
    CommandProcessor.getInstance().executeCommand(project, () -> action.invoke(project, editor, file), action.getText(), null);
    // With extra_context the subclass MyListView is named through a live template, and the
    // template file must keep its old variables until nextTab ends that live template.
    if (pressEnter) {
      assertTrue(file.getText().contains("MyListView.as_view("), file.getText());
      assertEquals(OLD_PAGES, templateText(template), "not before the live template naming the subclass ends");
      TemplateManagerImpl.getTemplateState(editor).nextTab();
    }
    // In both paths no live template may still be active when the helper returns.
    assertNull(TemplateManagerImpl.getTemplateState(editor));
    return templateText(template);
  }

  private static String templateText(Path template) {
    // Reading through FileDocumentManager gives the in-memory document, so changes that were never
    // saved to disk still show.
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(template)).getText();
  }

  @Test
  void paginatedListTemplateGetsTheNewPaginationVariablesWhenTheCommandEnds() throws Exception {
    // Without a subclass the template must already be migrated when the command ends.
    assertEquals(NEW_PAGES, convertPaginatedList("", false));
  }

  @Test
  void withASubclassTheTemplateChangesWhenItsNameTemplateEndsOnEnter() throws Exception {
    // extra_context takes the subclass path, and the template must end up with the same NEW_PAGES.
    assertEquals(NEW_PAGES, convertPaginatedList(", 'extra_context': {'t': 1}", true));
  }
}
