from django.views import View
from rest_framework.decorators import api_view


def index(request):
    pass


@api_view(['GET', 'POST'])
def archive(request, year):
    pass


class ArticleView(View):
    def get(self, request, year, title):
        pass

    def delete(self, request, year, title):
        pass
