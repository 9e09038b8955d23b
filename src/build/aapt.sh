#!/bin/bash
# Unpacks the AARs, makes R with Debian's aapt (argument: framework-res.apk) and writes
# Robolectric's test config. Run by Maven in generate-sources, from the project folder.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
for f in $T/aar-main/*.aar; do
  d=$T/aar/$(basename $f .aar)
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
done
for f in $T/aar-test/*.aar; do
  if [ ! -f $T/aar-main/$(basename $f) ]; then unzip -p $f classes.jar > $T/test.jar; unzip -qo $T/test.jar -d $T/test-classes; fi
done
pkgs=$(for d in $T/aar/*; do [ -s $d/R.txt ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1; done | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $(for d in $T/aar/*/res; do [ -d $d ] && echo -S $d; done) -A src/main/assets -I "$1" -J $T/generated-sources/r --extra-packages $pkgs -F $T/resources.ap_
find $T/generated-sources/r -name Manifest.java -delete
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=ir.lormevel.kasiralebtela\n' $PWD/src/main/AndroidManifest.xml $PWD/src/main/assets $PWD/$T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
