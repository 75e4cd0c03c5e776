class LoginManager:
    pass
