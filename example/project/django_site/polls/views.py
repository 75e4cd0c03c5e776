from django.http.request import HttpRequest
from django.views.generic.base import TemplateView


class IndexView(TemplateView):
    template_name = "polls/index.html"


def detail(request: HttpRequest, question_id):
    return request.GET


def back(request):
    from django.urls import reverse
    return reverse("index")


class ResultsView(TemplateView):
    template_name = "polls/results.djhtml"
