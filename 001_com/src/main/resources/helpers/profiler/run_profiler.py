"""The profiler helper: runs a Python script under cProfile and talks to the IDE.

    run_profiler.py <port> <script> [args...]   profile the script; the IDE listens on localhost:<port>
    run_profiler.py --read <file.pstat>          write the saved snapshot to stdout as one response frame

Every message is a 4-byte big-endian length and one Thrift binary-protocol struct (profiler.thrift):
requests are ProfilerRequest, answers ProfilerResponse. A save_snapshot request is answered with the path of
the .pstat file written; when the script ends, its statistics are sent unasked.
"""
import cProfile
import marshal
import os
import socket
import struct
import sys
import threading
import types

T_STOP, T_DOUBLE, T_I32, T_STRING, T_STRUCT, T_LIST = 0, 4, 8, 11, 12, 15
SAMPLING_INTERVAL = 0.001  # call-tree counts are in milliseconds
UNASKED_ID = -1
HELPER_FILE = os.path.abspath(__file__)


# --- Thrift binary protocol: a struct is a list of (field id, type, value) ---

def write_value(out, ttype, value):
    if ttype == T_I32:
        out.append(struct.pack('>i', value))
    elif ttype == T_DOUBLE:
        out.append(struct.pack('>d', value))
    elif ttype == T_STRING:
        data = value.encode('utf-8')
        out.append(struct.pack('>i', len(data)) + data)
    elif ttype == T_STRUCT:
        for field_id, field_type, field_value in value:
            if field_value is not None:
                out.append(struct.pack('>bh', field_type, field_id))
                write_value(out, field_type, field_value)
        out.append(struct.pack('>b', T_STOP))
    elif ttype == T_LIST:
        elem_type, items = value
        out.append(struct.pack('>bi', elem_type, len(items)))
        for item in items:
            write_value(out, elem_type, item)


def frame(fields):
    out = []
    write_value(out, T_STRUCT, fields)
    body = b''.join(out)
    return struct.pack('>i', len(body)) + body


class Reader:
    def __init__(self, data):
        self.data, self.pos = data, 0

    def take(self, fmt):
        values = struct.unpack_from(fmt, self.data, self.pos)
        self.pos += struct.calcsize(fmt)
        return values[0] if len(values) == 1 else values

    def value(self, ttype):
        if ttype == T_STRUCT:
            fields = {}
            while True:
                field_type = self.take('>b')
                if field_type == T_STOP:
                    return fields
                field_id = self.take('>h')
                fields[field_id] = self.value(field_type)
        if ttype == T_LIST:
            elem_type, size = self.take('>bi')
            return [self.value(elem_type) for _ in range(size)]
        if ttype == T_STRING:
            size = self.take('>i')
            self.pos += size
            return self.data[self.pos - size:self.pos].decode('utf-8')
        fmt = {2: '>?', 3: '>b', T_DOUBLE: '>d', 6: '>h', T_I32: '>i', 10: '>q'}[ttype]
        return self.take(fmt)


def read_exactly(sock, n):
    data = b''
    while len(data) < n:
        chunk = sock.recv(n - len(data))
        if not chunk:
            raise EOFError
        data += chunk
    return data


# --- statistics: the pstats dict {(file, line, name): (primitive calls, calls, own, total, callers)} ---

def snapshot(profiler):
    """The statistics so far, as pstats keeps them, without stopping the profiler."""
    stats = {}
    for entry in profiler.getstats():
        func = cProfile.label(entry.code)
        callers = stats[func][4] if func in stats else {}
        stats[func] = (entry.callcount - entry.reccallcount, entry.callcount, entry.inlinetime, entry.totaltime, callers)
        for sub in entry.calls or ():
            callee = cProfile.label(sub.code)
            if callee not in stats:
                stats[callee] = (0, 0, 0.0, 0.0, {})
            stats[callee][4][func] = (sub.callcount - sub.reccallcount, sub.callcount, sub.inlinetime, sub.totaltime)
    return {func: value for func, value in stats.items() if not is_helper(func)}


def is_helper(func):
    file, _, name = func
    return file == HELPER_FILE or name == "<method 'disable' of '_lsprof.Profiler' objects>"


def stats_struct(stats):
    funcs = list(stats)
    index = {func: i for i, func in enumerate(funcs)}
    func_stats = []
    for func in funcs:
        _, calls, own, total, callers = stats[func]
        caller_ids = [index[c] for c in callers if c in index]
        func_stats.append([(1, T_STRING, func[0]), (2, T_I32, func[1]), (3, T_STRING, func[2]), (4, T_I32, calls),
                           (5, T_DOUBLE, total), (6, T_DOUBLE, own), (7, T_LIST, (T_I32, caller_ids))])
    return [(1, T_LIST, (T_STRUCT, func_stats))]


def tree_struct(stats):
    """A call tree from the caller links: each function under each of its callers, timed by that caller's calls."""
    callees = {func: [] for func in stats}
    for func, value in stats.items():
        for caller, edge in value[4].items():
            if caller in callees:
                callees[caller].append((func, edge[3]))

    def node(func, seconds, path):
        children = [node(callee, t, path | {callee}) for callee, t in callees[func] if callee not in path]
        name = 'py:%s:%d:%s' % (func[2], func[1], func[0])
        return [(1, T_STRING, name), (2, T_I32, int(round(seconds / SAMPLING_INTERVAL))), (3, T_LIST, (T_STRUCT, children))]

    roots = [node(func, stats[func][3], {func}) for func in stats if not any(c in stats for c in stats[func][4])]
    total = sum(root[1][2] for root in roots)
    root = [(1, T_STRING, 'all'), (2, T_I32, total), (3, T_LIST, (T_STRUCT, roots))]
    return [(1, T_STRUCT, root), (2, T_DOUBLE, SAMPLING_INTERVAL)]


def stats_response(response_id, stats):
    return frame([(1, T_I32, response_id), (2, T_STRUCT, stats_struct(stats)), (3, T_STRUCT, tree_struct(stats))])


# --- the two ways to run ---

def serve(sock, profiler, lock):
    try:
        while True:
            size = struct.unpack('>i', read_exactly(sock, 4))[0]
            request = Reader(read_exactly(sock, size)).value(T_STRUCT)
            save = request.get(2)
            if save is not None:
                path = save[1] + '.pstat'
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as f:
                    marshal.dump(snapshot(profiler), f)
                with lock:
                    sock.sendall(frame([(1, T_I32, request[1]), (4, T_STRING, path)]))
    except (EOFError, OSError):
        pass


def profile(port, script, args):
    sock = socket.create_connection(('localhost', port))
    lock = threading.Lock()
    profiler = cProfile.Profile()
    threading.Thread(target=serve, args=(sock, profiler, lock), daemon=True).start()
    sys.argv = [script] + args
    sys.path[0] = os.path.dirname(os.path.abspath(script))
    with open(script, 'rb') as f:
        code = compile(f.read(), script, 'exec')
    exit_code = 0
    profiler.enable()
    try:
        # called as a function, not through builtins.exec, so the script's <module> is the tree's one root (called by
        # the helper only) and builtins.exec stays what imported modules' <module>s are called from
        types.FunctionType(code, {'__name__': '__main__', '__file__': script})()
    except SystemExit as e:
        exit_code = e.code
    finally:
        profiler.disable()
        with lock:
            sock.sendall(stats_response(UNASKED_ID, snapshot(profiler)))
        sock.close()
    sys.exit(exit_code)


def read_snapshot(path):
    with open(path, 'rb') as f:
        stats = marshal.load(f)
    sys.stdout.buffer.write(stats_response(UNASKED_ID, stats))
    sys.stdout.flush()


if __name__ == '__main__':
    if sys.argv[1] == '--read':
        read_snapshot(sys.argv[2])
    else:
        profile(int(sys.argv[1]), sys.argv[2], sys.argv[3:])
