#!/bin/bash
# Run by the build (antrun, generate-sources), after dependency:copy-dependencies put every AAR
# into target/aar-files: unpacks the AARs, merges their classes (and libs/*.jar) into
# target/classes, pins the app's resources to the numbers of the given R.java, links app + AAR
# resources with Debian's aapt into target/resources.ap_, generates the libraries' R classes and
# the data-binding classes, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
APP=com.soltetec.qianliexianform
rm -rf $T/aar $T/res-gen $T/generated-sources/r $T/generated-sources/databinding; mkdir -p $T/aar $T/generated-sources/r $T/classes $T/assets $T/res-gen/values
pkgs=(); dirs=()
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n
  unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
    dirs+=(-S $d/res)
  fi
  [ -d $d/assets ] && cp -r $d/assets/. $T/assets/
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
python3 tools/fixres.py $T/aar $FW
python3 tools/public.py src/main/java/com/soltetec/qianliexianform/R.java src/main/res $T/res-gen/values
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -S $T/res-gen "${dirs[@]}" -I $FW \
  -J $T/generated-sources/r --extra-packages "$extra" -A $T/assets -F $T/resources.ap_
python3 tools/bindings.py src/main/res $T/generated-sources/databinding $APP
# fixres.py drops android:lStar (API 31, unknown to the API 29 framework); androidx.core still reads
# that index from ColorStateListItem: give it the index of the library's own lStar attribute.
grep -rl 'int ColorStateListItem_lStar' $T/generated-sources/r | xargs sed -i \
  's/\(public static int ColorStateListItem_lStar = \([0-9]*\);\)/\1 public static int ColorStateListItem_android_lStar = \2;/'
# The given R.java stays the app's R: drop the one aapt writes for the app package.
rm -f $T/generated-sources/r/com/soltetec/qianliexianform/R.java
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=$APP
P
