// Stand-in for the IDE host's InjectedLanguageUtil: asks the registered language injectors about a host element
// and parses the injected text (prefix + host text in range + suffix) with the injected language's parser.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLanguageInjectionHost;
import java.util.ArrayList;
import java.util.List;

public class InjectedLanguageUtil {
  public static List<PsiFile> getInjectedFiles(PsiElement host) {
    List<PsiFile> result = new ArrayList<>();
    if (!(host instanceof PsiLanguageInjectionHost)) return result;
    for (LanguageInjector injector : LanguageInjector.EXTENSION_POINT_NAME.getExtensionList()) {
      injector.getLanguagesToInject((PsiLanguageInjectionHost)host, (Language language, TextRange range, String prefix, String suffix) -> {
        String text = (prefix == null ? "" : prefix) + range.substring(host.getText()) + (suffix == null ? "" : suffix);
        PsiFile file = PsiFileFactory.getInstance(host.getProject()).createFileFromText("injected", language, text);
        if (file != null) result.add(file);
      });
    }
    return result;
  }

  public static <T extends PsiFile> T findInjectedFile(PsiElement host, Class<T> fileClass) {
    for (PsiFile file : getInjectedFiles(host)) {
      if (fileClass.isInstance(file)) return fileClass.cast(file);
    }
    return null;
  }
}
