#!/usr/bin/env python3
"""Pins resource ids to the values of the program's R.java (src/main/java/com/youku/assistant/R.java).

Writes <out>/values (default target/gen-res)/public.xml for every resource that src/main/res holds and R.java names,
and <out>/values/ids.xml defining every id R.java names, so that aapt gives each resource
the id the code was compiled with. Run from the project root before aapt.
"""
import os, re, sys, xml.etree.ElementTree as ET

R_JAVA = "src/main/java/com/youku/assistant/R.java"
RES = "src/main/res"
OUT = os.path.join(sys.argv[1] if len(sys.argv) > 1 else "target/gen-res", "values")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "integer": "integer",
              "bool": "bool", "string-array": "array", "integer-array": "array", "array": "array",
              "attr": "attr", "plurals": "plurals", "drawable": "drawable"}

ids = {}
kind = None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.search(r"class (\w+) \{", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))

present = {}
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        if kind != "values":
            present[(kind, name.split(".")[0])] = name.split(".")[0]
            continue
        for node in ET.parse(path).getroot().iter():
            tag = VALUE_TAGS.get(node.tag) or (node.get("type") if node.tag == "item" else None)
            if tag and node.get("name") and (node.tag != "attr" or ":" not in node.get("name")):
                present[(tag, node.get("name").replace(".", "_"))] = node.get("name")

os.makedirs(OUT, exist_ok=True)
with open(os.path.join(OUT, "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids.get("id", {})):
        out.write('    <item type="id" name="%s"/>\n' % name)
        present[("id", name)] = name
    out.write("</resources>\n")

with open(os.path.join(OUT, "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind in sorted(ids):
        for name, value in sorted(ids[kind].items(), key=lambda item: item[1]):
            if (kind, name) in present:
                out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, present[(kind, name)], value))
    out.write("</resources>\n")
