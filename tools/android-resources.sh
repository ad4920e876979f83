#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes into target/classes, makes R for the app and every AAR with aapt,
# and writes the config through which Robolectric finds the resources.
# Usage: tools/android-resources.sh TARGET_DIR   (run by Maven in generate-sources)
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
aars=$target/aars
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$target/test-classes/com/android/tools"

# The app's own R packages: com.lanreno.panthera is the manifest's, the others are named here.
packages="com.lanreno.file:com.lanreno.overlay2:com.lanreno.device:com.lanreno.scan:com.lanreno.calibration:com.lanreno.recyclerview"
res_args=()
for file in "$aars"/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] && [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        # unzip says 11 for a jar that holds nothing but META-INF
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.lanreno.panthera
CONF
