#!/usr/bin/env python3
"""Keeps the build's list of files still out: finds the largest set of src/main/java files that
compile together (with stubs/ and R) and writes the rest into pom.xml's <excludes>, and the tests that
don't compile against that set (or need the application class while it is out) into <testExcludes>.
Pieces A.N.java always stay out. Usage: python3 tools/buildlist.py [--dry]"""
import os, re, subprocess, sys
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(os.environ.get('ROOT', ROOT))
subprocess.run(['mvn', '-q', '-B', 'generate-sources', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt', '-Dmdep.includeScope=test'], check=True)
cp = ':'.join([open('target/cp.txt').read().strip()] + [os.path.join(d, 'classes.jar') for d, _, fs in os.walk('target/aar') if 'classes.jar' in fs])
rdir = '/tmp/excl-r'
os.makedirs(rdir, exist_ok=True)
r = subprocess.run(['aapt', 'package', '-f', '-m', '-J', rdir, '-M', 'AndroidManifest.xml', '-S', 'res',
                    '-I', '/usr/share/android-framework-res/framework-res.apk'], capture_output=True, text=True)
if r.returncode:
    print('aapt failed:', r.stderr[:2000]); sys.exit(1)
extra = [os.path.join(d, f) for root in ('stubs', rdir) for d, _, fs in os.walk(root) for f in fs if f.endswith('.java')]
allfiles = sorted(os.path.join(d, f) for d, _, fs in os.walk('src/main/java') for f in fs if f.endswith('.java'))
inset = [f for f in allfiles if not re.search(r'\.\d+\.java$', f)]
while True:
    open('/tmp/excl-args', 'w').write('\n'.join(inset + extra))
    p = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-proc:none', '-source', '8', '-target', '8',
                        '-cp', cp, '-d', '/tmp/excl-classes', '@/tmp/excl-args'], capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error', p.stderr, re.M))
    if not bad:
        break
    outside = [b for b in bad if not b.startswith('src/main/java/')]
    if outside:
        print('errors outside src/main/java:', outside); print(p.stderr[:3000]); sys.exit(1)
    inset = [f for f in inset if f not in bad]
    print('in:', len(inset), 'dropped', len(bad))
out = [f[len('src/main/java/'):] for f in allfiles if f not in inset]
# tests: those that don't compile against the build yet stay out too
tests = sorted(os.path.join(d, f) for d, _, fs in os.walk('src/test/java') for f in fs if f.endswith('.java'))
testcp = cp + ':/tmp/excl-classes'
tin = list(tests)
# tests whose job still fails at run time stay out until it is mended
FAILING = []
tin = [f for f in tin if f[len('src/test/java/'):] not in FAILING]
if 'com/priravan/market/app/MarketApplication.java' in out:  # Robolectric builds the manifest's application
    tin = [f for f in tin if 'RobolectricTestRunner' not in open(f).read()]
while tin:
    open('/tmp/excl-targs', 'w').write('\n'.join(tin))
    p = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-cp', testcp, '-d', '/tmp/excl-tclasses', '@/tmp/excl-targs'], capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error', p.stderr, re.M))
    if not bad:
        break
    tin = [f for f in tin if f not in bad]
tout = [f[len('src/test/java/'):] for f in tests if f not in tin]
print('tests in:', len(tin), 'out:', tout)
print('in build:', len(inset), 'out:', len(out))
if '--dry' in sys.argv:
    sys.exit(0)
pom = open('pom.xml').read()
block = '<excludes>\n' + ''.join('                        <exclude>%s</exclude>\n' % o for o in out) + '                    </excludes>'
pom = re.sub(r'<excludes>.*?</excludes>', block, pom, flags=re.S)
tblock = '<testExcludes>\n' + ''.join('                        <testExclude>%s</testExclude>\n' % o for o in tout) + '                    </testExcludes>'
pom = re.sub(r'<testExcludes>.*?</testExcludes>', tblock, pom, flags=re.S)
open('pom.xml', 'w').write(pom)
