// Stand-in for the IDE host's InjectedLanguageManager: the registered multi-host injectors are asked about a host
// element; what they inject (one place per injection) is parsed into a file that remembers its host.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class InjectedLanguageManager {
  private static final ExtensionPointName<MultiHostInjector> EP_NAME = ExtensionPointName.create("com.intellij.multiHostInjector");
  private static final Map<PsiFile, PsiLanguageInjectionHost> HOSTS = new WeakHashMap<>();
  private final Project myProject;

  private InjectedLanguageManager(Project project) {
    myProject = project;
  }

  public static InjectedLanguageManager getInstance(Project project) {
    // A new manager is made on each call here, while the platform gives one shared service per
    // project.
    return new InjectedLanguageManager(project);
  }

  /** The host of the injected file the element lies in, or null when it lies in no injected file. */
  public PsiLanguageInjectionHost getInjectionHost(PsiElement element) {
    PsiFile file = element.getContainingFile();
    synchronized (HOSTS) {
      return file == null ? null : HOSTS.get(file);
    }
  }

  public List<Pair<PsiElement, TextRange>> getInjectedPsiFiles(PsiElement host) {
    List<Pair<PsiElement, TextRange>> result = new ArrayList<>();
    for (MultiHostInjector injector : EP_NAME.getExtensionList()) {
      if (injector.elementsToInjectIn().stream().noneMatch(c -> c.isInstance(host))) continue;
      injector.getLanguagesToInject(new MultiHostRegistrar() {
        private Language myLanguage;
        private PsiLanguageInjectionHost myHost;
        private TextRange myRange;

        @Override
        public MultiHostRegistrar startInjecting(Language language) {
          myLanguage = language;
          return this;
        }

        @Override
        public MultiHostRegistrar addPlace(String prefix, String suffix, PsiLanguageInjectionHost placeHost, TextRange range) {
          // Prefix and suffix are dropped and each place replaces the one before, so only the last
          // place is parsed; the platform parses all places together with their prefixes and
          // suffixes.
          myHost = placeHost;
          myRange = range;
          return this;
        }

        @Override
        public void doneInjecting() {
          String text = myRange.substring(myHost.getText());
          PsiFile file = PsiFileFactory.getInstance(myProject).createFileFromText("injected", myLanguage, text);
          synchronized (HOSTS) {
            HOSTS.put(file, myHost);
          }
          result.add(Pair.create(file, myRange));
        }
      }, host);
    }
    return result.isEmpty() ? null : result;
  }

  public com.intellij.psi.PsiFile getTopLevelFile(com.intellij.psi.PsiElement element) {
    // An injected element gives its own file here; the platform gives the host's file.
    return element.getContainingFile();
  }

}
