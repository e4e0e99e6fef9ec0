#!/usr/bin/env bash
# Makes the bank server stand-in's local test certificate with the JDK's keytool:
#   target/bank-server/keystore.p12    key pair, CN=127.0.0.1, SAN ip:127.0.0.1,dns:localhost
#   target/bank-server/truststore.p12  only that certificate (for -Djavax.net.ssl.trustStore)
# Both use the fixed dev password below (bank.server.keystore.password); it is a local test cert.
# Usage: stubs/bank-server/make-keystore.sh [project dir]   (default: the current directory)
set -euo pipefail
cd "${1:-.}"
OUT=target/bank-server
PASS=bankserver-dev
mkdir -p "$OUT"
rm -f "$OUT/keystore.p12" "$OUT/truststore.p12" "$OUT/bank-server.crt"
keytool -genkeypair -noprompt -alias bank-server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=127.0.0.1" -ext "SAN=ip:127.0.0.1,dns:localhost" \
    -storetype PKCS12 -keystore "$OUT/keystore.p12" -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -noprompt -alias bank-server -keystore "$OUT/keystore.p12" -storepass "$PASS" \
    -rfc -file "$OUT/bank-server.crt"
keytool -importcert -noprompt -alias bank-server -file "$OUT/bank-server.crt" \
    -storetype PKCS12 -keystore "$OUT/truststore.p12" -storepass "$PASS"
