/*
 * Turns an appcfg usage string into positional argument descriptions. parseArguments splits the
 * string on single spaces and keeps only bracketed tokens: "<...>" tokens become required
 * arguments and "[...]" tokens become optional ones. getArgument then looks them up by position
 * among the kept tokens only.
 */
package com.jetbrains.appengine.appcfg;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.commandInterface.command.Argument;
import com.jetbrains.commandInterface.command.ArgumentsInfo;
import com.jetbrains.commandInterface.command.Help;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppcfgArgumentsInfo implements ArgumentsInfo {

    @NotNull
    private final List<? extends Pair<Boolean, Argument>> myArgs;

    /**
     * Each pair holds whether the argument is required, then its Argument. The list is stored as
     * given.
     */
    public AppcfgArgumentsInfo(@NotNull final List<? extends Pair<Boolean, Argument>> args) {
        myArgs = args;
    }

    @Override
    @Nullable
    public Pair<Boolean, Argument> getArgument(final int argumentPosition) {
        // Any position at or past the end of the list yields null.
        return argumentPosition >= myArgs.size() ? null : myArgs.get(argumentPosition);
    }

    public static ArgumentsInfo parseArguments(@NotNull final Module module, @NotNull final String arguments) {
        // Runs of spaces produce empty tokens, which match neither bracket form and are dropped
        // like other unbracketed words. For example, "update <directory> [file]" gives position 0
        // required and position 1 optional.
        final String[] tokens = arguments.split(" ");
        final List<Pair<Boolean, Argument>> parsedArgs = new ArrayList<Pair<Boolean, Argument>>(tokens.length);
        for (String arg : tokens) {
            final Help helpText = new Help(arg);
            if (arg.startsWith("<") && arg.endsWith(">")) {
                Pair<List<String>, Boolean> values = null;
                // Only the exact token "<directory>" gets a value list. If the module has no App
                // Engine facet configuration, values stays null and the plain Argument constructor
                // is used.
                if (arg.equals("<directory>")) {
                    values = getProjectDirectoryArg(module);
                }
                final Argument argument = values == null ? new Argument(helpText) : new Argument(helpText, values);
                parsedArgs.add(Pair.create(true, argument));
            }
            if (arg.startsWith("[") && arg.endsWith("]")) {
                parsedArgs.add(Pair.create(false, new Argument(helpText)));
            }
        }
        return new AppcfgArgumentsInfo(parsedArgs);
    }

    /**
     * Returns null when the module has no App Engine facet configuration. Otherwise the single
     * value is the facet's project root, made relative to the project base path when one exists.
     * For example, base "/p" and root "/p/app" give "app".
     */
    protected static Pair<List<String>, Boolean> getProjectDirectoryArg(@NotNull final Module module) {
        final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
        if (config != null) {
            String path = FileUtil.toSystemDependentName(config.getProjectRoot());

            final String basePath = module.getProject().getBasePath();
            if (basePath != null) {
                path = FileUtil.getRelativePath(FileUtil.toSystemDependentName(basePath),
                        path, File.separatorChar);
            }
            return Pair.create(Collections.singletonList(path), false);
        }
        return null;
    }
}
