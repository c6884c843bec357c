# Rewrites the three aapt2-only constructs in unpacked AAR res/ folders so that aapt v1 links them (idempotent).
import re, sys, pathlib
ATTR = re.compile(r'<attr\b[^>]*>')
def fix_attr(m):
    t = m.group(0)
    return re.sub(r'\s+format="[^"]*"', '', t) if 'name="android:' in t else t
for f in pathlib.Path(sys.argv[1]).glob('*/res/values*/*.xml'):
    s = f.read_text(encoding='utf-8')
    t = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    t = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
    t = ATTR.sub(fix_attr, t)
    if t != s: f.write_text(t, encoding='utf-8')
for f in pathlib.Path(sys.argv[1]).glob('*/res/*/*.xml'):      # non-values: forward @id refs
    if f.parent.name.startswith('values'): continue
    s = f.read_text(encoding='utf-8'); t = s.replace('"@id/', '"@+id/')
    if t != s: f.write_text(t, encoding='utf-8')
