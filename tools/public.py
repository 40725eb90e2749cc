#!/usr/bin/env python3
"""Pins each app resource that exists under res/ to its number in the given R.java.
Writes public.xml (and ids.xml: every R.id as a values item, which aapt needs for a public id).
usage: public.py R.java RES_DIR OUT_VALUES_DIR"""
import glob, os, re, sys

r_java, res, out = sys.argv[1:4]
numbers = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
    m = re.search(r'int (\w+) = (-?\d+);', line)
    if m and kind:
        numbers[(kind, m.group(1))] = int(m.group(2))

existing = set()
for path in glob.glob(os.path.join(res, '*', '*')):
    folder, name = os.path.basename(os.path.dirname(path)), os.path.basename(path)
    rtype = folder.split('-')[0]
    if rtype == 'values':
        text = open(path, encoding='utf-8').read()
        for t, n in re.findall(r'<(color|string|style|dimen|array|string-array|integer-array|bool|integer|attr|item type="\w+")\s[^>]*?name="([^"]+)"', text):
            t = {'string-array': 'array', 'integer-array': 'array'}.get(t, t)
            t = re.sub(r'item type="(\w+)"', r'\1', t)
            existing.add((t, n))
    else:
        existing.add((rtype, name.split('.')[0]))

rows, ids = [], []
for (t, n), v in sorted(numbers.items(), key=lambda kv: kv[1]):
    if t == 'id':
        ids.append(f'  <item type="id" name="{n}"/>')
        rows.append(f'  <public type="id" name="{n}" id="0x{v & 0xffffffff:08x}"/>')
        continue
    match = [e for e in existing if e[0] == t and e[1].replace('.', '_') == n]
    if match:
        rows.append(f'  <public type="{t}" name="{match[0][1]}" id="0x{v & 0xffffffff:08x}"/>')
os.makedirs(out, exist_ok=True)
with open(os.path.join(out, 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<resources>\n' + '\n'.join(rows) + '\n</resources>\n')
with open(os.path.join(out, 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<resources>\n' + '\n'.join(ids) + '\n</resources>\n')
