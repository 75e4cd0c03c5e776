// Wire format between the IDE and the profiler helper (helpers/profiler/run_profiler.py): each message is a
// 4-byte big-endian length followed by one struct in Thrift's binary protocol.
// The Java side: the classes of these names in com.jetbrains.python.profiler (ProfilerStruct and its subclasses).
namespace java com.jetbrains.python.profiler

// One profiled function; callers are indexes into Stats.func_stats.
struct FuncStat {
  1: string file,
  2: i32 line,
  3: string func_name,
  4: i32 calls_count,
  5: double total_time,
  6: double own_time,
  7: optional list<i32> callers
}

struct Stats {
  1: list<FuncStat> func_stats
}

// A call-tree node; name is "py:<function>:<line>:<file>", count is in sampling intervals.
struct CallTreeStat {
  1: string name,
  2: i32 count,
  3: optional list<CallTreeStat> children
}

struct TreeStats {
  1: optional CallTreeStat call_tree,
  2: double sampling_interval
}

struct SaveSnapshot_Req {
  1: string filepath
}

struct ProfilerRequest {
  1: i32 id,
  2: optional SaveSnapshot_Req save_snapshot
}

struct ProfilerResponse {
  1: i32 id,
  2: optional Stats ystats,
  3: optional TreeStats tree_stats,
  4: optional string snapshot_filepath
}
