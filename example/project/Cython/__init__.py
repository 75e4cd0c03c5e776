def _empty_decorator(x):
    return x
