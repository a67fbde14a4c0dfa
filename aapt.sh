#!/bin/bash
# Run by the pom in target/: unpacks each AAR's classes (androidx.test's for the tests), then
# aapt makes R and the resource apk from the app's and the AARs' resources, and Robolectric is
# told where the manifest and that apk are.
set -e
app=$(dirname "$(readlink -f "$0")")/src/main
rm -rf lib r; mkdir -p lib r classes test-classes/com/android/tools
S=; P=ch.hin.mobile
for a in $(find aar -name '*.aar'); do
  d=lib/$(echo $a | tr / _); c=classes
  case $a in aar/androidx/test/*) c=test-classes;; esac
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f $j ]; then unzip -qo $j -d $c -x 'META-INF/*'; fi
  done
  if [ $c = classes ]; then
    if [ -d $d/res ]; then S="$S -S $d/res"; fi
    P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  fi
done
aapt package -f -m --auto-add-overlay -M $app/AndroidManifest.xml -S $app/res $S -A $app/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $P -J r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ch.hin.mobile\n' \
  $app/AndroidManifest.xml $PWD/resources.ap_ > test-classes/com/android/tools/test_config.properties
