import flask

manager = flask.ext.
