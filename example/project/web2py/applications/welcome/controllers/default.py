from tools import shout


def index():
    response.view = 'default/index.web2py'
    return dict(message=shout('hello'), items=['a', 'b'])


def about():
    return dict(version='2.0')
