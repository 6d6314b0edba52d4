#!/usr/bin/env python3
"""Stand-in for the management server that grants paid time to the VR kiosks (a server that
commands other machines, not rebuilt here). It speaks the kiosk's UDP datagram format,
"<commandNo>:<Message JSON>", prints every message it receives (the startup reply, heartbeats),
and on a typed line "grant <barcode> <seconds>" sends the type-1 time grant, inside a TEXT
message, to the kiosk it last heard from.

    python3 stubs/management_server.py [--host 127.0.0.1] [--port 2425]
"""
import argparse
import json
import socket
import sys
import threading
import time


def message(content):
    return {"senderIMEI": "server", "sendTime": time.strftime("%Y-%m-%d %H:%M:%S"),
            "contentType": "TEXT", "msgContent": content}


def receive(sock, last):
    while True:
        data, addr = sock.recvfrom(65535)
        text = data.decode("utf-8", "replace")
        number, _, body = text.partition(":")
        try:
            msg = json.loads(body)
            print(f"{addr[0]}:{addr[1]} [{number}] {msg.get('contentType')} {msg.get('msgContent')}", flush=True)
        except ValueError:
            print(f"{addr[0]}:{addr[1]} unreadable: {text}", flush=True)
        last[0] = addr


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n\n")[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=2425)
    args = parser.parse_args()
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.bind((args.host, args.port))
    last = [None]
    threading.Thread(target=receive, args=(sock, last), daemon=True).start()
    print(f"listening on {args.host}:{args.port}; type: grant <barcode> <seconds>", flush=True)
    for line in sys.stdin:
        words = line.split()
        if len(words) != 3 or words[0] != "grant" or not words[2].isdigit():
            print("usage: grant <barcode> <seconds>", flush=True)
        elif last[0] is None:
            print("no kiosk heard from yet", flush=True)
        else:
            grant = json.dumps({"type": 1, "data": {"barcode": words[1], "useTime": int(words[2])}})
            sock.sendto(("32:" + json.dumps(message(grant))).encode("utf-8"), last[0])
            print(f"granted {words[2]} s to {words[1]} at {last[0][0]}:{last[0][1]}", flush=True)


if __name__ == "__main__":
    main()
