from django.urls import path
from django.views.generic.base import TemplateView

urlpatterns = [
    path("", TemplateView.as_view(template_name="polls/index.html"), name="index"),
]

from polls.views import ResultsView  # noqa: E402

results_urls = [path("results/", ResultsView.as_view(), name="results")]
urlpatterns += results_urls
