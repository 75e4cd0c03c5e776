# Stand-in for the host Python plug-in's behave helper: runs behave on the feature file or folder given first; each
# "--scenario=NAME" runs only the scenario of that name; the other arguments go to behave as they are.
import re
import sys


def main():
    target, rest = sys.argv[1], sys.argv[2:]
    args = [a for a in rest if not a.startswith("--scenario=")]
    for a in rest:
        if a.startswith("--scenario="):
            args += ["--name", "^" + re.escape(a[len("--scenario="):]) + "$"]
    from behave.__main__ import main as behave_main
    sys.exit(behave_main(args + [target]))


if __name__ == "__main__":
    main()
