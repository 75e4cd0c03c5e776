from django.db import models


class Tag(models.Model):
    name = models.CharField(max_length=20)


class Item(models.Model):
    tags = models.ManyToManyField(Tag, through="Tagging")
    owner = models.ForeignKey("auth.User", on_delete=models.CASCADE)


def tag(item, tag):
    item.tags.add(tag)
    Item().tags.add(tag)
