#!/usr/bin/env bash
# The start command: builds the app, starts the stub server, then runs the app in Robolectric.
# Usage: bash build/start.sh [--dev]   (--dev launches with the extra dev=true)
set -euo pipefail
cd "$(dirname "$0")/.."
dev=false
[ "${1:-}" = "--dev" ] && dev=true
graphics=""
[ "$(uname -m)" = "x86_64" ] && graphics="-Drobolectric.graphicsMode=NATIVE"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" com.fenridor.huiserver.stub.StubServerKt &
server=$!
trap 'kill $server' EXIT
mvn -B -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Ddev=$dev $graphics
echo "screenshot: target/screen.png"
