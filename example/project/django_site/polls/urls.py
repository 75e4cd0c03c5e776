from django.urls import path
from django.views.generic.base import TemplateView
from . import views
urlpatterns = [
    path("", TemplateView.as_view(template_name="polls/index.html"), name="index"),
    path("about/", views.about, {"page": "about"}, "about"),
]

from polls.views import ResultsView  # noqa: E402

results_urls = [path("results/", ResultsView.as_view(), name="results")]
urlpatterns += results_urls
