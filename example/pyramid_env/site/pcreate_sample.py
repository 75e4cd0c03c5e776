"""A sample of Pyramid 1.x's `pcreate -s starter [--ignore-conflicting-name] NAME`: writes the starter scaffold (Jinja2
templates) into NAME under the working folder, and prints what it made."""
import os
import sys

FILES = {
    "development.ini": "[app:main]\nuse = egg:{name}\npyramid.includes =\n    pyramid_debugtoolbar\n\n"
                       "[server:main]\nuse = egg:waitress#main\nlisten = localhost:6543\n",
    "production.ini": "[app:main]\nuse = egg:{name}\npyramid.includes =\n    pyramid_tm\n\n"
                      "[server:main]\nuse = egg:waitress#main\nlisten = *:6543\n",
    "setup.py": "from setuptools import setup\n\nrequires = [\n    'pyramid',\n    'pyramid_jinja2',\n    'waitress',\n]\n\n"
                "setup(name='{name}', install_requires=requires,\n"
                "      entry_points={{'paste.app_factory': ['main = {package}:main']}})\n",
    "{package}/__init__.py": "from pyramid.config import Configurator\n\n\ndef main(global_config, **settings):\n"
                             "    config = Configurator(settings=settings)\n    config.include('pyramid_jinja2')\n"
                             "    config.add_static_view('static', 'static', cache_max_age=3600)\n"
                             "    config.add_route('home', '/')\n    config.scan()\n    return config.make_wsgi_app()\n",
    "{package}/views.py": "from pyramid.view import view_config\n\n\n"
                          "@view_config(route_name='home', renderer='templates/mytemplate.jinja2')\n"
                          "def my_view(request):\n    return {{'project': '{name}'}}\n",
    "{package}/tests.py": "import unittest\n\n\nclass ViewTests(unittest.TestCase):\n    def test_my_view(self):\n"
                          "        from .views import my_view\n        self.assertEqual(my_view(None)['project'], '{name}')\n",
    "{package}/static/theme.css": "body {{ font-family: sans-serif; }}\n",
    "{package}/templates/layout.jinja2": "<html><body>{{% block content %}}{{% endblock %}}</body></html>\n",
    "{package}/templates/mytemplate.jinja2": "{{% extends 'layout.jinja2' %}}\n"
                                             "{{% block content %}}<h1>{{{{ project }}}}</h1>{{% endblock %}}\n",
}


def main():
    args = sys.argv[1:]
    scaffold = args[args.index("-s") + 1]
    name = [a for i, a in enumerate(args) if not a.startswith("-") and args[i - 1] != "-s"][-1]
    if scaffold != "starter":
        sys.stderr.write("Unavailable scaffolds: %s (this sample has only 'starter')\n" % scaffold)
        return 2
    for path, text in FILES.items():
        target = os.path.join(name, path.format(package=name.lower()))
        os.makedirs(os.path.dirname(target) or ".", exist_ok=True)
        with open(target, "w") as out:
            out.write(text.format(name=name, package=name.lower()))
        print("  Creating %s" % target)
    return 0
