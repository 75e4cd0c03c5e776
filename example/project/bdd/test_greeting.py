from pytest_bdd import scenario


@scenario("features/greeting.feature", "Greet another person")
def test_greet_bob():
    pass


@scenario("features/greeting.feature", "Greet nobody")
def test_greet_nobody():
    pass
