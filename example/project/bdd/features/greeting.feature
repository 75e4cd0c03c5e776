Feature: Greeting
  Scenario: Greet a person
    Given a person called "Ann"
    When we greet them
    Then we say "Hello, Ann!"

  Scenario: Greet another person
    Given a person called "Bob"
    When we greet them
    Then we say "Hello, Bob!"
