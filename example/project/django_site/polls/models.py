from django.db.models import CharField
from django.db.models.base import Model


class Question(Model):
    question_text = CharField(max_length=200)

    class Meta:
        ordering = ["question_text"]
        verbose
