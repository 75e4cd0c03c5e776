from django.shortcuts import render

from .models import Question


def index(request):
    return render(request, 'polls/index.html', {'questions': Question.objects.all()})


def detail(request, question_id):
    return render(request, 'polls/detail.html', {'question': Question.objects.get(pk=question_id)})
