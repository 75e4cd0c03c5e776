def create_engine(*args, **kwargs):
    pass
