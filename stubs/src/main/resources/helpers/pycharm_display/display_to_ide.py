# Stand-in for the host's display helper: sends one {type, body} message to the IDE's built-in server, at
# PYCHARM_DISPLAY_HTTP_PROXY when the target reaches the IDE elsewhere, else on this machine at PYCHARM_DISPLAY_PORT.
import json
import os
import urllib.request


def send(message_type, body):
    port = os.environ.get("PYCHARM_DISPLAY_PORT")
    if not port:
        return
    base = os.environ.get("PYCHARM_DISPLAY_HTTP_PROXY") or "http://localhost:" + port
    data = json.dumps({"type": message_type, "body": body}).encode("utf-8")
    request = urllib.request.Request(base + "/api/python/display", data=data, headers={"Content-Type": "application/json"})
    urllib.request.build_opener(urllib.request.ProxyHandler({})).open(request).read()
