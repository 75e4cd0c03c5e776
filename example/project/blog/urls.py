from django.urls import include, path, re_path

from blog.views import ArticleView, archive, index

urlpatterns = [
    path('', index, name='index'),
    path('articles/<int:year>/<slug:title>/', ArticleView.as_view(), name='article'),
    re_path(r'^archive/(?P<year>[0-9]{4})/$', archive),
    path('api/', include('blog.api.urls')),
]
