db = DAL('sqlite://storage.sqlite')
site_name = 'Welcome'
