#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin copied to
target/aar/{main,test}, puts their classes in target/classes (test: target/test-classes), rewrites their res/
for Debian's aapt v1, pins androidx.cardview's first-commit R ids with a generated public.xml, and runs aapt:
R sources in target/generated-sources/r, the resource table in target/resources.ap_."""
import glob, io, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

APP = 'com.jalrefen.napuledeliveryitalia'
T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
REF = re.compile(rb'([A-Za-z0-9_/$]+)/R\$')


def unpack_aars(kind, classes):
    """Extracts classes.jar and libs/*.jar of each AAR; returns [(res dir, package)] and R packages referenced."""
    libs, refs = [], set()
    for aar in sorted(glob.glob(f'{T}/aar/{kind}/*.aar')):
        name = os.path.basename(aar)[:-4]
        out = f'{T}/aar/x/{name}'
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            for e in z.namelist():
                if e == 'classes.jar' or (e.startswith('libs/') and e.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(z.read(e))) as j:
                        for c in j.namelist():
                            if c.endswith('/') or c.startswith('META-INF/'):
                                continue
                            data = j.read(c)
                            refs.update(m.decode().replace('/', '.') for m in REF.findall(data))
                            dst = os.path.join(classes, c)
                            os.makedirs(os.path.dirname(dst), exist_ok=True)
                            with open(dst, 'wb') as f:
                                f.write(data)
                elif e.startswith('res/') and not e.endswith('/') or e == 'AndroidManifest.xml':
                    z.extract(e, out)
        pkg = re.search(r'package="([^"]+)"', open(f'{out}/AndroidManifest.xml').read()).group(1)
        if os.path.isdir(f'{out}/res'):
            rewrite(f'{out}/res')
            libs.append((f'{out}/res', pkg))
    return libs, refs


def rewrite(res):
    """The three constructs of library res that aapt v1 rejects."""
    for path in glob.glob(f'{res}/*/*.xml'):
        s = open(path, encoding='utf-8').read()
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
            t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
        else:
            t = s.replace('="@id/', '="@+id/')
        if t != s:
            open(path, 'w', encoding='utf-8').write(t)


def types_in(res, found):
    """Resource type -> one resource name of it, for every type in a res dir."""
    for d in sorted(glob.glob(f'{res}/*/')):
        kind = os.path.basename(d[:-1]).split('-')[0]
        for path in sorted(glob.glob(f'{d}*')):
            if kind != 'values':
                found.setdefault(kind, os.path.basename(path).split('.')[0])
                continue
            try:
                root = ET.parse(path).getroot()
            except ET.ParseError as e:
                sys.exit(f'{path}: {e}')
            for el in root:
                tag, name = el.tag, el.get('name')
                if tag == 'declare-styleable':
                    tag = 'attr'
                elif tag == 'item':
                    tag = el.get('type')
                elif tag in ('string-array', 'integer-array'):
                    tag = 'array'
                if name and tag and tag not in ('public', 'eat-comment', 'skip'):
                    found.setdefault(tag, name)


def pins(dirs):
    """public.xml: androidx/cardview/R.java's ids as they are, every other type on a free type id from 0x04."""
    src = open('src/main/java/androidx/cardview/R.java').read()
    lines, used = [], {}
    for kind, body in re.findall(r'class (\w+) \{(.*?)\n    \}', src, re.S):
        for name, val in re.findall(r'int (\w+) = (\d+);', body):
            if kind == 'styleable':
                continue
            v = int(val)
            used[kind] = (v >> 16) & 0xff
            rname = name.replace('_', '.') if kind == 'style' else name
            lines.append(f'<public type="{kind}" name="{rname}" id="0x{v:08x}"/>')
    found = {'id': 'build_pin_id'}
    for d in dirs:
        types_in(d, found)
    free = (i for i in range(4, 0x80) if i not in used.values())
    for kind in sorted(set(found) - set(used)):
        lines.append(f'<public type="{kind}" name="{found[kind]}" id="0x7f{next(free):02x}0000"/>')
    return ('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n<item type="id" name="build_pin_id"/>\n'
            + '\n'.join(lines) + '\n</resources>\n')


def main():
    libs, refs = unpack_aars('main', f'{T}/classes')
    unpack_aars('test', f'{T}/test-classes')
    app_res = ['src/main/res']
    gen = f'{T}/generated-res'
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(f'{gen}/values')
    open(f'{gen}/values/public.xml', 'w').write(pins(app_res + [d for d, _ in libs]))
    extra = sorted({p for _, p in libs if any(r.endswith(p) for r in refs)} - {'androidx.cardview', APP})
    rdir = f'{T}/generated-sources/r'
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', FRAMEWORK, '-J', rdir, '-F', f'{T}/resources.ap_', '--extra-packages', ':'.join(extra)]
    for d in app_res + [gen] + [d for d, _ in libs]:
        cmd += ['-S', d]
    r = subprocess.run(cmd)
    if r.returncode:
        sys.exit(f'aapt failed ({r.returncode})')


if __name__ == '__main__':
    main()
