# Runs one manage.py command: arguments are the command, its parameters, then the project root (last).
import os
import sys

root = sys.argv[-1]
sys.path.insert(0, root)
os.chdir(root)
from django.core.management import execute_from_command_line

execute_from_command_line([os.path.join(root, "manage.py")] + sys.argv[1:-1])
