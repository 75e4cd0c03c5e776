# The App Engine SDK's datastore module, as far as the example's models use it (the SDK is not installed here).
class Model(object):
    @classmethod
    def get_by_id(cls, ids, parent=None):
        return None


class Property(object):
    def __init__(self, *args, **kwargs):
        pass


class StringProperty(Property):
    pass


class DateTimeProperty(Property):
    pass


class ReferenceProperty(Property):
    pass
