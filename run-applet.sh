#!/usr/bin/env bash
# Starts the applet in its host, IcedTea-Web's javaws, from a JNLP served with the twenty label
# documents by a static file server on the loopback address. APPLET_PORT sets the port (default 8000).
set -euo pipefail
cd "$(dirname "$0")"
PORT="${APPLET_PORT:-8000}"
JAR=target/visio-viewer-1.0.jar
manifest() { python3 -c "import sys, zipfile; print(zipfile.ZipFile(sys.argv[1]).read('META-INF/MANIFEST.MF').decode())" "$JAR"; }
if [ ! -f "$JAR" ] || ! manifest | grep -q "Codebase: http://127.0.0.1:$PORT/"; then
  mvn -B -q -DskipTests -Dapplet.port="$PORT" package
fi

# the served folder: the jar and the JNLP in applet/, the labels beside it in VisioLabels/
SITE=target/site
rm -rf "$SITE"
mkdir -p "$SITE/applet"
cp -r web/VisioLabels "$SITE/"
cp "$JAR" "$SITE/applet/visio-viewer.jar"
sed "s/127.0.0.1:8000/127.0.0.1:$PORT/" web/applet/VisioApplet.jnlp > "$SITE/applet/VisioApplet.jnlp"

python3 -m http.server "$PORT" --bind 127.0.0.1 --directory "$SITE" >/dev/null 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 50); do
  python3 -c "import socket, sys; socket.create_connection(('127.0.0.1', int(sys.argv[1])), 1)" "$PORT" 2>/dev/null && break
  sleep 0.2
done
javaws -Xnofork "http://127.0.0.1:$PORT/applet/VisioApplet.jnlp"
