#!/usr/bin/env bash
# Stops the stand-ins that stubs/start.sh started.
here=$(cd "$(dirname "$0")" && pwd)
if [ -f "$here/target/server.pid" ]; then
    kill "$(cat "$here/target/server.pid")" 2>/dev/null || true
    rm -f "$here/target/server.pid"
fi
if [ -d "$here/target/ejabberd/spool" ]; then
    ectl() { ejabberdctl --config-dir "$here/ejabberd" --spool "$here/target/ejabberd/spool" --logs "$here/target/ejabberd/log" "$@"; }
    ectl stop >/dev/null 2>&1 && ectl stopped >/dev/null 2>&1 || true
fi
