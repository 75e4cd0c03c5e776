// Stand-in for the IDE host's NotNullFunction: only what this plug-in calls. A function whose result is never null.
package com.intellij.util;

public interface NotNullFunction<Param, Result> extends Function<Param, Result> {
}
