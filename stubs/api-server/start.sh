#!/usr/bin/env bash
# A stand-in for the agency web API (not the real one): installs MariaDB if missing, starts it, loads
# schema.sql and seed.sql afresh, builds the server and starts it in the background on 127.0.0.1.
# Usage (from the project root, as root): bash stubs/api-server/start.sh [PORT]   (default 8089, or $API_PORT);
# $API_DB names the database and its user (default rrassociates), so that two checkouts can run side by side.
set -euo pipefail
DIR="$(cd "$(dirname "$0")" && pwd)"
PORT="${1:-${API_PORT:-8089}}"
DB="${API_DB:-rrassociates}"
DB_USER="${API_DB:+$API_DB-}rrapi"
DB_PASSWORD=rrapi-local

if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    service mariadb start >/dev/null 2>&1 || (setsid mysqld_safe >/dev/null 2>&1 &)
    for i in $(seq 60); do
        mariadb-admin ping --silent >/dev/null 2>&1 && break
        sleep 1
    done
fi
mariadb-admin ping --silent >/dev/null || { echo "MariaDB did not start" >&2; exit 1; }

mariadb -uroot <<SQL
DROP DATABASE IF EXISTS $DB;
CREATE DATABASE $DB CHARACTER SET utf8mb4;
DROP USER IF EXISTS '$DB_USER'@'localhost', '$DB_USER'@'127.0.0.1';
CREATE USER '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON $DB.* TO '$DB_USER'@'localhost', '$DB_USER'@'127.0.0.1';
SQL
mariadb -uroot "$DB" < "$DIR/schema.sql"
mariadb -uroot "$DB" < "$DIR/seed.sql"

BUILD_LOG="$(mvn -q -B -f "$DIR/pom.xml" package -DskipTests 2>&1)" || { echo "$BUILD_LOG" >&2; exit 1; }

PIDFILE="$DIR/target/api-server.pid"
if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    kill "$(cat "$PIDFILE")"
    while kill -0 "$(cat "$PIDFILE")" 2>/dev/null; do sleep 0.2; done
fi
setsid java -Ddb.url="jdbc:mariadb://127.0.0.1:3306/$DB" -Ddb.user="$DB_USER" -Ddb.password="$DB_PASSWORD" \
    -cp "$DIR/target/classes:$DIR/target/lib/*" apiserver.ApiServer "$PORT" \
    >"$DIR/target/api-server.log" 2>&1 </dev/null &
echo $! >"$PIDFILE"

for i in $(seq 60); do
    if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
        echo "api-server on http://127.0.0.1:$PORT (log: $DIR/target/api-server.log)"
        exit 0
    fi
    kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break
    sleep 0.5
done
echo "api-server did not start; see $DIR/target/api-server.log" >&2
exit 1
