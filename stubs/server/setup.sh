#!/bin/sh
# Stands in for the real services' TLS certificates: makes DIR/keys.p12 (stand-in server key, self-signed) and DIR/trust.p12.
set -e
D=${1:-target/standin}
SAN="dns:api.eventapp.example,dns:api.example,dns:ws.pusherapp.com,dns:eventapp-media.s3.amazonaws.com,dns:eventapp-media.s3-us-west-1.amazonaws.com,dns:s3.amazonaws.com,dns:localhost,ip:127.0.0.1"
mkdir -p "$D"
[ -f "$D/keys.p12" ] && [ -f "$D/trust.p12" ] && [ "$(cat "$D/san.txt" 2>/dev/null)" = "$SAN" ] && exit 0
rm -f "$D/keys.p12" "$D/trust.p12" "$D/cert.pem"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.eventapp.example, O=Stand-in" \
  -ext "SAN=$SAN" -ext "BC=ca:true" -storetype PKCS12 -keystore "$D/keys.p12" -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -rfc -alias standin -keystore "$D/keys.p12" -storepass changeit -file "$D/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias standin -file "$D/cert.pem" -storetype PKCS12 -keystore "$D/trust.p12" -storepass changeit 2>/dev/null
echo "$SAN" > "$D/san.txt"
