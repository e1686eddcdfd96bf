#!/usr/bin/env python3
"""Android steps of the Maven build, run by pom.xml once Maven has copied the AARs to BUILD_DIR/aar/.

Usage: python3 tools/android_build.py BUILD_DIR (from the project directory).

Puts the AARs' classes on the compile and test classpaths, makes the app's R, R.txt and resource apk
with Debian's aapt (library res rewritten so that aapt v1 reads it), writes
one R class per library package, BuildConfig and Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

APP = "com.lanriza.vpn"
out = os.path.abspath(sys.argv[1])
gen = f"{out}/generated-sources/android"
manifest, app_res = os.path.abspath("src/main/AndroidManifest.xml"), os.path.abspath("src/main/res")


def unpack_aars(folder):
    """Each .aar that Maven copied into folder is unzipped once, to folder/<name>/."""
    for aar in glob.glob(f"{folder}/*.aar"):
        if not os.path.isdir(aar[:-4]):
            zipfile.ZipFile(aar).extractall(aar[:-4] + ".tmp")
            os.rename(aar[:-4] + ".tmp", aar[:-4])
    return sorted(glob.glob(f"{folder}/*/"))


def unpack_classes(aar_dirs, dest):
    """Each classes.jar (and libs/*.jar) into dest, once per build directory."""
    done = f"{dest}/.aar-classes"
    if os.path.exists(done):
        return
    for d in aar_dirs:
        for jar in glob.glob(d + "classes.jar") + glob.glob(d + "libs/*.jar"):
            zipfile.ZipFile(jar).extractall(dest)
    open(done, "w").close()


def rewrite_res(src, dst):
    """Copies one library res folder with the rewrites aapt v1 needs."""
    macros = {}
    for f in glob.glob(f"{src}/values*/*.xml"):
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()))
    for folder in os.listdir(src):
        v = re.search(r"-v(\d+)(-|$)", folder)
        if v and int(v.group(1)) >= 30:
            continue
        os.makedirs(f"{dst}/{folder}")
        for name in os.listdir(f"{src}/{folder}"):
            s, d = f"{src}/{folder}/{name}", f"{dst}/{folder}/{name}"
            if not name.endswith(".xml"):
                shutil.copy(s, d)
                continue
            t = open(s, encoding="utf-8").read()
            t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", t)
            t = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], t)
            if folder.startswith("values"):
                t = re.sub(r"<id\b", '<item type="id"', t).replace("</id>", "</item>")
                t = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", t)
                t = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), t)
                t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
            elif folder.startswith("layout"):
                t = t.replace('"@id/', '"@+id/')
            open(d, "w", encoding="utf-8").write(t)


def library_res():
    """The rewritten res folders of the AARs, made once per build directory."""
    done = f"{out}/lib-res/.done"
    if not os.path.exists(done):
        shutil.rmtree(f"{out}/lib-res", ignore_errors=True)
        for d in aars:
            if os.path.isdir(d + "res"):
                rewrite_res(d + "res", f"{out}/lib-res/{os.path.basename(d[:-1])}")
        os.makedirs(f"{out}/lib-res", exist_ok=True)
        open(done, "w").close()
    return sorted(glob.glob(f"{out}/lib-res/*/"))


def newest(path):
    return max([os.path.getmtime(r) for r, _, _ in os.walk(path)] +
               [os.path.getmtime(os.path.join(r, f)) for r, _, fs in os.walk(path) for f in fs])


def run_aapt(lib_dirs):
    """One aapt package run; skipped while the app's res and manifest are older than its outputs."""
    rtxt = f"{out}/R.txt"
    if os.path.exists(rtxt) and os.path.getmtime(rtxt) > max(newest(app_res), os.path.getmtime(manifest)):
        return False
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", app_res]
    for d in lib_dirs:
        cmd += ["-S", d]
    cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-F", f"{out}/resources.ap_",
            "-J", gen, "--output-text-symbols", out]
    os.makedirs(gen, exist_ok=True)
    subprocess.run(cmd, check=True)
    return True


def library_r():
    """One R per library package, with only the names in the library's R.txt and the app's values."""
    values = {}
    for line in open(f"{out}/R.txt"):
        kind, typ, name, value = line.split(" ", 3)
        values[(typ, name)] = value.strip()
    names = {}
    for d in aars:
        if os.path.exists(d + "R.txt") and os.path.exists(d + "AndroidManifest.xml"):
            pkg = re.search(r'package="([^"]+)"', open(d + "AndroidManifest.xml").read()).group(1)
            for line in open(d + "R.txt"):
                if line.strip():
                    kind, typ, name = line.split(" ", 3)[:3]
                    names.setdefault(pkg, {}).setdefault(typ, {})[name] = kind
    for pkg, types in names.items():
        if pkg == APP:
            continue
        body = []
        for typ in sorted(types):
            body.append(f"  public static final class {typ} {{")
            for name, kind in sorted(types[typ].items()):
                key = (typ, "ColorStateListItem_lStar" if name == "ColorStateListItem_android_lStar" else name)
                value = values.get(key, "{}" if kind == "int[]" else "0")
                body.append(f"    public static final {kind} {name} = {value};")
            body.append("  }")
        path = f"{gen}/{pkg.replace('.', '/')}"
        os.makedirs(path, exist_ok=True)
        with open(f"{path}/R.java", "w") as f:
            f.write(f"package {pkg};\n\npublic final class R {{\n" + "\n".join(body) + "\n}\n")


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(text)


aars = unpack_aars(f"{out}/aar/main")
unpack_classes(aars, f"{out}/classes")
unpack_classes(unpack_aars(f"{out}/aar/test"), f"{out}/test-classes")
if run_aapt(library_res()):
    library_r()
write(f"{gen}/{APP.replace('.', '/')}/BuildConfig.java",
      f'package {APP};\n\npublic final class BuildConfig {{\n  public static final boolean DEBUG = true;\n'
      f'  public static final String APPLICATION_ID = "{APP}";\n}}\n')
write(f"{out}/test-classes/com/android/tools/test_config.properties",
      f"android_merged_manifest={manifest}\nandroid_resource_apk={out}/resources.ap_\nandroid_custom_package={APP}\n")
