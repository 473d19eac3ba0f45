#!/usr/bin/env bash
# Installs what the machine lacks (Debian's aapt, android-framework-res and postgresql, and the
# backend's npm packages), starts the app's backend, PostgreSQL 15 and Parse Server on
# http://localhost:1337/parse (config.json), then puts the GameScore records of GameScore.json
# into it. Safe to run again.
set -e
cd "$(dirname "$0")"
command -v aapt >/dev/null && command -v pg_ctlcluster >/dev/null &&
  [ -f /usr/share/android-framework-res/framework-res.apk ] || {
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res postgresql
}
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
pg_ctlcluster 15 main start >/dev/null 2>&1 || true
sql() { runuser -u postgres -- psql -tAc "$1"; }
sql "SELECT 1 FROM pg_roles WHERE rolname = 'parse'" | grep -q 1 || {
  sql "CREATE ROLE parse LOGIN PASSWORD 'parse'"
  sql "CREATE DATABASE parse OWNER parse"
}
health=http://localhost:1337/parse/health
curl -sf $health >/dev/null || nohup node_modules/.bin/parse-server config.json >/tmp/parse-server.log 2>&1 &
for i in $(seq 60); do curl -sf $health >/dev/null && break; sleep 1; done
curl -sf $health >/dev/null || { cat /tmp/parse-server.log; exit 1; }
node -e '
const c = require("./config.json"), url = c.serverURL + "/classes/GameScore/";
const headers = {"X-Parse-Application-Id": c.appId, "X-Parse-Master-Key": c.masterKey,
                 "Content-Type": "application/json"};
(async () => {
  for (const record of require("./GameScore.json")) {
    await fetch(url + record.objectId, {method: "DELETE", headers});
    const res = await fetch(url, {method: "POST", headers, body: JSON.stringify(record)});
    if (!res.ok) throw new Error(await res.text());
  }
})();'
echo "Parse Server is up at http://localhost:1337/parse"
