cdef 
cdef public 
from libc.math ci
