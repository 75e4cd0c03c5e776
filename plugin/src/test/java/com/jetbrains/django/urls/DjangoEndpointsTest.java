/*
 * Writes `views.py` and `urls.py` under the fixture project and reads the endpoints back through
 * the registered provider titled "Django". Each endpoint becomes one string: its presentable text,
 * the URL path in Django presentation, and the text of the element it navigates to. Only groups
 * from the requested `urls.py` are kept. A second test checks that the single Django URL resolver
 * factory gives no resolver for the fixture project.
 */
package com.jetbrains.django.urls;

import com.intellij.microservices.endpoints.EndpointsProvider;
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider;
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter;
import com.intellij.microservices.url.UrlResolverFactory;
import com.intellij.microservices.url.UrlTargetInfo;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.django.endpoints.DjangoUrlPathSpecificationKt;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The Django endpoints from the URL index, reached through the registered endpoints provider. */
class DjangoEndpointsTest {
  @SuppressWarnings("unchecked")
  private static List<String> endpoints(Project project, String urlsPath) {
    List<String> result = new ArrayList<>();
    for (EndpointsProvider<?, ?> registered : EndpointsProvider.EP_NAME.getExtensionList()) {
      // Providers are told apart by their presentation title; any other provider is skipped.
      if (!"Django".equals(registered.getPresentation().getTitle())) continue;
      // The Django provider is assumed to also supply URL targets; the unchecked cast lets untyped
      // groups and endpoints pass through.
      EndpointsUrlTargetProvider<Object, Object> provider = (EndpointsUrlTargetProvider<Object, Object>)registered;
      for (Object group : provider.getEndpointGroups(project, new SearchScopeEndpointsFilter(GlobalSearchScope.allScope(project)))) {
        // Groups are PSI files; the path-suffix filter drops endpoints from other `urls.py` files
        // in the project.
        if (!((com.intellij.psi.PsiFile)group).getVirtualFile().getPath().endsWith(urlsPath)) continue;
        for (Object endpoint : provider.getEndpoints(group)) {
          // Only the first URL target of each endpoint is rendered.
          UrlTargetInfo target = provider.getUrlTargetInfo(group, endpoint).iterator().next();
          result.add(provider.getEndpointPresentation(group, endpoint).getPresentableText() + " -> "
                     + target.getPath().getPresentation(DjangoUrlPathSpecificationKt.getDJANGO_URL_PRESENTATION()) + " "
                     + provider.getNavigationElement(group, endpoint).getText());
        }
      }
    }
    return result;
  }

  /** Function views answer GET, or the methods their api_view decorator lists; class views the methods they define. */
  @Test
  void routesWithMethodsAndViews() throws IOException {
    Project project = HostFixture.project();
    // Uses the URL index test's `write` helper, so both files land on disk under the project base.
    DjangoUrlIndexTest.write(project, "site/views.py", """
      def index(request):
          pass

      @api_view(['get', 'POST', 'FOO'])
      def api(request):
          pass

      class ArticleView(View):
          def get(self, request, year):
              pass

          def post(self, request, year):
              pass
      """);
    DjangoUrlIndexTest.write(project, "site/urls.py", """
      from site.views import index, api, ArticleView

      urlpatterns = [
          path('', index),
          path('api/<int:pk>/', api),
          re_path(r'^articles/(?P<year>[0-9]{4})/$', ArticleView.as_view()),
      ]
      """);
    // The route `''` gives "GET " and an empty presentation, hence the doubled spaces.
    // `api_view(['get', 'POST', 'FOO'])` yields only GET and POST: `get` is upper-cased and `FOO`
    // dropped. `<int:pk>` is shown as `<pk>`, the regex's named group `(?P<year>...)` as `<year>`,
    // and `ArticleView` answers its `get` and `post` methods.
    assertEquals(List.of("GET  ->  index",
                         "GET api/<int:pk>/ -> api/<pk>/ api", "POST api/<int:pk>/ -> api/<pk>/ api",
                         "GET ^articles/(?P<year>[0-9]{4})/$ -> articles/<year>/ ArticleView",
                         "POST ^articles/(?P<year>[0-9]{4})/$ -> articles/<year>/ ArticleView"),
                 endpoints(project, "site/urls.py"));
  }

  @Test
  void noResolverWithoutDjangoInstalled() {
    Project project = HostFixture.project();
    List<Object> resolvers = new ArrayList<>();
    for (UrlResolverFactory factory : UrlResolverFactory.EP_NAME.getExtensionList()) {
      // Keeps only factories whose class lives under the Django package.
      if (factory.getClass().getName().startsWith("com.jetbrains.django.")) resolvers.add(factory.forProject(project));
    }
    // Exactly one such factory must be registered, and it must return null for this project.
    assertEquals(1, resolvers.size());
    assertNull(resolvers.get(0));
  }
}
