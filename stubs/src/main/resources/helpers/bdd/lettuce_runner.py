# Stand-in for the host Python plug-in's lettuce helper: runs lettuce on the feature file or folder given first; the
# "--scenario=N" arguments (1-based order numbers) become lettuce's "-s N,..."; the other arguments go as they are.
import sys


def main():
    target, rest = sys.argv[1], sys.argv[2:]
    args = [a for a in rest if not a.startswith("--scenario=")]
    numbers = [a[len("--scenario="):] for a in rest if a.startswith("--scenario=")]
    if numbers:
        args += ["-s", ",".join(numbers)]
    from lettuce.bin import main as lettuce_main
    sys.exit(lettuce_main(args + [target]))


if __name__ == "__main__":
    main()
