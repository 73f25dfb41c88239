#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that src/main/res defines, pinned to the id that the first
commit's R.java files give it (the app's R first, then the module R classes). Run from the project root."""
import os, re

R_FILES = ['me/quanebex/rikkahub/R.java', 'me/quanebex/rikkahub/common/R.java', 'me/quanebex/rikkahub/discover/R.java',
           'me/quanebex/search/R.java', 'me/quanebex/highlight/R.java']
ids = {}
for path in R_FILES:
    kind = None
    for line in open('src/main/java/' + path):
        if m := re.search(r'class (\w+) \{', line):
            kind = m.group(1)
        elif m := re.search(r'int (\w+) = (\d+);', line):
            ids.setdefault((kind, m.group(1)), int(m.group(2)))

defined = []
for folder in sorted(os.listdir('src/main/res')):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir('src/main/res/' + folder)):
        if kind == 'values':
            if name != 'public.xml':
                text = open(f'src/main/res/{folder}/{name}').read()
                defined += re.findall(r'<(string|color|bool|dimen|style) name="(\w+)"', text)
        else:
            defined.append((kind, name.split('.')[0]))

lines = [f'    <public type="{kind}" name="{name}" id="0x{ids[(kind, name)]:08x}"/>'
         for kind, name in sorted(set(defined)) if (kind, name) in ids]
with open('src/main/res/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by build/public-xml.py. -->\n<resources>\n')
    out.write('\n'.join(lines) + '\n</resources>\n')
