from django.urls import path, re_path
from django.views.generic.base import TemplateView
from . import views
urlpatterns = [
    path("", TemplateView.as_view(template_name="polls/index.html"), name="index"),
    path("about/", views.about, {"page": "about"}, "about"),
    re_path(r"^detail/(?P<question_id>[0-9]+)/$", views.detail),
]

from polls.views import ResultsView  # noqa: E402

results_urls = [path("results/", ResultsView.as_view(), name="results")]
urlpatterns += results_urls
