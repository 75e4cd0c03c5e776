# Stand-in for the host's entry-point helper: runs the console script whose distribution and name the run
# configuration puts into the environment (the variables ending in _EP_DIST and _EP_NAME), with the command line's
# arguments.
import os
import sys
from importlib.metadata import distribution


def env(suffix):
    return next(value for key, value in os.environ.items() if key.endswith(suffix))


if __name__ == "__main__":
    name = env("_EP_NAME")
    entry_point = next(ep for ep in distribution(env("_EP_DIST")).entry_points
                       if ep.name == name and ep.group == "console_scripts")
    sys.argv[0] = name
    sys.exit(entry_point.load()())
