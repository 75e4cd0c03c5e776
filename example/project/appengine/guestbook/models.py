from google.appengine.ext import db
from google.appengine.ext.db import Model


class Author(Model):
    nickname = db.StringProperty()


class Post(Model):
    content = db.StringProperty(multiline=True)
    date = db.DateTimeProperty(auto_now_add=True)
    author = db.ReferenceProperty(Author, collection_name='greetings')
