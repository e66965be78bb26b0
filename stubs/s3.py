#!/usr/bin/env python3
"""Plain stand-in for Amazon S3, which this machine can't reach. Usage: s3.py ROOT PORT

An HTTPS proxy on 127.0.0.1:PORT. CONNECT to *.amazonaws.com is answered here: the tunnel is wrapped
in TLS with a self-signed certificate (made with openssl) and served as a small S3 that stores each
PUT under ROOT/bucket/key and answers HEAD and GET from there. Every other CONNECT is relayed as it
is. It also writes ROOT/hosts, a JVM hosts file (-Djdk.net.hosts.file) that points the S3 names here.
"""
import hashlib, os, select, socket, ssl, subprocess, sys, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

root, port = sys.argv[1], int(sys.argv[2])
os.makedirs(root, exist_ok=True)
key, cert = os.path.join(root, "key.pem"), os.path.join(root, "cert.pem")
subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1", "-subj",
                "/CN=s3.amazonaws.com", "-keyout", key, "-out", cert], check=True, capture_output=True)
tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
tls.load_cert_chain(cert, key)
with open(os.path.join(root, "hosts"), "w") as hosts:
    hosts.write("127.0.0.1 s3-us-east-1-w.amazonaws.com maven-artifacts.example.s3.amazonaws.com localhost\n")


class S3(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 60

    def target(self):
        host = self.headers.get("Host", "").split(":")[0]
        path = urllib.parse.unquote(self.path.split("?")[0])
        if ".s3" in host:  # virtual-host style: bucket.s3.amazonaws.com/key
            bucket, key = host.split(".s3")[0], path[1:]
        else:  # path style: s3...amazonaws.com/bucket/key
            bucket, _, key = path[1:].partition("/")
        return key, os.path.join(root, bucket, key)

    def reply(self, code, body=b"", etag=None):
        self.send_response(code)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("x-amz-bucket-region", "us-east-1")
        if etag:
            self.send_header("ETag", '"%s"' % etag)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_GET(self):
        key, path = self.target()
        if not key:
            return self.reply(200)
        if not os.path.isfile(path):
            return self.reply(404)
        with open(path, "rb") as f:
            body = f.read()
        self.reply(200, body, hashlib.md5(body).hexdigest())

    do_HEAD = do_GET

    def do_PUT(self):
        key, path = self.target()
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(body)
        self.reply(200, etag=hashlib.md5(body).hexdigest())


class Proxy(BaseHTTPRequestHandler):
    def do_CONNECT(self):
        host, _, target_port = self.path.rpartition(":")
        self.close_connection = True
        if host.endswith(".amazonaws.com"):
            self.send_response(200)
            self.end_headers()
            S3(tls.wrap_socket(self.connection, server_side=True), self.client_address, self.server)
            return
        try:
            upstream = socket.create_connection((host, int(target_port)), timeout=30)
        except OSError:
            return self.send_error(502)
        self.send_response(200)
        self.end_headers()
        with upstream:
            while True:
                ready, _, _ = select.select([self.connection, upstream], [], [], 60)
                if not ready:
                    return
                for side in ready:
                    data = side.recv(65536)
                    if not data:
                        return
                    (upstream if side is self.connection else self.connection).sendall(data)


ThreadingHTTPServer(("127.0.0.1", port), Proxy).serve_forever()
