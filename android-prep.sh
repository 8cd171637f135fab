#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project dir, after maven-dependency-plugin has
# copied the AARs to target/aar/main (compile+runtime) and target/aar/test (test only).
# Unpacks them, puts their classes.jar into target/classes or target/test-classes, compiles all
# res/ with Debian's aapt into target/android/resources.ap_, writes R.java for the app package and
# every library package, and writes Robolectric's test_config.properties.
# Args: APP_PKG  EXTRA_R_PKGS (colon list, own library packages)  SKIP_R_PKGS (space list, hand-kept R)
set -euo pipefail
APP_PKG=$1 pkgs=$2 SKIP=$3
T=target FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/android
res=()
for f in $T/aar/main/*.aar $T/aar/test/*.aar; do
  b=$(basename $f .aar); d=$T/aar/x/$b
  [[ $f == */test/* && -e $T/aar/main/$b.aar ]] && continue   # test dir holds every AAR: skip main ones
  unzip -qo $f -d $d
  case $f in */main/*) out=$T/classes ;; *) out=$T/test-classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
  [[ $f == */main/* ]] || continue
  [ -d $d/res ] || continue
  # aapt (v1) rejects what aapt2 accepts: <id name=".."/> and a format on an android: attr
  find $d/res -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  # and a forward @id/x reference (x defined further down with @+id)
  find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [[ " $SKIP $APP_PKG " == *" $p "* ]] || pkgs+=:$p
done
set -x
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I $FW -J $T/generated-sources/r --extra-packages $pkgs -F $T/android/resources.ap_
set +x
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=$APP_PKG
P
