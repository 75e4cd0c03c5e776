from django.shortcuts import render


def index(request):
    return render(request, "polls/index.html", {"greeting": "Hello"})


def about(request, page):
    return render(request, "polls/about.html", {"page": page})
