cdef struct Vec:
    double x, y

cdef double norm(Vec v)
