from django.http.request import HttpRequest
from django.views.generic.base import TemplateView


class IndexView(TemplateView):
    template_name = "polls/index.html"


def detail(request: HttpRequest, question_id):
    return request.GET


def back(request):
    from django.urls import reverse
    return reverse("index")


def index(request):
    from django.shortcuts import render
    return render(request, "polls/index.html", {"greeting": "Hello"})


def about(request, page):
    from django.shortcuts import render
    return render(request, "polls/about.html", {"page": page})


class ResultsView(TemplateView):
    template_name = "polls/results.djhtml"


def search(request):
    from polls.models import Question
    return Question.objects.filter(question_text__regex="^What")
