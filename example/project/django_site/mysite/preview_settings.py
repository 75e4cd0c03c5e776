# The settings the live-preview example gives the IDE's Django model (the polls app installed).
SECRET_KEY = "example-only"
DEBUG = True
ALLOWED_HOSTS = ["localhost", "127.0.0.1"]
ROOT_URLCONF = "mysite.urls"
INSTALLED_APPS = ["django.contrib.contenttypes", "polls"]
DATABASES = {}
USE_TZ = True
