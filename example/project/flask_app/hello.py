from flask import Flask

app = Flask(__name__)


@app.route("/hello/<name>")
def hello(name):
    return f"Hello, {name}!"


@app.route("/greetings", methods=["GET", "POST"])
def greetings():
    return "Greetings!"
