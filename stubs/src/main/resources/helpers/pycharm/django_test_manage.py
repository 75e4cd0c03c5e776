# Stand-in for the host Python plug-in's Django test helper: "test", the options and test labels, then the Django
# project root last; runs the project's manage module (PYCHARM_DJANGO_MANAGE_MODULE, default "manage") from that root
# with the rest as its arguments.
import os
import runpy
import sys


def main():
    args, root = sys.argv[1:-1], sys.argv[-1]
    os.chdir(root)
    sys.path.insert(0, root)
    module = os.environ.get("PYCHARM_DJANGO_MANAGE_MODULE") or "manage"
    sys.argv = [module + ".py"] + args
    runpy.run_module(module, run_name="__main__", alter_sys=True)


if __name__ == "__main__":
    main()
