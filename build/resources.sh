#!/usr/bin/env bash
# Links the app's resources with the AARs' resources (Debian's aapt), writes R and R2 sources,
# unpacks the AARs' classes into the class output and tells Robolectric where the linked resources are.
set -euo pipefail
out=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$out/aars-unpacked; gen=$out/generated-sources/r
mkdir -p "$unpacked" "$gen" "$out/classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=com.ralvario.modulebase:com.ralvario.modulechat:com.ralvario.modulehome:com.ralvario.modulelogin:com.ralvario.moduleplayback:com.ralvario.moduleroom:com.ralvario.modulesetting:com.ralvario.moduleuser
for aar in "$out"/aars/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" -I "$framework" -J "$gen" -F "$out/resources.ap_" --extra-packages "$packages"
for module in modulehome modulelogin modulesetting moduleroom; do
    sed 's/\bclass R\b/class R2/' "$gen/com/ralvario/$module/R.java" > "$gen/com/ralvario/$module/R2.java"
done
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ralvario.app.router
PROPS
