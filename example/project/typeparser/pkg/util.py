def pair(a, b):
    """
    @type a: str
    @type b: dict | Config
    """
    return a, b
