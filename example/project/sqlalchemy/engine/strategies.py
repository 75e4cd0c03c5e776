class MockEngineStrategy:
    class MockConnection:
        pass
