# A plain in-memory stand-in of the SDK's account, SMS code, real-name and billing server, so the
# SDK's code can run and be tested here; not the real service. Run: python3 stubs/sdk_server.py PORT
# (0 = any free port). It prints "sms PHONE TYPE CODE" for each code it "sends" and "report ..."
# for each report. Orders are never paid.
import hashlib, html, json, re, secrets, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

users = {}      # user_id -> account
tokens = {}     # token -> user_id
codes = {}      # (phone, type) -> unused SMS code
orders = {}     # order_id -> order
openids = {}    # TapTap access_token -> openid
tap_bind = {}   # openid -> user_id or None
reports = []
lock = threading.Lock()
MD5 = re.compile(r'^[0-9a-f]{32}$')
PHONE = re.compile(r'^1\d{10}$')
DIGITS, LETTERS = '0123456789', 'abcdefghjkmnpqrstuvwxyz23456789'
PAGES = {'/pages/agreement_user.html': '用户协议', '/pages/agreement.html': '用户协议',
         '/pages/privacy.html': '隐私政策'}
# name shown, pay type sent back to pay.pay
CHANNELS = [('支付宝支付', 'alipay'), ('微信支付', 'wxpay'), ('微信扫码支付', 'wxcode'),
            ('支付宝扫码支付', 'alicode'), ('平台币支付', 'platcoin')]


def reply(state, message, data=None):
    return {'state': state, 'message': message, 'data': {} if data is None else data}


def rand(chars, n):
    return ''.join(secrets.choice(chars) for _ in range(n))


def find(name):
    return next((u for u in users.values() if name and name in (u['username'], u['phone'])), None)


def new_user(username, password, phone=''):
    uid = str(10001 + len(users))
    users[uid] = {'user_id': uid, 'username': username, 'password': password, 'phone': phone,
                  'truename': '', 'idno': '', 'platcoin': 0}
    return users[uid]


def login_data(u, token=None):
    token = token or secrets.token_hex(16)
    tokens[token] = u['user_id']
    # sdk_token (the real-name call's key) is the same login token
    return {'user_id': u['user_id'], 'username': u['username'], 'nick_name': u['username'],
            'token': token, 'sdk_token': token, 'user_type': '0', 'phone': u['phone'],
            'bind_phone': u['phone'], 'platcoin': str(u['platcoin']), 'is_yearcard': '0'}


def use_code(phone, code):
    for key in [k for k in codes if k[0] == phone]:
        if code and codes[key] == code:
            del codes[key]
            return True
    return False


def random_register(p):
    name = 'u' + rand(DIGITS, 7)
    while find(name):
        name = 'u' + rand(DIGITS, 7)
    return reply(1, '获取成功', {'username': name, 'password': rand(LETTERS, 8)})


def register(p):
    if not re.match(r'^[A-Za-z0-9]{6,12}$', p.get('username', '')):
        return reply(0, '用户名为6-12个字母或数字')
    if not MD5.match(p.get('password', '')):
        return reply(0, '密码格式错误')
    if find(p['username']):
        return reply(0, '用户名已存在')
    return reply(1, '注册成功', login_data(new_user(p['username'], p['password'])))


def login(p):
    u = find(p.get('username'))
    if not u or u['password'] != p.get('password'):
        return reply(0, '用户名或密码错误')
    return reply(1, '登录成功', login_data(u))


def token_login(p):
    uid = tokens.get(p.get('token'))
    if not uid or uid != p.get('user_id'):
        return reply(0, '登录已失效，请重新登录')
    return reply(1, '登录成功', login_data(users[uid], p['token']))


def send_code(p):
    phone, kind = p.get('phone', ''), p.get('type', '')
    if not PHONE.match(phone):
        return reply(0, '请输入正确手机号码')
    if not re.match(r'^\w+$', kind):
        return reply(0, '参数错误')
    codes[(phone, kind)] = rand(DIGITS, 6)
    print('sms', phone, kind, codes[(phone, kind)])
    return reply(1, '发送成功')


def register_by_phone(p):
    phone, password = p.get('phone', ''), p.get('password', '')
    if not PHONE.match(phone):
        return reply(0, '请输入正确手机号码')
    if password and not MD5.match(password):
        return reply(0, '密码格式错误')
    if not use_code(phone, p.get('code')):
        return reply(0, '验证码错误')
    u = find(phone)
    if u:  # a phone that has an account logs in to it
        return reply(1, '登录成功', login_data(u))
    plain = '' if password else rand(LETTERS, 8)
    u = new_user(phone, password or hashlib.md5(plain.encode()).hexdigest(), phone)
    data = login_data(u)
    if plain:
        data['plaintext_password'] = plain
    return reply(1, '注册成功', data)


def authentication(p):
    uid = tokens.get(p.get('sdk_token'))
    if not uid:
        return reply(0, '请先登录')
    name, idno = p.get('truename', '').strip(), p.get('idno', '').strip()
    if not name or not re.match(r'^\d{17}[\dXx]$', idno):
        return reply(0, '姓名或身份证号码错误')
    users[uid].update(truename=name, idno=idno)
    return reply(1, '认证成功', {'truename': name, 'idno': idno[:6] + '********' + idno[-4:],
                                 'msg': '实名认证成功'})


def order(p, host):
    u = users.get(p.get('user_id'))
    if not u:
        return reply(0, '用户不存在')
    try:
        price = float(p.get('price', ''))
    except ValueError:
        price = 0
    if price <= 0:
        return reply(0, '金额错误')
    oid = time.strftime('%Y%m%d%H%M%S') + rand(DIGITS, 6)
    orders[oid] = dict(p, order_id=oid, price=price, status=0)
    icon = 'http://%s/images/pay_icon.png' % host
    return reply(1, '下单成功', {'orderId': oid, 'platcoin': str(u['platcoin']),
                                 'payChannel': [{'name': n, 'pay': t, 'ico_url': icon} for n, t in CHANNELS]})


def check_order(p):
    o = orders.get(p.get('order_id'))
    if not o:
        return reply(0, '订单不存在')
    return reply(1, '查询成功', [{'order_id': o['order_id'], 'status': o['status']}])


def pay(p):
    o, channel = orders.get(p.get('order_id')), p.get('pay_channel', '')
    if not o:
        return reply(0, '订单不存在')
    if channel == 'platcoin':
        if users[o['user_id']]['platcoin'] < o['price']:
            return reply(0, '平台币余额不足')
    elif channel in ('wxcode', 'alicode'):
        return reply(1, '下单成功', {'code_url': 'pay://%s/%s' % (channel, o['order_id'])})
    elif channel not in ('alipay', 'wxpay'):
        return reply(0, '支付方式不存在')
    return page('支付', '<p>订单号：%s</p><p>支付方式：%s</p><p>金额：%s元</p><button id="back" '
                'onclick="window.androidPayJSPlug.backGame()">返回游戏</button>'
                % (html.escape(o['order_id']), html.escape(channel), o['price']))


def modify_password(p):
    phone, password = p.get('phone', ''), p.get('password', '')
    if not MD5.match(password):
        return reply(0, '密码格式错误')
    u = find(phone) if PHONE.match(phone) else None
    if not u:
        return reply(0, '该手机号未注册')
    if not use_code(phone, p.get('code')):
        return reply(0, '验证码错误')
    u['password'] = password
    return reply(1, '修改成功', {'user_id': u['user_id']})


def phone_is_bind(p):
    u = find(p.get('phone'))
    return reply(1, '该手机号已注册', {'user_id': u['user_id']}) if u else reply(0, '该手机号未注册')


def bind_phone(p):
    u, phone = users.get(p.get('user_id')), p.get('phone', '')
    if not u:
        return reply(0, '用户不存在')
    if not PHONE.match(phone):
        return reply(0, '请输入正确手机号码')
    if find(phone) not in (None, u):
        return reply(0, '该手机号已被绑定')
    if not use_code(phone, p.get('code')):
        return reply(0, '验证码错误')
    u['phone'] = phone
    return reply(1, '绑定成功', login_data(u))


def report(kind, p):
    reports.append((kind, p.get('type', ''), p.get('action', '')))
    print('report', kind, p.get('type', ''), *([p.get('action', '')] if kind == 'advert' else []))
    return reply(1, '上报成功')


def is_bind_taptap(p):
    if not p.get('access_token'):
        return reply(0, '参数错误')
    openid = openids.setdefault(p['access_token'], secrets.token_hex(12))
    uid = tap_bind.setdefault(openid, None)
    data = login_data(users[uid]) if uid else {}
    return reply(1, '查询成功', dict(data, openid=openid, is_bind=1 if uid else 0))


def taptap(p):
    openid, phone = p.get('openid', ''), p.get('phone', '')
    if openid not in tap_bind:
        return reply(0, 'TapTap授权无效，请重新授权')
    if not phone:  # quick login: the bound account, else a new one
        u = users.get(tap_bind[openid]) or new_user('t' + rand(DIGITS, 8), secrets.token_hex(16))
    elif not PHONE.match(phone):
        return reply(0, '请输入正确手机号码')
    elif not use_code(phone, p.get('code')):
        return reply(0, '验证码错误')
    else:
        u = find(phone) or new_user(phone, secrets.token_hex(16), phone)
    tap_bind[openid] = u['user_id']
    return reply(1, '登录成功', login_data(u))


def png(rows):  # rows of booleans, True = dark; 8-bit grey
    raw = b''.join(b'\0' + bytes(0 if d else 255 for d in row) for row in rows)

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', len(rows[0]), len(rows), 8, 0, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def scale(rows, s):
    return [[d for d in row for _ in range(s)] for row in rows for _ in range(s)]


def page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" '
            'content="width=device-width"><title>%s</title></head><body><h3>%s</h3>%s</body></html>'
            % (title, title, body))


ICON = png(scale([[not (1 <= r < 11 and 1 <= c < 11) or (3 <= r < 9 and 3 <= c < 9) for c in range(12)]
                  for r in range(12)], 4))
METHODS = {'user.randomRegister': random_register, 'user.register': register, 'user.login': login,
           'user.tokenLogin': token_login, 'sms.sendCode': send_code, 'user.registerByPhone': register_by_phone,
           'user.authentication': authentication, 'pay.checkOrder': check_order, 'pay.pay': pay,
           'user.modifyPassword': modify_password, 'user.phoneIsBind': phone_is_bind,
           'user.bindPhone': bind_phone, 'report.advert': lambda p: report('advert', p),
           'report.redPacket': lambda p: report('redPacket', p), 'otherlogin.isBindTaptap': is_bind_taptap,
           'otherlogin.taptap': taptap}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer(b'')

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get('Content-Length') or 0)))

    def answer(self, body):
        url = urlsplit(self.path)
        p = dict(parse_qsl(url.query))
        p.update(parse_qsl(body.decode('utf-8', 'replace')))
        method = p.get('method', '')
        with lock:
            print(self.command, method or url.path, flush=True)
            if method == 'pay.order':
                out = order(p, self.headers.get('Host') or '%s:%s' % self.server.server_address)
            elif method == 'pay.createQrcode':
                # the code to scan, shown as its text: no real payment can follow it
                out = page('扫码支付', '<p>%s</p>' % html.escape(p['code_url'])) if p.get('code_url') else reply(0, '参数错误')
            elif method:
                out = METHODS.get(method, lambda p: reply(0, '未知接口：' + method))(p)
            elif url.path in PAGES:
                out = page(PAGES[url.path], '<p>本页为%s。</p>' % PAGES[url.path])
            elif url.path == '/images/pay_icon.png':
                out = ICON
            else:
                out = None
            sys.stdout.flush()
        if out is None:
            return self.send_error(404)
        kind = 'image/png' if isinstance(out, bytes) else 'text/html; charset=utf-8'
        if isinstance(out, dict):
            out, kind = json.dumps(out, ensure_ascii=False), 'application/json; charset=utf-8'
        out = out if isinstance(out, bytes) else out.encode()
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print('listening on http://127.0.0.1:%d/' % server.server_address[1], flush=True)
    server.serve_forever()
