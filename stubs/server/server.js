// Stand-in for the hotel's middleware server (HIMS device API v5), for development and tests of
// the Android TV app. Not the real server: it keeps all state in memory and serves made-up data
// from plain JSON files (stubs/server/data). Start: node stubs/server/server.js [--port 8080] [--data DIR]
// It listens on 127.0.0.1 only and prints "listening on PORT" when ready (--port 0 picks a free port).
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');
const { URL } = require('url');

const API = '/api/device/v5';
const MEDIA_DIR = path.join(__dirname, 'media');

// ---------------------------------------------------------------- options, data, state

function parseArgs(argv) {
  const o = { port: 8080, data: path.join(__dirname, 'data') };
  for (let i = 0; i < argv.length; i++) {
    if (argv[i] === '--port') o.port = Number(argv[++i]);
    else if (argv[i] === '--data') o.data = path.resolve(argv[++i] || '');
    else { console.error(`unknown option ${argv[i]}\nusage: node server.js [--port 8080] [--data DIR]`); process.exit(2); }
  }
  if (!Number.isInteger(o.port) || o.port < 0 || o.port > 65535) { console.error('bad --port'); process.exit(2); }
  return o;
}

const FILES = ['hotel', 'rooms', 'languages', 'layouts', 'menus', 'channels', 'vods', 'library', 'pages', 'sights', 'flights', 'areas'];

function loadData(dir) {
  const read = (f) => {
    try { return JSON.parse(fs.readFileSync(path.join(dir, f), 'utf8')); } catch (e) { throw new Error(`${f}: ${e.message}`); }
  };
  const d = {};
  for (const n of FILES) d[n] = read(n + '.json');
  d.translations = {};
  for (const f of fs.readdirSync(path.join(dir, 'translations'))) {
    if (f.endsWith('.json')) d.translations[f.slice(0, -5)] = read('translations/' + f);
  }
  try { new Intl.DateTimeFormat('en', { timeZone: d.hotel.timeZone }); } catch (e) {
    console.warn(`hotel.json: unknown timeZone ${d.hotel.timeZone}, using UTC`); d.hotel.timeZone = 'UTC';
  }
  return d;
}

const opts = parseArgs(process.argv.slice(2));
let data;
try { data = loadData(opts.data); } catch (e) { console.error(`cannot load data from ${opts.data}: ${e.message}`); process.exit(1); }
const tokens = new Map();      // access token -> room number
const runtimeDevices = [];     // [{room, deviceId, macAddress}] mapped at run time (admin, login)
const states = new Map();      // room number -> room state (orders, ratings, pending screen events ...)
const defLang = () => data.hotel.defaultLanguage || 'en';

const findRoom = (num) => data.rooms.rooms.find((r) => String(r.number) === String(num));

function freshState(room) {
  return {
    guest: room.guest || '', language: room.language || defLang(),
    orders: clone(room.orders || []), ratings: {}, purchases: [],
    emergency: false, message: null, ad: null, newGuest: false,
    debug: { ...(data.hotel.debug || {}), ...(room.debug || {}) },
    subscription: { tv: true, vod: true },
    device: null, installedApps: null, lastStats: null, checkout: null,
  };
}

function roomState(num) {
  if (!states.has(num)) states.set(num, freshState(findRoom(num)));
  return states.get(num);
}

// ---------------------------------------------------------------- helpers

class HttpError extends Error {
  constructor(status, message) { super(message); this.status = status; }
}
const fail = (status, message) => { throw new HttpError(status, message); };
const ok = (message = 'ok') => ({ statusCode: 200, message });
const clone = (v) => JSON.parse(JSON.stringify(v));
const nowSec = () => Math.floor(Date.now() / 1000);
const money = (cents) => (cents / 100).toFixed(2);
const cents = (price) => Math.round(parseFloat(price) * 100) || 0;

// A value like {"en": "...", "de": "..."} in the data is a text per language.
function isLangMap(v) {
  const keys = Object.keys(v);
  return keys.length > 0 && (defLang() in v || 'en' in v) &&
    keys.every((k) => /^[a-z]{2}$/.test(k) && (typeof v[k] === 'string' || v[k] === null));
}

// Picks the texts of one language and turns "/media/..." and "/web/..." into absolute URLs.
function present(v, lang, base) {
  if (Array.isArray(v)) return v.map((x) => present(x, lang, base));
  if (v && typeof v === 'object') {
    if (isLangMap(v)) return present(v[lang] ?? v[defLang()] ?? v.en, lang, base);
    const o = {};
    for (const k of Object.keys(v)) o[k] = present(v[k], lang, base);
    return o;
  }
  if (typeof v === 'string' && base && /^\/(media|web)\//.test(v)) return base + v;
  return v;
}

const fillGuest = (s, c) => (typeof s === 'string' ? s.replace(/\{guest\}/g, c.st.guest).replace(/\{room\}/g, c.room) : s);

function baseUrl(req) {
  const host = req.headers.host;
  return 'http://' + (host && /^[A-Za-z0-9.\-:[\]]+$/.test(host) ? host : `127.0.0.1:${opts.port}`);
}

const normMac = (m) => {
  const s = String(m || '').toLowerCase().replace(/[^0-9a-f]/g, '');
  return s.length === 12 && !/^0+$/.test(s) && s !== '020000000000' ? s : null; // 02:00:00:00:00:00 = Android's hidden MAC
};
const validDeviceId = (id) => (id && !['-', 'null', 'unknown'].includes(String(id)) ? String(id) : null);

// Room of a device, by deviceId or either MAC. Run-time mappings (newest first) win over the data.
function roomOfDevice(deviceId, macs) {
  const id = validDeviceId(deviceId);
  const ms = macs.map(normMac).filter(Boolean);
  const hit = (d) => (id && validDeviceId(d.deviceId) === id) || (normMac(d.macAddress) && ms.includes(normMac(d.macAddress)));
  for (let i = runtimeDevices.length - 1; i >= 0; i--) if (hit(runtimeDevices[i])) return findRoom(runtimeDevices[i].room);
  return data.rooms.rooms.find((r) => (r.devices || []).some(hit));
}

function mapDevice(room, deviceId, macAddress) {
  const d = { room: String(room), deviceId: validDeviceId(deviceId), macAddress: normMac(macAddress) ? macAddress : null };
  if (d.deviceId || d.macAddress) runtimeDevices.push(d);
  return d;
}

// ---------------------------------------------------------------- time zone and EPG

const tzFormats = new Map();
function tzParts(ms, tz) {
  let f = tzFormats.get(tz);
  if (!f) {
    const n = 'numeric';
    f = new Intl.DateTimeFormat('en-US', { timeZone: tz, hourCycle: 'h23', year: n, month: n, day: n, hour: n, minute: n, second: n });
    tzFormats.set(tz, f);
  }
  const o = {};
  for (const p of f.formatToParts(new Date(ms))) if (p.type !== 'literal') o[p.type] = Number(p.value);
  return o;
}

// Epoch seconds of a local wall-clock time ("2026-12-17", 6, 30) in the hotel's time zone.
function localToEpoch(date, hh, mm) {
  const [y, m, d] = date.split('-').map(Number);
  const want = Date.UTC(y, m - 1, d, hh, mm);
  let t = want;
  for (let i = 0; i < 3; i++) {
    const p = tzParts(t, data.hotel.timeZone);
    const diff = want - Date.UTC(p.year, p.month - 1, p.day, p.hour, p.minute, p.second);
    if (!diff) break;
    t += diff;
  }
  return Math.floor(t / 1000);
}

const pad = (n) => String(n).padStart(2, '0');
function localDate(sec) {
  const p = tzParts(sec * 1000, data.hotel.timeZone);
  return `${p.year}-${pad(p.month)}-${pad(p.day)}`;
}
function addDays(date, n) {
  const [y, m, d] = date.split('-').map(Number);
  return new Date(Date.UTC(y, m - 1, d + n)).toISOString().slice(0, 10);
}
function validDate(s) {
  return /^\d{4}-\d{2}-\d{2}$/.test(s || '') && addDays(s, 0) === s;
}
function hm(s) {
  const m = /^(\d{1,2}):(\d{2})$/.exec(s || '');
  return m && +m[1] < 24 && +m[2] < 60 ? [+m[1], +m[2]] : null;
}

// The channel's daily schedule laid out on real days: every programme that overlaps the local
// day `date` (the one running at midnight too), sorted, times in epoch seconds.
function epgFor(ch, date, lang) {
  const sched = (ch.schedule || []).filter((p) => hm(p.start))
    .sort((a, b) => hm(a.start)[0] * 60 + hm(a.start)[1] - (hm(b.start)[0] * 60 + hm(b.start)[1]));
  if (!ch.isProgramGuide || !sched.length) return [];
  const start = localToEpoch(date, 0, 0), end = localToEpoch(addDays(date, 1), 0, 0);
  const items = [];
  for (let off = -1; off <= 1; off++) {
    const day = addDays(date, off);
    const episode = String(Math.round(Date.parse(day) / 86400000) - 20089); // days since 2025-01-01
    sched.forEach((p, i) => {
      const from = localToEpoch(day, ...hm(p.start));
      const to = i + 1 < sched.length ? localToEpoch(day, ...hm(sched[i + 1].start)) : localToEpoch(addDays(day, 1), ...hm(sched[0].start));
      if (to <= start || from >= end || to <= from) return;
      const t = present({ title: p.title || ch.name, subTitle: p.subTitle || null, description: p.description || null }, lang);
      const ep = (s) => (s ? s.replace(/\{episode\}/g, episode) : s);
      items.push({ duration: to - from, fromAt: from, toAt: to, title: ep(t.title) || ch.name, subTitle: ep(t.subTitle), description: ep(t.description) });
    });
  }
  return items.sort((a, b) => a.fromAt - b.fromAt);
}

// ---------------------------------------------------------------- content helpers

function findOr404(list, id, what) {
  return (list || []).find((x) => String(x.id) === String(id)) || fail(404, `${what} ${id} not found`);
}

function vodRate(v) {
  let sum = (Number(v.rate) || 0) * (Number(v.votes) || 0), n = Number(v.votes) || 0;
  for (const s of states.values()) if (v.id in s.ratings) { sum += s.ratings[v.id]; n++; }
  return n ? Math.round(sum / n) : Math.round(Number(v.rate) || 0);
}

function vodOut(v, c) {
  const { votes, ...rest } = v;
  const genreName = (code) => (data.vods.genres.find((g) => g.code === code) || { name: code }).name;
  return {
    ...rest, actionBuy: v.actionBuy || 'DEFAULT', streams: v.streams || [], genres: v.genres || [],
    genresTitles: (v.genres || []).map(genreName),
    isBuy: cents(v.price) > 0 && !c.st.purchases.includes(v.id), // true = must be bought first (buy button)
    isRate: !(v.id in c.st.ratings), rate: vodRate(v), isPin: !!v.isPin,
  };
}

function addOrder(c, o) {
  const order = { id: crypto.randomBytes(4).toString('hex'), createdAt: nowSec(), quantity: 1, unitPrice: null, currency: data.hotel.currency, expectAt: 0, ...o };
  c.st.orders.push(order);
  console.log(`  order room=${c.room} ${order.kind} ${order.refId || ''} x${order.quantity}${order.unitPrice ? ' @' + order.unitPrice : ''}`);
  return order;
}

function expectAt(body) {
  const t = body.expectAt === undefined || body.expectAt === null ? 0 : Number(body.expectAt);
  return Number.isFinite(t) && t >= 0 ? Math.floor(t) : fail(400, 'expectAt must be epoch seconds or 0');
}

// Priced orders of the room, grouped into bill lines.
function billLines(st) {
  const lines = new Map();
  for (const o of st.orders) {
    const unit = cents(o.unitPrice);
    if (unit <= 0) continue;
    const key = `${o.kind}|${o.refId}|${unit}`;
    const l = lines.get(key) || { name: o.name, quantity: 0, unit, currency: o.currency || data.hotel.currency };
    l.quantity += o.quantity;
    lines.set(key, l);
  }
  return [...lines.values()];
}

const REMARKS = {
  departed: { en: 'Departed', de: 'Gestartet' }, boarding: { en: 'Boarding', de: 'Einsteigen' },
  landed: { en: 'Landed', de: 'Gelandet' }, expected: { en: 'Expected', de: 'Erwartet' }, ontime: { en: 'On time', de: 'Planmäßig' },
};
function board(flights, departures) {
  const p = tzParts(Date.now(), data.hotel.timeZone), now = p.hour * 60 + p.minute;
  return (flights || []).filter((f) => hm(f.time)).map((f) => {
    const diff = hm(f.time)[0] * 60 + hm(f.time)[1] - now;
    const auto = departures ? (diff < 0 ? 'departed' : diff <= 30 ? 'boarding' : 'ontime') : (diff < 0 ? 'landed' : diff <= 30 ? 'expected' : 'ontime');
    return { time: f.time, flight: f.flight, destination: f.destination, gate: f.gate || '', remarks: f.remarks || REMARKS[auto] };
  }).sort((a, b) => a.time.localeCompare(b.time));
}

// ---------------------------------------------------------------- device API (/api/device/v5)
// Each handler gets c = {body, query, params, room, st, lang} and returns the JSON to send (200).

const introOf = (c) => ({ ...data.hotel.introductions, ...(findRoom(c.room).introductions || {}) }); // room overrides hotel
const credentialsOf = (room) => ({ username: room.credentials.username, password: room.credentials.password });

const api = {
  // --- auth (no token needed; the Authorization header is ignored here)
  'GET /auth': () => ({ type: data.hotel.authType || 'BASIC' }),
  'POST /auth/check': ({ body }) => {
    const room = roomOfDevice(body.deviceId, [body.macAddress, body.wifiMacAddress]);
    return room ? credentialsOf(room) : fail(404, 'Unknown device');
  },
  'POST /auth/login': ({ body }) => {
    const room = findRoom(String(body.roomNumber || '').trim()) || fail(404, 'Room not found');
    if (data.hotel.authType === 'ADVANCED' && String(body.password || '') !== String(room.password)) fail(403, 'Wrong password');
    mapDevice(room.number, body.deviceId, body.macAddress || body.wifiMacAddress); // the TV now belongs to this room
    return credentialsOf(room);
  },
  'POST /auth/token': ({ body }) => {
    const room = data.rooms.rooms.find((r) => r.credentials && r.credentials.username === body.username && r.credentials.password === body.password);
    if (!room) fail(403, 'Invalid credentials');
    const token = crypto.randomBytes(24).toString('hex');
    tokens.set(token, String(room.number));
    return { accessToken: token, roomNumber: String(room.number) };
  },

  // --- device and system
  'PUT /device': (c) => { c.st.device = { ...c.body, receivedAt: new Date().toISOString() }; return {}; },
  'GET /auth/redirects': (c) => {
    const intro = introOf(c);
    const out = { isIntroductionVideo: !!intro.video, isNewGuest: c.st.newGuest, isIntroductionBenefits: !!intro.benefits, isIntroductionWelcome: !!intro.welcome };
    c.st.newGuest = false;
    return out;
  },
  'POST /screen': (c) => {
    // A message or ad is sent once, then cleared. The app shows only one thing per poll
    // (emergency > message > ad), so they wait while the emergency is on, and the ad waits for the message.
    const s = c.st, message = s.emergency ? null : s.message, adSet = s.emergency || message ? null : s.ad;
    if (message) s.message = null;
    if (adSet) s.ad = null;
    const d = s.debug;
    const debug = { sendStatistics: !!d.sendStatistics, showButtonPressed: !!d.showButtonPressed, showDeviceInfo: !!d.showDeviceInfo };
    return { isEmergency: s.emergency, message, adSet, debug };
  },
  'GET /system/datetime': () => ({ dateTime: nowSec(), timeZone: data.hotel.timeZone }),
  'GET /system/remote': () => (data.hotel.remote || []).map((r) => ({ code: r.code, action: r.action, targetId: r.targetId ?? null })),
  'POST /system/pin': (c) => (String(c.body.pin ?? '') === String(findRoom(c.room).pin)
    ? { statusCode: 200, message: 'PIN accepted' } : { statusCode: 400, message: 'Wrong PIN' }),
  'GET /apks': () => data.hotel.apks || [],
  'GET /applications': () => data.hotel.applications || [],
  'POST /applications': (c) => {
    if (!Array.isArray(c.body)) fail(400, 'expected a list of applications');
    c.st.installedApps = c.body;
    return ok();
  },
  'GET /emergency': (c) => ({ status: c.st.emergency, mapImage: data.hotel.emergency.mapImage }),
  'GET /wireless': (c) => findRoom(c.room).wireless || data.hotel.wireless,

  // --- languages and translations
  'GET /languages': (c) => data.languages.map((l) => ({ ...l, isCurrent: l.code === c.st.language })),
  'PUT /languages': (c) => {
    const code = String(c.body.language || '');
    if (!data.languages.some((l) => l.code === code)) fail(400, `Unknown language ${code}`);
    c.st.language = code;
    return ok();
  },
  'GET /translations': (c) => data.translations[c.st.language] || data.translations[defLang()] || {},

  // --- layout, menus, introductions
  'GET /layouts': () => {
    const l = data.layouts.layout; // layout.type and layout.backgroundType must never be null
    return { ...l, 'layout.type': l['layout.type'] || 'LAYOUT1', 'layout.backgroundType': l['layout.backgroundType'] || 'IMAGE' };
  },
  'GET /layouts/widgets': (c) => {
    const w = present(data.layouts.widgets, c.lang);
    const wel = w.welcome || {};
    const welcome = { 'welcome.title': fillGuest(wel['welcome.title'] || '', c), 'welcome.description': fillGuest(wel['welcome.description'] || '', c) };
    return { weather: w.weather || null, welcome };
  },
  'GET /menus': (c) => data.menus.filter((m) => String(m.parentId || '') === String(c.query.parentId || '')).map(({ parentId, ...m }) => {
    const s = { titleColor: '#FFFFFF', ...(m.styles || { type: 'FLAT' }) };
    if ((!s.type || s.type === 'FLAT') && !s.flatColor) s.flatColor = '#37474F';
    if (s.type === 'GRADIENT' && !(s.gradientTopColor && s.gradientBottomColor)) Object.assign(s, { type: 'FLAT', flatColor: s.flatColor || '#37474F' });
    return { ...m, styles: s };
  }),
  'GET /introductions/welcome': (c) => {
    const i = present(introOf(c), c.lang);
    return { isIntroductionWelcome: !!i.welcome, 'welcome.title': fillGuest(i.welcomeTitle || '', c), 'welcome.description': fillGuest(i.welcomeDescription || '', c) };
  },
  'GET /introductions/benefits': (c) => {
    const i = introOf(c);
    return { remote: { image: i.remoteImage || null }, benefits: { content: i.benefitsContent || '' }, isIntroductionBenefits: !!i.benefits };
  },
  'GET /introductions/video': (c) => ({ isIntroductionVideo: !!introOf(c).video, introductionVideoUrl: introOf(c).videoUrl }),

  // --- TV channels, EPG, catch-up
  'GET /channels': (c) => {
    if (!c.st.subscription.tv) fail(406, 'No TV subscription for this room');
    return data.channels.channels.map(({ schedule, ...ch }) => ({ ...ch, streams: ch.streams || [], genres: ch.genres || [], recordDays: ch.recordDays || 0 }));
  },
  'GET /channels/genres': () => data.channels.genres,
  'GET /channels/:id/epg': (c) => {
    const ch = findOr404(data.channels.channels, c.params.id, 'Channel');
    if (!validDate(c.query.date)) fail(400, 'date must be yyyy-MM-dd');
    return epgFor(ch, c.query.date, c.lang);
  },
  'GET /channels/:id/catchup': (c) => {
    const ch = findOr404(data.channels.channels, c.params.id, 'Channel');
    const t = Number(c.query.timestart);
    if (!Number.isFinite(t) || t <= 0) fail(400, 'timestart must be epoch seconds');
    if (!ch.isCatchup) fail(404, 'Channel has no catch-up');
    if (t > nowSec()) fail(404, 'timestart is in the future');
    if (ch.recordDays > 0 && t < nowSec() - ch.recordDays * 86400) fail(404, 'timestart is older than the archive');
    const prog = epgFor(ch, localDate(t), c.lang).find((p) => p.fromAt <= t && t < p.toAt);
    const from = prog ? prog.fromAt : Math.floor(t);
    return (ch.streams || []).map((s) => `${s}${s.includes('?') ? '&' : '?'}catchup=${from}&offset=${Math.floor(t) - from}`);
  },

  // --- video on demand
  'GET /vods/genres': () => data.vods.genres,
  'GET /vods': (c) => {
    if (!c.st.subscription.vod) fail(406, 'No VOD subscription for this room');
    return data.vods.vods.map((v) => vodOut(v, c));
  },
  'GET /vods/:id': (c) => vodOut(findOr404(data.vods.vods, c.params.id, 'VOD'), c),
  'GET /vods/:id/recommend': (c) => {
    const v = findOr404(data.vods.vods, c.params.id, 'VOD');
    const limit = c.query.limit === undefined ? 6 : Math.max(0, Math.min(50, parseInt(c.query.limit, 10) || 0));
    const shared = (o) => (o.genres || []).filter((g) => (v.genres || []).includes(g)).length;
    return data.vods.vods.filter((o) => o.id !== v.id)
      .sort((a, b) => shared(b) - shared(a) || vodRate(b) - vodRate(a)).slice(0, limit).map((o) => vodOut(o, c));
  },
  'POST /vods/:id/buy': (c) => {
    const v = findOr404(data.vods.vods, c.params.id, 'VOD');
    if (cents(v.price) <= 0) fail(400, 'This VOD is not for sale');
    if (c.st.purchases.includes(v.id)) return ok('Already bought');
    c.st.purchases.push(v.id);
    addOrder(c, { kind: 'vod', refId: v.id, name: v.title, unitPrice: v.price, currency: v.currency || data.hotel.currency });
    return ok();
  },
  'POST /vods/:id/rating': (c) => {
    const v = findOr404(data.vods.vods, c.params.id, 'VOD');
    const r = Number(c.body.rating);
    if (!Number.isInteger(r) || r < 0 || r > 5) fail(400, 'rating must be an integer 0-5');
    c.st.ratings[v.id] = r;
    return ok();
  },

  // --- library, pages, sights, flights
  'GET /library': () => data.library.map((l) => ({ ...l, streams: l.streams || [] })),
  'GET /pages/:id': (c) => {
    const p = findOr404(data.pages, c.params.id, 'Page');
    return { ...p, isBuy: !!p.isBuy, gallery: p.gallery || [] };
  },
  'POST /pages/:id/buy': (c) => {
    const p = findOr404(data.pages, c.params.id, 'Page');
    if (!p.isBuy) fail(400, 'This page offers nothing to order');
    addOrder(c, { kind: 'page', refId: p.id, name: p.title, unitPrice: p.price, currency: p.currency || data.hotel.currency, expectAt: expectAt(c.body) });
    return ok();
  },
  'GET /sights': () => data.sights.map((s) => ({ ...s, gallery: s.gallery || [] })),
  'GET /flights': (c) => {
    const airports = data.flights.airports;
    const code = c.query.airport || airports[0].code;
    if (!airports.some((a) => a.code === code)) fail(404, `Unknown airport ${code}`);
    const b = data.flights.boards[code] || {};
    return { airports, arrivals: board(b.arrivals, false), departures: board(b.departures, true) };
  },

  // --- areas (room service, restaurant, reservations), cleaning, checkout, billing
  'GET /areas': (c) => {
    const g = c.query.groupId;
    if (g && !(data.areas.groups || []).some((x) => x.id === g)) fail(404, `Unknown area group ${g}`);
    return data.areas.areas.filter((a) => !g || a.groupId === g).map(areaOut);
  },
  'GET /areas/:id': (c) => areaOut(findOr404(data.areas.areas, c.params.id, 'Area')),
  'GET /areas/:id/items': (c) => {
    const a = findOr404(data.areas.areas, c.params.id, 'Area');
    const cats = (a.categories || []).filter((k) => (k.items || []).length);
    return cats.length ? cats : fail(404, 'This area has no items');
  },
  'POST /areas/:id/buy': (c) => {
    const a = findOr404(data.areas.areas, c.params.id, 'Area');
    if (!a.isOrder) fail(400, 'This area takes no orders');
    const ids = c.body.items;
    if (!Array.isArray(ids) || !ids.length) fail(400, 'items must be a non-empty list of item ids');
    const all = (a.categories || []).flatMap((k) => k.items || []);
    const counts = new Map();
    for (const id of ids) counts.set(String(id), (counts.get(String(id)) || 0) + 1);
    for (const id of counts.keys()) if (!all.some((i) => String(i.id) === id)) fail(400, `Unknown item ${id}`);
    const at = expectAt(c.body);
    for (const [id, n] of counts) {
      const it = all.find((i) => String(i.id) === id);
      addOrder(c, { kind: 'area-item', refId: id, area: a.id, name: it.title, quantity: n, unitPrice: it.price, currency: it.currency || data.hotel.currency, expectAt: at });
    }
    return ok();
  },
  'POST /areas/:id/reserve': (c) => {
    const a = findOr404(data.areas.areas, c.params.id, 'Area');
    if (!a.isReserve) fail(400, 'This area takes no reservations');
    addOrder(c, { kind: 'reservation', refId: a.id, name: a.title, expectAt: expectAt(c.body) });
    return ok();
  },
  'POST /rooms/cleaning': (c) => {
    const cl = data.hotel.cleaning || {};
    addOrder(c, { kind: 'cleaning', refId: 'cleaning', name: cl.title || 'Room cleaning', unitPrice: cl.price || null, expectAt: expectAt(c.body) });
    return ok();
  },
  'POST /rooms/checkout': (c) => {
    const r = Number(c.body.rating ?? 0);
    if (!Number.isInteger(r) || r < 0 || r > 5) fail(400, 'rating must be an integer 0-5');
    c.st.checkout = { requestedAt: nowSec(), rating: r };
    addOrder(c, { kind: 'checkout', refId: 'checkout', name: { en: 'Express checkout', de: 'Express-Checkout' }, rating: r });
    return ok();
  },
  'GET /billing/simple': (c) => {
    const total = billLines(c.st).reduce((s, l) => s + l.unit * l.quantity, 0);
    return { amount: Number(money(total)), currency: data.hotel.currency };
  },
  'GET /billing/detail': (c) => {
    const lines = billLines(c.st);
    const total = lines.reduce((s, l) => s + l.unit * l.quantity, 0);
    return {
      mode: 'DETAIL',
      items: lines.map((l) => ({ name: l.name, quantity: l.quantity, amount: money(l.unit), currency: l.currency, total: money(l.unit * l.quantity) })),
      total: { amount: money(total), currency: data.hotel.currency },
      amount: Number(money(total)), currency: data.hotel.currency,
    };
  },
};

function areaOut(a) {
  const { categories, groupId, ...rest } = a;
  return { ...rest, isOrder: !!a.isOrder, isReserve: !!a.isReserve, layout: a.layout || 'GRID' };
}

const PUBLIC = new Set(['GET /auth', 'POST /auth/check', 'POST /auth/login', 'POST /auth/token']);

// ---------------------------------------------------------------- admin API (/admin/...)

function targetRooms(room, required = true) {
  if (room === undefined || room === null || room === '') return required ? fail(400, 'room is required') : data.rooms.rooms.map((r) => String(r.number));
  if (room === '*' || room === 'all') return data.rooms.rooms.map((r) => String(r.number));
  return [String((findRoom(room) || fail(404, `Room ${room} not found`)).number)];
}

function roomSummary(num) {
  const s = roomState(num);
  return {
    room: num, ...clone(s), tokens: [...tokens.values()].filter((r) => r === num).length,
    sockets: socketsOf(num).length, runtimeDevices: runtimeDevices.filter((d) => d.room === num),
  };
}

const admin = {
  'GET /admin/state': ({ query }) => (query.room ? roomSummary(targetRooms(query.room)[0]) : {
    authType: data.hotel.authType, layoutType: data.layouts.layout['layout.type'], apks: data.hotel.apks,
    rooms: data.rooms.rooms.map((r) => {
      const s = roomState(String(r.number));
      return { room: String(r.number), guest: s.guest, language: s.language, orders: s.orders.length, emergency: s.emergency };
    }),
  }),
  'POST /admin/emergency': ({ body }) => {
    const rooms = targetRooms(body.room, false);
    for (const r of rooms) roomState(r).emergency = !!body.on;
    return { ...ok(), rooms, emergency: !!body.on };
  },
  'POST /admin/message': ({ body }) => {
    const rooms = targetRooms(body.room);
    for (const r of rooms) roomState(r).message = { title: String(body.title || ''), message: String(body.message || '') };
    return { ...ok(), rooms };
  },
  'POST /admin/ad': ({ body }) => {
    const rooms = targetRooms(body.room);
    const type = body.type || 'TEXT';
    if (!['TEXT', 'IMAGE', 'VIDEO'].includes(type)) fail(400, 'type must be TEXT, IMAGE or VIDEO');
    const file = body.file || (type === 'IMAGE' ? '/media/ad-image.png' : type === 'VIDEO' ? '/media/sample.ts?ad=1' : null);
    const ad = { title: String(body.title || ''), description: String(body.description || ''), type, url: body.url || null, file,
      timeoutCounter: Number(body.timeoutCounter ?? 5) | 0, timeoutAutoClose: Number(body.timeoutAutoClose ?? 30) | 0, canClose: body.canClose !== false };
    for (const r of rooms) roomState(r).ad = ad;
    return { ...ok(), rooms, ad };
  },
  'POST /admin/checkin': ({ body }) => {
    const [r] = targetRooms(body.room);
    const room = findRoom(r), old = roomState(r);
    if (body.language && !data.languages.some((l) => l.code === body.language)) fail(400, `Unknown language ${body.language}`);
    const s = freshState(room);
    Object.assign(s, { guest: String(body.guest ?? ''), language: body.language || room.language || defLang(), newGuest: true, orders: [] });
    Object.assign(s, { emergency: old.emergency, device: old.device, lastStats: old.lastStats }); // the TV itself stays
    states.set(r, s);
    return { ...ok(), room: r, guest: s.guest };
  },
  'POST /admin/device': ({ body }) => {
    const [r] = targetRooms(body.room);
    if (!validDeviceId(body.deviceId) && !normMac(body.macAddress)) fail(400, 'deviceId or a valid macAddress is required');
    return { ...ok(), mapped: mapDevice(r, body.deviceId, body.macAddress) };
  },
  'POST /admin/debug': ({ body }) => {
    const rooms = targetRooms(body.room);
    for (const r of rooms) for (const k of ['sendStatistics', 'showButtonPressed', 'showDeviceInfo']) if (k in body) roomState(r).debug[k] = !!body[k];
    return { ...ok(), rooms, debug: roomState(rooms[0]).debug };
  },
  'POST /admin/revoke-tokens': ({ body }) => {
    const rooms = targetRooms(body.room, false);
    let n = 0;
    for (const [t, r] of tokens) if (rooms.includes(r)) { tokens.delete(t); n++; }
    for (const r of rooms) for (const s of socketsOf(r)) s.disconnect(true);
    return { ...ok(), rooms, revoked: n };
  },
  'POST /admin/subscription': ({ body }) => {
    const rooms = targetRooms(body.room);
    for (const r of rooms) { const s = roomState(r).subscription; if ('tv' in body) s.tv = !!body.tv; if ('vod' in body) s.vod = !!body.vod; }
    return { ...ok(), rooms, subscription: roomState(rooms[0]).subscription };
  },
  'POST /admin/layout': ({ body }) => {
    if (body.type !== undefined && !/^LAYOUT[1-5]$/.test(body.type)) fail(400, 'type must be LAYOUT1..LAYOUT5');
    if (body.backgroundType !== undefined && !['IMAGE', 'SLIDER', 'VIDEO'].includes(body.backgroundType)) fail(400, 'backgroundType must be IMAGE, SLIDER or VIDEO');
    if (body.type) data.layouts.layout['layout.type'] = body.type;
    if (body.backgroundType) data.layouts.layout['layout.backgroundType'] = body.backgroundType;
    return { ...ok(), type: data.layouts.layout['layout.type'], backgroundType: data.layouts.layout['layout.backgroundType'] };
  },
  'POST /admin/auth-type': ({ body }) => {
    if (!['BASIC', 'ADVANCED'].includes(body.type)) fail(400, 'type must be BASIC or ADVANCED');
    data.hotel.authType = body.type;
    return { ...ok(), type: body.type };
  },
  'POST /admin/apks': ({ body }) => {
    if (body.update) {
      data.hotel.apks = [{ appId: 'com.pelleza.hims.tv', file: '/media/app-update.apk', name: 'HIMS TV', versionName: '5.9.0',
        versionCode: Number(body.versionCode) || 59000, minimumSDK: 21, maximumSDK: 0 }];
    } else if (Array.isArray(body.apks)) {
      data.hotel.apks = body.apks.map((a) => ({ ...a, versionCode: Number(a.versionCode) | 0, minimumSDK: Number(a.minimumSDK) | 0, maximumSDK: Number(a.maximumSDK) | 0 }));
    } else fail(400, 'send {"apks":[...]} or {"update":true}');
    return { ...ok(), apks: data.hotel.apks };
  },
  'POST /admin/outage': ({ body }) => {
    // The server stops answering (connections refused) for `seconds`, then listens on the same
    // port again with its state kept: a network loss as the TV sees it.
    const seconds = Number(body.seconds ?? 10);
    if (!(seconds > 0 && seconds <= 600)) fail(400, 'seconds must be 1-600');
    const port = server.address().port;
    setTimeout(() => {
      server.close();
      server.closeAllConnections();
      console.log(`${new Date().toISOString()} outage for ${seconds} s`);
      setTimeout(() => server.listen(port, '127.0.0.1', () => console.log(`${new Date().toISOString()} outage over`)), seconds * 1000);
    }, 100);
    return { ...ok(), seconds };
  },
  'POST /admin/reload': () => {
    try { data = loadData(opts.data); } catch (e) { fail(400, `reload failed, old data kept: ${e.message}`); }
    return ok('data reloaded; room states kept');
  },
  'POST /admin/reset': () => {
    try { data = loadData(opts.data); } catch (e) { fail(400, `reset failed, old data kept: ${e.message}`); }
    tokens.clear(); states.clear(); runtimeDevices.length = 0;
    for (const s of Object.values(io.of('/api/events').sockets)) s.disconnect(true);
    return ok('data reloaded; tokens, room states and run-time devices cleared');
  },
};

// ---------------------------------------------------------------- media (made here)

const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});
function crc32(buf) {
  let c = 0xffffffff;
  for (const b of buf) c = CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}

const pngCache = new Map();
// A 320x180 solid-colour PNG; the colour comes from the name, so each image looks different.
function makePng(name) {
  if (pngCache.has(name)) return pngCache.get(name);
  const h = crypto.createHash('md5').update(name).digest();
  const w = 320, ht = 180, row = Buffer.alloc(1 + w * 3);
  for (let x = 0; x < w; x++) row.set([40 + (h[0] % 176), 40 + (h[1] % 176), 40 + (h[2] % 176)], 1 + x * 3);
  const chunk = (type, body) => {
    const len = Buffer.alloc(4), crc = Buffer.alloc(4), td = Buffer.concat([Buffer.from(type), body]);
    len.writeUInt32BE(body.length);
    crc.writeUInt32BE(crc32(td));
    return Buffer.concat([len, td, crc]);
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(ht, 4); ihdr.set([8, 2, 0, 0, 0], 8);
  const png = Buffer.concat([Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(ht).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
  if (pngCache.size < 500) pngCache.set(name, png);
  return png;
}

// Placeholder "APK": an empty ZIP archive (just the end-of-central-directory record).
const APK = Buffer.concat([Buffer.from('PK\x05\x06'), Buffer.alloc(18)]);

function sendFileRange(req, res, file, type) {
  const size = fs.statSync(file).size;
  const m = /^bytes=(\d*)-(\d*)$/.exec(req.headers.range || '');
  let start = 0, end = size - 1, status = 200;
  if (m && (m[1] || m[2])) {
    start = m[1] ? +m[1] : Math.max(0, size - +m[2]);
    end = m[1] && m[2] ? Math.min(+m[2], size - 1) : size - 1;
    if (start > end || start >= size) { res.writeHead(416, { 'Content-Range': `bytes */${size}` }); res.end(); return 416; }
    status = 206;
  }
  const headers = { 'Content-Type': type, 'Content-Length': end - start + 1, 'Accept-Ranges': 'bytes' };
  if (status === 206) headers['Content-Range'] = `bytes ${start}-${end}/${size}`;
  res.writeHead(status, headers);
  if (req.method === 'HEAD') res.end(); else fs.createReadStream(file, { start, end }).pipe(res);
  return status;
}

function serveMedia(req, res, name) {
  const file = path.join(MEDIA_DIR, path.basename(name));
  if (name === 'app-update.apk') return sendBuffer(req, res, 200, 'application/vnd.android.package-archive', APK);
  if (/^[\w.-]+$/.test(name) && fs.existsSync(file) && fs.statSync(file).isFile()) {
    return sendFileRange(req, res, file, name.endsWith('.ts') ? 'video/mp2t' : name.endsWith('.png') ? 'image/png' : 'application/octet-stream');
  }
  if (/^[\w.-]+\.png$/.test(name)) return sendBuffer(req, res, 200, 'image/png', makePng(name));
  return sendJson(res, 404, { statusCode: 404, message: `No media ${name}` });
}

function webPage() {
  const h = data.hotel;
  return `<!doctype html><html><head><meta charset="utf-8"><title>${h.name}</title></head><body style="font-family:sans-serif">` +
    `<h1>${h.name}</h1><p>Reception: dial 9. Wi-Fi: ${h.wireless.ssid}.</p><p>This page is served by the development stand-in server.</p></body></html>`;
}

// ---------------------------------------------------------------- HTTP plumbing

function sendBuffer(req, res, status, type, buf) {
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': buf.length });
  res.end(req.method === 'HEAD' ? undefined : buf);
  return status;
}
function sendJson(res, status, obj) {
  const buf = Buffer.from(JSON.stringify(obj === undefined ? {} : obj));
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': buf.length });
  res.end(buf);
  return status;
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const parts = [];
    let size = 0;
    req.on('data', (d) => { size += d.length; if (size > 2e6) { reject(new HttpError(413, 'body too large')); req.destroy(); } else parts.push(d); });
    req.on('end', () => {
      const text = Buffer.concat(parts).toString('utf8').trim();
      if (!text) return resolve({});
      try { resolve(JSON.parse(text)); } catch (e) { reject(new HttpError(400, 'body is not valid JSON')); }
    });
    req.on('error', reject);
  });
}

function decode(s) {
  try { return decodeURIComponent(s); } catch (e) { return fail(400, 'bad URL encoding'); }
}

// Routes like 'GET /channels/:id/epg' become regular expressions once.
function compile(table) {
  return Object.entries(table).map(([key, fn]) => {
    const [method, pattern] = key.split(' ');
    const names = [];
    const re = new RegExp('^' + pattern.replace(/:(\w+)/g, (_, n) => { names.push(n); return '([^/]+)'; }) + '/?$');
    return { key, method, re, names, fn };
  });
}
const apiRoutes = compile(api), adminRoutes = compile(admin);

function match(routes, method, p) {
  let allowed = false;
  for (const r of routes) {
    const m = r.re.exec(p);
    if (!m) continue;
    if (r.method !== method) { allowed = true; continue; }
    const params = {};
    r.names.forEach((n, i) => { params[n] = decode(m[i + 1]); });
    return { route: r, params };
  }
  return allowed ? 'method' : null;
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  const p = url.pathname;
  const log = { room: '-' };
  let status;
  try {
    if (p.startsWith('/media/')) status = serveMedia(req, res, decode(p.slice(7)));
    else if (p === '/web/' || p === '/web/index.html') status = sendBuffer(req, res, 200, 'text/html; charset=utf-8', Buffer.from(webPage()));
    else if (p === API || p.startsWith(API + '/') || p.startsWith('/admin/')) {
      const isAdmin = p.startsWith('/admin/');
      const found = match(isAdmin ? adminRoutes : apiRoutes, req.method, isAdmin ? p : p.slice(API.length) || '/');
      if (!found) fail(404, `No such endpoint: ${req.method} ${p}`);
      if (found === 'method') fail(405, `Method ${req.method} not allowed on ${p}`);
      const c = { body: await readBody(req), query: Object.fromEntries(url.searchParams), params: found.params, lang: defLang() };
      if (c.body === null || typeof c.body !== 'object') fail(400, 'body must be a JSON object or list');
      if (!isAdmin && !PUBLIC.has(found.route.key)) {
        const m = /^Bearer\s+(\S+)/i.exec(req.headers.authorization || '');
        c.room = m && tokens.get(m[1]);
        if (!c.room || !findRoom(c.room)) fail(401, 'Missing or invalid access token');
        c.st = roomState(c.room);
        c.lang = c.st.language;
        log.room = c.room;
      }
      const out = found.route.fn(c);
      if (out && out.roomNumber) log.room = out.roomNumber;
      status = sendJson(res, 200, present(out, c.lang, baseUrl(req)));
    } else if (p === '/') {
      status = sendJson(res, 200, { name: `${data.hotel.name} - development stand-in server`, api: API, events: '/api/events', admin: Object.keys(admin) });
    } else fail(404, `Not found: ${p}`);
  } catch (e) {
    if (!(e instanceof HttpError)) console.error(e);
    // A real bug still answers 400, never 500: the app re-sends on 500 and loops.
    const code = e instanceof HttpError ? e.status : 400;
    status = res.headersSent ? code : sendJson(res, code, { statusCode: code, message: e.message });
  }
  console.log(`${new Date().toISOString()} ${req.method} ${p}${url.search} room=${log.room} ${status}`);
}

// ---------------------------------------------------------------- server and socket.io

const server = http.createServer((req, res) => { handle(req, res); });

let ioLib;
try { ioLib = require('socket.io'); } catch (e) {
  console.error('socket.io is missing: run "npm install" in stubs/server'); process.exit(1);
}
// The app (nkzawa socket.io-client 0.6, Engine.IO 3) connects to http://host:port/api/events with
// path=/api/events and query token=<token>: engine.io path /api/events/, namespace /api/events.
const io = ioLib(server, { path: '/api/events', serveClient: false });
const events = io.of('/api/events');
const socketsOf = (room) => Object.values(events.connected).filter((s) => s.room === room);

events.use((socket, next) => {
  const room = tokens.get(String(socket.handshake.query.token || ''));
  if (!room) { console.log(`${new Date().toISOString()} socket rejected (invalid token)`); return next(new Error('invalid token')); }
  socket.room = room;
  next();
});
events.on('connection', (socket) => {
  const ts = () => new Date().toISOString();
  console.log(`${ts()} socket connected room=${socket.room} id=${socket.id}`);
  socket.on('stats', (payload) => {
    let stats = payload;
    if (typeof payload === 'string') { try { stats = JSON.parse(payload); } catch (e) { stats = { raw: payload }; } }
    roomState(socket.room).lastStats = { receivedAt: ts(), stats };
    const mem = stats && stats.memory ? ` freeMemory=${stats.memory.freeMemory}` : '';
    const cpu = stats && stats.cpu ? ` cpu=${stats.cpu.total}` : '';
    console.log(`${ts()} stats room=${socket.room}${mem}${cpu} (${JSON.stringify(stats).length} bytes)`);
  });
  socket.on('disconnect', (reason) => console.log(`${ts()} socket disconnected room=${socket.room} (${reason})`));
});

server.listen(opts.port, '127.0.0.1', () => {
  console.log(`${data.hotel.name} stand-in server, data ${opts.data}, ${data.rooms.rooms.length} rooms, auth ${data.hotel.authType}`);
  console.log(`listening on ${server.address().port}`);
});
server.on('error', (e) => { console.error(`cannot listen: ${e.message}`); process.exit(1); });
for (const sig of ['SIGINT', 'SIGTERM']) process.on(sig, () => { io.close(); server.close(); process.exit(0); });
