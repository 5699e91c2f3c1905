#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): puts the classes of the AAR dependencies into the class
# output, has Debian's aapt make the R classes and the resource package, and tells Robolectric where
# that package is (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
out=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
for aar in "$out"/aars/*.aar; do
  # resources of the libraries whose R their classes read (AppCompatActivity and its theme, WorkManager)
  case "$aar" in *androidx.appcompat.appcompat-*|*androidx.core.core-*|*androidx.startup.startup-runtime-*|*androidx.work.work-runtime-*)
    lib="$out/aars/$(basename "$aar" .aar)"; [ -d "$lib/res" ] || unzip -qo "$aar" 'res/*' -d "$lib";; esac
  stamp="$out/aars/.$(basename "$aar").done"
  [ -e "$stamp" ] && continue
  if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
    unzip -p "$aar" classes.jar > "$out/aars/classes.tmp.jar"
    unzip -qo "$out/aars/classes.tmp.jar" -x 'META-INF/*' -d "$out/classes"
  fi
  touch "$stamp"
done
rm -f "$out/aars/classes.tmp.jar"
libres=(); for d in "$out"/aars/*/res; do [ -d "$d" ] && libres+=(-S "$d"); done
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${libres[@]}" -A "$root/src/main/assets" -I "$framework" \
  --extra-packages com.meldelix.livepoker.android_plugin:com.meldelix.authentication.captchaviewcontroller:androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.startup:androidx.work \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.meldelix.livepoker
PROPS
