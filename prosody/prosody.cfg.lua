-- Chat host of the app on loopback: Debian's prosody, started by prosody/start.sh, which sets
-- PROSODY_DIR (data, pid, log and the self-signed certificate of "localhost").
local dir = os.getenv("PROSODY_DIR") or "/tmp/smax-prosody"
certificates = dir

run_as_root = true -- CI runs as root; elsewhere prosody runs as the user who starts it
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }

modules_enabled = {
    "roster"; "saslauth"; "tls"; "disco"; "posix";
    "register";  -- XEP-0077: the API stand-in creates the chat accounts (stubs/server/XmppAccounts)
    "blocklist"; -- XEP-0191: CallSignaling blocks and unblocks contacts
    "offline";   -- messages to a contact who is offline wait for the next login
    "ping";      -- XEP-0199: Smack's PingManager
    "time";      -- XEP-0202: CallSignaling reads the server time
}
modules_disabled = { "s2s" }

allow_registration = true
authentication = "internal_hashed"
storage = "internal"

-- CallSignaling requires TLS: start.sh makes the certificate and a Java trust store holding it.
c2s_require_encryption = true
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

VirtualHost "localhost"
    ssl = { certificate = dir .. "/localhost.crt"; key = dir .. "/localhost.key" }
