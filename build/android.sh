#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unpacks the AARs' classes onto the class paths, makes R with
# aapt and writes the file that tells Robolectric where the app's manifest and resources are.
set -e
base=$1
for scope in compile test; do
  out=classes; [ $scope = test ] && out=test-classes
  mkdir -p $out
  for f in aar/$scope/*.aar; do
    d=${f%.aar}; mkdir -p $d; (cd $d && jar xf ../../../$f)
    for j in $d/classes.jar $d/libs/*.jar; do
      if [ -f $j ]; then (cd $out && jar xf ../$j); fi
    done
  done
done
support=aar/compile/com.android.support
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M $base/src/main/AndroidManifest.xml -S $base/src/main/res \
  -S $support.support-compat-28.0.0/res -S $support.support-media-compat-28.0.0/res -S $support.coordinatorlayout-28.0.0/res \
  --extra-packages android.support.compat:android.support.mediacompat:android.support.coordinatorlayout \
  --custom-package com.tordarex.muyi -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
# The project's own Manifest.java is the only one compiled.
find generated-sources/r -name Manifest.java -delete
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.tordarex.muyi\n' \
  $base/src/main/AndroidManifest.xml $PWD/resources.ap_ > test-classes/com/android/tools/test_config.properties
