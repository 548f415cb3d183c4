#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR and apklib libraries that Maven
# copied to $1/libs, puts the AARs' classes into the class folder $2, and has Debian's aapt make
# R.java (for the app and the libraries whose classes use their own R) and the resource apk
# that Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
out=$(cd "$1" && pwd); classes=$2
rm -rf "$out/aar" "$out/r" "$out/pulltorefresh"
mkdir -p "$out/aar" "$out/r" "$out/pulltorefresh" "$classes"
res=()
for aar in "$out"/libs/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
(cd "$out/pulltorefresh" && jar xf "$out"/libs/*pulltorefresh*.apklib)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -S "$out/pulltorefresh/res" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/r" -F "$out/resources.ap_" --extra-packages \
    android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:com.handmark.pulltorefresh.library
