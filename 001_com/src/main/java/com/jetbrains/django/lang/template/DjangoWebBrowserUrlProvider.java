/*
 * Supplies browser URLs for files in Django projects. When a running process's command line
 * contains "manage.py" and ends in a port that parses, the URL comes from DjangoWebUrlEvaluator
 * for the requested file. Otherwise the built-in web server's URL is used. getUrl and
 * canHandleElement both scan the running processes again on every call, so the answer follows the
 * server as it starts and stops.
 */
package com.jetbrains.django.lang.template;

import com.intellij.execution.ExecutionManager;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.ide.browsers.OpenInBrowserRequest;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.xml.util.HtmlUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.jinja2.template.DjangoTemplateFileType;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.builtInWebServer.BuiltInWebBrowserUrlProvider;

public class DjangoWebBrowserUrlProvider extends BuiltInWebBrowserUrlProvider {
    /**
     * Falls back to the built-in server URL when no port is found or when the evaluator cannot map
     * the file to a url pattern chain.
     */
    @Override
    @Nullable
    protected final Url getUrl(@NotNull OpenInBrowserRequest request, @NotNull VirtualFile file) {
        int port = getRunningDjangoServerPort(request.getProject());
        if(port > 0) {
            String url = DjangoWebUrlEvaluator.getInstance(request.getProject()).getDjangoUrlPath(request.getFile(), port);
            if(url != null) {
                return Urls.parseFromIdea(url);
            }
        }
        return super.getUrl(request, file);
    }


    @Override
    public final boolean canHandleElement(@NotNull OpenInBrowserRequest request) {
        // HTML files and Django templates are accepted even when the base class declines them, but
        // only while a Django server process is running.
        if(super.canHandleElement(request)) {
            return true;
        }

        PsiFile requestFile = request.getFile();
        if(HtmlUtil.isHtmlFile(requestFile) || requestFile.getFileType().equals(DjangoTemplateFileType.INSTANCE)) {
            int port = getRunningDjangoServerPort(request.getProject());
            if(port > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Only files in a module with the Django facet can pass. Files under that module's template
     * folders are rejected; other files pass if the base class accepts them or if their base
     * language is a Python template language.
     */
    @Override
    protected final boolean isFileOfMyLanguage(@NotNull PsiFile psiFile) {
        VirtualFile virtualFile = psiFile.getVirtualFile();
        final com.intellij.openapi.module.Module moduleForFile = ModuleUtilCore.findModuleForFile(virtualFile, psiFile.getProject());

        if(DjangoFacet.isPresent(moduleForFile)) {
            List<VirtualFile> templateFolders = TemplatesService.getInstance(moduleForFile).getTemplateFolders();
            if (!VfsUtilCore.isUnder(virtualFile, new HashSet<VirtualFile>(templateFolders))) {
                return super.isFileOfMyLanguage(psiFile)
                        || psiFile.getViewProvider().getBaseLanguage() instanceof PythonTemplateLanguage;
            }
        }
        return false;
    }

    /**
     * Returns the port of the first running OS process whose command line mentions manage.py and
     * ends in a number, or -1 if there is no such process.
     */
    private static int getRunningDjangoServerPort(Project project) {
        final ProcessHandler[] processes = ExecutionManager.getInstance(project).getRunningProcesses();

        for (ProcessHandler process : processes) {
            if(process instanceof OSProcessHandler) {
                final String commandLine = ((OSProcessHandler) process).getCommandLine();
                if(commandLine != null && commandLine.contains("manage.py")) {
                    try {
                        return Integer.parseInt(commandLine.substring(Math.max(commandLine.lastIndexOf(' '), commandLine.lastIndexOf(':')) + 1));
                    }
                    catch (NumberFormatException ignored) { }
                }
            }
        }
        return -1;

    }
}
