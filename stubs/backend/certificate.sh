#!/usr/bin/env bash
# Makes the backend stand-in's certificate for every host name in stubs/backend/hosts.
set -euo pipefail
store=$1
[ -f "$store" ] && exit 0
hosts=$(dirname "$0")/hosts
san=$(awk '!/^#/ && NF>1 {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$hosts")
mkdir -p "$(dirname "$store")"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.stand-in \
  -ext "san=$san" -storetype PKCS12 -keystore "$store" -storepass standin -keypass standin
