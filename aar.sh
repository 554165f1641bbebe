#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR libraries (their classes go to
# target/classes), rewrites their resources into what Debian's aapt 1 reads, links them with the
# app's own resources into target/resources.ap_ and R sources, and writes Robolectric's test config.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r"
if [ ! -f "$T/aar-x/.done" ] || [ -n "$(find "$T/aar" -newer "$T/aar-x/.done" -name '*.aar')" ]; then
  rm -rf "$T/aar-x" "$T/aar-res"
  mkdir -p "$T/aar-x" "$T/aar-res/ids/values"
  for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    x="$T/aar-x/$name"
    mkdir -p "$x"
    (cd "$x" && jar xf "$OLDPWD/$aar")
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] && (cd "$T/classes" && jar xf "$OLDPWD/$j" && rm -rf META-INF)
    done
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      cp -r "$x/res" "$T/aar-res/$name"
      find "$T/aar-res/$name" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1 > "$x/.package"
  done
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$T"/aar-res --include=*.xml | sed -E 's#@\+?id/##' | sort -u \
      | sed 's#.*#  <item type="id" name="&"/>#'
    echo '</resources>'; } > "$T/aar-res/ids/values/ids.xml"
  touch "$T/aar-x/.done"
fi
args=(-S src/main/res)
for d in "$T"/aar-res/*; do [ "$(basename "$d")" = ids ] || args+=(-S "$d"); done
args+=(-S "$T/aar-res/ids")
pkgs=$(cat "$T"/aar-x/*/.package | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$pkgs" -F "$T/resources.ap_"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=pl.fenlalia.gjd_zwd
EOF
