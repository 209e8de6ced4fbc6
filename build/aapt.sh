#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aar (its classes into target/classes, since Maven
# puts no AAR on a class path), packages the app's resources with those of Capacitor and of every
# AAR into the resource apk that Robolectric loads, and generates the R classes that the sources
# don't hold.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
CAP=node_modules/@capacitor/android/capacitor/src/main
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/classes"

res=(-S src/main/res -S "$CAP/res")
packages=(com.getcapacitor.android)
for aar in "$T"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "../$(basename "$aar")" classes.jar res AndroidManifest.xml)
  if [ -f "$dir/classes.jar" ]; then (cd "$T/classes" && jar xf "../../$dir/classes.jar"); fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  # aapt v1 knows ids declared as <item type="id">, not the newer <id> tag.
  sed -i 's/<id name=/<item type="id" name=/' "$dir"/res/values*/*.xml 2>/dev/null || true
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

rm -rf "$T/merged-assets" && mkdir -p "$T/merged-assets"
cp -r src/main/assets/. "$CAP/assets/." "$T/merged-assets/"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -A "$T/merged-assets" -I "$FRAMEWORK" \
  --custom-package com.lorveren.coreSdk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_merged_assets=$root/$T/merged-assets
PROPS
