from django.urls import include, path, re_path

from . import views

urlpatterns = [
    path('', views.index, name='index'),
    path('articles/<int:year>/<slug:title>/', views.ArticleView.as_view(), name='article'),
    re_path(r'^archive/(?P<year>[0-9]{4})/$', views.archive),
    path('api/', include('blog.api.urls')),
]
