#!/usr/bin/env bash
# Build step (generate-sources), run by pom.xml as: bash scripts/aapt.sh <build dir>
# Unpacks each AAR in <build dir>/aar, puts its classes into <build dir>/classes, and runs Debian's aapt over
# the app's and the libraries' resources: R classes into <build dir>/gen, the resource APK into
# <build dir>/resources.ap_, and the test config that tells Robolectric where both are.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
out=$(realpath -m "${1:-target}")
mkdir -p "$out/gen" "$out/classes" "$out/test-classes/com/android/tools"
res=() pkgs=()
[ -d src/main/res ] && res+=(-S src/main/res)
for aar in "$out"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes"
  [ -d "$d/res" ] || continue
  # aapt 10 rejects the <id name="x"/> shorthand
  sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -rf "$out/classes/META-INF"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$out/gen" && mkdir -p "$out/gen"
aapt package -f -m --auto-add-overlay -J "$out/gen" -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=company.brother.reversevideo
EOF
