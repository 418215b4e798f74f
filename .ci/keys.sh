#!/bin/bash
# Makes the key pair of the web service stand-in (stubs/webservice) once: target/webservice.p12
# holds its HTTPS key for localhost, target/truststore.p12 its certificate, which the app's JVM
# trusts through -Djavax.net.ssl.trustStore. Run by Maven in generate-test-resources.
# The stand-in also answers as Facebook's login page (m.localhost) and Graph API (graph.localhost),
# as the app store (play.google.com) and as the power suggest's completion service (lookup-service.example).
set -e
T=target
SAN="SAN=dns:localhost,dns:m.localhost,dns:graph.localhost,dns:play.google.com,dns:lookup-service.example,ip:127.0.0.1"
mkdir -p $T
if [ ! -f $T/webservice.p12 ] || [ ! -f $T/truststore.p12 ] || [ "$(cat $T/webservice.san 2>/dev/null)" != "$SAN" ]; then
  rm -f $T/webservice.p12 $T/truststore.p12 $T/webservice.crt
  keytool -genkeypair -alias webservice -keyalg RSA -keysize 2048 -validity 36500 \
    -dname "CN=localhost" -ext "$SAN" \
    -keystore $T/webservice.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias webservice -keystore $T/webservice.p12 -storetype PKCS12 \
    -storepass changeit -file $T/webservice.crt
  keytool -importcert -noprompt -alias webservice -file $T/webservice.crt \
    -keystore $T/truststore.p12 -storetype PKCS12 -storepass changeit
  echo "$SAN" > $T/webservice.san
fi
