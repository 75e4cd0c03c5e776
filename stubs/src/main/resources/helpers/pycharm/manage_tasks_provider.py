# Lists the manage.py commands of the Django project in the working directory as XML (one commandInfo per command,
# with its options). Argument: command names to skip, comma-separated.
import os
import sys
from xml.sax.saxutils import quoteattr, escape

sys.path.insert(0, os.getcwd())
import django
from django.core.management import get_commands, load_command_class

django.setup()
skip = set(n for n in (sys.argv[1] if len(sys.argv) > 1 else "").split(",") if n)
out = ['<?xml version="1.0" encoding="utf-8"?><!--jb pycharm data start--><commandInfo-array>']
for name, app in sorted(get_commands().items()):
    if name in skip:
        continue
    try:
        command = app if not isinstance(app, str) else load_command_class(app, name)
        parser = command.create_parser("manage.py", name)
    except Exception as e:
        sys.stderr.write("%s: %s\n" % (name, e))
        continue
    args = " ".join(a.dest for a in parser._actions if not a.option_strings and a.dest != "help")
    out.append("<commandInfo name=%s args=%s help=%s>" % (quoteattr(name), quoteattr(args), quoteattr(command.help or "")))
    for a in parser._actions:
        if not a.option_strings:
            continue
        nargs = 0 if a.nargs == 0 else (a.nargs if isinstance(a.nargs, int) else 1)
        kind = "choices" if a.choices else ("int" if a.type is int else "string")
        out.append("<option help=%s numberOfArgs=\"%d\" type=%s>" % (quoteattr(a.help or ""), nargs, quoteattr(kind)))
        for s in a.option_strings:
            out.append("<%s>%s</%s>" % ("longNames" if s.startswith("--") else "shortNames", escape(s),
                                        "longNames" if s.startswith("--") else "shortNames"))
        for c in (a.choices or []):
            out.append("<choices>%s</choices>" % escape(str(c)))
        out.append("</option>")
    out.append("</commandInfo>")
out.append("</commandInfo-array>")
sys.stdout.write("".join(out))
