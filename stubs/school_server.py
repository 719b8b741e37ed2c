#!/usr/bin/env python3
"""Stand-in for the school's web API, the outside server that the app posts its forms to
(app.example, edu-portal.example and edu-app.example, paths under /interfaces.php/).

It serves the same handler as plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443. At start it
makes a self-signed certificate for the three names (openssl) and the PKCS12 trust store that the
JVM settings name (keytool), beside the SMS outbox. Students, institutions and messages come from
the JSON data file; sessions, codes, passwords, read marks and feedback live in memory for the run,
and each feedback is also appended as a JSON line to feedback.txt beside the outbox.

Usage: python3 stubs/school_server.py DATA_JSON SMS_OUTBOX
"""
import json
import os
import random
import secrets
import ssl
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HOSTS = ['app.example', 'edu-portal.example', 'edu-app.example']
STORE_PASSWORD = 'changeit'
HERE = os.path.dirname(os.path.abspath(__file__))

lock = threading.Lock()
data = {}
sessions = {}   # sid -> mobile
codes = {}      # mobile -> SMS code not yet used
read_ids = set()
feedback = []
outbox_path = ''


def refuse(msg):
    return {'status': 0, 'msg': msg}


def student_of(sid):
    mobile = sessions.get(sid)
    return next((s for s in data['students'] if s['mobile'] == mobile), None) if mobile else None


def login(form):
    username = form.get('username', '')
    student = next((s for s in data['students'] if s['mobile'] == username), None)
    if student is None:
        return refuse('用户名或密码不正确')
    if form.get('password'):
        if form['password'] != student['password']:
            return refuse('用户名或密码不正确')
        sid = secrets.token_hex(16)
        sessions[sid] = username
    elif sessions.get(form.get('sid', '')) == username:
        sid = form['sid']
    else:
        return refuse('登录已过期')
    agencies = [{'id': a['id'], 'name': a['name'], 'courses': a['courses'], 'teachers': a['teachers'],
                 'courselist': a['courselist']} for a in data['agencies'] if a['id'] in student['agencies']]
    return {'status': 1, 'data': {'id': student['id'], 'name': student['name'], 'sid': sid, 'agencies': agencies}}


def retake_password(form):
    mobile = form.get('mobile', '')
    if not any(s['mobile'] == mobile for s in data['students']):
        return refuse('该手机号码未注册')
    code = '%06d' % random.randrange(1000000)
    codes[mobile] = code
    with open(outbox_path, 'a') as outbox:
        outbox.write('%s %s\n' % (mobile, code))
    return {'status': 1, 'msg': '验证码已发送，请注意查收'}


def update_password(form):
    mobile, verify = form.get('mobile', ''), form.get('verify', '')
    if not verify or codes.get(mobile) != verify:
        return refuse('验证码不正确')
    del codes[mobile]
    next(s for s in data['students'] if s['mobile'] == mobile)['password'] = form.get('newpwd', '')
    return {'status': 1, 'msg': '密码修改成功'}


def get_messages(form):
    student = student_of(form.get('sid', ''))
    if student is None:
        return refuse('登录已过期')
    mine = [{'id': m['id'], 'content': m['content'], 'sender': m['sender'],
             'status': '1' if m['id'] in read_ids else '0', 'sendtime': m['sendtime'], 'logo': m['logo']}
            for m in data['messages'] if m['student'] == student['mobile']]
    return {'status': 1, 'data': mine or None}


def read_message(form):
    student = student_of(form.get('sid', ''))
    if student is None:
        return refuse('登录已过期')
    if not any(m['id'] == form.get('id') and m['student'] == student['mobile'] for m in data['messages']):
        return refuse('消息不存在')
    read_ids.add(form['id'])
    return {'status': 1, 'msg': '已读'}


def submit_feedback(form):
    student = student_of(form.get('sid', ''))
    if student is None:
        return refuse('登录已过期')
    company, teacher = form.get('company', ''), form.get('teacher', '')
    agency = next((a for a in data['agencies'] if a['id'] == company and a['id'] in student['agencies']), None)
    if agency is None or (teacher != '0' and not any(t['id'] == teacher for t in agency['teachers'])):
        return refuse('评价对象不存在')
    record = {'id': str(len(feedback) + 1), 'student': student['id'], 'company': company, 'teacher': teacher,
              'score': form.get('score', ''), 'remark': form.get('remark', '')}
    feedback.append(record)
    with open(os.path.join(os.path.dirname(outbox_path), 'feedback.txt'), 'a') as log:
        log.write(json.dumps(record, ensure_ascii=False) + '\n')
    return {'status': 1, 'data': record['id']}


ROUTES = {
    '/interfaces.php/student/login.html': login,
    '/interfaces.php/common/retakepwd.html': retake_password,
    '/interfaces.php/common/updatepwd.html': update_password,
    '/interfaces.php/student/getmsg.html': get_messages,
    '/interfaces.php/student/readmsg.html': read_message,
    '/interfaces.php/student/submitfeedback.html': submit_feedback,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(self.path.split('?')[0])
        if route is None:
            return self.send_error(404)
        body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        with lock:
            answer = route(form)
        self.send(json.dumps(answer, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def do_GET(self):
        # The logo pictures that the sample messages name
        if not self.path.startswith('/logo/'):
            return self.send_error(404)
        with open(os.path.join(HERE, 'logo.png'), 'rb') as picture:
            self.send(picture.read(), 'image/png')

    def log_message(self, *args):
        pass

    def send(self, payload, content_type):
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


def make_certificate(folder):
    cert, key, store = (os.path.join(folder, n) for n in ('cert.pem', 'key.pem', 'truststore.p12'))
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30', '-keyout', key,
                    '-out', cert, '-subj', '/CN=' + HOSTS[0],
                    '-addext', 'subjectAltName=' + ','.join('DNS:' + h for h in HOSTS)],
                   check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'school-stub', '-file', cert,
                    '-keystore', store, '-storetype', 'PKCS12', '-storepass', STORE_PASSWORD],
                   check=True, capture_output=True)
    return cert, key


def main():
    global data, outbox_path
    if len(sys.argv) != 3:
        sys.exit(__doc__)
    with open(sys.argv[1], encoding='utf-8') as f:
        data = json.load(f)
    outbox_path = os.path.abspath(sys.argv[2])
    folder = os.path.dirname(outbox_path)
    os.makedirs(folder, exist_ok=True)
    open(outbox_path, 'w').close()
    open(os.path.join(folder, 'feedback.txt'), 'w').close()
    cert, key = make_certificate(folder)
    plain = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    secure = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    secure.socket = context.wrap_socket(secure.socket, server_side=True)
    threading.Thread(target=plain.serve_forever, daemon=True).start()
    print('school server stand-in on http://127.0.0.1:80 and https://127.0.0.1:443', flush=True)
    secure.serve_forever()


if __name__ == '__main__':
    main()
