#!/bin/bash
# Builds the program and runs its tests on a clean checkout (the README's test command).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
mvn -B --no-transfer-progress test "$@"
