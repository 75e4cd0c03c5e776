/*
 * Turns an appcfg usage string into positional argument descriptions for the command console, and
 * answers lookups by position. parseArguments splits the string on spaces and keeps only tokens
 * wrapped in angle brackets, flagged true, or in square brackets, flagged false. Every other token
 * is dropped, so positions count bracketed tokens only. A "<directory>" token also gets one
 * suggested value: the facet's project root, made relative to the project base path when there is
 * one.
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

  /**
   * Holds one entry per bracketed usage token, in the order the tokens appeared.
   */
  @NotNull private final List<Pair<Boolean, Argument>> myArgs;

  public AppcfgArgumentsInfo(@NotNull final List<Pair<Boolean, Argument>> args) {
    myArgs = args;
  }

  @Override
  @Nullable
  public Pair<Boolean, Argument> getArgument(final int argumentPosition) {
    // A position at or past the end yields null instead of throwing. For "<a> [b]", position 2 is
    // null.
    return argumentPosition >= myArgs.size() ? null : myArgs.get(argumentPosition);
  }

  public static ArgumentsInfo parseArguments(@NotNull final Module module, @NotNull final String arguments) {
    // The string is split on single spaces, so two spaces in a row give an empty token. An empty
    // token matches neither bracket form and is skipped.
    final String[] args = arguments.split(" ");
    final List<Pair<Boolean, Argument>> parsedArgs = new ArrayList<Pair<Boolean, Argument>>(args.length);
    for (final String arg : args) {
      final Help helpText = new Help(arg);
      // A token must both start and end with the bracket. "<x" alone is ignored, and "<directory>"
      // becomes a true-flagged argument.
      if (arg.startsWith("<") && arg.endsWith(">")) {
        Pair<List<String>, Boolean> values = null;
        if (arg.equals("<directory>")) {
          values = getProjectDirectoryArg(module);
        }
        // With no facet configuration, values stays null and the argument carries only its help
        // text.
        Argument argument = values == null ? new Argument(helpText) : new Argument(helpText, values);
        parsedArgs.add(Pair.create(true, argument));
      }

      if (arg.startsWith("[") && arg.endsWith("]")) {
        parsedArgs.add(Pair.create(false, new Argument(helpText)));
      }
    }
    return new AppcfgArgumentsInfo(parsedArgs);
  }

  @Nullable
  protected static Pair<List<String>, Boolean> getProjectDirectoryArg(@NotNull final Module module) {
    final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
    if (config != null) {
      String path = FileUtil.toSystemDependentName(config.getProjectRoot());
      final String basePath = module.getProject().getBasePath();
      if (basePath != null) {
        // A base of "/home/p" and a root of "/home/p/app" give "app". Without a base path, the
        // full system-dependent root is kept.
        path = FileUtil.getRelativePath(FileUtil.toSystemDependentName(basePath), path, File.separatorChar);
      }
      return Pair.create(Collections.singletonList(path), false);
    }
    return null;
  }
}
