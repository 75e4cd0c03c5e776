# A tiny stand-in for web2py's database abstraction layer.
class DAL(object):
    def __init__(self, uri):
        self.uri = uri


class Field(object):
    def __init__(self, name, type='string'):
        self.name = name
