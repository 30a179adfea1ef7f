#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of the unpacked AARs on the class paths,
# makes R for the app and each AAR with Debian's aapt, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}")
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(); pkgs=()
for f in $t/aar-files/*.aar $t/test-aar-files/*.aar; do
  d=${f%/*}; d=${d%-files}/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
for d in $t/aar/*/; do
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $t/classes -x 'META-INF/*' 2>/dev/null || true; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
for d in $t/test-aar/*/; do unzip -qo "$d/classes.jar" -d $t/test-classes -x 'META-INF/*' 2>/dev/null || true; done
manifest=src/main/AndroidManifest.xml
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M $manifest -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$extra"
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $manifest | head -1)
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/$manifest
android_custom_package=$app
P
