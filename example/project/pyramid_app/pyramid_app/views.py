from pyramid.view import view_config


@view_config(route_name='home', renderer='templates/home.html')
def home(request):
    return {'project': request.registry.settings.get('project', 'pyramid_app')}
