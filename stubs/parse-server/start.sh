#!/bin/sh
# Starts the Parse host stand-in on a clean database: PostgreSQL with PostGIS, then parse-server
# on 127.0.0.1:1337 in the background (log and the mail and push records in out/).
set -e
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci --no-audit --no-fund
as_postgres="runuser -u postgres --"
[ "$(id -u)" = 0 ] || as_postgres="sudo -u postgres"
$as_postgres pg_ctlcluster 15 main start > /dev/null 2>&1 || true
[ -f out/server.pid ] && kill "$(cat out/server.pid)" 2>/dev/null && sleep 1
rm -rf out files && mkdir -p out
sql() { $as_postgres psql -q -v ON_ERROR_STOP=1 "$@"; }
sql -tc "SELECT 1 FROM pg_roles WHERE rolname='parse'" | grep -q 1 ||
	sql -c "CREATE ROLE parse LOGIN SUPERUSER PASSWORD 'parse'"
sql -c "DROP DATABASE IF EXISTS chat WITH (FORCE)" -c "CREATE DATABASE chat OWNER parse"
sql -d chat -c "CREATE EXTENSION postgis"
nohup node index.js > out/server.log 2>&1 &
echo $! > out/server.pid
for i in $(seq 60); do
	# the answer must come from this server, not one left on the port
	kill -0 "$(cat out/server.pid)" 2>/dev/null || break
	curl -sf http://127.0.0.1:1337/parse/health > /dev/null && exit 0
	sleep 0.5
done
cat out/server.log
exit 1
