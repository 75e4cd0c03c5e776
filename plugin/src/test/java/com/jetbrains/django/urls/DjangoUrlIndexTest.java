/*
 * Takes the registered `DjangoUrlIndex` extension and runs its indexer directly on a sample
 * `urls.py`, without the indexing machinery. It checks which routes are indexed and that route and
 * view offset point at each other. It also checks which files the input filter accepts and that
 * keys and values survive a save/read round trip. `write` puts a file under the project base and
 * returns its virtual file; the endpoints test uses it as well.
 */
package com.jetbrains.django.urls;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContentImpl;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.django.DjangoUrlIndex;
import com.jetbrains.django.RouteOrOffset;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.*;

/** The URL index of urls.py files, reached through its registered fileBasedIndex extension. */
class DjangoUrlIndexTest {
  /**
   * The sample mixes kept and dropped cases: a non-literal `ROUTE`, a view made by calling
   * `make_view()`, a repeated route, a nested list, and a list bound to `extra`.
   */
  static final String URLS = """
    from django.urls import path, re_path, include
    from . import views

    urlpatterns = [
        path('articles/<int:year>/', views.year_archive, name='year'),
        re_path(r'^about/$', views.AboutView.as_view()),
        path('api/', include('api.urls')),
        path('made/', views.make_view()),
        path(ROUTE, views.other),
        [path('nested/', views.nested)],
        path('articles/<int:year>/', views.again),
    ]
    extra = [path('ignored/', views.ignored)]
    """;

  @SuppressWarnings("unchecked")
  static FileBasedIndexExtension<RouteOrOffset, RouteOrOffset> index() {
    // Looks the extension up by class; the assertions fail when it is not registered or has
    // another index name.
    FileBasedIndexExtension<?, ?> index = FileBasedIndexExtension.EXTENSION_POINT_NAME.findExtension(DjangoUrlIndex.class);
    assertNotNull(index, "DjangoUrlIndex is registered");
    assertEquals("Python.url.django", index.getName().getName());
    // The unchecked cast relies on the index using `RouteOrOffset` for both keys and values.
    return (FileBasedIndexExtension<RouteOrOffset, RouteOrOffset>)index;
  }

  static VirtualFile write(Project project, String relativePath, String text) throws IOException {
    Path file = Path.of(project.getBasePath(), relativePath);
    // Creates any missing parent folders first, so nested paths such as `shop/urlconf/api.py` can
    // be written.
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    return LocalFileSystem.getInstance().findFileByNioFile(file);
  }

  /** Routes of plain string literals in lists assigned to a "url" name, with as_view/include or plain views. */
  @Test
  void routesAndViewOffsetsBothWays() throws IOException {
    Project project = HostFixture.project();
    VirtualFile file = write(project, "blog/urls.py", URLS);
    // `map` runs the indexer on one file's content and returns all its key/value pairs.
    Map<RouteOrOffset, RouteOrOffset> entries = index().getIndexer().map(FileContentImpl.createByFile(file, project));
    Map<String, String> routes = new TreeMap<>();
    for (Map.Entry<RouteOrOffset, RouteOrOffset> entry : entries.entrySet()) {
      // A key offset of -1 marks a route key, whose value holds the view's offset; the reverse
      // entries use the offset as the key.
      if (entry.getKey().getOffset() == -1) {
        int offset = entry.getValue().getOffset();
        // Cuts from the view offset through the first `)`. For `views.AboutView.as_view()` that is
        // the call's own parenthesis; for `views.again` it is the closing `)` of `path`, hence
        // "views.again)".
        routes.put(entry.getKey().getRoute(), URLS.substring(offset, URLS.indexOf(')', offset) + 1));
        // Looking up the value must lead back to the same route key, so both directions are
        // indexed.
        assertEquals(entry.getKey(), entries.get(entry.getValue()), "the offset leads back to the route");
      }
    }
    // The repeated route keeps the later view `views.again`. The list nested in `urlpatterns` is
    // kept. The `ROUTE` route, the `made/` route whose view is a call, and everything in `extra`
    // are absent.
    assertEquals(Map.of("articles/<int:year>/", "views.again)",
                        "^about/$", "views.AboutView.as_view()",
                        "api/", "include('api.urls')",
                        "nested/", "views.nested)"), routes);
  }

  @Test
  void onlyFilesNamedOrPlacedUnderUrlAreIndexed() throws IOException {
    Project project = HostFixture.project();
    assertTrue(index().getInputFilter().acceptInput(write(project, "shop/urls.py", "")));
    // A file inside a `urlconf` folder is accepted even though it is not named `urls.py`.
    assertTrue(index().getInputFilter().acceptInput(write(project, "shop/urlconf/api.py", "")));
    assertFalse(index().getInputFilter().acceptInput(write(project, "shop/views.py", "")));
  }

  @Test
  void keysAndValuesRoundTrip() throws IOException {
    KeyDescriptor<RouteOrOffset> keys = index().getKeyDescriptor();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The key and the value go into one stream in sequence, so they must be read back in the same
    // order, key first.
    keys.save(new DataOutputStream(bytes), new RouteOrOffset("a/<int:b>/", -1));
    // A value with an empty route and offset 42 must round-trip through the value externalizer
    // unchanged.
    index().getValueExternalizer().save(new DataOutputStream(bytes), new RouteOrOffset("", 42));
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals(new RouteOrOffset("a/<int:b>/", -1), keys.read(in));
    assertEquals(new RouteOrOffset("", 42), index().getValueExternalizer().read(in));
  }
}
