#!/usr/bin/env bash
# Starts the app's Parse server on loopback: PostgreSQL 15 from Debian on port 5433 (a data folder of
# its own in /tmp, where the postgres user can reach it, trust auth), then parse-server 9.10.0 on
# http://127.0.0.1:1337/parse in the background.
# Returns once the server answers; running it again while both are up does nothing.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
pgbin=/usr/lib/postgresql/15/bin
data=/tmp/pianophone-pgdata
run_pg() { su postgres -s /bin/sh -c "$*"; }

if [ ! -d "$here/node_modules/parse-server" ]; then
  (cd "$here" && npm ci --no-audit --no-fund)
fi
if [ ! -f "$data/PG_VERSION" ]; then
  mkdir -p "$data" && chown postgres "$data"
  run_pg "$pgbin/initdb -D '$data' -A trust -U postgres" >/dev/null
fi
if ! run_pg "$pgbin/pg_isready -q -h 127.0.0.1 -p 5433"; then
  run_pg "$pgbin/pg_ctl -D '$data' -l '$data/log' -o '-h 127.0.0.1 -p 5433 -k /tmp' -w start" >/dev/null
fi
run_pg "$pgbin/psql -h 127.0.0.1 -p 5433 -tAc \"SELECT 1 FROM pg_database WHERE datname='pianophone'\"" | grep -q 1 ||
  run_pg "$pgbin/createdb -h 127.0.0.1 -p 5433 pianophone"

health() { curl -sf http://127.0.0.1:1337/parse/health >/dev/null; }
if ! health; then
  # parse-server prints "running" even when its port is taken, so the port is checked instead.
  if (exec 3<>/dev/tcp/127.0.0.1/1337) 2>/dev/null; then
    echo "port 1337 is taken by something that is not this Parse server" >&2; exit 1
  fi
  (cd "$here" && nohup node_modules/.bin/parse-server config.json > "$here/parse-server.log" 2>&1 &)
  for _ in $(seq 1 60); do health && break; sleep 1; done
  health || { tail -20 "$here/parse-server.log" >&2; exit 1; }
fi
echo "Parse server up at http://127.0.0.1:1337/parse/"
