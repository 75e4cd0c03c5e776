# Stand-in for the host's Django project creator helper: "django-admin startproject NAME FOLDER" with the
# interpreter's Django (the folder must exist).
import sys

from django.core import management

if __name__ == "__main__":
    name, folder = sys.argv[1], sys.argv[2]
    management.execute_from_command_line(["django-admin", "startproject", name, folder])
