#!/bin/sh
# Run by Maven before compiling: the AARs' resources with the app's through Debian's aapt (R for
# each package), their classes on the class paths, and Robolectric's test_config.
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
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=target/resources.ap_\n%s\n' \
  android_custom_package=zalvotia.net.cn.iMultimeter > ../test-classes/com/android/tools/test_config.properties
