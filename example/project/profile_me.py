"""A small script to profile: parses rows, sums them, and waits a little in between."""
import time


def parse(line):
    return [int(x) for x in line.split(",")]


def total(rows):
    return sum(sum(row) for row in rows)


def slow_step():
    time.sleep(0.05)


def main():
    rows = [parse("1,2,3,4") for _ in range(3000)]
    for _ in range(16):
        slow_step()
    print("rows:", len(rows), "total:", total(rows))


if __name__ == "__main__":
    main()
