"""Example data, not Google's SDK: stands for the App Engine SDK's appcfg.py and runs the tiny appcfg module of this
folder's google/appengine/tools."""
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))

from google.appengine.tools import appcfg

if __name__ == '__main__':
    sys.exit(appcfg.main(sys.argv))
