// Stand-in for the IDE host's VirtualFileVisitor: a depth-limited walk over a folder tree.
package com.intellij.openapi.vfs;

public abstract class VirtualFileVisitor<T> {
  public static final Result CONTINUE = new Result(null, true);
  public static final Result SKIP_CHILDREN = new Result(null, false);

  public static final class Option {
    private final int myLimit;

    private Option(int limit) {
      myLimit = limit;
    }
  }

  public static final class Result {
    public final VirtualFile skipToParent;
    public final boolean skipChildren;

    private Result(VirtualFile skipToParent, boolean visitChildren) {
      this.skipToParent = skipToParent;
      this.skipChildren = !visitChildren;
    }
  }

  private int myLimit = -1;

  protected VirtualFileVisitor(Option... options) {
    for (Option option : options) myLimit = option.myLimit;
  }

  public static Option limit(int maxDepth) {
    return new Option(maxDepth);
  }

  public boolean visitFile(VirtualFile file) {
    return true;
  }

  public Result visitFileEx(VirtualFile file) {
    return visitFile(file) ? CONTINUE : SKIP_CHILDREN;
  }

  public final Result skipTo(VirtualFile parentToSkipTo) {
    return new Result(parentToSkipTo, false);
  }

  /**
   * Unlike the host's walk, no afterChildrenVisited hook is called.
   */
  Result walk(VirtualFile file, int depth) {
    Result result = visitFileEx(file);
    if (result.skipToParent != null) return result;
    if (!result.skipChildren && file.isDirectory() && (myLimit < 0 || depth < myLimit)) {
      for (VirtualFile child : file.getChildren()) {
        Result childResult = walk(child, depth + 1);
        if (childResult.skipToParent != null) {
          if (childResult.skipToParent.equals(file)) break;
          return childResult;
        }
      }
    }
    return CONTINUE;
  }
}
