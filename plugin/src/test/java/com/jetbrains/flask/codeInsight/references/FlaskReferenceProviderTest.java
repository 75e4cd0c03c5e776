/*
 * Writes a template folder and a views module to disk, then collects every Flask-contributed
 * reference on the module's string literals and records what each resolves to. render_template
 * names are looked up as template files, and url_for endpoints resolve to view functions.
 * Unresolved names stay in the list with null.
 */
package com.jetbrains.flask.codeInsight.references;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The template of render_template and the view of url_for, as the registered string references resolve them. */
class FlaskReferenceProviderTest {
  @Test
  void templatesAndEndpointsResolve() throws Exception {
    Project project = HostFixture.project();
    Path base = Path.of(project.getBasePath(), "flaskrefs");
    // The template lies at templates/blog/post.html under flaskrefs, so the name blog/post.html is
    // relative to the templates folder.
    Files.createDirectories(base.resolve("templates/blog"));
    Files.writeString(base.resolve("templates/blog/post.html"), "<p>{{ post }}</p>\n");
    Files.createDirectories(base.resolve("site"));
    Path views = base.resolve("site/views.py");
    // The route string and the literal passed to print get no Flask reference, so they are missing
    // from the expected list.
    Files.writeString(views,
      "@bp.route('/posts/<int:post_id>')\ndef show_post(post_id):\n" +
      "    return render_template('blog/post.html', back=url_for('blog.show_post', post_id=1))\n\n\n" +
      "def other():\n    return render_template('missing.html'), print('blog/post.html'), url_for('nowhere')\n");
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(views));

    List<String> resolved = new ArrayList<>();
    for (PyStringLiteralExpression literal : PsiTreeUtil.findChildrenOfType(file, PyStringLiteralExpression.class)) {
      for (PsiReference reference : PsiReferenceService.getService().getContributedReferences(literal)) {
        // References from other providers are skipped by their class name.
        if (!reference.getClass().getName().contains("Flask")) continue;
        PsiElement target = reference.resolve();
        // A file target is shown by its file name, any other target by its element name, and an
        // unresolved one as null.
        resolved.add(literal.getStringValue() + " -> " + (target instanceof PsiFile ? ((PsiFile)target).getName() : target == null ? null : ((PsiNamedElement)target).getName()));
      }
    }
    assertEquals(List.of("blog/post.html -> post.html", "blog.show_post -> show_post", "missing.html -> null", "nowhere -> null"),
                 resolved);
  }
}
