#!/usr/bin/env bash
# Starts the stand-ins that the app talks to, on this machine only: makes a CA and a certificate for every host
# name in stubs/hosts (keytool, at run time; nothing is committed), builds and starts the backend stand-in on
# 127.0.0.1:443. stubs/stop.sh stops them. Files go to stubs/target/.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run="$here/target"
pass=changeit
mkdir -p "$run"

if [ ! -f "$run/truststore.jks" ]; then
    rm -f "$run"/*.p12 "$run"/*.crt "$run"/*.csr
    san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$here/hosts")
    kt() { keytool -storepass "$pass" -keypass "$pass" "$@" >/dev/null 2>&1; }
    kt -genkeypair -alias ca -keyalg RSA -keysize 2048 -dname "CN=WorkApp stand-in CA" -ext bc:c -validity 3650 \
        -keystore "$run/ca.p12" -storetype PKCS12
    kt -exportcert -alias ca -keystore "$run/ca.p12" -rfc -file "$run/ca.crt"
    kt -genkeypair -alias server -keyalg RSA -keysize 2048 -dname "CN=live.example" -validity 3650 \
        -keystore "$run/server.p12" -storetype PKCS12
    kt -certreq -alias server -keystore "$run/server.p12" -file "$run/server.csr"
    kt -gencert -alias ca -keystore "$run/ca.p12" -infile "$run/server.csr" -outfile "$run/server.crt" -rfc \
        -ext "SAN=$san" -ext "EKU=serverAuth" -validity 3650
    kt -importcert -alias ca -file "$run/ca.crt" -keystore "$run/server.p12" -noprompt
    kt -importcert -alias server -file "$run/server.crt" -keystore "$run/server.p12" -noprompt
    kt -importcert -alias ca -file "$run/ca.crt" -keystore "$run/truststore.jks" -storetype JKS -noprompt
fi

mvn -q -f "$here/server/pom.xml" package -DskipTests
"$here/stop.sh" >/dev/null 2>&1 || true
java -cp "$here/server/target/classes:$here/server/target/lib/*" com.ixsavel.stubserver.Main \
    "$run/server.p12" "$pass" "$here/server/data" 443 > "$run/server.log" 2>&1 &
echo $! > "$run/server.pid"
for i in $(seq 1 50); do
    if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
        echo "server stand-in up (log: $run/server.log)"
        exit 0
    fi
    sleep 0.2
done
echo "server stand-in did not start; see $run/server.log" >&2
exit 1
