package com.jetbrains.pythonpro.example;

import com.intellij.microservices.endpoints.EndpointsProvider;
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider;
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter;
import com.intellij.microservices.url.UrlResolverFactory;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.List;

/**
 * {@code endpoints}: what the Endpoints tool window lists: for each registered endpoints provider its status, its
 * groups (files) and their endpoints (method and URL, and the view navigation goes to); then whether each URL
 * resolver factory gives a resolver for the project. An interpreter given becomes the project's: the frameworks it has
 * installed (and their classes, which tell the route decorators of Flask and FastAPI apps) are then known.
 */
final class EndpointsView {
  private EndpointsView() {
  }

  /**
   * Providers are cast to Object parameters so each group and endpoint can be handed back,
   * untyped, to the provider that returned it.
   */
  @SuppressWarnings("unchecked")
  static void show(Project project, List<String> args) {
    if (!args.isEmpty()) {
      // Set before the providers are asked, so their status and groups reflect the interpreter's
      // installed frameworks.
      ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), args.get(0), null));
    }
    for (EndpointsProvider<?, ?> registered : EndpointsProvider.EP_NAME.getExtensionList()) {
      EndpointsProvider<Object, Object> provider = (EndpointsProvider<Object, Object>)registered;
      System.out.println(provider.getPresentation().getTitle() + " (status " + provider.getStatus(project) + "):");
      for (Object group : provider.getEndpointGroups(project, new SearchScopeEndpointsFilter(GlobalSearchScope.allScope(project)))) {
        System.out.println("  " + group);
        for (Object endpoint : provider.getEndpoints(group)) {
          ItemPresentation presentation = provider.getEndpointPresentation(group, endpoint);
          PsiElement target = provider.getNavigationElement(group, endpoint);
          String url = provider instanceof EndpointsUrlTargetProvider
                       ? "  url " + ((EndpointsUrlTargetProvider<Object, Object>)provider).getUrlTargetInfo(group, endpoint).iterator().next().getPath()
                       : "";
          System.out.println("    " + presentation.getPresentableText() + url + "  -> " + (target == null ? null : target.getText()));
        }
      }
    }
    for (UrlResolverFactory factory : UrlResolverFactory.EP_NAME.getExtensionList()) {
      // The factory's result is printed as it comes, including null.
      System.out.println("URL resolver of " + factory.getClass().getName() + ": " + factory.forProject(project));
    }
  }
}
