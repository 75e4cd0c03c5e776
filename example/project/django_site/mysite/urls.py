from django.http import HttpResponse
from django.urls import include, path
from polls import views

urlpatterns = [path("", lambda request: HttpResponse("Hello from Django")),
               path("polls/", include(([path("<int:question_id>/", views.detail, name="detail")], "polls")))]
