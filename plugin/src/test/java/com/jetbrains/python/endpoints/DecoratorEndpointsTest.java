/*
 * Covers route discovery for Flask and FastAPI: the stub indexes keyed by route string, the
 * endpoints providers that list routes, and the URL resolvers that match request paths. Each test
 * writes two sample modules into the project base, then reads index keys, provider presentations
 * or resolver matches. Resolvers need an interpreter that reports the framework as installed. One
 * test therefore sets as project SDK a shell script that prints framework versions, and the
 * @AfterEach clears the project SDK again.
 */
package com.jetbrains.python.endpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.intellij.microservices.endpoints.EndpointsProvider;
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter;
import com.intellij.microservices.url.UrlPath;
import com.intellij.microservices.url.UrlResolveRequest;
import com.intellij.microservices.url.UrlResolver;
import com.intellij.microservices.url.UrlResolverFactory;
import com.intellij.microservices.url.UrlTargetInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Flask and FastAPI route indexes; their endpoints providers and URL resolvers. */
class DecoratorEndpointsTest {
  /**
   * Flask sample: app.route with a positional rule and methods, one with the rule keyword, a bare
   * route call, and a route on an object that is not a Flask instance. Per the tests, the last is
   * indexed but not listed as an endpoint.
   */
  private static final String FLASK_APP =
    "class Flask:\n    pass\n\n\napp = Flask(__name__)\nother = object()\n\n\n" +
    "@app.route('/users/<int:user_id>', methods=['GET', 'POST'])\ndef user(user_id):\n    pass\n\n\n" +
    "@app.route(rule='/about')\ndef about():\n    pass\n\n\n" +
    "@route('/bare')\ndef bare():\n    pass\n\n\n" +
    "@other.route('/other')\ndef elsewhere():\n    pass\n";
  /**
   * FastAPI sample: post and get on an APIRouter, one positional and one with the path keyword,
   * plus a route without a leading slash that the index leaves out.
   */
  private static final String FASTAPI_APP =
    "class APIRouter:\n    pass\n\n\nrouter = APIRouter()\n\n\n" +
    "@router.post('/items/{item_id}')\ndef create(item_id):\n    pass\n\n\n" +
    "@router.get(path='/health')\ndef health():\n    pass\n\n\n" +
    "@router.get('relative')\ndef relative():\n    pass\n";

  @AfterEach
  void projectWithoutInterpreterAgain() {
    ProjectRootManager.getInstance(HostFixture.project()).setProjectSdk(null);
  }

  private static Project projectWithApps() throws Exception {
    Project project = HostFixture.project();
    write(project, "flask/app.py", FLASK_APP);
    write(project, "fastapi/routing.py", FASTAPI_APP);
    return project;
  }

  /**
   * Creates missing folders and overwrites the file, so each test rewrites the same modules.
   */
  private static void write(Project project, String path, String text) throws Exception {
    Path file = Path.of(project.getBasePath(), path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
  }

  @SuppressWarnings("unchecked")
  private static List<String> endpoints(Project project, String framework) {
    EndpointsProvider<Object, Object> provider = (EndpointsProvider<Object, Object>)EndpointsProvider.EP_NAME.getExtensionList().stream()
      .filter(p -> p.getPresentation().getTitle().equals(framework)).findFirst().orElseThrow();
    List<String> result = new ArrayList<>();
    for (Object group : provider.getEndpointGroups(project, new SearchScopeEndpointsFilter(GlobalSearchScope.allScope(project)))) {
      for (Object endpoint : provider.getEndpoints(group)) {
        result.add(provider.getEndpointPresentation(group, endpoint).getPresentableText() + " " +
                   provider.getEndpointPresentation(group, endpoint).getLocationString());
      }
    }
    return result;
  }

  @Test
  void routeDecoratorsOfQualifiedNamesAreIndexedByTheirRoute() throws Exception {
    Project project = projectWithApps();
    // The index key is made from its name string, and all keys in the project are read.
    Collection<String> flask = StubIndex.getInstance().getAllKeys(StubIndexKey.createIndexKey("Python.url.flask"), project);
    assertTrue(flask.containsAll(List.of("/users/<int:user_id>", "/about", "/other")));
    // A route decorator not qualified by an object is not indexed.
    assertFalse(flask.contains("/bare"));
    Collection<String> fastApi = StubIndex.getInstance().getAllKeys(StubIndexKey.createIndexKey("Python.url.fastapi"), project);
    assertTrue(fastApi.containsAll(List.of("/items/{item_id}", "/health")));
    assertFalse(fastApi.contains("relative"));
  }

  @Test
  void endpointsListTheRoutesOfApplicationObjectsWithTheirMethods() throws Exception {
    Project project = projectWithApps();
    // Flask lists one endpoint per entry of methods, so /users appears twice, and /about, which
    // has no methods, shows as GET. FastAPI keeps the lowercase decorator name as the method.
    assertEquals(List.of("GET /users/<int:user_id>", "POST /users/<int:user_id>", "GET /about"), methodsAndUrls(endpoints(project, "Flask")));
    assertEquals(List.of("post /items/{item_id}", "get /health"), methodsAndUrls(endpoints(project, "FastAPI")));
  }

  private static List<String> methodsAndUrls(List<String> endpoints) {
    List<String> result = new ArrayList<>();
    // Keeps everything before the last space, which drops the location and leaves method and path.
    for (String endpoint : endpoints) result.add(endpoint.substring(0, endpoint.lastIndexOf(' ')));
    return result;
  }

  @Test
  void resolversFindTheRoutesMatchingAUrlWhereTheFrameworkIsInstalled() throws Exception {
    Project project = projectWithApps();
    UrlResolverFactory flaskFactory = factory("FlaskUrlResolver$Factory");
    // With no project SDK the Flask factory gives no resolver.
    assertNull(flaskFactory.forProject(project));

    // Made executable by the owner only; whatever arguments it gets, it prints the two framework
    // names with versions, and it serves as the interpreter home.
    Path script = Files.createTempFile("python", ".sh", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));
    Files.writeString(script, "#!/bin/sh\nprintf 'Flask 2.2.2\\nFastAPI 0.100.0\\n'\n");
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), script.toString(), null));
    UrlResolver flask = flaskFactory.forProject(project);
    // /users/42 matches the int route, which the resolver presents as /users/{user_id}; one extra
    // segment gives no match.
    assertEquals(List.of("/users/{user_id}"), paths(flask.resolve(request("/users/42"))));
    assertEquals(List.of(), paths(flask.resolve(request("/users/42/edit"))));
    UrlResolver fastApi = factory("FastApiUrlResolver$Factory").forProject(project);
    assertEquals(List.of("/health"), paths(fastApi.resolve(request("/health"))));
  }

  private static UrlResolverFactory factory(String name) {
    return UrlResolverFactory.EP_NAME.getExtensionList().stream().filter(f -> f.getClass().getName().endsWith(name)).findFirst().orElseThrow();
  }

  private static UrlResolveRequest request(String path) {
    List<UrlPath.PathSegment> segments = new ArrayList<>();
    // Splitting on / yields a leading empty segment for an absolute path: "/users/42" gives "",
    // "users" and "42", each as an exact segment.
    for (String segment : path.split("/")) segments.add(new UrlPath.PathSegment.Exact(segment));
    return new UrlResolveRequest(null, null, new UrlPath(segments), null);
  }

  private static List<String> paths(Iterable<UrlTargetInfo> targets) {
    List<String> result = new ArrayList<>();
    // Renders each target's path with the default segment renderer.
    for (UrlTargetInfo target : targets) result.add(target.getPath().getPresentation(new UrlPath.PathSegmentRenderer()));
    return result;
  }
}
