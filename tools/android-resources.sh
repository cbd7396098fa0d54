#!/bin/bash
# Unpacks the AARs' classes onto the class paths and compiles the app's and the AARs' resources with
# Debian's aapt: R.java for the app and each library package, and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-res $T/generated-sources/aapt $T/android
mkdir -p $T/aar-res $T/generated-sources/aapt $T/android $T/classes $T/test-classes
res_args=(-S src/main/res)
packages=()
for scope in compile test; do
    [ -d $T/aars/$scope ] || continue
    for aar in $T/aars/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$T/aar-res/$name
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        out=$T/classes
        [ $scope = test ] && out=$T/test-classes
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
        done
        if [ $scope = compile ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $T/generated-sources/aapt -F $T/android/resources.ap_
cp src/main/AndroidManifest.xml $T/android/AndroidManifest.xml
