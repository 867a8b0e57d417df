#!/usr/bin/env bash
# Run by Maven in generate-test-resources: a key for the stub server's https name
# (map.yahooapis.jp), and a trust store holding its certificate for the test JVM.
set -euo pipefail
dir=target/stub-server
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=map.yahooapis.jp -ext SAN=dns:map.yahooapis.jp \
    -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
keytool -importcert -noprompt -alias server -file "$dir/server.cer" \
    -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit
