# A tiny stand-in for web2py's gluon package: the globals web2py gives controllers, models and views.
def URL(a=None, c=None, f=None, args=None, vars=None):
    return '/%s/%s/%s' % (a, c, f)


class HTTP(Exception):
    pass
