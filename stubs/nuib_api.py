#!/usr/bin/env python3
"""Stand-in for the Banco de Mocambique NUIB API, which can't be reached from here.

It serves the two calls Symevan makes (KycVerification):
  POST /nuib/request-colectivo       a client's KYC (needs "Authorization: Bearer <token>", else 401),
                                     kept by its msg_id;
  GET  /nuib/get-response?MessageID= the answer for that request (404 for an unknown MessageID):
                                     {"msg_id", "clie_nuib"} when the data holds, or {"msg_id", "campos": [...]}
                                     with one entry per wrong field (clie_camp the field, clie_erro the error code,
                                     clie_iant, clie_inov).
A NUIT not seen before gets a new NUIB; the same person (same NUIT, document number, birth date and gender)
gets the same NUIB again. DL98: the document number is empty. DL99: the NUIT was registered before with
another document number, birth date or gender. State lives in memory until the stand-in stops.

Start: python3 stubs/nuib_api.py   (listens on 127.0.0.1:8090; NUIB_PORT changes the port)
"""
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

IDENTITY_FIELDS = ("clie_nide", "clie_datn", "clie_gene")

lock = threading.Lock()
answers = {}   # msg_id -> answer computed when the request arrived
persons = {}   # NUIT -> {"clie_nide", "clie_datn", "clie_gene", "clie_nuib"}


def evaluate(kyc):
    """Checks a KYC against the persons already registered and returns the answer for its msg_id."""
    msg_id = kyc["msg_id"]
    nuit = str(kyc.get("clie_nuit") or "")
    if not str(kyc.get("clie_nide") or "").strip():
        return {"msg_id": msg_id, "campos": [{"clie_camp": "clie_nide", "clie_erro": "DL98", "clie_iant": "", "clie_inov": ""}]}
    known = persons.get(nuit)
    if known is None:
        known = {field: kyc.get(field) for field in IDENTITY_FIELDS}
        known["clie_nuib"] = "%012d" % (len(persons) + 1)
        persons[nuit] = known
    wrong = [{"clie_camp": field, "clie_erro": "DL99", "clie_iant": known[field], "clie_inov": kyc.get(field)}
             for field in IDENTITY_FIELDS if kyc.get(field) != known[field]]
    if wrong:
        return {"msg_id": msg_id, "campos": wrong}
    return {"msg_id": msg_id, "clie_nuib": known["clie_nuib"]}


class Handler(BaseHTTPRequestHandler):

    def reply(self, status, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        if self.headers.get("Transfer-Encoding", "").lower() != "chunked":
            return self.rfile.read(int(self.headers.get("Content-Length", 0)))
        data = b""
        while True:
            size = int(self.rfile.readline().split(b";")[0], 16)
            chunk = self.rfile.read(size + 2)[:size]
            if size == 0:
                return data
            data += chunk

    def do_POST(self):
        if urlparse(self.path).path != "/nuib/request-colectivo":
            return self.reply(404, {"erro": "recurso desconhecido"})
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Bearer ") or not auth[len("Bearer "):].strip():
            return self.reply(401, {"erro": "token em falta"})
        try:
            kyc = json.loads(self.body() or b"{}")
        except ValueError:
            return self.reply(400, {"erro": "DL97"})
        if not kyc.get("msg_id"):
            return self.reply(400, {"erro": "DL01"})
        with lock:
            answers[kyc["msg_id"]] = evaluate(kyc)
        self.reply(200, {"msg_id": kyc["msg_id"], "estado": "RECEBIDO"})

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/nuib/get-response":
            return self.reply(404, {"erro": "recurso desconhecido"})
        msg_id = parse_qs(url.query).get("MessageID", [""])[0]
        with lock:
            answer = answers.get(msg_id)
        if answer is None:
            return self.reply(404, {"erro": "MessageID desconhecido"})
        self.reply(200, answer)


if __name__ == "__main__":
    port = int(os.environ.get("NUIB_PORT", "8090"))
    print("NUIB API stand-in on http://127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
