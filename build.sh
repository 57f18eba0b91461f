#!/usr/bin/env bash
# one-command build and test from a clean checkout; ./build.sh -Dtest=AppStart starts the app
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
exec mvn -B -ntp test "$@"
