#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aar-files and compiles their resources and the app's with
Debian's aapt.

The classes of target/aar-files/main go to target/classes, those of target/aar-files/test (Robolectric's
AARs) to target/test-classes. Writes the R classes (the app package, the project's other R packages and every AAR's package, all with
the same ids) to target/generated-sources/r, the resources apk to target/resources.apk, and the file
through which Robolectric finds both to target/test-classes/com/android/tools/test_config.properties.

Usage: resources.py <project dir> <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE = 'com.fenvaro.tools.soundmeter'
# Packages whose R the first commit imports besides the app's own.
PROJECT_R_PACKAGES = ['com.fenvaro.tools.dialog', 'fenvaro.iab.lib.vip', 'fenvaro.iab.lib.core',
                      'com.fenvaro.promotion.ads.admob', 'com.fenvaro.promotion.ads.helper',
                      'net.fenvaro.promotionsdk', 'fenvaro.weather.lib.ui.checkbox']

# Library resources written for aapt2, edited so that aapt 10 reads them.
EDITS = [
    (re.compile(r'<id name="([^"]+)"\s*/>'), r'<item type="id" name="\1"/>'),
    (re.compile(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>'), r'<attr name="\1"/>'),
    (re.compile(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>'), r'<attr name="\1"/>'),
    (re.compile(r'"@id/'), '"@+id/'),
    (re.compile(r'\s*<attr name="android:lStar"\s*/>'), ''),
    (re.compile(r'\s*<macro [^>]*>.*?</macro>', re.S), ''),
]


def copy_library_res(src, dst):
    for root, _, files in os.walk(src):
        out_dir = os.path.join(dst, os.path.relpath(root, src))
        os.makedirs(out_dir, exist_ok=True)
        for name in files:
            path = os.path.join(root, name)
            if name.endswith('.xml'):
                with open(path, encoding='utf-8') as f:
                    text = f.read()
                for pattern, replacement in EDITS:
                    text = pattern.sub(replacement, text)
                with open(os.path.join(out_dir, name), 'w', encoding='utf-8') as f:
                    f.write(text)
            else:
                shutil.copy(path, out_dir)


def unpack(aar_files, aars, classes):
    """Unzips each AAR into its own folder under aars and its jars' classes into classes."""
    os.makedirs(classes, exist_ok=True)
    for name in sorted(os.listdir(aar_files)) if os.path.isdir(aar_files) else []:
        folder = os.path.join(aars, name[:-len('.aar')])
        shutil.rmtree(folder, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aar_files, name)) as aar:
            aar.extractall(folder)
            jars = [n for n in aar.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for jar in jars:
            with zipfile.ZipFile(os.path.join(folder, jar)) as classes_jar:
                classes_jar.extractall(classes, [n for n in classes_jar.namelist()
                                                 if not re.match(r'META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$', n)])


def main(project, framework):
    target = os.path.join(project, 'target')
    aars = os.path.join(target, 'aars')
    unpack(os.path.join(target, 'aar-files', 'main'), aars, os.path.join(target, 'classes'))
    unpack(os.path.join(target, 'aar-files', 'test'), os.path.join(target, 'test-aars'),
           os.path.join(target, 'test-classes'))
    library_res = os.path.join(target, 'aar-res')
    shutil.rmtree(library_res, ignore_errors=True)
    res_dirs = [os.path.join(project, 'src', 'main', 'res')]
    packages = list(PROJECT_R_PACKAGES)
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        manifest = os.path.join(aars, name, 'AndroidManifest.xml')
        res = os.path.join(aars, name, 'res')
        if not os.path.isfile(manifest):
            continue
        with open(manifest, encoding='utf-8') as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        if package not in packages and package != APP_PACKAGE:
            packages.append(package)
        if os.path.isdir(res) and os.listdir(res):
            copy_library_res(res, os.path.join(library_res, name))
            res_dirs.append(os.path.join(library_res, name))

    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, 'resources.apk')
    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    command = ['aapt', 'package', '-f', '-m', '-J', gen, '-M', manifest, '--auto-add-overlay',
               '--extra-packages', ':'.join(packages), '-I', framework, '-F', apk]
    assets = os.path.join(project, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    for res in res_dirs:
        command += ['-S', res]
    subprocess.run(command, check=True)
    # androidx.core reads android:lStar (dropped above) on API 31+: point it at the app's lStar, its stand-in.
    for root, _, files in os.walk(gen):
        for name in files:
            path = os.path.join(root, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            text = re.sub(r'( +)public static final int ColorStateListItem_lStar = (\d+);',
                          r'\g<0>\n\1public static final int ColorStateListItem_android_lStar = \2;', text)
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)

    config_dir = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (apk, manifest, APP_PACKAGE))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
