"""Prints the commands of the App Engine SDK's appcfg.py (the SDK folder is the argument) for the appcfg.py console:
an XML array of commandInfo elements (name, args, help and their options) after the data-start marker."""
import optparse
import sys
from xml.sax.saxutils import quoteattr, escape


def option_info(option):
    takes_value = option.takes_value()
    attributes = 'help=%s numberOfArgs="%d"' % (quoteattr(option.help or ''), (option.nargs or 1) if takes_value else 0)
    if takes_value:
        attributes += ' type=%s' % quoteattr('choices' if option.choices else ('int' if option.type == 'int' else 'string'))
    children = ''.join('<shortNames>%s</shortNames>' % escape(name) for name in option._short_opts)
    children += ''.join('<longNames>%s</longNames>' % escape(name) for name in option._long_opts)
    children += ''.join('<choices>%s</choices>' % escape(choice) for choice in (option.choices or []))
    return '<option %s>%s</option>' % (attributes, children)


def command_info(app, name, action):
    usage = action.usage or ''
    marker = '%s ' % name
    args = usage.split(marker, 1)[1] if marker in usage else ''
    parser = optparse.OptionParser(add_help_option=False)
    try:
        action.options(app, parser)
    except Exception:
        pass
    options = ''.join(option_info(option) for option in parser.option_list)
    return '<commandInfo name=%s args=%s help=%s>%s</commandInfo>' % (
        quoteattr(name), quoteattr(args), quoteattr(action.short_desc or ''), options)


def main(sdk_folder):
    sys.path.insert(0, sdk_folder)
    try:
        import dev_appserver
        dev_appserver.fix_sys_path()
    except ImportError:
        pass
    from google.appengine.tools import appcfg
    app = appcfg.AppCfgApp.__new__(appcfg.AppCfgApp)
    commands = ''.join(command_info(app, name, action) for name, action in sorted(appcfg.AppCfgApp.actions.items()))
    sys.stdout.write('<?xml version="1.0" encoding="utf-8"?><!--jb pycharm data start-->'
                     '<commandInfo-array>%s</commandInfo-array>' % commands)


if __name__ == '__main__':
    main(sys.argv[1])
