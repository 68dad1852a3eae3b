#!/bin/sh
# Run by Maven (pom.xml) before compiling: unpacks the AARs copied to target/aar, compiles the
# app's resources and theirs with Debian's aapt (R for every package, target/resources.ap_), puts
# the AARs' classes on the class paths and tells Robolectric where the manifest and resources are.
set -e
cd target/aar
for d in */*/; do (cd "$d" && jar xf ./*.aar); done
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' main/*/AndroidManifest.xml | paste -sd: -)
mkdir -p ../generated-sources/aapt ../classes ../test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -S ../../src/main/res \
  $(for r in main/*/res; do [ -d "$r" ] && echo "-S $r"; done) --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -J ../generated-sources/aapt -F ../resources.ap_
for j in main/*/classes.jar; do (cd ../classes && jar xf "../aar/$j"); done
for j in test/*/classes.jar; do (cd ../test-classes && jar xf "../aar/$j"); done
t=$(cd ../.. && pwd)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$t/src/main/AndroidManifest.xml" "$t/target/resources.ap_" zalvotia.net.cn.iMultimeter \
  > ../test-classes/com/android/tools/test_config.properties
