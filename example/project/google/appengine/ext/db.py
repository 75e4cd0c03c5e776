# The App Engine SDK's datastore module, as far as the example's models use it (the SDK is not installed here).
class Model(object):
    pass


class Property(object):
    def __init__(self, *args, **kwargs):
        pass


class StringProperty(Property):
    pass


class DateTimeProperty(Property):
    pass


class ReferenceProperty(Property):
    pass
