#!/usr/bin/env python3
"""Stand-in for the pan backend, which can't be had: a small working server on this machine.

It keeps accounts (password, phone, mail, freeze, new-device check), sessions, each account's file
tree, upload parts, downloads, shares, direct links, trash, stars, messages, devices, login history
and reports in memory. Every API call is a POST of one JSON object
to /api/<name>, answered with {"ok": true, ...} or {"ok": false, "code", "msg"}. Files go up with
PUT /blob/<key> and come down with GET /blob/<key> (Range honoured); direct links are GET /d/<code>. Billing, ads and one-tap
sign-in are plain stand-ins: nothing is ever paid, no ads are served, one-tap never yields a number.
No SMS or mail gateway stands behind it: each code it "sends" is printed on this console with the
phone or mail it went to (and answered as devCode for the tests). stubs/pan_data.json holds what
the app config serves (signatures, policy version, notices), the update file, the packs and shop
items the VIP page sells and the accounts that are banned or warned.
Run: python3 stubs/pan_server.py [port]   (default 8765, loopback only)
"""
import json, os, random, secrets, sys, time, threading
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler

LOCK = threading.Lock()
ACC = {}      # accId -> {phone, pwd, nick, mail, tree, stars, trash, msgs, devices, history, shares}
BY_PHONE = {}
SESS = {}     # token -> accId
CODES = {}    # phone, or (accId, channel[, new phone]) -> code
BLOBS = {}    # key -> bytes
PENDING = {}  # (accId, dir, name) -> blob key
UPLOADS = {}  # uploadId -> {acc, dir, name, parts: [key]}
SHARES = {}   # code -> {acc, path, name, isDir, pwd, n}
CAPS = {}     # challenge id -> answer
TICKETS = {}  # ticket -> {acc, dev} (new-device sign-in, phone change); (accId, "mail") -> mail being bound
DIRECT = {}   # code -> {acc, path, name, exp, n}
REPORTS = []
CONSENTS = [] # consent reports as received
CRASHES = []  # crash reports as received
TRIES = {}    # ("send", phone) or ("pwd", user) -> tries since the last human check
PASSED = set()  # human-check passes not yet used
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "pan_data.json"), encoding="utf-8"))
QUOTA = 10 << 30
FREE_SPEED_KB = 600  # the free tier's download speed, as the VIP page states it
PART = 8 << 20


class Fail(Exception):
    def __init__(self, code, msg, data=None):
        self.code, self.msg, self.data = code, msg, data


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def join(d, n):
    return (d.rstrip("/") + "/" + n) if n else (d or "/")


def norm(p):
    return "/" + "/".join(x for x in (p or "").split("/") if x)


def account(a):
    acc = ACC.get(a.get("accId"))
    if not acc or SESS.get(a.get("token")) != a.get("accId"):
        raise Fail("auth", "登录已失效，请重新登录")
    check_ban(a["accId"])
    return acc


def new_session(acc_id, a, how):
    tok = secrets.token_hex(16)
    SESS[tok] = acc_id
    acc = ACC[acc_id]
    dev = a.get("dev", "")
    seen = {"dev": dev, "model": "Android", "os": "Android", "at": now(), "ip": "127.0.0.1", "loc": "本机", "method": how}
    acc["devices"][dev] = dict(seen, sid=tok)
    acc["history"].insert(0, dict(seen, ok=True, msg=""))
    return {"accId": acc_id, "token": tok, "phone": acc["phone"], "mail": acc["mail"]}


def find(user):
    """Account id for a phone number, mail address or account id."""
    for i, acc in ACC.items():
        if user and user in (i, acc["phone"], acc["mail"]):
            return i
    raise Fail("not_found", "没有这个账号")


def mask(v):
    if "@" in v:
        n, d = v.split("@", 1)
        return n[:1] + "***@" + d
    return v[:3] + "****" + v[-4:] if v else ""


def make_code(key, to):
    CODES[key] = "%06d" % random.randint(0, 999999)
    print("code %s sent to %s" % (CODES[key], to), flush=True)
    return CODES[key]


def human_check(key, a):
    """After three tries on key the request must carry a passed human check as cap. Returns True
    when it did; the pass starts the count again, and that try is not counted."""
    if TRIES.get(key, 0) < 3:
        return False
    if a.get("cap") not in PASSED:
        raise Fail("need_captcha", "试的次数多了，先完成人机验证")
    PASSED.discard(a["cap"])
    TRIES[key] = 0
    return True


def punished(acc_id):
    """The data file's entry for this account (by phone, mail or id), if any."""
    acc, marks = ACC[acc_id], DATA["accounts"]
    return next((marks[k] for k in (acc["phone"], acc["mail"], acc_id) if k and k in marks), {})


def check_ban(acc_id):
    p = punished(acc_id)
    if p.get("ban"):
        raise Fail(p["ban"], p.get("msg", "账号已被封禁"))


def check_code(key, code):
    if not code or CODES.get(key) != code:
        raise Fail("code_wrong", "验证码不对")
    CODES.pop(key)


def verify(acc_id, by, pwd, code):
    """Proof that it is the owner: the password, or a code sent to the bound phone or mail."""
    if by == "pwd":
        if not pwd or ACC[acc_id]["pwd"] != pwd:
            raise Fail("pwd_wrong", "密码不对")
        if code:
            check_code((acc_id, "phone"), code)
    else:
        check_code((acc_id, "mail" if by == "mail" else "phone"), code)


def direct_file(d):
    """The file a direct link points at, or None once it is gone."""
    return ACC[d["acc"]]["tree"].get(d["path"], {"files": {}})["files"].get(d["name"])


def drop_sessions(acc_id):
    for t in [t for t, i in SESS.items() if i == acc_id]:
        SESS.pop(t)
    ACC[acc_id]["devices"].clear()


def signed_in(acc_id, a, how):
    if ACC[acc_id].get("frozen"):
        raise Fail("frozen", "账号已冻结，解冻后才能登录")
    check_ban(acc_id)
    return new_session(acc_id, a, how)


def folder(acc, path):
    d = acc["tree"].get(norm(path))
    if d is None:
        raise Fail("not_found", "目录不存在")
    return d


def used(acc):
    return sum(f["size"] for d in acc["tree"].values() for f in d["files"].values())


def app_path(p):
    """A path as the app writes it: "" for the root, "docs/img" below it."""
    return norm(p)[1:]


def entry_out(path, f):
    return {"name": f["name"], "path": app_path(path), "type": "file", "isDir": False, "size": f["size"], "mtime": f["mtime"], "mtimeTs": f["mtimeTs"]}


def take(acc, path, name, is_dir):
    """Removes an entry and returns it with everything below it."""
    path = norm(path)
    d = folder(acc, path)
    if is_dir:
        full = join(path, name)
        if name not in d["dirs"]:
            raise Fail("not_found", "文件夹不存在")
        d["dirs"].discard(name)
        sub = {p: acc["tree"].pop(p) for p in list(acc["tree"]) if p == full or p.startswith(full + "/")}
        return {"isDir": True, "name": name, "path": path, "sub": sub}
    if name not in d["files"]:
        raise Fail("not_found", "文件不存在")
    return {"isDir": False, "name": name, "path": path, "file": d["files"].pop(name)}


def put_back(acc, item, to):
    to = norm(to)
    d = folder(acc, to)
    if item["isDir"]:
        old = join(item["path"], item["name"])
        new = join(to, item["name"])
        d["dirs"].add(item["name"])
        for p, v in item["sub"].items():
            acc["tree"][new + p[len(old):]] = {"dirs": set(v["dirs"]), "files": {k: dict(f) for k, f in v["files"].items()}}
    else:
        d["files"][item["name"]] = dict(item["file"])


def share_links(host, code, s):
    url = "http://%s/s?c=%s" % (host, code)
    return {"url": url, "urlPwd": url + ("&pwd=" + s["pwd"] if s["pwd"] else "")}


def add_file(acc, dir_, name, data):
    d = folder(acc, dir_)
    key = secrets.token_hex(12)
    BLOBS[key] = data
    d["files"][name] = {"name": name, "size": len(data), "blob": key, "mtime": now(), "mtimeTs": int(time.time())}


def api(name, a, host):
    if name == "sendCode":
        key = ("send", a["phone"])
        if not human_check(key, a):
            TRIES[key] = TRIES.get(key, 0) + 1
        return {"devCode": make_code(a["phone"], a["phone"])}
    if name == "register":
        if CODES.pop(a.get("phone"), None) != a.get("code"):
            raise Fail("code_wrong", "验证码不对")
        if a["phone"] in BY_PHONE:
            raise Fail("exists", "这个手机号已注册")
        acc_id = "u%d" % (len(ACC) + 10001)
        ACC[acc_id] = {"phone": a["phone"], "pwd": a.get("pwd", ""), "nick": a.get("nick", ""), "mail": "",
                       "tree": {"/": {"dirs": set(), "files": {}}}, "stars": {}, "trash": {}, "devices": {}, "history": [],
                       "msgs": [{"id": "1", "title": "欢迎", "body": "注册成功", "at": now(), "read": False, "type": "system"}]}
        BY_PHONE[a["phone"]] = acc_id
        return new_session(acc_id, a, "register")
    if name == "login":
        if a.get("phone") not in BY_PHONE or CODES.pop(a.get("phone"), None) != a.get("code"):
            raise Fail("code_wrong", "验证码不对")
        return signed_in(BY_PHONE[a["phone"]], a, "code")
    if name == "loginPwd":
        acc_id = BY_PHONE.get(a.get("user")) or (a.get("user") if a.get("user") in ACC else None)
        key = ("pwd", a.get("user"))
        human_check(key, a)
        if not acc_id or ACC[acc_id]["pwd"] != a.get("pwd"):
            TRIES[key] = TRIES.get(key, 0) + 1
            raise Fail("pwd_wrong", "账号或密码不对")
        TRIES.pop(key, None)
        acc = ACC[acc_id]
        if acc["history"] and all(h["dev"] != a.get("dev") for h in acc["history"]):
            t = secrets.token_hex(8)
            TICKETS[t] = {"acc": acc_id, "dev": a.get("dev", "")}
            methods = ["sms"] + (["mail"] if acc["mail"] else [])
            raise Fail("need_verify", "这是新设备，再用一种绑定方式验证",
                       {"ticket": t, "methods": methods, "masks": {"sms": mask(acc["phone"]), "mail": mask(acc["mail"])}})
        return signed_in(acc_id, a, "pwd")
    if name in ("loginVerifySend", "loginVerifyDone"):
        t = TICKETS.get(a.get("ticket"))
        if not t or a.get("method") not in ("sms", "mail", "pwd"):
            raise Fail("ticket_bad", "验证已过期，重新登录")
        by = "phone" if a["method"] == "sms" else a["method"]
        if name == "loginVerifySend":
            if by == "pwd":
                return {"message": "输入登录密码"}
            code = make_code((t["acc"], by), ACC[t["acc"]][by])
            return {"message": "验证码已发到 " + mask(ACC[t["acc"]][by]), "devCode": code}
        verify(t["acc"], by, a.get("pwd"), a.get("code"))
        TICKETS.pop(a["ticket"])
        return dict(signed_in(t["acc"], dict(a, dev=t["dev"]), "verify"), nick=ACC[t["acc"]]["nick"])
    if name in ("forgotStart", "forgotSend", "forgotReset"):
        acc_id = find(a.get("account"))
        acc = ACC[acc_id]
        ways = [w for w in ("phone", "mail") if acc[w]]
        if name == "forgotStart":
            return {"ways": ways, "phone": mask(acc["phone"]), "mail": mask(acc["mail"])}
        by = a.get("by")
        if by not in ways:
            raise Fail("bad_way", "这种方式收不到验证码")
        if name == "forgotSend":
            return {by: mask(acc[by]), "devCode": make_code((acc_id, by), acc[by])}
        check_code((acc_id, by), a.get("code"))
        acc["pwd"] = a.get("pwd", "")
        drop_sessions(acc_id)
        return {}
    if name in ("freezeSend", "freezeDo"):
        acc_id = find(a.get("user"))
        by = "mail" if a.get("by") == "mail" else "phone"
        if name == "freezeSend":
            if not ACC[acc_id][by]:
                raise Fail("bad_way", "没绑这种方式")
            return {"by": a.get("by"), "to": mask(ACC[acc_id][by]), "devCode": make_code((acc_id, by), ACC[acc_id][by])}
        verify(acc_id, a.get("by"), a.get("pwd"), a.get("code"))
        ACC[acc_id]["frozen"] = bool(a.get("freeze"))
        if a.get("freeze"):
            drop_sessions(acc_id)
            return {"message": "账号已冻结，所有设备已退出"}
        return {"message": "账号已解冻"}
    if name == "capChallenge":
        cid = secrets.token_hex(8)
        CAPS[cid] = "%06d" % random.randint(0, 999999)
        return {"id": cid, "type": "countdown", "code": CAPS[cid], "wait": 5}
    if name == "capAnswer":
        # A wrong answer keeps the challenge, as the dialog lets the user try it again.
        if CAPS.get(a.get("id")) != a.get("answer"):
            raise Fail("cap_wrong", "验证没通过")
        CAPS.pop(a["id"])
        cap = secrets.token_hex(8)
        PASSED.add(cap)
        return {"cap": cap}
    if name == "fusionToken":
        # The one-tap SDK's auth token; the stand-in SDK never yields a number, so no account signs in.
        return {"token": secrets.token_hex(16)}
    if name == "fusionLogin":
        raise Fail("verify_failed", "本机号码没验证过")
    if name == "appConfig":
        return dict(DATA["config"], update=DATA["update"])
    if name in ("consent", "crash"):
        (CONSENTS if name == "consent" else CRASHES).append(dict(a, at=now()))
        return {}
    if name in ("adList",):
        return {"live": [], "old": []}
    if name in ("welfareList", "donateList"):
        return {"list": [], "popup": []}
    acc = account(a)
    me = a["accId"]
    if name == "accSettings":
        return {"nick": acc["nick"], "phone": acc["phone"], "mail": acc["mail"], "hasPwd": bool(acc["pwd"]),
                "punish": punished(me).get("punish")}
    if name in ("panInfo", "vipInfo"):
        n = used(acc)
        info = {"used": n, "quota": QUOTA, "usedBytes": n, "quotaBytes": QUOTA,
                "isVip": False, "vipEnd": 0, "sysId": me, "nick": acc["nick"]}
        if name == "panInfo":
            return dict(info, singleMB=0)
        # The storage block of the VIP page: free space, downloads not metered, bin keeps 7 days.
        # Packs from stubs/pan_data.json; the shop sells them and the items of other types.
        return dict(info, freeMB=QUOTA >> 20, flowBaseLeftBytes=-1, recycleDays=7,
                    packs=DATA["packs"], shop=DATA["packs"] + DATA["shop"])
    if name in ("orderNew", "balanceNew"):
        raise Fail("unpaid", "没有查到这笔付款")
    if name == "orderMine":
        return {"items": []}
    if name in ("list", "dirList"):
        path = norm(a.get("path"))
        d = folder(acc, path)
        files = [entry_out(path, f) for f in d["files"].values()]
        return {"dirs": sorted(d["dirs"]), "files": files, "used": used(acc), "quota": QUOTA,
                "items": [{"name": n, "path": app_path(join(path, n)), "type": "dir", "isDir": True} for n in sorted(d["dirs"])]}
    if name == "mkdir":
        path, n = norm(a.get("path")), a.get("name", "").strip()
        if not n or "/" in n:
            raise Fail("bad_name", "名字不能为空或带 /")
        d = folder(acc, path)
        if n in d["dirs"] or n in d["files"]:
            raise Fail("exists", "已经有同名的了")
        d["dirs"].add(n)
        acc["tree"][join(path, n)] = {"dirs": set(), "files": {}}
        return {}
    if name == "delete":
        item = take(acc, a.get("path"), a.get("name"), a.get("isDir"))
        tid = secrets.token_hex(6)
        acc["trash"][tid] = dict(item, at=now(), exp=int(time.time()) + 7 * 86400)
        return {}
    if name in ("move", "copy"):
        src = join(norm(a.get("path")), a.get("name"))
        if a.get("isDir") and (norm(a.get("to")) + "/").startswith(src + "/"):
            raise Fail("bad_target", "不能放进它自己里面")
        folder(acc, a.get("to"))
        item = take(acc, a.get("path"), a.get("name"), a.get("isDir"))
        put_back(acc, item, a.get("to"))
        if name == "copy":
            put_back(acc, item, a.get("path"))
        return {}
    if name in ("search", "recent"):
        q = (a.get("q") or "").lower()
        out = [entry_out(p, f) for p, d in acc["tree"].items() for f in d["files"].values() if q in f["name"].lower()]
        out.sort(key=lambda e: -e["mtimeTs"])
        return {"items": out if name == "search" else out[:50]}
    if name == "starSet":
        key = join(norm(a.get("path")), a.get("name"))
        if a.get("add"):
            acc["stars"][key] = {"name": a.get("name"), "path": app_path(a.get("path")), "isDir": a.get("isDir"),
                                   "type": "dir" if a.get("isDir") else "file", "size": a.get("size")}
        else:
            acc["stars"].pop(key, None)
        return {}
    if name == "starList":
        return {"items": list(acc["stars"].values())}
    if name == "trashList":
        return {"items": [{"id": k, "name": v["name"], "isDir": v["isDir"], "at": v["at"], "exp": v["exp"]} for k, v in acc["trash"].items()]}
    if name == "trashRestore":
        item = acc["trash"].pop(a.get("id"), None)
        if not item:
            raise Fail("not_found", "回收站里没有它")
        put_back(acc, item, item["path"] if norm(item["path"]) in acc["tree"] else "/")
        return {}
    if name == "trashPurge":
        if a.get("id") is None:
            acc["trash"].clear()
        elif acc["trash"].pop(a.get("id"), None) is None:
            raise Fail("not_found", "回收站里没有它")
        return {}
    if name in ("requestUpload", "uploadInit"):
        parent = "/"
        for part in norm(a.get("dir")).split("/")[1:]:
            if join(parent, part) not in acc["tree"]:
                api("mkdir", dict(a, path=parent, name=part), host)
            parent = join(parent, part)
        if used(acc) + int(a.get("size", 0)) > QUOTA:
            raise Fail("quota", "空间不够了")
        if name == "requestUpload":
            key = secrets.token_hex(12)
            PENDING[(me, norm(a.get("dir")), a.get("name"))] = key
            return {"putUrl": "http://%s/blob/%s" % (host, key)}
        uid = secrets.token_hex(8)
        size = int(a["size"])
        parts = []
        for i, start in enumerate(range(0, max(size, 1), PART)):
            key = secrets.token_hex(12)
            parts.append({"n": i + 1, "start": start, "end": min(size, start + PART) - 1, "url": "http://%s/blob/%s" % (host, key), "key": key})
        UPLOADS[uid] = {"acc": me, "dir": norm(a.get("dir")), "name": a.get("name"), "parts": parts}
        return {"uploadId": uid, "parts": parts}
    if name == "uploadScan":
        key = PENDING.pop((me, norm(a.get("dir")), a.get("name")), None)
        if key is None or key not in BLOBS:
            raise Fail("not_found", "没收到文件")
        add_file(acc, a.get("dir"), a.get("name"), BLOBS.pop(key))
        return {}
    if name == "uploadDone":
        up = UPLOADS.get(a.get("uploadId"))
        if not up or up["acc"] != me or any(p["key"] not in BLOBS for p in up["parts"]):
            raise Fail("parts_missing", "分片没传完")
        UPLOADS.pop(a["uploadId"])
        add_file(acc, up["dir"], up["name"], b"".join(BLOBS.pop(p["key"]) for p in up["parts"]))
        return {}
    if name == "uploadAbort":
        up = UPLOADS.pop(a.get("uploadId"), None)
        for p in (up or {}).get("parts", []):
            BLOBS.pop(p["key"], None)
        return {}
    if name == "downloadUrl":
        d = folder(acc, a.get("dir"))
        f = d["files"].get(a.get("name"))
        if not f:
            raise Fail("not_found", "文件不存在")
        return {"url": "http://%s/blob/%s" % (host, f["blob"]), "speedKB": FREE_SPEED_KB}
    if name == "shareCreate":
        path = norm(a.get("path"))
        d = folder(acc, path)
        if a.get("name") not in (d["dirs"] if a.get("isDir") else d["files"]):
            raise Fail("not_found", "要分享的文件不存在")
        # ShareFragment reads the code back from the letters and digits after "c=", upper-cased
        code = secrets.token_hex(4).upper()
        SHARES[code] = {"acc": me, "path": path, "name": a.get("name"), "isDir": a.get("isDir"), "pwd": a.get("pwd", ""), "n": 0}
        return dict(share_links(host, code, SHARES[code]), code=code, pwd=a.get("pwd", ""))
    if name == "shareList":
        return {"items": [dict(share_links(host, c, s), code=c, name=s["name"], isDir=s["isDir"], pwd=bool(s["pwd"]), n=s["n"])
                          for c, s in SHARES.items() if s["acc"] == me]}
    if name == "shareDel":
        if SHARES.get(a.get("code"), {}).get("acc") != me:
            raise Fail("not_found", "分享不存在")
        SHARES.pop(a["code"])
        return {}
    if name == "save":
        s = SHARES.get(a.get("code"))
        if not s:
            raise Fail("not_found", "分享不存在或已取消")
        if s["pwd"] and s["pwd"] != a.get("pwd"):
            raise Fail("pwd_wrong", "提取码不对")
        owner = ACC[s["acc"]]
        item = take(owner, s["path"], s["name"], s["isDir"])
        put_back(owner, item, s["path"])
        put_back(acc, item, a.get("to") or "/")
        s["n"] += 1
        return {"name": item["name"]}
    if name == "msgList":
        return {"items": acc["msgs"], "unread": sum(1 for m in acc["msgs"] if not m["read"])}
    if name == "msgRead":
        for m in acc["msgs"]:
            if not a.get("id") or m["id"] == a.get("id"):
                m["read"] = True
        return {}
    if name == "devices":
        return {"items": [dict(d, current=d["sid"] == a["token"]) for d in acc["devices"].values()]}
    if name == "deviceKick":
        dev = next((k for k, d in acc["devices"].items() if d["sid"] == a.get("dev")), None)
        if not dev:
            raise Fail("not_found", "设备不存在")
        SESS.pop(acc["devices"].pop(dev)["sid"], None)
        return {"current": a.get("dev") == a["token"]}
    if name == "loginHistory":
        return {"items": acc["history"]}
    if name == "accNick":
        acc["nick"] = a.get("nick", "")
        return {"nick": acc["nick"]}
    if name in ("accSms", "accSmsCode"):
        return {"phone": mask(acc["phone"]), "devCode": make_code((me, "phone"), acc["phone"])}
    if name == "accMailCode":
        if not acc["mail"]:
            raise Fail("bad_way", "还没绑邮箱")
        return {"mail": mask(acc["mail"]), "devCode": make_code((me, "mail"), acc["mail"])}
    if name in ("accMailSend", "accMailBindCode"):
        if "@" not in a.get("mail", ""):
            raise Fail("bad_mail", "邮箱格式不对")
        TICKETS[(me, "mail")] = a["mail"]
        return {"mail": a["mail"], "devCode": make_code((me, "bind"), a["mail"])}
    if name == "accMailBind":
        check_code((me, "bind"), a.get("code"))
        acc["mail"] = TICKETS.pop((me, "mail"))
        return {"mail": acc["mail"]}
    if name in ("accPwdSet", "accMailUnbind", "accDelete", "accPhoneStart", "accPhoneNew"):
        verify(me, a.get("by"), a.get("old") if name == "accPwdSet" else a.get("pwd"), a.get("code"))
        if name == "accPwdSet":
            acc["pwd"] = a.get("pwd", "")
        elif name == "accMailUnbind":
            acc["mail"] = ""
        elif name == "accDelete":
            drop_sessions(me)
            BY_PHONE.pop(acc["phone"], None)
            for table in (SHARES, DIRECT):
                for c in [c for c, v in table.items() if v["acc"] == me]:
                    table.pop(c)
            ACC.pop(me)
        else:
            t = secrets.token_hex(8)
            TICKETS[t] = {"acc": me}
            return {"ticket": t}
        return {}
    if name in ("accPhoneSend", "accPhoneCode", "accPhoneDone"):
        if TICKETS.get(a.get("ticket"), {}).get("acc") != me:
            raise Fail("ticket_bad", "验证已过期，重新验证")
        phone = a.get("phone", "")
        if phone in BY_PHONE:
            raise Fail("exists", "这个手机号已被别的账号使用")
        if name != "accPhoneDone":
            return {"phone": mask(phone), "devCode": make_code((me, "new", phone), phone)}
        check_code((me, "new", phone), a.get("code"))
        TICKETS.pop(a["ticket"])
        BY_PHONE.pop(acc["phone"], None)
        acc["phone"] = phone
        BY_PHONE[phone] = me
        return {"phone": phone}
    if name == "reportFile":
        REPORTS.append(dict(a, by=me, at=now()))
        return {"id": "R%05d" % len(REPORTS)}
    if name == "directFiles":
        return {"items": [entry_out(p, f) for p, d in sorted(acc["tree"].items()) for f in d["files"].values()]}
    if name == "directCreate":
        f = folder(acc, a.get("path"))["files"].get(a.get("name"))
        if not f:
            raise Fail("not_found", "文件不存在")
        code = secrets.token_hex(5)
        days = int(a.get("days") or 0)
        DIRECT[code] = {"acc": me, "path": norm(a.get("path")), "name": f["name"], "n": 0,
                        "exp": int(time.time()) + days * 86400 if days > 0 else 0}
        return {"code": code, "url": "http://%s/d/%s" % (host, code)}
    if name == "directList":
        kinds = {"mp3": "audio", "flac": "audio", "mp4": "video", "mkv": "video", "jpg": "image", "png": "image",
                 "apk": "software", "zip": "software", "pdf": "doc", "txt": "doc"}
        out = []
        for c, d in DIRECT.items():
            f = direct_file(d) if d["acc"] == me else None
            if f:
                out.append({"code": c, "name": d["name"], "kind": kinds.get(d["name"].rsplit(".", 1)[-1].lower(), "other"),
                            "size": f["size"], "n": d["n"], "exp": d["exp"], "url": "http://%s/d/%s" % (host, c)})
        return {"items": out}
    if name == "directDel":
        if DIRECT.get(a.get("code"), {}).get("acc") != me:
            raise Fail("not_found", "直链不存在")
        DIRECT.pop(a["code"])
        return {}
    raise Fail("unsupported", "这个功能在本地服务上不可用")


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, ctype="application/json", extra=None):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        a = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        try:
            with LOCK:
                out = dict(api(self.path.rsplit("/", 1)[-1], a, self.headers.get("Host")), ok=True)
        except Fail as f:
            out = {"ok": False, "code": f.code, "msg": f.msg, "data": f.data}
        except (KeyError, ValueError, TypeError):
            out = {"ok": False, "code": "bad_request", "msg": "请求不完整"}
        self.send(200, json.dumps(out, ensure_ascii=False).encode())

    def do_PUT(self):
        BLOBS[self.path.rsplit("/", 1)[-1]] = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        self.send(200, b"{}")

    def do_GET(self):
        if self.path.split("?")[0] == "/download/zalnetor-update.json":
            return self.send(200, json.dumps(DATA["update"], ensure_ascii=False).encode())
        key = self.path.rsplit("/", 1)[-1]
        with LOCK:
            d = DIRECT.get(key) if self.path.startswith("/d/") else None
            if d and (not d["exp"] or d["exp"] > time.time()):
                f = direct_file(d)
                key = f["blob"] if f else None
                d["n"] += 1
        data = BLOBS.get(key)
        if data is None:
            return self.send(404, b"")
        rng = self.headers.get("Range", "")
        if rng.startswith("bytes="):
            start = int(rng[6:].split("-")[0])
            return self.send(206, data[start:], "application/octet-stream",
                             {"Content-Range": "bytes %d-%d/%d" % (start, len(data) - 1, len(data))})
        self.send(200, data, "application/octet-stream")

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
