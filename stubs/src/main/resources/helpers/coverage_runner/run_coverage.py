# Stand-in for the host Python plug-in's coverage helper: runs coverage.py's command line (run, html, ...) on the
# data file PYCHARM_COVERAGE_FILE names; after "run" it also writes coverage.py's XML report beside the data file
# (<data file>.xml), which the plug-in's coverage runner reads.
import os
import sys


def main():
    data_file = os.environ.get("PYCHARM_COVERAGE_FILE")
    if data_file:
        os.environ["COVERAGE_FILE"] = data_file
    try:
        import coverage  # noqa: F401
    except ImportError:
        bundled = os.environ.get("BUNDLED_COVERAGE_PATH")
        if not bundled:
            raise
        sys.path.append(bundled)
    from coverage.cmdline import main as coverage_main

    args = sys.argv[1:]
    status = coverage_main(args)
    if args and args[0] == "run" and data_file and os.path.exists(data_file):
        coverage_main(["xml", "-q", "-i", "-o", data_file + ".xml"])
    sys.exit(status)


if __name__ == "__main__":
    main()
