menu = [(site_name, URL('default', 'index'))]
