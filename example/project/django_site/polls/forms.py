from django.forms.fields import CharField, EmailField
from django.forms.forms import Form
from django.forms.formsets import BaseFormSet, formset_factory
from django.forms.models import ModelForm

from polls.models import Question


class QuestionForm(ModelForm):
    class Meta:
        model = Question
        fields = "__all__"


class ContactForm(Form):
    subject = CharField(max_length=100)
    sender = EmailField()

    def clean_sender(self):
        return self.cleaned_data["sender"]


ContactFormSet = formset_factory(ContactForm, BaseFormSet)
