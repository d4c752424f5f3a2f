#!/usr/bin/env bash
# Starts one of the programs, or the web stand-in, with the stand-in's settings:
#   ./run.sh <main class> [arguments]
# The web hosts that the code names resolve to this machine (stubs/hosts), and the
# stand-in's self-signed certificate is trusted (target/standin/truststore.p12).
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/standin/truststore.p12 \
	-Djavax.net.ssl.trustStorePassword=changeit -cp "target/classes:$(cat target/classpath.txt)" "$@"
