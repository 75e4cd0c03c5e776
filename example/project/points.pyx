# A small Cython module for the host example.
cimport cython
from libc.stdlib cimport malloc, free
from geometry cimport Vec
include "consts.pxi"

cdef extern from "math.h":
    double sqrt(double x)

ctypedef unsigned long ulong

cdef struct Point:
    double x, y

cdef enum Color:
    RED, GREEN = 2

cdef class Shape:
    cdef public int sides
    cpdef double area(self):
        return 0.0

cdef double dist(Point *a, Point *b) except -1:
    cdef double dx = a.x - b.x
    return sqrt(dx * dx + <double>sizeof(Point))

def total(list items not None):
    cdef int i
    cdef ulong s = 0
    for i from 0 <= i < len(items) by 2:
        s += <ulong>items[i]
    return s
