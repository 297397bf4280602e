#!/usr/bin/env python3
"""Stand-in for the OCR model server (not the real one): an OpenAI-style API on 127.0.0.1.
GET /v1/models lists the languages `tesseract --list-langs` names; POST /v1/chat/completions
hands every image of the request (data URLs) to Debian's tesseract and answers with the text it
reads (the model, if it names a tesseract language, is the language). No canned answers.
Start: python3 stubs/ocr-server/server.py [port]   (default 8765)"""
import base64, json, subprocess, sys, tempfile, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def langs():
    out = subprocess.run(["tesseract", "--list-langs"], capture_output=True, text=True).stdout
    return [l.strip() for l in out.splitlines()[1:] if l.strip()]


def ocr(data_url, lang):
    with tempfile.NamedTemporaryFile(suffix=".img") as f:
        f.write(base64.b64decode(data_url.split(",", 1)[1]))
        f.flush()
        cmd = ["tesseract", f.name, "stdout", "--psm", "6"] + (["-l", lang] if lang else [])
        return subprocess.run(cmd, capture_output=True, text=True, check=True).stdout.strip()


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, obj):
        body = json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path.rstrip("/") != "/v1/models":
            return self.answer(404, {"error": {"message": "not found"}})
        self.answer(200, {"object": "list", "data": [
            {"id": l, "object": "model", "owned_by": "tesseract"} for l in langs()]})

    def do_POST(self):
        if self.path.rstrip("/") != "/v1/chat/completions":
            return self.answer(404, {"error": {"message": "not found"}})
        req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        model = req.get("model", "")
        lang = model if model in langs() else None
        urls = [p["image_url"]["url"] for m in req.get("messages", []) if isinstance(m.get("content"), list)
                for p in m["content"] if p.get("type") == "image_url"]
        try:
            text = "\n".join(ocr(u, lang) for u in urls)
        except Exception as e:
            return self.answer(400, {"error": {"message": str(e)}})
        self.answer(200, {"id": "ocr-%d" % time.time_ns(), "object": "chat.completion", "model": model,
                          "choices": [{"index": 0, "finish_reason": "stop",
                                       "message": {"role": "assistant", "content": text}}]})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
