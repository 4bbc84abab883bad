#!/usr/bin/env bash
# Run by Maven: installs Capacitor's npm package when missing, unpacks the AARs onto the class path and
# links all resources with aapt into the apk that Robolectric loads.
set -eu
[ -d node_modules/@capacitor/android ] || npm i --no-package-lock
cap=node_modules/@capacitor/android/capacitor/src/main
t=$PWD/target
res=(-S "$cap/res")
packages=
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  unzip -q -o "$aar" -d "$d"
  unzip -q -o "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ]; then
    # aapt wants ids declared as items.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --custom-package com.getcapacitor.android --extra-packages "${packages#:}" \
  -J "$t/generated-sources/r" -F "$t/kadry.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/kadry.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$cap/assets
android_custom_package=pl.welmeto.kadry
PROPS
