#!/usr/bin/env bash
# Builds the app and runs its tests against the school-server stand-in (stubs/school_server.py).
set -eu
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
python3 stubs/school_server.py stubs/sample_data.json stubs/run/sms_outbox.txt &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 60); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $server || exit 1
  sleep 0.5
done
mvn -B test "$@"
