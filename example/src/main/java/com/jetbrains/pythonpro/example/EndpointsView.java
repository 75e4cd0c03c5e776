package com.jetbrains.pythonpro.example;

import com.intellij.microservices.endpoints.EndpointsProvider;
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider;
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter;
import com.intellij.microservices.url.UrlResolverFactory;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.List;

/**
 * {@code endpoints}: what the Endpoints tool window lists: for each registered endpoints provider its status, its
 * groups (files) and their endpoints (method and URL, and the view navigation goes to); then whether each URL
 * resolver factory gives a resolver for the project.
 */
final class EndpointsView {
  private EndpointsView() {
  }

  @SuppressWarnings("unchecked")
  static void show(Project project, List<String> args) {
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
      System.out.println("URL resolver of " + factory.getClass().getName() + ": " + factory.forProject(project));
    }
  }
}
