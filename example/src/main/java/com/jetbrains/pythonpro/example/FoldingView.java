package com.jetbrains.pythonpro.example;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.List;

/**
 * {@code folding <path>}: the folding regions the builders registered for the file's language give, as the editor's
 * folding pass asks them: each region's range, the text it folds and the placeholder shown when it is folded.
 */
final class FoldingView {
  private static final LanguageExtension<FoldingBuilder> BUILDERS = new LanguageExtension<>("com.intellij.lang.foldingBuilder");

  private FoldingView() {
  }

  static void show(Project project, List<String> args) {
    PsiFile file = Caret.of(project, args.get(0), "1:1").file;
    String text = file.getText();
    for (FoldingBuilder builder : BUILDERS.allForLanguage(file.getLanguage())) {
      for (FoldingDescriptor region : builder.buildFoldRegions(file.getNode(), PsiDocumentManager.getInstance(project).getDocument(file))) {
        String folded = region.getRange().substring(text).replace("\n", "\\n");
        System.out.println("  " + region.getRange().getStartOffset() + "-" + region.getRange().getEndOffset() + "  '"
                           + (folded.length() > 40 ? folded.substring(0, 40) + "..." : folded) + "' -> '"
                           + builder.getPlaceholderText(region.getElement()) + "'");
      }
    }
  }
}
