#!/bin/bash
# Starts the chat host (Debian's prosody, prosody.cfg.lua beside this script) in the background as
# the current user and waits until 127.0.0.1:5222 answers. Data, pid, log, the self-signed
# certificate of "localhost" and the Java trust store holding it (truststore.p12, password
# "changeit"; give it to the app's JVM as javax.net.ssl.trustStore) go to the directory given as
# $1, else $PROSODY_DIR, else /tmp/smax-prosody. Stop it with: kill "$(cat <dir>/prosody.pid)".
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
export PROSODY_DIR="${1:-${PROSODY_DIR:-/tmp/smax-prosody}}"
mkdir -p "$PROSODY_DIR/data"
cd "$PROSODY_DIR"
if [ ! -f localhost.crt ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=localhost" \
        -addext "subjectAltName=DNS:localhost" -keyout localhost.key -out localhost.crt 2>/dev/null
    rm -f truststore.p12
    keytool -importcert -noprompt -alias localhost -file localhost.crt \
        -keystore truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
if [ -f prosody.pid ] && kill -0 "$(cat prosody.pid)" 2>/dev/null; then
    echo "prosody already running (pid $(cat prosody.pid))"
else
    prosody --config "$HERE/prosody.cfg.lua" -D
fi
i=0
until (echo >/dev/tcp/127.0.0.1/5222) 2>/dev/null; do
    i=$((i + 1))
    if [ $i -gt 50 ]; then
        echo "prosody did not answer on 127.0.0.1:5222; see $PROSODY_DIR/prosody.err" >&2
        exit 1
    fi
    sleep 0.2
done
echo "prosody up on 127.0.0.1:5222 (domain localhost, dir $PROSODY_DIR)"
