#!/usr/bin/env bash
# Build step: puts each AAR's classes on the class path (target/classes) and compiles res/ with
# Debian's aapt, library resources merged, into target/resources.ap_ and the R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for a in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$a" .aar)"
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt is older than the AARs: it reads ids declared as <item type="id">, not as
    # <id>, wants "@+id/" where a layout names an id before declaring it, and knows only the
    # ConstraintLayout 1.1 attributes (material's time picker sets one 2.0 attribute).
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g; /app:barrierMargin=/d' {} +
    res+=(-S "$d/res")
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R is src/main/java/com/zalnetor/pan/R.java; res/values/public.xml keeps its ids.
rm -f "$T/generated-sources/r/com/zalnetor/pan/R.java"
B=$(pwd)/$T
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.zalnetor.pan
P
