from behave import given, when, then


@given('a person called "{name}"')
def step_person(context, name):
    context.name = name


@when('we greet them')
def step_greet(context):
    context.greeting = "Hello, %s!" % context.name


@then('we say "{text}"')
def step_check(context, text):
    assert context.greeting == text, context.greeting
