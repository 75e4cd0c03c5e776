db = DAL('sqlite://storage.sqlite')
legacy = SQLDB('sqlite://legacy.sqlite')
site_name = 'Welcome'
