#!/usr/bin/env bash
# Builds and runs the tests with the stubs/ server running on 127.0.0.1:8765.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 stubs/pan_server.py 8765 & server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B test "$@"
