"""Stand-in for the Telteria auth service and host lookup service, for local runs only.

It is not the real service: a custom token's payload is read but its signature is never checked.
Start it as `python3 stubs/telteria_services.py PORT`; it listens on 127.0.0.1.

  POST /v2/{appId}/auth/verifyCustomToken  {"token": "header.payload.signature"} -> {"idToken": ...}
  POST /v2/{appId}/auth/getAccountInfo     {"idToken": ...} -> {"users": [...]}
  POST /v1/lookup?appId=A[&fst=h1,h2]      -> {"nssList": [...]} or {"nss": ...}
Errors come back as HTTP 200 with {"errcode": non-zero, "message": ...}.
"""
import base64
import json
import re
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

sessions = {}  # idToken -> claims read from the custom token


def hosts_for(app_id):
    return ["%s-ns%d.hosts.local" % (app_id, i) for i in (1, 2, 3)]


def verify_custom_token(body):
    try:
        payload = body["token"].split(".")[1]
        claims = json.loads(base64.urlsafe_b64decode(payload + "=" * (-len(payload) % 4)))
    except (KeyError, IndexError, ValueError, AttributeError):
        return {"errcode": 40001, "message": "custom token can't be read"}
    if not isinstance(claims, dict) or not claims.get("uid"):
        return {"errcode": 40002, "message": "custom token holds no uid"}
    id_token = uuid.uuid4().hex
    sessions[id_token] = claims
    return {"idToken": id_token}


def get_account_info(body):
    claims = sessions.get(body.get("idToken"))
    if claims is None:
        return {"errcode": 40003, "message": "unknown idToken"}
    return {"users": [{"localId": claims["uid"], "displayName": claims.get("displayName", ""),
                       "email": claims.get("email", ""), "providerId": "custom",
                       "providerUserInfo": []}]}


def lookup(query):
    app_id = query.get("appId", [""])[0]
    fst = ",".join(query.get("fst", [])).split(",")
    left = [h for h in hosts_for(app_id) if h not in fst] if app_id else []
    if len(left) > 1:
        return {"nssList": left}
    if len(left) == 1:
        return {"nss": left[0]}
    return {"errcode": 40004, "message": "no host left for this app"}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlsplit(self.path)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        auth = re.fullmatch(r"/v2/[^/]+/auth/(verifyCustomToken|getAccountInfo)", url.path)
        if url.path == "/v1/lookup":
            reply = lookup(parse_qs(url.query))
        elif auth:
            handle = verify_custom_token if auth.group(1) == "verifyCustomToken" else get_account_info
            reply = handle(json.loads(raw or b"{}"))
        else:
            self.send_error(404)
            return
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
