#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied under target/aars, puts their classes on the class
# path (target/classes, or target/test-classes for test-only ones) and, for "main", runs aapt once
# over the app's and the libraries' resources: R classes, the resource apk and Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${2:-$PWD/target}
unpack() { # $1 aar, $2 classes folder
    local dir=$target/aar/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    mkdir -p "$2"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    true
}
if [ "$1" = test ]; then
    for aar in "$target"/aars/test/*.aar; do
        [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
    done
    exit 0
fi
rm -rf "$target/merged-assets" && mkdir -p "$target/merged-assets" "$target/generated-sources/r"
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/merged-assets/"
res_args=(-S src/main/res) packages=()
for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$target/aar/$(basename "$aar" .aar)
    [ -d "$dir/assets" ] && cp -rn "$dir/assets/." "$target/merged-assets/"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -A "$target/merged-assets" \
    "${res_args[@]}" --extra-packages "$extra" -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=researchcenter.newversion.zendevel.easytouch
PROPS
