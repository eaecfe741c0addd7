#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from R.java and res/.

Each resource that res/ defines is pinned to the id that
src/main/java/com/jalrarix/sdecoration/R.java gives it, so that aapt's
com.jalrarix.core.R and R.java agree. Ids used by layouts or by the code
are declared in ids.xml, as aapt pins only ids that a values file declares;
the names of attr enums and flags, which aapt makes ids of, are pinned too.
Run it after adding a resource: python3 .ci/pin_resources.py
"""
import os, re, glob

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
JAVA = os.path.join(ROOT, 'src/main/java')
R_JAVA = os.path.join(JAVA, 'com/jalrarix/sdecoration/R.java')

def r_ids():
	ids, kind = {}, None
	for line in open(R_JAVA, encoding='utf-8'):
		m = re.match(r'\s*public static final class (\w+)', line)
		if m:
			kind = m.group(1)
			continue
		m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
		if m and kind != 'styleable':
			ids[(kind, m.group(1))] = m.group(2)
	return ids

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'bool': 'bool',
		'integer': 'integer', 'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'attr': 'attr'}

def defined():
	found = set()
	for d in sorted(os.listdir(RES)):
		kind = d.split('-')[0]
		for f in glob.glob(os.path.join(RES, d, '*')):
			name = os.path.basename(f)
			if kind != 'values':
				found.add((kind, name.split('.')[0]))
				continue
			if name in ('public.xml', 'ids.xml'):
				continue
			text = open(f, encoding='utf-8').read()
			for tag, name in re.findall(r'<([\w-]+)\s+name="([^"]+)"', text):
				if tag in VALUE_TAGS:
					found.add((VALUE_TAGS[tag], name))
				elif tag in ('enum', 'flag'):
					found.add(('id', name))
	return found

def used_ids():
	names = set()
	for f in glob.glob(os.path.join(RES, '*', '*.xml')):
		names.update(re.findall(r'@\+?id/(\w+)', open(f, encoding='utf-8').read()))
	for f in glob.glob(os.path.join(JAVA, '**', '*.java'), recursive=True):
		if f != R_JAVA:
			names.update(re.findall(r'\bR\.id\.(\w+)', open(f, encoding='utf-8').read()))
	return names

def key(pin):
	return (pin[0], pin[1].replace('.', '_'))

def main():
	ids = r_ids()
	ids_used = sorted(n for n in used_ids() if ('id', n) in ids)
	pins = sorted(defined() | {('id', n) for n in ids_used}, key=lambda k: ids.get(key(k), ''))
	missing = [k for k in pins if key(k) not in ids]
	if missing:
		raise SystemExit('not in R.java: %s' % missing)
	with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as out:
		out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
		for n in ids_used:
			out.write('\t<item type="id" name="%s"/>\n' % n)
		out.write('</resources>\n')
	with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as out:
		out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by .ci/pin_resources.py -->\n<resources>\n')
		for kind, name in pins:
			out.write('\t<public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[key((kind, name))]))
		out.write('</resources>\n')

if __name__ == '__main__':
	main()
