from django.urls import path
from django.views.generic.base import TemplateView
from . import views
urlpatterns = [
    path("", TemplateView.as_view(template_name="polls/index.html"), name="index"),
    path("about/", views.about, {"page": "about"}, "about"),
]
