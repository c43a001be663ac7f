#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# runs Debian's aapt over the app's and the AARs' resources, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${T:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar/x"

# Every package whose R the code names, besides the manifest's own.
packages=(app.resources app.resources2 app.resources.main app.resources.common app.resources.shared
  com.meltario.freeway.android base.helper.app app.ui.res app.ui.common app.ui.base team.activities.common
  lib.resources.app app.android.common app.client.mobile.resources lib.ui.res lib.shared.resources)

res_dirs=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  out="$T/aar/x/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -q -o "$aar" -d "$out" 'classes.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
    # Main AARs' classes go with the app; the ones only tests bring go to the test classes.
    dest="$T/test-classes"
    [ -f "$T/aar/main/$name.aar" ] && dest="$T/classes"
    if [ -f "$out/classes.jar" ]; then
      unzip -q -o "$out/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
    fi
  fi
  if [ -f "$T/aar/main/$name.aar" ]; then
    [ -d "$out/res" ] && res_dirs+=(-S "$out/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${app_res[@]}" "${res_dirs[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$pkg
EOF
