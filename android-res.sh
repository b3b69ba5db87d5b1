#!/bin/bash
# Unpacks the support libraries' AARs and compiles the app's resources with Debian's aapt into R.java and resources.ap_.
set -e
t=target; rm -rf $t/aar-x $t/generated-sources/r; mkdir -p $t/aar-x $t/classes $t/generated-sources/r
res=(); pk=()
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename $a .aar); unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $t/classes -x 'META-INF/*' || [ $? = 11 ]
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res+=(-S $d/res); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
for a in $t/aar-test/*.aar; do  # test-only AARs (androidx.test:monitor) go on the test class path alone
  d=$t/aar-x/$(basename $a .aar); unzip -q -o $a -d $d; mkdir -p $t/test-classes
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $t/test-classes -x 'META-INF/*' || [ $? = 11 ]
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.pelmenix.sipphone
P
