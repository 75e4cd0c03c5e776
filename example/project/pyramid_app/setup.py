from setuptools import setup

setup(
    name='pyramid_app',
    packages=['pyramid_app'],
    install_requires=['pyramid', 'pyramid_mako', 'waitress'],
    entry_points={'paste.app_factory': ['main = pyramid_app:main']},
)
