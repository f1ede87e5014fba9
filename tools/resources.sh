#!/usr/bin/env bash
# Resource step of the build (called by Maven in generate-sources with the build folder):
#  1. copies src/main/java to BUILD/src-main, less the committed R.java and the files in
#     tools/out.txt (each with its reason there), so that R stands once;
#  2. unpacks each AAR and puts its's classes.jar on the class path (unpacked into BUILD/classes);
#  3. runs Debian's aapt over src/main/res and the AARs' res/, making R and the R of each
#     library that reads its own, and the resource APK Robolectric reads;
#  4. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
build=${1:-$root/target}
fw=/usr/share/android-framework-res/framework-res.apk

rm -rf "$build/src-main"
mkdir -p "$build/src-main" "$build/classes" "$build/generated-sources/r" "$build/test-classes/com/android/tools" "$build/assets"
(cd "$root/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) ! -path './ir/melmeno/app/R.java' | sort) > "$build/all-sources.txt"
grep -v '^\s*\(#\|$\)' "$root/tools/out.txt" 2>/dev/null | sed 's#^#./#' | sort > "$build/out-sources.txt" || true
comm -23 "$build/all-sources.txt" "$build/out-sources.txt" | tar -C "$root/src/main/java" -cf - -T - | tar -C "$build/src-main" -xf -

res_args=()
packages=()
for f in "$build"/aars/*.aar; do
  aar=${f%.aar}
  [ -d "$aar" ] || unzip -qo "$f" -d "$aar"

  [ -f "$aar/classes.jar" ] && (cd "$build/classes" && unzip -qo "$aar/classes.jar" -x 'META-INF/*.MF' 'META-INF/*.version' 2>/dev/null || true)
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # aapt 1 wants ids as <item type="id"/>, not the <id/> tag some AARs use.
    sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$aar"/res/values*/*.xml
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    res_args+=(-S "$aar/res")
    packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I "$fw" -J "$build/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$build/resources.ap_"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$build/assets
android_resource_apk=$build/resources.ap_
android_custom_package=ir.melmeno.app
PROPS
