from django.conf.urls.defaults import patterns

from polls.models import Question

urlpatterns = patterns('',
    (r'^$', 'django.views.generic.list_detail.object_list', {'queryset': Question.objects.all(), 'template_object_name': 'question', 'paginate_by': 5}),
)
