#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): puts the classes of the AAR dependencies into the class
# output, has Debian's aapt make the R classes and the resource package, and tells Robolectric where
# that package is (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
out=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
for aar in "$out"/aars/*.aar; do
  stamp="$out/aars/.$(basename "$aar").done"
  [ -e "$stamp" ] && continue
  if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
    unzip -p "$aar" classes.jar > "$out/aars/classes.tmp.jar"
    unzip -qo "$out/aars/classes.tmp.jar" -x 'META-INF/*' -d "$out/classes"
  fi
  touch "$stamp"
done
rm -f "$out/aars/classes.tmp.jar"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -A "$root/src/main/assets" -I "$framework" \
  --extra-packages com.meldelix.livepoker.android_plugin:com.meldelix.authentication.captchaviewcontroller \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.meldelix.livepoker
PROPS
