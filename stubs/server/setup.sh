#!/bin/sh
# Stands in for the real services' TLS certificates: DIR/keys.p12 (the stand-in server's key, self-signed) and DIR/trust.p12 (trusting it).
# One key pair per machine (kept in $STANDIN_KEYS, default /tmp/standin-keys) so that every build directory trusts any running stand-in.
set -e
D=${1:-target/standin}
K=${STANDIN_KEYS:-/tmp/standin-keys}
SAN="dns:api.eventapp.example,dns:api.example,dns:assets.example,dns:ws.pusherapp.com,dns:eventapp-media.s3.amazonaws.com,dns:eventapp-media.s3-us-west-1.amazonaws.com,dns:s3.amazonaws.com,dns:localhost,ip:127.0.0.1"
if [ "$(cat "$K/san.txt" 2>/dev/null)" != "$SAN" ]; then
  T=$(mktemp -d "$K.XXXXXX")
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.eventapp.example, O=Stand-in" \
    -ext "SAN=$SAN" -ext "BC=ca:true" -storetype PKCS12 -keystore "$T/keys.p12" -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -rfc -alias standin -keystore "$T/keys.p12" -storepass changeit -file "$T/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias standin -file "$T/cert.pem" -storetype PKCS12 -keystore "$T/trust.p12" -storepass changeit 2>/dev/null
  echo "$SAN" > "$T/san.txt"
  rm -rf "$K"
  mv -T "$T" "$K" 2>/dev/null || rm -rf "$T"
fi
mkdir -p "$D"
for f in keys.p12 trust.p12 cert.pem san.txt; do cmp -s "$K/$f" "$D/$f" || cp "$K/$f" "$D/$f"; done
