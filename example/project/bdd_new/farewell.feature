Feature: Farewell
  Scenario: Say goodbye
    Given a person called "Ann"
    Then we wave goodbye
