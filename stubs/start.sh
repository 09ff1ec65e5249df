#!/usr/bin/env bash
# Starts the stand-ins that the app talks to, on this machine only: makes a CA and a certificate for every host
# name in stubs/hosts (keytool, at run time; nothing is committed), starts the chat server (ejabberd, configured in
# stubs/ejabberd, XMPP on 127.0.0.1:5222), then builds and starts the backend stand-in on 127.0.0.1:443.
# stubs/stop.sh stops them. Files go to stubs/target/.
set -euo pipefail
# The servers started below must not inherit an open file of the caller, such as the lock of a flock around this
# script: they would hold it for as long as they run.
for fd in $(ls /proc/$$/fd); do [ "$fd" -gt 2 ] && eval "exec $fd>&-" 2>/dev/null || true; done
here=$(cd "$(dirname "$0")" && pwd)
run="$here/target"
pass=changeit
mkdir -p "$run"

kt() { keytool -storepass "$pass" -keypass "$pass" "$@" >/dev/null 2>&1; }
if [ ! -f "$run/truststore.jks" ]; then
    rm -f "$run"/*.p12 "$run"/*.crt "$run"/*.csr
    kt -genkeypair -alias ca -keyalg RSA -keysize 2048 -dname "CN=WorkApp stand-in CA" -ext bc:c -validity 3650 \
        -keystore "$run/ca.p12" -storetype PKCS12
    kt -exportcert -alias ca -keystore "$run/ca.p12" -rfc -file "$run/ca.crt"
    kt -importcert -alias ca -file "$run/ca.crt" -keystore "$run/truststore.jks" -storetype JKS -noprompt
fi
# The server's certificate names every host in stubs/hosts; it is made again when that list changes.
if [ ! -f "$run/server.p12" ] || [ "$here/hosts" -nt "$run/server.p12" ]; then
    rm -f "$run/server.p12" "$run/server.csr" "$run/server.crt"
    san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$here/hosts")
    kt -genkeypair -alias server -keyalg RSA -keysize 2048 -dname "CN=live.example" -validity 3650 \
        -keystore "$run/server.p12" -storetype PKCS12
    kt -certreq -alias server -keystore "$run/server.p12" -file "$run/server.csr"
    kt -gencert -alias ca -keystore "$run/ca.p12" -infile "$run/server.csr" -outfile "$run/server.crt" -rfc \
        -ext "SAN=$san" -ext "EKU=serverAuth" -validity 3650
    kt -importcert -alias ca -file "$run/ca.crt" -keystore "$run/server.p12" -noprompt
    kt -importcert -alias server -file "$run/server.crt" -keystore "$run/server.p12" -noprompt
fi

mvn -q -f "$here/server/pom.xml" package -DskipTests
"$here/stop.sh" >/dev/null 2>&1 || true

# Chat server: a fresh spool for every start, as the backend stand-in keeps its users in memory. ejabberdctl run by
# root starts the node as the ejabberd user, who must own the folder; ejabberd wants key and certificate in one PEM.
chat="$run/ejabberd"
ectl() { ejabberdctl --config-dir "$here/ejabberd" --spool "$chat/spool" --logs "$chat/log" "$@"; }
if ejabberdctl status >/dev/null 2>&1; then
    # Debian's own ejabberd, started when the package was installed, would hold port 5222
    ejabberdctl stop >/dev/null
    ejabberdctl stopped >/dev/null
fi
if ectl status >/dev/null 2>&1; then
    ectl stop >/dev/null
    ectl stopped >/dev/null
fi
rm -rf "$chat"
mkdir -p "$chat/spool" "$chat/log"
openssl pkcs12 -in "$run/server.p12" -passin "pass:$pass" -nodes -clcerts -out "$chat/server.pem" 2>/dev/null
chmod 600 "$chat/server.pem"
chown -R ejabberd:ejabberd "$chat"
ectl start
if ! ectl started; then
    echo "chat server did not start; see $chat/log/ejabberd.log" >&2
    exit 1
fi
echo "chat server up (xmpp.live.example on 127.0.0.1:5222, log: $chat/log/ejabberd.log)"
# The backend reads room archives over the chat server's STARTTLS, so it trusts the stand-ins' CA.
# setsid: the server outlives the shell that started it, until stop.sh.
setsid java -Djavax.net.ssl.trustStore="$run/truststore.jks" -Djavax.net.ssl.trustStorePassword="$pass" \
    -cp "$here/server/target/classes:$here/server/target/lib/*" com.ixsavel.stubserver.Main \
    "$run/server.p12" "$pass" "$here/server/data" 443 80 > "$run/server.log" 2>&1 &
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
