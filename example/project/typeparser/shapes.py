def scale(size, factor):
    """
    :type size: int
    :type factor: float or None
    :rtype: list of float
    """
    return [size * (factor or 1.0)]


def label(shape):
    """
    :type shape: Shape
    :rtype: str
    """
    return str(shape)
