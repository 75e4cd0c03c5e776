# Stand-in for the host's matplotlib backend helper: on this path, Python runs pick the IDE's backend.
import os

os.environ.setdefault("MPLBACKEND", "module://backend_interagg")
