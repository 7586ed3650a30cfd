#!/usr/bin/env bash
# Run by the build in target/ (generate-sources): Maven puts no AAR on a class path, so each AAR
# that dependency:copy-dependencies left in aar/main (runtime) and aar/test (test only) is unpacked,
# its jars go into classes or test-classes, and Debian's aapt links the app's resources with the
# runtime AARs' into R sources and resources.ap_, which Robolectric reads through test_config.
set -e
framework_res=$1
mkdir -p aar/x classes test-classes generated-sources/r test-classes/com/android/tools
res=; pkgs=
for a in aar/main/*.aar aar/test/*.aar; do
    out=classes
    case $a in aar/test/*) [ -f "aar/main/${a#aar/test/}" ] && continue; out=test-classes;; esac
    d=aar/x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ ! -f "$j" ] || unzip -qo "$j" -d $out -x 'META-INF/*'
    done
    [ $out = classes ] || continue
    [ ! -d "$d/res" ] || res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$framework_res" \
    -S ../src/main/res $res --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.fenvatix.blackhole3d\n' \
    "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
