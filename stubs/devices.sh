#!/bin/sh
# Stand-in for the network's SNMP switches, which this machine lacks: Debian's snmpsim (snmpsimd)
# serves the data files in stubs/devices, switch A on 127.0.0.1:161 and switch B on 127.0.0.2:161,
# community public. A's port 2 is cabled to B's port 1. Starts snmpsimd in the background and
# returns once both switches answer. Run it as root (port 161); snmpsimd then drops to nobody.
# It keeps that snmpsimd's PID in /tmp/neb-devices-snmpsimd.pid and, on its next run, stops that one.
set -e
here=$(cd "$(dirname "$0")" && pwd)
# one snmpsimd at a time: a second would share the port, and each counts from its own start
pidfile=/tmp/neb-devices-snmpsimd.pid
pid=$(cat "$pidfile" 2>/dev/null) || true
running() { [ -n "$pid" ] && grep -qs snmpsimd "/proc/$pid/cmdline"; }
if running; then kill "$pid"; fi
while running; do sleep 0.2; done
work=$(mktemp -d)
cp -r "$here/devices" "$work/data"
mkdir "$work/cache"
chown -R nobody:nogroup "$work"
snmpsimd --v2c-arch --data-dir="$work/data" --cache-dir="$work/cache" \
  --agent-udpv4-endpoint=127.0.0.1:161 --agent-udpv4-endpoint=127.0.0.2:161 \
  --process-user=nobody --process-group=nogroup >"$work/snmpsimd.log" 2>&1 &
echo $! >"$pidfile"
python3 - <<'PY'
import socket, sys, time
# SNMP v2c get of sysName.0, community public
get = bytes.fromhex("302602010104067075626c6963a019020101020100020100300e300c06082b060102010105000500")
s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
s.settimeout(1)
for host in ("127.0.0.1", "127.0.0.2"):
    for attempt in range(60):
        s.sendto(get, (host, 161))
        try:
            s.recv(1500)
            break
        except OSError:
            time.sleep(0.5)
    else:
        sys.exit("snmpsimd does not answer on " + host)
PY
echo "snmpsimd serves switch A on 127.0.0.1 and switch B on 127.0.0.2 (log: $work/snmpsimd.log)"
