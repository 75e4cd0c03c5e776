# Stands for the jinja2 package of the template's Python environment: two of its tests ("x is odd", "x is
# divisibleby(n)"), which the Jinja2 tests in templates resolve to.


def test_odd(value):
    return value % 2 == 1


def test_divisibleby(value, num):
    return value % num == 0
