# A tiny stand-in for web2py's database layer: the old names web2py still gives.
class SQLDB(object):
    def __init__(self, uri):
        self.uri = uri
