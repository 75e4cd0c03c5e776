"""Example data, not Google's SDK: a tiny appcfg with a few of its commands, their usage and options. Commands only
say what they would do; nothing leaves this machine."""
import optparse
import os
import sys


def _update_options(app, parser):
    parser.add_option('-V', '--version', dest='version', type='string', help='Override the version in app.yaml.')
    parser.add_option('--noisy', dest='noisy', action='store_true', help='Log much more information.')


class Action(object):
    def __init__(self, function, usage, short_desc, options=lambda app, parser: None):
        self.function = function
        self.usage = usage
        self.short_desc = short_desc
        self.options = options


class AppCfgApp(object):
    actions = {
        'update': Action('Update', '%prog [options] update <directory>', 'Create or update an app version.',
                         _update_options),
        'rollback': Action('Rollback', '%prog [options] rollback <directory>', 'Rollback an in-progress update.'),
        'list_versions': Action('ListVersions', '%prog [options] list_versions <directory> [output_file]',
                                'List all uploaded versions for an app.'),
        'help': Action('Help', '%prog help <action>', 'Print help for a specific action.'),
    }

    def __init__(self, argv):
        self.parser = optparse.OptionParser(usage='%prog [options] <action>')
        self.args = argv[1:]

    def Run(self):
        if not self.args or self.args[0] not in self.actions:
            print('Usage: appcfg.py [options] <action>\n\nAction must be one of:')
            for name in sorted(self.actions):
                print('  %s: %s' % (name, self.actions[name].short_desc))
            return 1
        name, args = self.args[0], self.args[1:]
        action = self.actions[name]
        self.parser.usage = action.usage
        action.options(self, self.parser)
        options, args = self.parser.parse_args(args)
        return getattr(self, action.function)(options, args)

    def Update(self, options, args):
        directory = os.path.abspath(args[0] if args else '.')
        app_yaml = os.path.join(directory, 'app.yaml')
        if not os.path.isfile(app_yaml):
            print('No app.yaml in %s' % directory)
            return 1
        files = sorted(os.path.relpath(os.path.join(folder, name), directory)
                       for folder, _, names in os.walk(directory) for name in names)
        print('Would upload version %s of the app in %s: %s' % (options.version or 'from app.yaml', directory,
                                                                   ', '.join(files)))
        return 0

    def Rollback(self, options, args):
        print('Would roll back the update of %s' % os.path.abspath(args[0] if args else '.'))
        return 0

    def ListVersions(self, options, args):
        print('No versions uploaded (example SDK)')
        return 0

    def Help(self, options, args):
        action = self.actions.get(args[0] if args else '')
        print(action.usage.replace('%prog', 'appcfg.py') + '\n\n' + action.short_desc if action else 'Unknown action')
        return 0


def main(argv):
    return AppCfgApp(argv).Run()
