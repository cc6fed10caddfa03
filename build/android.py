"""Build step for the Android parts Maven does not handle: unpacks the AARs that maven-dependency-plugin copied
to target/aars (classes to the class path, resources to aapt) and runs Debian's aapt, which writes the R classes
and the resource APK that Robolectric loads."""
import glob
import os
import re
import subprocess
import zipfile

TARGET = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    unpacked = os.path.join(TARGET, "aar", name)
    # androidx.test comes with Robolectric, so its classes belong on the test class path only.
    classes = os.path.join(TARGET, "test-classes" if name.startswith("androidx.test.") else "classes")
    if not os.path.isdir(unpacked):
        with zipfile.ZipFile(aar) as z:
            z.extractall(unpacked)
        for jar in [os.path.join(unpacked, "classes.jar")] + glob.glob(os.path.join(unpacked, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if n.endswith(".class")])
        # aapt 1 does not know the <id name="x"/> shorthand of newer AARs.
        for values in glob.glob(os.path.join(unpacked, "res", "values*", "*.xml")):
            with open(values, encoding="utf-8") as f:
                text = f.read()
            with open(values, "w", encoding="utf-8") as f:
                f.write(re.sub(r"<id name=", '<item type="id" name=', text))
    if glob.glob(os.path.join(unpacked, "res", "*")):
        res_dirs.append(os.path.join(unpacked, "res"))
        with open(os.path.join(unpacked, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

r_dir = os.path.join(TARGET, "generated-sources", "r")
os.makedirs(r_dir, exist_ok=True)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-S", "src/main/res", "-A", "src/main/assets"]
for res in res_dirs:
    command += ["-S", res]
command += ["-I", FRAMEWORK, "-J", r_dir, "-F", os.path.join(TARGET, "resources.ap_"),
            "--extra-packages", ":".join(packages)]
subprocess.run(command, check=True)
