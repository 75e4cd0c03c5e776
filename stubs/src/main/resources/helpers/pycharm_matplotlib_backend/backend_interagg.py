# Stand-in for the host's matplotlib backend helper: the figures plt.show() shows are sent to the IDE as PNG images
# (and HTML from mpld3 when PYCHARM_INTERACTIVE_PLOTS is 1 and mpld3 is installed), numbered from
# PYCHARM_MATPLOTLIB_INDEX.
import base64
import io
import os

from matplotlib._pylab_helpers import Gcf
from matplotlib.backend_bases import FigureManagerBase
from matplotlib.backends.backend_agg import FigureCanvasAgg

import display_to_ide

FigureCanvas = FigureCanvasAgg
FigureManager = FigureManagerBase

_next_index = [int(os.environ.get("PYCHARM_MATPLOTLIB_INDEX", "0"))]


def show(*args, **kwargs):
    for manager in Gcf.get_all_fig_managers():
        figure = manager.canvas.figure
        image = io.BytesIO()
        figure.savefig(image, format="png")
        html = ""
        if os.environ.get("PYCHARM_INTERACTIVE_PLOTS") == "1":
            try:
                import mpld3
                html = mpld3.fig_to_html(figure)
            except ImportError:
                pass
        display_to_ide.send("matplotlib", {
            "plot_index": _next_index[0],
            "image_width": int(figure.bbox.width),
            "image_base64": base64.b64encode(image.getvalue()).decode("ascii"),
            "html_string": html,
        })
        _next_index[0] += 1
    Gcf.destroy_all()
